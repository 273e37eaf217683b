// Stand-in for Minecraft's ServerLevel: a level of the server that prints the particles and sounds played in it.
package net.minecraft.server.level;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

/**
 * Particles and sounds only become printed lines; sendParticles returns count, not the number of
 * players reached, and playSound ignores except.
 */
public final class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Consumer<String> out;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Consumer<String> out) {
        super(dimension);
        this.server = server;
        this.out = out;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        out.accept(String.format(Locale.ROOT, "particles %s x%d at %.1f %.1f %.1f", particle.id(), count, x, y, z));
        return count;
    }

    public void playSound(ServerPlayer except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        out.accept("sound " + sound.location() + " at " + pos.x() + " " + pos.y() + " " + pos.z());
    }
}
