/*
 * Keeps per-player teleport waypoints on a Minecraft server, driven by /albelix subcommands and
 * persisted as pretty-printed JSON in the world folder. When the server starts, load fills the
 * shared in-memory map keyed by player UUID. When it stops, the map is saved and then cleared.
 * Each command handler reads or edits the caller's own list by position, and every handler that
 * changes a list calls save right away, so the file follows memory. A teleport moves the player to
 * the stored dimension and coordinates, then plays a particle and a sound chosen from the
 * waypoint's category and sound. Sound, color and icon values pass through the valid* helpers,
 * which turn unknown input into a default rather than rejecting it.
 */
package dev.albelix;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AlbeLix implements ModInitializer {
    public static final String MOD_ID = "albelix";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Each player's list is kept in creation order. The list index is the number that list prints
     * and that tp, delete, favorite and edit accept, so removing an entry shifts every later index
     * down by one.
     */
    private static final Map<UUID, List<Waypoint>> WAYPOINTS = new HashMap<>();
    /**
     * The same instance writes the file in save and reads it in load; pretty printing only affects
     * layout.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();
    /**
     * This cap is checked only before adding. A list loaded from a file with more entries is kept
     * whole but accepts no new ones.
     */
    private static final int MAX_WAYPOINTS = 100;
    /**
     * A longer name is cut to 40 characters and then trimmed, so a cut that ends in spaces leaves
     * fewer than 40.
     */
    private static final int MAX_NAME_LENGTH = 40;
    /**
     * Set only when a corrupt file could not be moved aside. While it is true, save returns at
     * once so the unreadable file is not overwritten. Every load resets it to false.
     */
    private static boolean readOnly;

    @Override
    public void onInitialize() {
        // Loading waits for SERVER_STARTED, because it needs the world path from the running
        // server.
        ServerLifecycleEvents.SERVER_STARTED.register(AlbeLix::load);
        // Saves first and clears after, so the last state reaches disk and nothing carries over in
        // memory to a later server in the same process.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            save(server);
            WAYPOINTS.clear();
        });

        // The Brigadier tree is built inside out: each argument node wraps the next, giving
        // /albelix add <category> <sound> <color> <icon> <name>. The name is a greedy string, so
        // it must come last and may contain spaces.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            var root = Commands.literal("albelix");

            var addName = Commands.argument("name", StringArgumentType.greedyString())
                    .executes(context -> addWaypoint(
                            context.getSource().getPlayerOrException(),
                            StringArgumentType.getString(context, "name"),
                            StringArgumentType.getString(context, "category"),
                            StringArgumentType.getString(context, "sound"),
                            StringArgumentType.getString(context, "color"),
                            StringArgumentType.getString(context, "icon"),
                            false));
            var addIcon = Commands.argument("icon", StringArgumentType.word()).then(addName);
            var addColor = Commands.argument("color", StringArgumentType.word()).then(addIcon);
            var addSound = Commands.argument("sound", StringArgumentType.word()).then(addColor);
            var addCategory = Commands.argument("category", StringArgumentType.word()).then(addSound);
            root.then(Commands.literal("add").then(addCategory));

            // The same chain as add, except that the new waypoint starts marked as a favorite.
            var addFavoriteName = Commands.argument("name", StringArgumentType.greedyString())
                    .executes(context -> addWaypoint(
                            context.getSource().getPlayerOrException(),
                            StringArgumentType.getString(context, "name"),
                            StringArgumentType.getString(context, "category"),
                            StringArgumentType.getString(context, "sound"),
                            StringArgumentType.getString(context, "color"),
                            StringArgumentType.getString(context, "icon"),
                            true));
            var addFavoriteIcon = Commands.argument("icon", StringArgumentType.word()).then(addFavoriteName);
            var addFavoriteColor = Commands.argument("color", StringArgumentType.word()).then(addFavoriteIcon);
            var addFavoriteSound = Commands.argument("sound", StringArgumentType.word()).then(addFavoriteColor);
            var addFavoriteCategory = Commands.argument("category", StringArgumentType.word()).then(addFavoriteSound);
            root.then(Commands.literal("addfavorite").then(addFavoriteCategory));

            root.then(Commands.literal("list").executes(context -> listWaypoints(context.getSource().getPlayerOrException())));
            // Runs the same handler as list.
            root.then(Commands.literal("listsync").executes(context -> listWaypoints(context.getSource().getPlayerOrException())));

            // integer(0) rejects negative numbers while parsing; the upper bound is checked in the
            // handler against the player's list size.
            var tpIndex = Commands.argument("index", IntegerArgumentType.integer(0))
                    .executes(context -> teleport(context.getSource().getPlayerOrException(),
                            IntegerArgumentType.getInteger(context, "index")));
            root.then(Commands.literal("tp").then(tpIndex));

            root.then(Commands.literal("tpfavorite").executes(context -> teleportFavorite(context.getSource().getPlayerOrException())));

            var deleteIndex = Commands.argument("index", IntegerArgumentType.integer(0))
                    .executes(context -> delete(context.getSource().getPlayerOrException(),
                            IntegerArgumentType.getInteger(context, "index")));
            root.then(Commands.literal("delete").then(deleteIndex));

            var favoriteIndex = Commands.argument("index", IntegerArgumentType.integer(0))
                    .executes(context -> toggleFavorite(context.getSource().getPlayerOrException(),
                            IntegerArgumentType.getInteger(context, "index")));
            root.then(Commands.literal("favorite").then(favoriteIndex));

            // The handler reads "index" from the parent node, so both arguments are required:
            // /albelix edit <index> <icon>.
            var editIconArg = Commands.argument("icon", StringArgumentType.word())
                    .executes(context -> editIcon(context.getSource().getPlayerOrException(),
                            IntegerArgumentType.getInteger(context, "index"),
                            StringArgumentType.getString(context, "icon")));
            var editIndex = Commands.argument("index", IntegerArgumentType.integer(0)).then(editIconArg);
            root.then(Commands.literal("edit").then(editIndex));

            dispatcher.register(root);
        });
        LOGGER.info("AlbeLix Basic initialized");
    }

    /**
     * Records the player's exact position and dimension, appends it to their list and saves.
     * Returns 1 on success, or 0 when the cap is reached, and Brigadier passes that back as the
     * command result.
     */
    private static int addWaypoint(
            ServerPlayer player,
            String rawName,
            String rawCategory,
            String rawSound,
            String rawColor,
            String rawIcon,
            boolean favorite) {
        // Trims before replacing '|' with a space, because list output uses '|' to mark off the tp
        // hint. For example, " base|2 " becomes "base 2".
        String name = rawName.trim().replace('|', ' ');
        if (name.length() > MAX_NAME_LENGTH) name = name.substring(0, MAX_NAME_LENGTH).trim();
        // A name that is empty after trimming is stored as "Waypoint".
        if (name.isEmpty()) name = "Waypoint";
        // The category is taken from the player's current dimension, which gives nether, end or
        // overworld.
        String category = dimensionCategory(player);
        String sound = validSound(rawSound);
        String color = validColor(rawColor);
        String icon = validIcon(rawIcon);

        // The list is created on the first add and stays in the map, so from then on the player is
        // written out by save.
        List<Waypoint> list = WAYPOINTS.computeIfAbsent(player.getUUID(), ignored -> new ArrayList<>());
        if (list.size() >= MAX_WAYPOINTS) {
            player.sendSystemMessage(Component.translatable("message.simpletp.limit_reached", MAX_WAYPOINTS));
            return 0;
        }

        // The full dimension identifier string is what teleport uses to find the level; the
        // category only affects effects and display.
        list.add(new Waypoint(
                name,
                player.getX(), player.getY(), player.getZ(),
                player.level().dimension().identifier().toString(),
                category,
                sound,
                color,
                icon,
                favorite));
        // Saving after every change keeps the file in step with memory without relying on a clean
        // shutdown.
        save(player.level().getServer());
        player.sendSystemMessage(Component.translatable("message.simpletp.created",
                Component.translatable("dimension.simpletp." + category),
                name));
        return 1;
    }

    /**
     * Prints one line per waypoint, each with the index the other commands take. Returns 0 for a
     * missing or empty list.
     */
    private static int listWaypoints(ServerPlayer player) {
        List<Waypoint> list = WAYPOINTS.getOrDefault(player.getUUID(), List.of());
        if (list.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.simpletp.empty"));
            return 0;
        }
        player.sendSystemMessage(Component.translatable("message.simpletp.list_header"));
        for (int i = 0; i < list.size(); i++) {
            var wp = list.get(i);
            // If building one line throws, the error is logged and a fallback line is sent, so the
            // remaining entries still print.
            try {
                String name = wp.name == null || wp.name.isBlank() ? "Waypoint" : wp.name;
                // Values are checked again at display time because a loaded file may hold
                // anything. For example, index 2, a favorite "Base" in the nether with color
                // ff5555 at 10, 64, -3.5 prints as "2. ★ Base [nether label] {ff5555} <overworld>
                // — 10.0, 64.0, -3.5 | /albelix tp 2".
                String cat = validCategory(wp.category == null ? "overworld" : wp.category);
                player.sendSystemMessage(Component.literal(i + ". " + (wp.favorite ? "★ " : "") + name + " [")
                        .append(Component.translatable("dimension.simpletp." + cat))
                        .append(Component.literal("] {" + validColor(wp.color) + "} <" + validIcon(wp.icon) + "> — " + format(wp.x) + ", " + format(wp.y) + ", " + format(wp.z) + " | /albelix tp " + i)));
            } catch (Exception error) {
                LOGGER.warn("Could not list AlbeLix waypoint {} for {}", i, player.getGameProfile().name(), error);
                player.sendSystemMessage(Component.translatable("message.simpletp.fallback_line", i, Component.translatable("dimension.simpletp.overworld")));
            }
        }
        return 1;
    }

    /**
     * A player with no entry gets an empty list, so any index takes the not_found branch.
     */
    private static int teleport(ServerPlayer player, int index) {
        List<Waypoint> list = WAYPOINTS.getOrDefault(player.getUUID(), List.of());
        if (index < 0 || index >= list.size()) {
            player.sendSystemMessage(Component.translatable("message.simpletp.not_found"));
            return 0;
        }
        var wp = list.get(index);
        // Effects are chosen before moving; an unknown category or sound falls back to the
        // happy-villager particle or the beacon sound.
        var particle = particleFor(wp.category);
        var sound = soundFor(wp.sound);
        try {
            // Compares full identifier strings. A match means a plain move within the current
            // level; otherwise the target level is looked up by the stored identifier.
            if (player.level().dimension().identifier().toString().equals(wp.dimension)) {
                player.teleportTo(wp.x, wp.y, wp.z);
            } else {
                MinecraftServer server = player.level().getServer();
                // Identifier.parse throws on a malformed stored string. The catch below reports it
                // as a failed teleport, showing the exception's simple class name.
                var dimension = ResourceKey.<Level>create(Registries.DIMENSION, Identifier.parse(wp.dimension));
                ServerLevel target = server.getLevel(dimension);
                // getLevel returns null for a dimension the server does not have, and that is
                // turned into a failure here.
                if (target == null) throw new IllegalStateException("Dimension not loaded: " + wp.dimension);
                // The empty set means none of the coordinates are relative. The player keeps their
                // current yaw and pitch.
                player.teleportTo(target, wp.x, wp.y, wp.z, Set.of(), player.getYRot(), player.getXRot(), false);
            }
        } catch (Exception error) {
            LOGGER.error("AlbeLix teleport failed for {}", wp.name, error);
            player.sendSystemMessage(Component.translatable("message.simpletp.tp_failed", error.getClass().getSimpleName()));
            return 0;
        }
        // The effects have their own try block, so a failure here is only logged and the teleport
        // still counts as done.
        try {
            // player.level() is read after the move, so the effects appear in the destination
            // level: 30 particles around a point one block above the waypoint, spread 0.35, 0.7,
            // 0.35, with speed 0.06.
            player.level().sendParticles(particle, wp.x, wp.y + 1.0, wp.z, 30, 0.35, 0.7, 0.35, 0.06);
            // Passing null as the excluded player means every nearby player hears the sound, the
            // teleporting player included.
            player.level().playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, 1.0F, 1.0F);
        } catch (Exception error) {
            LOGGER.warn("AlbeLix teleport effect failed", error);
        }
        player.sendSystemMessage(Component.translatable("message.simpletp.teleported", wp.name));
        return 1;
    }

    /**
     * Records cannot be changed, so the entry is replaced by a copy that differs only in its icon.
     * An unknown icon becomes "overworld".
     */
    private static int editIcon(ServerPlayer player, int index, String rawIcon) {
        List<Waypoint> list = WAYPOINTS.getOrDefault(player.getUUID(), List.of());
        if (index < 0 || index >= list.size()) {
            player.sendSystemMessage(Component.translatable("message.simpletp.not_found"));
            return 0;
        }
        Waypoint old = list.get(index);
        list.set(index, new Waypoint(
                old.name, old.x, old.y, old.z, old.dimension, old.category,
                old.sound, old.color, validIcon(rawIcon), old.favorite));
        save(player.level().getServer());
        player.sendSystemMessage(Component.translatable("message.simpletp.icon_updated", old.name));
        return 1;
    }

    /**
     * Deleting shifts later entries: removing index 1 from [A, B, C] makes C index 1.
     */
    private static int delete(ServerPlayer player, int index) {
        List<Waypoint> list = WAYPOINTS.getOrDefault(player.getUUID(), List.of());
        if (index < 0 || index >= list.size()) {
            player.sendSystemMessage(Component.translatable("message.simpletp.not_found"));
            return 0;
        }
        Waypoint removed = list.remove(index);
        save(player.level().getServer());
        player.sendSystemMessage(Component.translatable("message.simpletp.deleted", removed.name));
        return 1;
    }

    /**
     * Flips only the chosen entry, so several waypoints can be favorites at once.
     */
    private static int toggleFavorite(ServerPlayer player, int index) {
        List<Waypoint> list = WAYPOINTS.getOrDefault(player.getUUID(), List.of());
        if (index < 0 || index >= list.size()) {
            player.sendSystemMessage(Component.translatable("message.simpletp.not_found"));
            return 0;
        }
        Waypoint old = list.get(index);
        boolean favorite = !old.favorite;
        list.set(index, new Waypoint(
                old.name, old.x, old.y, old.z, old.dimension, old.category,
                old.sound, old.color, old.icon, favorite));
        save(player.level().getServer());
        player.sendSystemMessage(Component.translatable(favorite ? "message.simpletp.favorite_added" : "message.simpletp.favorite_removed", old.name));
        return 1;
    }

    /**
     * Teleports to the lowest-index favorite and returns teleport's result. Any other favorites
     * are ignored.
     */
    private static int teleportFavorite(ServerPlayer player) {
        List<Waypoint> list = WAYPOINTS.getOrDefault(player.getUUID(), List.of());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).favorite) return teleport(player, i);
        }
        player.sendSystemMessage(Component.translatable("message.simpletp.no_favorites"));
        return 0;
    }

    /**
     * An unknown or null category first becomes "overworld", which falls to the default. For
     * example, "danger" gives SOUL_FIRE_FLAME.
     */
    private static ParticleOptions particleFor(String category) {
        return switch (validCategory(category)) {
            case "nether" -> ParticleTypes.FLAME;
            case "end" -> ParticleTypes.END_ROD;
            case "mine" -> ParticleTypes.SMOKE;
            case "village" -> ParticleTypes.HAPPY_VILLAGER;
            case "danger" -> ParticleTypes.SOUL_FIRE_FLAME;
            default -> ParticleTypes.HAPPY_VILLAGER;
        };
    }

    /**
     * "beacon" and any unknown value both end at BEACON_ACTIVATE.
     */
    private static SoundEvent soundFor(String sound) {
        return switch (validSound(sound)) {
            case "ender" -> SoundEvents.ENDERMAN_TELEPORT;
            case "blaze" -> SoundEvents.BLAZE_SHOOT;
            case "chorus" -> SoundEvents.CHORUS_FRUIT_TELEPORT;
            default -> SoundEvents.BEACON_ACTIVATE;
        };
    }

    /**
     * An exact, case-sensitive match against the six categories. Null or anything else becomes
     * "overworld".
     */
    private static String validCategory(String value) {
        return value != null && List.of("overworld", "nether", "end", "mine", "village", "danger").contains(value) ? value : "overworld";
    }

    private static String validSound(String value) {
        return value != null && List.of("beacon", "ender", "blaze", "chorus").contains(value) ? value : "beacon";
    }

    /**
     * Six hex digits are accepted in any case and lowercased, so "FF8800" becomes "ff8800". Names
     * are case-sensitive, so "red" gives ff5555, while "Red", null or anything unknown gives
     * ffffff.
     */
    private static String validColor(String value) {
        if (value != null && value.matches("[0-9a-fA-F]{6}")) return value.toLowerCase(Locale.ROOT);
        return switch (value == null ? "" : value) {
            case "red" -> "ff5555";
            case "green" -> "55ff55";
            case "blue" -> "5555ff";
            case "yellow" -> "ffff55";
            case "purple" -> "ff55ff";
            case "gold" -> "ffaa00";
            case "aqua" -> "55ffff";
            case "orange" -> "ff8800";
            case "pink" -> "ff99cc";
            case "gray" -> "aaaaaa";
            case "dark_blue" -> "0000aa";
            default -> "ffffff";
        };
    }

    /**
     * Icons not in this fixed list, and null, become "overworld".
     */
    private static String validIcon(String value) {
        return value != null && List.of(
                "overworld", "nether", "end", "blue_portal",
                "zombie_pigman", "llama", "slime", "fire", "ghost",
                "command", "bee", "pig", "redstone", "gold",
                "lapis", "emerald", "diamond", "furnace",
                "crafting", "mooshroom", "tnt", "zombie",
                "skeleton", "sheep", "cow", "notch",
                "mushroom_cow", "witch", "guardian",
                "villager", "villager_face", "enderman").contains(value) ? value : "overworld";
    }

    /**
     * Matches on the identifier suffix: "minecraft:the_nether" gives "nether". Any dimension that
     * ends in neither suffix is treated as overworld.
     */
    private static String dimensionCategory(ServerPlayer player) {
        String dimension = player.level().dimension().identifier().toString();
        if (dimension.endsWith("the_nether")) return "nether";
        if (dimension.endsWith("the_end")) return "end";
        return "overworld";
    }

    private static String categoryLabel(String value) {
        return switch (validCategory(value)) {
            case "nether" -> "Nether";
            case "end" -> "End";
            case "mine" -> "Mina";
            case "village" -> "Aldea";
            case "danger" -> "Peligro";
            default -> "Overworld";
        };
    }

    /**
     * Uses Locale.ROOT so the decimal separator is always '.', and one decimal place, so 12.34
     * prints as "12.3".
     */
    private static String format(double value) { return String.format(Locale.ROOT, "%.1f", value); }

    /**
     * Clears memory and the read-only flag first, so every start begins from the file alone.
     */
    private static void load(MinecraftServer server) {
        WAYPOINTS.clear();
        readOnly = false;
        Path file = server.getWorldPath(LevelResource.ROOT).resolve("albelix-waypoints.json");
        // A missing file is the normal first run and leaves the map empty.
        if (!Files.exists(file)) {
            LOGGER.info("No AlbeLix waypoints file yet");
            return;
        }
        Map<String, List<Waypoint>> loaded;
        try {
            // The TypeToken keeps the generic map type, so Gson builds lists of Waypoint rather
            // than raw maps.
            loaded = GSON.fromJson(Files.readString(file), new TypeToken<Map<String, List<Waypoint>>>() {}.getType());
        } catch (Exception error) {
            LOGGER.error("AlbeLix waypoints file is corrupt; moving it aside", error);
            try {
                Files.move(file, file.resolveSibling("albelix-waypoints.json.corrupt-" + System.currentTimeMillis()), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception moveError) {
                LOGGER.error("Could not back up corrupt file; saving is disabled to protect it", moveError);
                readOnly = true;
            }
            return;
        }
        // Gson returns null for empty content; that leaves the map empty and makes no backup.
        if (loaded == null) return;
        try {
            // The backup holds the last file that parsed, and each successful load overwrites it.
            Files.copy(file, file.resolveSibling("albelix-waypoints.json.bak"), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception error) {
            LOGGER.warn("Could not write AlbeLix backup", error);
        }
        // Each owner is handled on its own. Null lists are skipped, null entries are dropped, and
        // a key that is not a UUID makes UUID.fromString throw, which skips only that owner. A
        // skipped owner is left out of the next save, and the .bak copy is replaced at the next
        // load.
        for (var entry : loaded.entrySet()) {
            try {
                if (entry.getValue() == null) continue;
                List<Waypoint> clean = new ArrayList<>();
                for (Waypoint wp : entry.getValue()) {
                    if (wp != null) clean.add(wp);
                }
                WAYPOINTS.put(UUID.fromString(entry.getKey()), clean);
            } catch (IllegalArgumentException error) {
                LOGGER.warn("Skipping invalid AlbeLix owner key '{}' (kept in albelix-waypoints.json.bak)", entry.getKey());
            }
        }
        LOGGER.info("Loaded {} AlbeLix waypoint owners", WAYPOINTS.size());
    }

    /**
     * Writes the whole map every time. Does nothing without a server or while readOnly is set.
     */
    private static void save(MinecraftServer server) {
        if (server == null || readOnly) return;
        try {
            // UUID keys are turned into strings in the same form that load parses back.
            Map<String, List<Waypoint>> serializable = new HashMap<>();
            for (var entry : WAYPOINTS.entrySet()) {
                serializable.put(entry.getKey().toString(), entry.getValue());
            }
            Path file = server.getWorldPath(LevelResource.ROOT).resolve("albelix-waypoints.json");
            // Writing to a temporary file and then moving it means a failed write never replaces
            // the existing file.
            Path temporary = file.resolveSibling("albelix-waypoints.json.tmp");
            Files.writeString(temporary, GSON.toJson(serializable));
            try {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception error) {
            LOGGER.error("Could not save AlbeLix waypoints", error);
        }
    }

    /**
     * Immutable, so every edit replaces the whole entry. The coordinates are the player's exact
     * position when it was added, and dimension holds the full identifier string.
     */
    private record Waypoint(
            String name, double x, double y, double z, String dimension,
            String category, String sound, String color, String icon, boolean favorite) {}
}
