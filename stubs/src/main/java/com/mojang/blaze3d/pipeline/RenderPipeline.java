// Stand-in for Blaze3D's RenderPipeline: names how a texture is drawn.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String location) {
}
