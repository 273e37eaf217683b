// Stand-in for Minecraft's CommandSourceStack: the player who runs a command.
package net.minecraft.commands;

import net.minecraft.server.level.ServerPlayer;

public record CommandSourceStack(ServerPlayer player) {
    /**
     * With no player this returns null; Minecraft throws instead.
     */
    public ServerPlayer getPlayerOrException() {
        return player;
    }
}
