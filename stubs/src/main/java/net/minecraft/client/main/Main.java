// Stand-in for the game's main: loads the mod as Fabric Loader would, runs the integrated server and the client, and reads typed lines.
package net.minecraft.client.main;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Replaces the game's launcher with a loop driven by typed lines: each line (key, click, type,
 * scroll, goto, where, quit or a slash command) acts on the client, ticks then run until no
 * message waits, and the printed text is returned, with no window, network or timed ticks.
 */
public final class Main {
    private static boolean modLoaded;

    private final Minecraft client = Minecraft.getInstance();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Queue<Component> packets = new ArrayDeque<>();
    private final List<String> printed = new ArrayList<>();
    private final MinecraftServer server;
    private final ServerPlayer player;

    public static void main(String[] args) throws Exception {
        var game = new Main(Path.of(args.length > 0 ? args[0] : "run/world"));
        var input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        do {
            line = input.readLine();
            System.out.print(game.line(line == null ? "quit" : line));
        } while (line != null && !line.equals("quit"));
    }

    // Starts the server on the world folder, then joins it with the player "Player".
    public Main(Path world) throws IOException, ReflectiveOperationException {
        if (!modLoaded) loadMod();
        modLoaded = true;
        Files.createDirectories(world);
        server = new MinecraftServer(world, printed::add);
        // Commands register with null registry context and environment, unlike Fabric, which
        // passes real ones.
        CommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(dispatcher, null, null));
        ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.onServerStarted(server));
        var name = "Player";
        var id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // The player joins the overworld at a fixed 0.5, 64, 0.5 rather than a saved or spawn
        // position.
        player = new ServerPlayer(new GameProfile(id, name), level("overworld"), 0.5, 64, 0.5, packets::add);
        var connection = new ClientPacketListener(this::runCommand);
        client.setScreenAndShow(null);
        client.player = new LocalPlayer(connection);
        client.level = player.level();
        ClientPlayConnectionEvents.JOIN.listeners().forEach(listener -> listener.onPlayReady(connection, null, client));
    }

    private static void loadMod() throws IOException, ReflectiveOperationException {
        var gson = new Gson();
        JsonObject mod;
        try (Reader in = resource("fabric.mod.json")) {
            mod = gson.fromJson(in, JsonObject.class);
        }
        try (Reader in = resource("assets/" + mod.get("id").getAsString() + "/lang/en_us.json")) {
            Language.inject(gson.fromJson(in, new TypeToken<Map<String, String>>() {}.getType()));
        }
        var entrypoints = mod.getAsJsonObject("entrypoints");
        // Only the main and client entrypoints of the mod's own fabric.mod.json run, with no
        // dependency resolution or mixins as Fabric Loader would apply.
        for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(entry)).onInitialize();
        }
        for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(entry)).onInitializeClient();
        }
    }

    private static Reader resource(String name) {
        return new InputStreamReader(Main.class.getClassLoader().getResourceAsStream(name), StandardCharsets.UTF_8);
    }

    private static Object create(JsonElement className) throws ReflectiveOperationException {
        return Class.forName(className.getAsString()).getDeclaredConstructor().newInstance();
    }

    private ServerLevel level(String dimension) {
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(dimension)));
    }

    // A command from the client runs on the server at once, as the player.
    private void runCommand(String command) {
        try {
            // The command runs at once on this thread instead of travelling over a connection to
            // the server.
            dispatcher.execute(command, new CommandSourceStack(player));
        } catch (CommandSyntaxException error) {
            player.sendSystemMessage(Component.literal(error.getMessage()));
        }
    }

    // Hands the queued messages to the client, then ends the tick.
    private void tick() {
        client.level = player.level();
        for (Component message; (message = packets.poll()) != null; ) {
            var shown = message;
            if (ClientReceiveMessageEvents.ALLOW_GAME.listeners().stream().allMatch(listener -> listener.allowReceiveGameMessage(shown, false))) {
                printed.add("[chat] " + shown.getString());
            }
        }
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(client));
    }

    // Takes one typed line and returns what the player sees after it.
    public String line(String input) {
        printed.clear();
        var parts = input.split(" ", 2);
        var argument = parts.length > 1 ? parts[1] : "";
        var screen = client.screen;
        try {
            switch (parts[0]) {
                case "key" -> {
                    int code = Integer.parseInt(argument);
                    if (screen != null) screen.keyPressed(new KeyEvent(code, code));
                    if (client.screen == null) KeyMapping.click(code);
                }
                case "click" -> {
                    int widget = Integer.parseInt(argument);
                    if (screen != null && widget >= 0 && widget < screen.children().size()
                            && screen.children().get(widget) instanceof Button button && button.active) button.onPress();
                }
                case "type" -> {
                    if (screen != null && screen.getFocused() instanceof EditBox box) box.setValue(argument);
                }
                case "scroll" -> {
                    if (screen != null) screen.mouseScrolled(0, 0, 0, argument.equals("up") ? 1 : -1);
                }
                case "goto" -> {
                    var place = argument.split(" ");
                    var target = level(place[0]);
                    if (target == null) printed.add("no such dimension: " + place[0]);
                    else player.teleportTo(target, Double.parseDouble(place[1]), Double.parseDouble(place[2]), Double.parseDouble(place[3]),
                            Set.of(), player.getYRot(), player.getXRot(), false);
                }
                case "where" -> printed.add(String.format(Locale.ROOT, "%s %.1f %.1f %.1f",
                        player.level().dimension().identifier(), player.getX(), player.getY(), player.getZ()));
                case "quit" -> {
                    ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(client.player.connection, client));
                    client.setScreenAndShow(null);
                    client.player = null;
                    client.level = null;
                    ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.onServerStopping(server));
                    return output();
                }
                default -> {
                    if (input.startsWith("/")) client.player.connection.sendCommand(input.substring(1));
                    else printed.add("unknown action: " + input);
                }
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException error) {
            printed.add("cannot read: " + input);
        }
        // Ticks happen only after each line, repeating while messages remain queued, rather than
        // twenty times a second.
        do {
            tick();
        } while (!packets.isEmpty());
        if (client.screen != null) {
            var graphics = new GuiGraphicsExtractor();
            client.screen.extractRenderState(graphics, 0, 0, 0);
            printed.add("== screen: " + client.screen.getTitle().getString() + " ==");
            printed.addAll(graphics.lines);
        }
        return output();
    }

    private String output() {
        return printed.stream().map(line -> line + "\n").reduce("", String::concat);
    }
}
