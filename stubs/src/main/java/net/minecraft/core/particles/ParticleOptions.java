// Stand-in for Minecraft's ParticleOptions: a particle by its id.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public record ParticleOptions(Identifier id) {
}
