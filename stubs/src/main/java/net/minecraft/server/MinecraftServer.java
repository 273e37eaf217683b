// Stand-in for Minecraft's MinecraftServer: a world folder and its overworld, nether and end.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public final class MinecraftServer {
    private final Path world;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();

    // Each level prints the particles and sounds that it plays through out.
    public MinecraftServer(Path world, Consumer<String> out) {
        this.world = world;
        for (var id : List.of("overworld", "the_nether", "the_end")) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, Identifier.parse(id));
            levels.put(key, new ServerLevel(this, key, out));
        }
    }

    public Path getWorldPath(LevelResource resource) {
        return world.resolve(resource.id()).normalize();
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }
}
