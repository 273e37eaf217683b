/*
 * Exercises the waypoint mod end to end through Main.line, which takes one typed line (a slash
 * command or a word such as goto, where, key, click, type, scroll or quit) and returns what it
 * printed, with chat lines marked [chat]. Each test builds a Main on its own temporary world
 * folder in start, and stop quits it. A test that needs a second session quits and builds a new
 * Main on the same folder, so only what the first game saved there, such as
 * albelix-waypoints.json, carries over. Screen tests open the menu with key 71 and then press
 * widgets by their printed index with click.
 */
package dev.albelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drives the mod through the stand-in game's launcher, typing the lines a player would.
final class AlbeLixTest {
    /**
     * JUnit makes a new empty folder for each test and removes it afterwards, so waypoint files
     * never pass from one test to the next.
     */
    @TempDir
    Path world;
    /**
     * Replaced whenever a test reopens the game, so stop quits whichever instance is current.
     */
    private Main game;

    @BeforeEach
    void start() throws Exception {
        game = new Main(world);
    }

    @AfterEach
    void stop() {
        game.line("quit");
    }

    /**
     * Sends the lines in order and joins their outputs, for setup steps whose replies are not
     * checked one by one; with no lines it returns the empty string.
     */
    private String type(String... lines) {
        var out = new StringBuilder();
        for (var line : lines) out.append(game.line(line));
        return out.toString();
    }

    private void restart() throws Exception {
        // Quitting before building the next Main lets the new game start from what the old one
        // left in the folder.
        game.line("quit");
        game = new Main(world);
    }

    // The client asks for the list at most once in 500 ms: wait past that, so the menu gets a new one.
    private String openMenu() throws InterruptedException {
        // 510 ms leaves 10 ms of slack over the 500 ms interval.
        Thread.sleep(510);
        return game.line("key 71");
    }

    @Test
    void addCleansInputAndKeepsTheLimit() {
        // The colour word pink is listed as ff99cc, the unknown icon word nope gives the overworld
        // icon, and the name a|b with trailing spaces becomes "a b".
        assertEquals("[chat] [SimplyTP] Waypoint created in Overworld: a b\n", game.line("/albelix add auto nope pink nope   a|b  "));
        // From the nether at 1 2 3: 12ABCD is listed as 12abcd and the 45-letter name is cut to
        // 40; in the last add the bad colour z and icon w give ffffff and overworld, and the empty
        // name becomes Waypoint.
        type("goto the_nether 1 2 3", "/albelix add mine ender 12ABCD end " + "n".repeat(45), "/albelix add x y z w ");
        var list = game.line("/albelix list");
        // No goto came before the first add, so waypoint 0 holds the starting position 0.5, 64.0,
        // 0.5.
        assertTrue(list.contains("0. a b [Overworld] {ff99cc} <overworld> — 0.5, 64.0, 0.5 | /albelix tp 0"), list);
        assertTrue(list.contains("1. " + "n".repeat(40) + " [Nether] {12abcd} <end> — 1.0, 2.0, 3.0 | /albelix tp 1"), list);
        assertTrue(list.contains("2. Waypoint [Nether] {ffffff} <overworld>"), list);
        // The unknown sound word nope falls back to the beacon activation sound.
        assertTrue(game.line("/albelix tp 0").contains("sound minecraft:block.beacon.activate"));
        // Adds indices 3 to 99, 97 more, bringing the count to exactly 100, so the next add is
        // refused.
        for (int i = 3; i < 100; i++) game.line("/albelix add a b c d W" + i);
        assertEquals("[chat] [SimplyTP] You have reached the limit of 100 waypoints.\n", game.line("/albelix add a b c d Extra"));
    }

    @Test
    void tpfavoriteReachesTheFirstFavorite() {
        assertTrue(game.line("/albelix tpfavorite").contains("[SimplyTP] You have no favourite waypoints."));
        // Plain is no favourite, Star is the first favourite, at 5 60 5 in the end, and Second a
        // later one; the last goto moves away so where can prove a teleport.
        type("/albelix add a b c d Plain", "goto the_end 5 60 5", "/albelix addfavorite a b c d Star",
                "goto the_end 9 60 9", "/albelix addfavorite a b c d Second", "goto overworld 0 0 0");
        assertTrue(game.line("/albelix tpfavorite").contains("[chat] [SimplyTP] Teleported to Star."));
        // Star's coordinates, not Second's 9 60 9, show that the first favourite in list order
        // wins.
        assertEquals("minecraft:the_end 5.0 60.0 5.0\n", game.line("where"));
    }

