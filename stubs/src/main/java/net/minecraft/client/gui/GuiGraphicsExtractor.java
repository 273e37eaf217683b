// Stand-in for Minecraft's GuiGraphicsExtractor: turns what a screen draws into text lines for the launcher to print.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class GuiGraphicsExtractor {
    public final List<String> lines = new ArrayList<>();

    public void centeredText(Font font, Component text, int x, int y, int color) {
        lines.add(text.getString());
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
            int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        boolean found = getClass().getClassLoader().getResource("assets/" + texture.namespace() + "/" + texture.path()) != null;
        lines.add("icon " + texture + (found ? "" : " (missing)"));
    }

    /**
     * Draws nothing, unlike Minecraft, where fill paints the rectangle in the given colour.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }
}
