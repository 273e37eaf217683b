// Stand-in for Minecraft's ServerPlayer: a player's level, position and rotation, and the way to its client.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Keeps only profile, level, position, rotation and a message consumer; teleportTo returns true
 * and ignores relatives and resetCamera, and sendSystemMessage hands the message straight to that
 * consumer, not a network connection.
 */
public final class ServerPlayer {
    private final GameProfile profile;
    private final Consumer<Component> client;
    private ServerLevel level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    public ServerPlayer(GameProfile profile, ServerLevel level, double x, double y, double z, Consumer<Component> client) {
        this.profile = profile;
        this.level = level;
        this.client = client;
        teleportTo(x, y, z);
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public ServerLevel level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void teleportTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean resetCamera) {
        this.level = level;
        this.yRot = yRot;
        this.xRot = xRot;
        teleportTo(x, y, z);
        return true;
    }

    public void sendSystemMessage(Component message) {
        client.accept(message);
    }
}