    @Test
    void listAndListsyncPrintNumberedLines() {
        assertEquals("[chat] [SimplyTP] You have no waypoints.\n", game.line("/albelix list"));
        game.line("/albelix addfavorite a b c bee Home");
        // A favourite is listed with ★ before its name.
        assertEquals("[chat] [SimplyTP] Your waypoints:\n[chat] 0. ★ Home [Overworld] {ffffff} <bee> — 0.5, 64.0, 0.5 | /albelix tp 0\n",
                game.line("/albelix listsync"));
    }

    @Test
    void tpMovesThePlayerWithinAndAcrossDimensions() throws Exception {
        // Home is at spawn with sound word ender and Fort at 10 70 -5 in the nether with blaze;
        // the final goto leaves both places, so each tp must move the player.
        type("/albelix add a ender c d Home", "goto the_nether 10 70 -5", "/albelix add a blaze c d Fort", "goto overworld 100 64 100");
        var home = game.line("/albelix tp 0");
        // Particles appear one block above the saved height: 65.0 against 64.0.
        assertTrue(home.contains("particles minecraft:happy_villager x30 at 0.5 65.0 0.5") && home.contains("sound minecraft:entity.enderman.teleport"), home);
        assertEquals("minecraft:overworld 0.5 64.0 0.5\n", game.line("where"));
        var fort = game.line("/albelix tp 1");
        assertTrue(fort.contains("particles minecraft:flame") && fort.contains("sound minecraft:entity.blaze.shoot") && fort.contains("Teleported to Fort."), fort);
        assertEquals("minecraft:the_nether 10.0 70.0 -5.0\n", game.line("where"));
        // Only indices 0 and 1 exist.
        assertEquals("[chat] [SimplyTP] No waypoint has that number.\n", game.line("/albelix tp 2"));

        var file = world.resolve("albelix-waypoints.json");
        game.line("quit");
        // MinecraftServer builds only overworld, the_nether and the_end, so after this rewrite tp
        // 0 finds no level and reports the exception's simple name.
        Files.writeString(file, Files.readString(file).replace("minecraft:overworld", "minecraft:the_moon"));
        game = new Main(world);
        assertEquals("[chat] [SimplyTP] Teleport failed: IllegalStateException\n", game.line("/albelix tp 0"));
        // The failed teleport leaves the player at the starting position.
        assertEquals("minecraft:overworld 0.5 64.0 0.5\n", game.line("where"));
    }

    @Test
    void deleteFavoriteAndEditChangeTheRightWaypoint() {
        // Both start with icon bee, at indices 0 and 1.
        type("/albelix add a b c bee A", "/albelix add a b c bee B");
        assertEquals("[chat] [SimplyTP] Icon of A updated.\n", game.line("/albelix edit 0 pig"));
        assertEquals("[chat] [SimplyTP] B is now a favourite.\n", game.line("/albelix favorite 1"));
        // A second favorite on the same index clears the flag again.
        assertEquals("[chat] [SimplyTP] B is no longer a favourite.\n", game.line("/albelix favorite 1"));
        assertEquals("[chat] [SimplyTP] Deleted B.\n", game.line("/albelix delete 1"));
        // Deleting index 1 left only index 0.
        assertEquals("[chat] [SimplyTP] No waypoint has that number.\n", game.line("/albelix edit 1 pig"));
        assertEquals("[chat] [SimplyTP] Your waypoints:\n[chat] 0. A [Overworld] {ffffff} <pig> — 0.5, 64.0, 0.5 | /albelix tp 0\n",
                game.line("/albelix list"));
    }

    @Test
    void waypointFileSurvivesRestartsAndBadContent() throws Exception {
        game.line("/albelix add a b c d Home");
        restart();
        assertTrue(game.line("/albelix list").contains("0. Home [Overworld]"));
        // A .bak copy of the waypoint file exists once the reopened game has loaded it.
        assertTrue(Files.exists(world.resolve("albelix-waypoints.json.bak")));

        var file = world.resolve("albelix-waypoints.json");
        game.line("quit");
        // Puts an entry whose key is not a UUID at the start of the top-level object; loading
        // skips it and keeps Home.
        Files.writeString(file, Files.readString(file).replaceFirst("\\{", "{\"not-a-uuid\": [{\"name\": \"Lost\"}],"));
        game = new Main(world);
        var list = game.line("/albelix list");
        assertTrue(list.contains("0. Home [Overworld]") && !list.contains("Lost"), list);

        game.line("quit");
        // Text that is not JSON at all: the game starts with no waypoints and sets the bad file
        // aside under a name starting albelix-waypoints.json.corrupt-.
        Files.writeString(file, "{oops");
        game = new Main(world);
        assertEquals("[chat] [SimplyTP] You have no waypoints.\n", game.line("/albelix list"));
        // Files.list holds the folder open until its stream is closed.
        try (var files = Files.list(world)) {
            assertTrue(files.anyMatch(path -> path.getFileName().toString().startsWith("albelix-waypoints.json.corrupt-")));
        }
    }

