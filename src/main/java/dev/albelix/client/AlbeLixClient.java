/*
 * Adds a client-side waypoint menu that works by sending the server "albelix" chat commands and
 * rebuilding its list from the server's chat replies. Pressing the menu key clears the cached
 * list, requests a fresh one and opens the main screen. While any of the mod's screens is open,
 * incoming game messages are parsed into the shared WAYPOINTS list, hidden from chat, and any open
 * list screens are rebuilt. Each screen registers itself in static fields when constructed and
 * clears them in removed(), and those fields decide whether replies are captured and what the menu
 * key does. Create, edit, favorite, delete and teleport actions are all sent as commands, so the
 * cached list changes only through parsed replies.
 */
package dev.albelix.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;

public final class AlbeLixClient implements ClientModInitializer {
    /**
     * Sound ids passed to the add command; CreateScreen cycles an index through this array,
     * wrapping at its length.
     */
    private static final String[] SOUND_IDS = { "beacon", "ender", "blaze", "chorus" };

    /**
     * Icon ids are used both as command arguments and as texture file names under textures/icons.
     * Their order is the cycle order in the create and edit screens, and an icon id from the
     * server that is not listed here leaves the edit screen at index 0.
     */
    private static final String[] ICON_IDS = {
        "overworld", "nether", "end", "blue_portal", "zombie_pigman", "llama",
        "slime", "fire", "ghost", "command", "bee", "pig",
        "redstone", "gold", "lapis", "emerald", "diamond", "furnace",
        "crafting", "mooshroom", "tnt", "zombie", "skeleton", "sheep",
        "cow", "notch", "mushroom_cow", "witch", "guardian", "villager",
        "villager_face", "enderman"
    };

    /**
     * Groups: 1 is the list number, 2 the listed name (possibly starred), 3 the dimension label, 4
     * the braced colour, 5 the angle-bracketed icon, and 6 to 8 the x, y and z coordinates. The
     * leading tag is optional, so tagged and bare lines both match. For example "3. Home
     * [Overworld] {ffffff} <bee> — 10, 64.5, -20 | /albelix tp 3" gives number 3, name "Home",
     * icon "bee" and y 64.5.
     */
    private static final Pattern LIST_LINE = Pattern.compile(
        "^(?:\\[SimplyTP\\] )?(\\d{1,3})\\. (.+) \\[(.+)] \\{(.+)} <(.+)> — (-?\\d+(?:\\.\\d+)?), (-?\\d+(?:\\.\\d+)?), (-?\\d+(?:\\.\\d+)?) \\| /albelix tp \\d+$"
    );

    /**
     * Indexed by the server's list number rather than packed: slots with no parsed line stay null,
     * so readers skip nulls and use indexOf to get a number back.
     */
    private static final List<WaypointView> WAYPOINTS = new ArrayList<>();
    /**
     * Wall-clock milliseconds of the last list request that was actually sent, read by the
     * throttle in requestList.
     */
    private static long lastListRequest;

    /**
     * The mod screen now showing, or null. While it is non-null, chat replies are captured and the
     * menu key closes the menu instead of opening it.
     */
    private static Screen CURRENT_SIMPLETP_SCREEN;
    /**
     * Set when a screen closes itself on G, so that the key mapping's own click for the same press
     * is dropped on the next tick instead of reopening the menu.
     */
    private static boolean IGNORE_NEXT_G_TOGGLE;
    /**
     * Kept so parsed list updates can rebuild the open screen; cleared by that screen's removed().
     */
    private static MainScreen OPEN_MAIN_SCREEN;
    private static WaypointsScreen OPEN_WAYPOINTS_SCREEN;

