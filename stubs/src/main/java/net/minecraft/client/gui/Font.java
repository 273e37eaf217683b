// Stand-in for Minecraft's Font: text is printed, not drawn, so it holds nothing.
package net.minecraft.client.gui;

public final class Font {
}