    @Test
    void menuKeyTogglesTheMenuAndHidesItsListReplies() throws Exception {
        game.line("/albelix add a b c d Home");
        var menu = openMenu();
        // The list reply the menu asks for is not shown in chat.
        assertTrue(menu.contains("== screen: Waypoints Menu ==") && !menu.contains("[chat]"), menu);
        assertTrue(game.line("click 1").contains("[3]     Home"));
        // A second press closes the menu and prints nothing; a third opens it again.
        assertEquals("", game.line("key 71"));
        assertTrue(game.line("key 71").contains("== screen: Waypoints Menu =="));
    }

    @Test
    void waypointsScreenPagesFavouritesFirstAndTeleports() throws Exception {
        // Five overworld waypoints with W5 the only favourite, plus N1 in the nether; the player
        // ends in the overworld.
        type("/albelix add a b c d W1", "/albelix add a b c d W2", "/albelix add a b c d W3", "/albelix add a b c d W4",
                "/albelix addfavorite a b c d W5", "goto the_nether 7 70 7", "/albelix add a b c d N1", "goto overworld 50 64 50");
        openMenu();
        var first = game.line("click 1");
        // Page 1 holds W5 first, being the favourite, then W1 to W3; W4 falls to page 2.
        assertTrue(first.contains("Page 1 · Overworld") && first.indexOf("    W5") < first.indexOf("    W1") && first.contains("    W3"), first);
        assertTrue(first.contains("[15] < Previous (inactive)") && !first.contains("    W4") && !first.contains("N1"), first);
        // On page 2, the last one, Next sits at index 7 and is inactive.
        var second = game.line("click 16");
        assertTrue(second.contains("Page 2 · Overworld") && second.contains("    W4") && second.contains("[7] Next > (inactive)"), second);
        // Scrolling turns pages back and forward like the buttons.
        assertTrue(game.line("scroll up").contains("    W1"));
        assertTrue(game.line("scroll down").contains("    W4"));
        var nether = game.line("click 1");
        assertTrue(nether.contains("Page 1 · Nether") && nether.contains("    N1") && !nether.contains("W1"), nether);
        // Widget 3 is N1's entry; pressing it teleports and closes the screen, so no screen text
        // follows.
        var tp = game.line("click 3");
        assertTrue(tp.contains("[chat] [SimplyTP] Teleported to N1.") && !tp.contains("== screen"), tp);
        assertEquals("minecraft:the_nether 7.0 70.0 7.0\n", game.line("where"));
    }

    @Test
    void createScreenCyclesChoicesAndSavesOnlyANamedWaypoint() throws Exception {
        openMenu();
        game.line("click 0");
        game.line("type    ");
        // A name of only spaces is not saved: pressing save gives no reply.
        assertEquals("", game.line("click 3"));
        game.line("key 71");
        // The name field starts with New waypoint and has focus.
        assertTrue(game.line("click 0").contains("[0] Name: [New waypoint] (focused)"));
        assertTrue(game.line("click 1").contains("[1] Sound: Ender"));
        assertTrue(game.line("click 2").contains("[2] Icon: Nether"));
        // Each press steps to the next choice: sound Ender, icon Nether.
        game.line("type Cave");
        assertEquals("[chat] [SimplyTP] Waypoint created in Overworld: Cave\n", game.line("click 3"));
        // The chosen icon is kept and the colour stays the default ffffff.
        assertTrue(game.line("/albelix list").contains("0. Cave [Overworld] {ffffff} <nether>"));
        assertTrue(game.line("/albelix tp 0").contains("sound minecraft:entity.enderman.teleport"));
    }

    @Test
    void editScreenSavesIconAndFavouriteThenDeletesAfterAsking() throws Exception {
        type("/albelix add a b c bee A", "/albelix add a b c bee B");
        openMenu();
        game.line("click 1");
        // The edit screen for A shows its current icon, Bee, as widget 0.
        assertTrue(game.line("click 4").contains("[0] Icon: Bee"));
        game.line("click 0");
        game.line("click 1");
        // Saving replies once for each change: the icon stepped from Bee to Pig, and the favourite
        // flag.
        var saved = game.line("click 2");
        assertTrue(saved.contains("Icon of A updated.") && saved.contains("A is now a favourite."), saved);
        assertTrue(game.line("/albelix list").contains("0. ★ A [Overworld] {ffffff} <pig>"));

        openMenu();
        game.line("click 1");
        game.line("click 7");
        assertTrue(game.line("click 3").contains("Delete B?"));
        // Waits out the client's 500 ms interval so returning to the list fetches one without B.
        Thread.sleep(510);
        var after = game.line("click 0");
        // Confirming deletes B and goes back to the waypoints screen without printing any chat.
        assertTrue(after.contains("== screen: Waypoints ==") && after.contains("    A") && !after.contains("    B") && !after.contains("[chat]"), after);
    }
}