    /**
     * Defaults to G in its own controls category; it is registered during static initialisation,
     * which happens before onInitializeClient runs.
     */
    private static final KeyMapping OPEN_MENU = KeyMappingHelper.registerKeyMapping(
        new KeyMapping(
            "key.albelix.open_menu",
            keyboardType(),
            InputConstants.KEY_G,
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("albelix", "controls"))
        )
    );

    /**
     * Resolves the keyboard input type by enum constant name, trying a second name when the first
     * is not present, so the mapping works with either constant name.
     */
    private static InputConstants.Type keyboardType() {
        try {
            return InputConstants.Type.valueOf("KEYBOARD");
        } catch (IllegalArgumentException ignored) {
            return InputConstants.Type.valueOf("KEYSYM");
        }
    }

    @Override
    public void onInitializeClient() {
        // A false return from this callback stops the message from being shown, so a line is
        // hidden exactly when handleGameMessage has consumed it.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> !handleGameMessage(message));

        // Clearing on join keeps waypoints from the previous server out of the menu.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> WAYPOINTS.clear());

        // Resets every piece of screen state, so after a disconnect capture is off and no key
        // press is pending a skip.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            WAYPOINTS.clear();
            OPEN_MAIN_SCREEN = null;
            OPEN_WAYPOINTS_SCREEN = null;
            CURRENT_SIMPLETP_SCREEN = null;
            IGNORE_NEXT_G_TOGGLE = false;
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drains every press queued this tick; each press is skipped, closes the open screen
            // or opens the menu.
            while (OPEN_MENU.consumeClick()) {
                if (IGNORE_NEXT_G_TOGGLE) {
                    IGNORE_NEXT_G_TOGGLE = false;
                    continue;
                }

                // Without a player there is no connection to send the list request through.
                if (client.player == null) {
                    continue;
                }

                // Menu-key presses that reach here while a mod screen is up close it, making the
                // key a toggle.
                if (CURRENT_SIMPLETP_SCREEN != null) {
                    client.setScreenAndShow(null);
                    continue;
                }

                // The cache is cleared before requesting, so stale entries are not shown while the
                // new list arrives. The request itself may be dropped by the 500 ms throttle.
                WAYPOINTS.clear();
                requestList();
                client.setScreenAndShow(new MainScreen());
            }
        });
    }

    // While a menu is open, hides SimplyTP chat lines and collects list entries from them.
    private static boolean handleGameMessage(Component message) {
        // Outside the menus, every message passes through to chat unchanged.
        if (CURRENT_SIMPLETP_SCREEN == null) {
            return false;
        }

        String text = message.getString();

        // A looser check than LIST_LINE, in which everything between the dash and the tp suffix is
        // free text. Lines that neither carry the tag nor have this shape are left visible.
        if (!(text.startsWith("[SimplyTP]") || text.matches("^\\d{1,3}\\. .+ \\[[^]]+] \\{[^}]+} <[^>]+> — .+ \\| /albelix tp \\d+$"))) {
            return false;
        }

        // Both lines are compared with the client's own translation of the keys, so they are
        // recognised only when the server's text matches it. Either one resets the cache before
        // any entries arrive.
        if (text.equals(Component.translatable("message.simpletp.list_header").getString())
            || text.equals(Component.translatable("message.simpletp.empty").getString())) {
            WAYPOINTS.clear();
            refreshOpenList();
            return true;
        }

        Matcher match = LIST_LINE.matcher(text);

        if (match.matches()) {
            try {
                int index = Integer.parseInt(match.group(1));

                if (index >= 1000) {
                    return true;
                }

                // Pads with nulls so set(index) stays in range. For example, if the first entry is
                // "2.", the list grows to size 3 with slots 0 and 1 null.
                while (WAYPOINTS.size() <= index) {
                    WAYPOINTS.add(null);
                }

                String listedName = match.group(2);
                // A favorite is marked by a star and a space in front of the name; both characters
                // are stripped from the stored name.
                boolean favorite = listedName.startsWith("★ ");

                if (favorite) {
                    listedName = listedName.substring(2);
                }

                // A later line with the same number replaces the earlier entry. The dimension
                // label is reduced to a category id through categoryId.
                WAYPOINTS.set(index, new WaypointView(
                    listedName,
                    Double.parseDouble(match.group(6)),
                    Double.parseDouble(match.group(7)),
                    Double.parseDouble(match.group(8)),
                    categoryId(match.group(3)),
                    match.group(4),
                    match.group(5),
                    favorite
                ));

                // The open screens are rebuilt after each entry, so rows appear one by one as
                // lines arrive.
                refreshOpenList();
                return true;
            } catch (NumberFormatException ignored) {
                // A line that matched but had an unparseable number is still hidden from chat.
                return true;
            }
        }

        // Any other tagged line, such as a reply to an add, edit or delete, triggers a throttled
        // list refresh. Bare lines that passed the gate but failed the full pattern are only
        // hidden.
        if (text.startsWith("[SimplyTP]")) {
            requestList();
        }

        return true;
    }

    /**
     * Rebuilds whichever list screens are registered; the create, edit and delete screens never
     * register here.
     */
    private static void refreshOpenList() {
        if (OPEN_MAIN_SCREEN != null) {
            OPEN_MAIN_SCREEN.refresh();
        }

        if (OPEN_WAYPOINTS_SCREEN != null) {
            OPEN_WAYPOINTS_SCREEN.refresh();
        }
    }

    /**
     * The command is sent without a leading slash; nothing is sent when there is no player.
     */
    private static void command(String value) {
        Minecraft client = Minecraft.getInstance();

        if (client.player != null) {
            client.player.connection.sendCommand(value);
        }
    }

    /**
     * Drops calls made within 500 ms of the last sent request. For example, if a request was sent
     * at 1000, a call at 1400 is ignored and one at 1500 is sent.
     */
    private static void requestList() {
        long now = System.currentTimeMillis();

        if (now - lastListRequest < 500L) {
            return;
        }

        lastListRequest = now;
        command("albelix list");
    }

    /**
     * Plays the button click at 0.35 volume; it is silent without a player.
     */
    private static void playUiSound() {
        Minecraft client = Minecraft.getInstance();

        if (client.player != null) {
            client.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.35F, 1.0F);
        }
    }

    /**
     * Turns a translated dimension label from the list back into a category id; any label that
     * matches neither translation, untranslated ones included, becomes overworld.
     */
    private static String categoryId(String label) {
        if (label.equals(Component.translatable("dimension.simpletp.nether").getString())) {
            return "nether";
        }

        if (label.equals(Component.translatable("dimension.simpletp.end").getString())) {
            return "end";
        }

        return "overworld";
    }

    private static ChatFormatting dimensionColor(String category) {
        return switch (category) {
            case "nether" -> ChatFormatting.RED;
            case "end" -> ChatFormatting.LIGHT_PURPLE;
            default -> ChatFormatting.GREEN;
        };
    }

    /**
     * A null icon falls back to the overworld texture.
     */
    private static Identifier iconTexture(String id) {
        return Identifier.fromNamespaceAndPath("albelix", "textures/icons/" + (id == null ? "overworld" : id) + ".png");
    }

    /**
     * Takes the category from the suffix of the current dimension's id; it falls back to overworld
     * when there is no level, and the list screen uses it as its starting tab.
     */
    private static String currentDimensionId() {
        Minecraft client = Minecraft.getInstance();

        if (client.level == null) {
            return "overworld";
        }

        String id = client.level.dimension().identifier().toString();

        if (id.endsWith("the_nether")) {
            return "nether";
        }

        if (id.endsWith("the_end")) {
            return "end";
        }

        return "overworld";
    }

    /**
     * index must lie within SOUND_IDS; callers keep it there by wrapping it with a modulo.
     */
    private static Component soundText(int index) {
        return Component.translatable("gui.simpletp.sound", Component.translatable("sound.simpletp." + SOUND_IDS[index]));
    }

    private static Component iconText(int index) {
        return Component.translatable("gui.simpletp.icon", Component.translatable("icon.simpletp." + ICON_IDS[index]));
    }

    /**
     * Base class for every mod screen; it turns the menu key into a close action.
     */
    private abstract static class SimpleTPScreen extends Screen {
        protected SimpleTPScreen(Component title) {
            super(title);
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            // While a text field has focus, G must reach it as typed text rather than closing the
            // screen.
            if (getFocused() instanceof EditBox box && box.isFocused()) {
                return super.keyPressed(event);
            }

            // The menu key closes the screen; the matching key-mapping click is then skipped.
            if (event.key() == InputConstants.KEY_G || event.keycode() == InputConstants.KEY_G) {
                IGNORE_NEXT_G_TOGGLE = true;
                onClose();
                return true;
            }

            return super.keyPressed(event);
        }
    }

    private static final class MainScreen extends SimpleTPScreen {
        private MainScreen() {
            super(Component.translatable("gui.simpletp.main"));
            // Registers as both the refresh target and the current screen; removed() undoes both.
            OPEN_MAIN_SCREEN = this;
            CURRENT_SIMPLETP_SCREEN = this;
        }

        private void refresh() {
            rebuildWidgets();
        }

        @Override
        protected void init() {
            int left = width / 2 - 100;
            int top = height / 2 - 45;

            addRenderableWidget(Button.builder(Component.translatable("gui.simpletp.create"), b -> {
                playUiSound();
                // The new screen's constructor runs before this screen's removed(), so the new
                // screen is already current when this one clears itself.
                minecraft.setScreenAndShow(new CreateScreen());
            }).bounds(left, top, 200, 20).build());

            addRenderableWidget(Button.builder(Component.translatable("gui.simpletp.view_waypoints"), b -> {
                minecraft.setScreenAndShow(new WaypointsScreen(0));
            }).bounds(left, top + 25, 200, 20).build());

            addRenderableWidget(Button.builder(Component.translatable("gui.simpletp.close"), b -> onClose()).bounds(left, top + 50, 200, 20).build());
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            extractMenuBackground(graphics);
            graphics.centeredText(font, title, width / 2, height / 2 - 80, 0x55FFFF);
            super.extractRenderState(graphics, mouseX, mouseY, delta);
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }

        @Override
        public void removed() {
            // The identity checks matter because a replacement screen has already registered
            // itself; an unconditional clear would wipe its registration and turn capture off.
            if (OPEN_MAIN_SCREEN == this) {
                OPEN_MAIN_SCREEN = null;
            }

            if (CURRENT_SIMPLETP_SCREEN == this) {
                CURRENT_SIMPLETP_SCREEN = null;
            }

            super.removed();
        }
    }

    private static final class WaypointsScreen extends SimpleTPScreen {
        /**
         * Four waypoint rows fit between the tabs and the navigation buttons.
         */
        private static final int PAGE_SIZE = 4;

        private int page;
        /**
         * The starting tab is the dimension the player is in when the screen is built.
         */
        private String filter = currentDimensionId();
        /**
         * Recomputed in every init and read by rendering and scrolling, so all three use the same
         * filtered list.
         */
        private List<WaypointView> visible = List.of();

        private WaypointsScreen(int page) {
            super(Component.translatable("gui.simpletp.waypoints"));
            this.page = page;
            OPEN_WAYPOINTS_SCREEN = this;
            CURRENT_SIMPLETP_SCREEN = this;
        }

        private void refresh() {
            rebuildWidgets();
        }

        @Override
        protected void init() {
            // Keeps the non-null entries in the selected category with favorites first. The stream
            // sort is stable, so within each group the server's order is kept.
            visible = WAYPOINTS.stream()
                .filter(Objects::nonNull)
                .filter(wp -> filter.equals(wp.category))
                .sorted((a, b) -> Boolean.compare(b.favorite, a.favorite))
                .toList();

            // Ceiling division: 9 entries give 3 pages, and an empty list still gives 1. The page
            // is clamped because the list may have shrunk since the last build.
            int totalPages = Math.max(1, (visible.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            page = Math.max(0, Math.min(page, totalPages - 1));

            int left = width / 2 - 120;
            int top = 63;
            int start = page * PAGE_SIZE;
            int end = Math.min(start + PAGE_SIZE, visible.size());

            String[] filters = { "overworld", "nether", "end" };

            for (int i = 0; i < filters.length; i++) {
                final String selected = filters[i];

                Button tab = Button.builder(
                    Component.translatable("dimension.simpletp." + selected).withStyle(dimensionColor(selected)),
                    b -> {
                        filter = selected;
                        page = 0;
                        refresh();
                    }
                ).bounds(left + i * 80, 35, 76, 20).build();

                // The tab for the current filter is disabled to show it is selected.
                tab.active = !filter.equals(selected);
                addRenderableWidget(tab);
            }

            for (int display = start; display < end; display++) {
                WaypointView wp = visible.get(display);
                // The row position differs from the server number after filtering and sorting, so
                // the number is found again in WAYPOINTS.
                int index = WAYPOINTS.indexOf(wp);
                // Rows are 26 pixels apart: 20-pixel buttons plus a 6-pixel gap.
                int rowY = top + (display - start) * 26;

                // The leading spaces leave room for the icon drawn over the button's left edge.
                Component label = Component.literal("    " + wp.name).withStyle(dimensionColor(wp.category));

                addRenderableWidget(Button.builder(label, b -> {
                    playUiSound();
                    command("albelix tp " + index);
                    onClose();
                }).bounds(left, rowY, 160, 20).build());

                addRenderableWidget(Button.builder(Component.literal("✎"), b -> {
                    playUiSound();
                    minecraft.setScreenAndShow(new EditIconScreen(index, wp.name, wp.icon, wp.favorite));
                }).bounds(left + 164, rowY, 36, 20).build());

                addRenderableWidget(Button.builder(Component.literal(wp.favorite ? "★" : "☆"), b -> {
                    playUiSound();
                    // Only the command is sent; the star changes once the server's reply makes the
                    // list be parsed again.
                    command("albelix favorite " + index);
                }).bounds(left + 204, rowY, 36, 20).build());
            }

            // Places navigation below the four rows: 4 × 26 = 104 pixels plus a 4-pixel gap.
            int navY = top + 104 + 4;

            Button previous = Button.builder(Component.translatable("gui.simpletp.previous"), b -> {
                page--;
                refresh();
            }).bounds(left, navY, 76, 20).build();
            previous.active = page > 0;
            addRenderableWidget(previous);

            Button next = Button.builder(Component.translatable("gui.simpletp.next"), b -> {
                page++;
                refresh();
            }).bounds(left + 82, navY, 76, 20).build();
            next.active = page < totalPages - 1;
            addRenderableWidget(next);

            addRenderableWidget(Button.builder(Component.translatable("gui.simpletp.create"), b -> {
                minecraft.setScreenAndShow(new CreateScreen());
            }).bounds(left + 164, navY, 76, 20).build());

            addRenderableWidget(Button.builder(Component.translatable("gui.simpletp.back"), b -> {
                minecraft.setScreenAndShow(new MainScreen());
            }).bounds(left, navY + 25, 240, 20).build());
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            extractMenuBackground(graphics);
            graphics.centeredText(font, title, width / 2, 15, 0x55FFFF);

            // Same page count as in init; page was already clamped there.
            int totalPages = Math.max(1, (visible.size() + PAGE_SIZE - 1) / PAGE_SIZE);

            graphics.centeredText(
                font,
                Component.translatable("gui.simpletp.page", page + 1, Component.translatable("dimension.simpletp." + filter)),
                width / 2,
                28,
                0xAAAAAA
            );

            // Icons are drawn after the widgets so they appear on top of the row and tab buttons.
            super.extractRenderState(graphics, mouseX, mouseY, delta);

            int left = width / 2 - 120;
            int top = 63;
            int start = page * PAGE_SIZE;
            int end = Math.min(start + PAGE_SIZE, visible.size());

            for (int display = start; display < end; display++) {
                WaypointView wp = visible.get(display);
                // Each icon lines up with its row button's padding: 3 pixels in and 4 down from
                // the row's top.
                graphics.blit(
                    RenderPipelines.GUI_TEXTURED,
                    iconTexture(wp.icon),
                    left + 3,
                    top + (display - start) * 26 + 4,
                    0,
                    0,
                    12,
                    12,
                    32,
                    32,
                    32,
                    32
                );
            }

            String[] tabIcons = { "overworld", "nether", "end" };

            for (int i = 0; i < tabIcons.length; i++) {
                graphics.blit(
                    RenderPipelines.GUI_TEXTURED,
                    iconTexture(tabIcons[i]),
                    left + i * 80 + 4,
                    39,
                    0,
                    0,
                    12,
                    12,
                    32,
                    32,
                    32,
                    32
                );
            }

            // The scrollbar appears only when there is more than one page. The thumb is the track
            // divided by the page count, at least 10 pixels, and moves linearly with the page. For
            // 3 pages the thumb is 34 pixels, and on page 1 it starts at top + (104 − 34) × 1 / 2
            // = top + 35.
            if (visible.size() > PAGE_SIZE) {
                int track = 104;
                int thumb = Math.max(10, track / totalPages);
                int thumbY = top + (track - thumb) * page / Math.max(1, totalPages - 1);

                graphics.fill(left + 245, top, left + 249, top + track, 0x88555555);
                graphics.fill(left + 245, thumbY, left + 249, thumbY + thumb, 0xFF55FFFF);
            }
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
            // Scrolling down (negative deltaY) moves forward one page and scrolling up moves back,
            // clamped to the valid range.
            if (deltaY != 0.0 && visible.size() > PAGE_SIZE) {
                int totalPages = Math.max(1, (visible.size() + PAGE_SIZE - 1) / PAGE_SIZE);
                page = Math.max(0, Math.min(page + (deltaY < 0.0 ? 1 : -1), totalPages - 1));
                refresh();
                return true;
            }

            return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }

        @Override
        public void removed() {
            if (OPEN_WAYPOINTS_SCREEN == this) {
                OPEN_WAYPOINTS_SCREEN = null;
            }

            if (CURRENT_SIMPLETP_SCREEN == this) {
                CURRENT_SIMPLETP_SCREEN = null;
            }

            super.removed();
        }
    }

    private static final class CreateScreen extends SimpleTPScreen {
        private EditBox name;
        /**
         * Index into SOUND_IDS; it survives widget rebuilds because it is a field rather than
         * widget state.
         */
        private int sound;
        private int icon;

        private CreateScreen() {
            super(Component.translatable("gui.simpletp.create"));
            // Registers only as the current screen, so replies are captured but nothing is rebuilt
            // here.
            CURRENT_SIMPLETP_SCREEN = this;
        }

        @Override
        protected void init() {
            int left = width / 2 - 100;
            int top = height / 2 - 53;

            name = new EditBox(font, left, top, 200, 20, Component.translatable("gui.simpletp.name"));
            name.setMaxLength(40);
            // init recreates the box on every rebuild and refills it with the translated default
            // name.
            name.setValue(Component.translatable("gui.simpletp.default_name").getString());
            addRenderableWidget(name);

            addRenderableWidget(Button.builder(soundText(sound), b -> {
                playUiSound();
                sound = (sound + 1) % SOUND_IDS.length;
                b.setMessage(soundText(sound));
            }).bounds(left, top + 28, 200, 20).build());

            addRenderableWidget(Button.builder(iconText(icon), b -> {
                playUiSound();
                icon = (icon + 1) % ICON_IDS.length;
                b.setMessage(iconText(icon));
            }).bounds(left, top + 52, 200, 20).build());

            addRenderableWidget(Button.builder(Component.translatable("gui.simpletp.save"), b -> {
                playUiSound();
                String value = name.getValue().trim();

                // A blank or whitespace-only name sends nothing, but the screen still closes.
                if (!value.isEmpty()) {
                    // Argument order: the literal "auto", the sound id, the fixed colour ffffff,
                    // the icon id, then the name last.
                    command("albelix add auto " + SOUND_IDS[sound] + " ffffff " + ICON_IDS[icon] + " " + value);
                }

                onClose();
            }).bounds(left, top + 78, 95, 20).build());

            addRenderableWidget(Button.builder(Component.translatable("gui.simpletp.cancel"), b -> onClose()).bounds(left + 105, top + 78, 95, 20).build());
            setInitialFocus(name);
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            extractMenuBackground(graphics);
            super.extractRenderState(graphics, mouseX, mouseY, delta);

            int left = width / 2 - 100;
            int top = height / 2 - 53;
            // Vertical bob of −2 to 2 pixels following a sine of time over 180 ms, a cycle of
            // about 1.13 seconds.
            int bob = (int) Math.round(Math.sin(System.currentTimeMillis() / 180.0) * 2.0);

            graphics.blit(RenderPipelines.GUI_TEXTURED, iconTexture(ICON_IDS[icon]), left + 170, top + 54 + bob, 0, 0, 16, 16, 32, 32, 32, 32);
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }

        @Override
        public void removed() {
            if (CURRENT_SIMPLETP_SCREEN == this) {
                CURRENT_SIMPLETP_SCREEN = null;
            }

            super.removed();
        }
    }

    private static final class EditIconScreen extends SimpleTPScreen {
        /**
         * The server list number taken from the row, used in every command this screen sends.
         */
        private final int index;
        private final String name;
        /**
         * Kept so that saving sends the favorite command only when the choice really changed.
         */
        private final boolean originalFavorite;
        private int icon;
        private boolean favorite;

        private EditIconScreen(int index, String name, String current, boolean favorite) {
            super(Component.translatable("gui.simpletp.edit_icon"));
            this.index = index;
            this.name = name;
            this.favorite = favorite;
            this.originalFavorite = favorite;
            CURRENT_SIMPLETP_SCREEN = this;

            // An icon id that is not in ICON_IDS leaves icon at 0.
            for (int i = 0; i < ICON_IDS.length; i++) {
                if (ICON_IDS[i].equals(current)) {
                    icon = i;
                }
            }
        }

        @Override
        protected void init() {
            int left = width / 2 - 100;
            int top = height / 2 - 58;

            addRenderableWidget(Button.builder(iconText(icon), b -> {
                playUiSound();
                icon = (icon + 1) % ICON_IDS.length;
                b.setMessage(iconText(icon));
            }).bounds(left, top, 200, 20).build());

            addRenderableWidget(Button.builder(Component.translatable(favorite ? "gui.simpletp.favorite_yes" : "gui.simpletp.favorite_no"), b -> {
                playUiSound();
                favorite = !favorite;
                b.setMessage(Component.translatable(favorite ? "gui.simpletp.favorite_yes" : "gui.simpletp.favorite_no"));
            }).bounds(left, top + 28, 200, 20).build());

            addRenderableWidget(Button.builder(Component.translatable("gui.simpletp.save"), b -> {
                playUiSound();
                // The edit command is always sent with the chosen icon. The favorite command is
                // sent once, and only when the toggle differs from its starting state, in the same
                // way the list's star button sends it once per flip.
                command("albelix edit " + index + " " + ICON_IDS[icon]);

                if (favorite != originalFavorite) {
                    command("albelix favorite " + index);
                }

                onClose();
            }).bounds(left, top + 56, 64, 20).build());

            addRenderableWidget(Button.builder(Component.translatable("gui.simpletp.delete"), b -> {
                playUiSound();
                // Deleting goes through a confirmation screen that holds the same number and name.
                minecraft.setScreenAndShow(new ConfirmDeleteScreen(index, name));
            }).bounds(left + 68, top + 56, 64, 20).build());

            addRenderableWidget(Button.builder(Component.translatable("gui.simpletp.cancel"), b -> onClose()).bounds(left + 136, top + 56, 64, 20).build());
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            extractMenuBackground(graphics);
            super.extractRenderState(graphics, mouseX, mouseY, delta);

            int left = width / 2 - 100;
            int top = height / 2 - 58;
            int bob = (int) Math.round(Math.sin(System.currentTimeMillis() / 180.0) * 2.0);

            graphics.blit(RenderPipelines.GUI_TEXTURED, iconTexture(ICON_IDS[icon]), left + 170, top + 2 + bob, 0, 0, 16, 16, 32, 32, 32, 32);
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }

        @Override
        public void removed() {
            if (CURRENT_SIMPLETP_SCREEN == this) {
                CURRENT_SIMPLETP_SCREEN = null;
            }

            super.removed();
        }
    }

    private static final class ConfirmDeleteScreen extends SimpleTPScreen {
        private final int index;
        private final String name;

        /**
         * The name is used only in the confirmation question.
         */
        private ConfirmDeleteScreen(int index, String name) {
            super(Component.translatable("gui.simpletp.confirm_delete"));
            this.index = index;
            this.name = name;
            CURRENT_SIMPLETP_SCREEN = this;
        }

        @Override
        protected void init() {
            int left = width / 2 - 100;
            int top = height / 2 - 35;

            addRenderableWidget(Button.builder(Component.translatable("gui.simpletp.delete"), b -> {
                playUiSound();
                command("albelix delete " + index);
                // Returns to a fresh list screen on page 0 with the tab reset to the current
                // dimension; it shows the cached list until replies update it.
                minecraft.setScreenAndShow(new WaypointsScreen(0));
            }).bounds(left, top + 28, 95, 20).build());

            addRenderableWidget(Button.builder(Component.translatable("gui.simpletp.cancel"), b -> {
                minecraft.setScreenAndShow(new WaypointsScreen(0));
            }).bounds(left + 105, top + 28, 95, 20).build());
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            extractMenuBackground(graphics);
            graphics.centeredText(font, Component.translatable("gui.simpletp.delete_question", name), width / 2, height / 2 - 55, 0xFFFFFF);
            super.extractRenderState(graphics, mouseX, mouseY, delta);
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }

        @Override
        public void removed() {
            if (CURRENT_SIMPLETP_SCREEN == this) {
                CURRENT_SIMPLETP_SCREEN = null;
            }

            super.removed();
        }
    }

    /**
     * Parsed list row: category is overworld, nether or end, and icon is the id from the angle
     * brackets.
     */
    private record WaypointView(String name, double x, double y, double z, String category, String color, String icon, boolean favorite) {
    }
}
