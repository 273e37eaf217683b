// Stand-in for Minecraft's BlockPos: the block a position lies in.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
}
