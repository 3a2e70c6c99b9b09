/*
 * Plays each job of the game with key presses on the MIDlet that Game boots once, one test per
 * job, run in name order. The order matters because the game's state carries over from test to
 * test: j09 continues from the result j08 leaves, j12 expects the sound value j01 stored, and j13
 * ends the MIDlet and has Game start its loop again. menuRow and toRow steer the menus, and fight
 * and knockOut build on them to reach a round and finish it; every wait fails the test once its
 * timeout passes.
 */
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One short test for each job the game offers its player, played with keys on the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    /**
     * Key codes of the keypad digits 2, 5, 4, 6 and 7; Game.key turns each into a game action
     * through mapKeyToAction.
     */
    private static final int UP = 50, DOWN = 53, LEFT = 52, RIGHT = 54, PUNCH = 55;

    @BeforeClass
    public static void boot() {
        Game.boot();
    }

    private static Object menu(int index) {
        return ((Object[]) Game.get("menus"))[index];
    }

    /** Moves the main-menu cursor to a row with the down key, as the player does. */
    private static void menuRow(int row) {
        Game.toMenu();
        toRow(0, row);
    }

    /** Moves a menu's cursor to a row with the down key; eight presses pass every row of any menu. */
    private static void toRow(int index, int row) {
        // A cursor already on the row takes no press; if eight presses never reach it, the
        // assertion names the menu.
        for (int i = 0; i < 8 && (Integer) Game.get(menu(index), "currentIndex") != row; i++) {
            Game.key(DOWN);
        }
        assertEquals("the row of menu " + index, row, Game.get(menu(index), "currentIndex"));
    }

    /** From the menu through select, VS, "ROUND 1" and "FIGHT!" to the live round. */
    private static void fight() {
        menuRow(0);
        Game.key(Game.SELECT);
        Game.waitFor("character select", () -> Game.gameState() == 3 && Game.state() == 17, 8000);
        Game.key(Game.SELECT);
        // After the pick the game either goes straight to stage 2 or stops on state 296, which
        // needs one more select.
        Game.waitFor("the fight", () -> Game.gameState() == 2 || Game.state() == 296, 8000);
        if (Game.state() == 296) {
            Game.key(Game.SELECT);
        }
        Game.waitFor("the VS screen", () -> Game.gameState() == 2, 8000);
        Game.sleep(600);
        Game.key(Game.SELECT);
        // The live round is state 1153; the 15 s allow for the ROUND 1 and FIGHT! screens.
        Game.waitFor("the live round", () -> Game.state() == 1153, 15000);
    }

    @Test
    public void j01SoundQuestionStoresTheAnswer() {
        // Down picks the second answer, and select stores it as value 1 of the sound option before
        // the logo, state 31.
        Game.screen(4, 42);
        Game.key(DOWN);
        Game.key(Game.SELECT);
        Game.waitFor("the logo", () -> Game.state() == 31, 3000);
        assertEquals(1, ((Byte) Game.get(Game.option(2), "selectedValue")).intValue());
    }

    @Test
    public void j02LogoMovesOnToTheMenu() {
        Game.screen(4, 31);
        // After 300 ms with no key the logo is still up; only select takes it to the main menu.
        Game.sleep(300);
        assertEquals(4, Game.gameState());
        Game.key(Game.SELECT);
        Game.waitFor("the main menu", () -> Game.gameState() == 1 && Game.state() == 25, 5000);
    }

    @Test
    public void j03OptionsAreSavedAndReadBack() throws Exception {
        menuRow(2);
        Game.key(Game.SELECT);
        assertEquals(1, ((Byte) Game.get("currentMenu")).intValue());
        byte difficulty = (Byte) Game.get(Game.option(0), "selectedValue");
        // Right raises the difficulty, down moves to the time limit and right raises it, and clear
        // leaves the menu and saves both.
        Game.key(RIGHT);
        Game.key(DOWN);
        Game.key(RIGHT);
        Game.key(Game.CLEAR);
        assertEquals(0, ((Byte) Game.get("currentMenu")).intValue());
        byte[] record = RecordStore.openRecordStore("STREETFIGHTER", false).getRecord(1);
        // The difficulty has seven values and wraps: from 6, one right gives (6 + 1) % 7 = 0.
        assertEquals((difficulty + 1) % 7, record[51]);
        assertEquals(1, record[52]);
        // A new canvas reads the saved record when it is built, so its options menu must show both
        // values.
        FightCanvas restarted = new FightCanvas(Game.midlet);
        Object[] items = (Object[]) Game.get(((Object[]) Game.get(restarted, "menus"))[1], "items");
        assertEquals(record[51], Game.get(items[0], "selectedValue"));
        assertEquals(record[52], Game.get(items[1], "selectedValue"));
        Game.set(Game.option(1), "selectedValue", (byte) 0);
        Game.call("saveProgress");
    }

    @Test
    public void j04HelpShowsTheControlsPage() {
        menuRow(4);
        Game.key(Game.SELECT);
        assertEquals(2, ((Byte) Game.get("currentMenu")).intValue());
        Game.key(DOWN);
        Game.key(Game.SELECT);
        assertEquals(5, ((Byte) Game.get("currentMenu")).intValue());
        Game.waitFor("the controls text", () -> (Integer) Game.get("textHeight") > 100, 2000);
        // Down scrolls the page once its height is known; select returns to menu 2 with the scroll
        // reset, and clear from the page does the same.
        Game.key(DOWN);
        assertTrue((Integer) Game.get("textScroll") > 0);
        Game.key(Game.SELECT);
        assertEquals(2, ((Byte) Game.get("currentMenu")).intValue());
        assertEquals(0, Game.get("textScroll"));
        Game.key(Game.SELECT);
        Game.key(Game.CLEAR);
        assertEquals(2, ((Byte) Game.get("currentMenu")).intValue());
    }

    @Test
    public void j05AboutShowsTheCredits() {
        menuRow(5);
        Game.key(Game.SELECT);
        assertEquals(3, ((Byte) Game.get("currentMenu")).intValue());
        Game.waitFor("the credits", () -> (Integer) Game.get("textHeight") > 100, 2000);
        Game.key(DOWN);
        assertTrue((Integer) Game.get("textScroll") > 0);
    }

    @Test
    public void j06RankingShowsTheTableAndReturns() {
        menuRow(3);
        Game.key(Game.SELECT);
        // Ranking uses stage 2, as the fights do, and reaches its table at state 26658.
        Game.waitFor("the ranking stage", () -> Game.gameState() == 2, 5000);
        Game.waitFor("the table", () -> Game.state() == 26658, 8000);
        assertEquals(50000, ((int[]) Game.get("highScores"))[0]);
        Game.sleep(600);
        Game.key(Game.CLEAR);
        Game.waitFor("the main menu", () -> Game.gameState() == 1, 5000);
    }

    @Test
    public void j07SelectRefusesLockedFightersAndPicksTheFirst() {
        menuRow(0);
        Game.key(Game.SELECT);
        Game.waitFor("character select", () -> Game.gameState() == 3 && Game.state() == 17, 8000);
        // Slot 2 holds a locked fighter, so select there leaves the screen on state 17.
        Game.key(RIGHT);
        assertEquals(2, Game.get("menuCursor"));
        Game.key(Game.SELECT);
        Game.sleep(200);
        assertEquals(17, Game.state());
        Game.key(LEFT);
        Game.key(Game.SELECT);
        Game.waitFor("the chosen pair", () -> Game.state() != 17, 3000);
        assertEquals(6, ((Byte) Game.get(Game.get("player2"), "fighterIndex")).intValue());
        Game.key(Game.CLEAR);
        Game.waitFor("the main menu", () -> Game.gameState() == 1, 5000);
    }

    /** Plays a round to a knockout by the player's punches. */
    private static void knockOut() {
        fight();
        Object player1 = Game.get("player1");
        Object player2 = Game.get("player2");
        int x = (Integer) Game.get(player1, "positionX");
        Game.press(RIGHT);
        // The CPU's opening attack can knock the player back while he walks, so the step is looked
        // for while the key is held, not after.
        Game.waitFor("a step forward", () -> (Integer) Game.get(player1, "positionX") > x, 700);
        Game.sleep(600);
        Game.release(RIGHT);
        // With one hit point left, player 2 falls to the first punch that lands.
        Game.set(player2, "hitPoints", 1);
        // The CPU keeps its distance and knocks the player down now and then, so the player goes on
        // until his punch lands, for up to 60 s, with his health kept up so the CPU can't win first.
        long end = System.currentTimeMillis() + 60000;
        while (Game.state() == 1153 && System.currentTimeMillis() < end) {
            // Health goes back to 96 before each punch, and a step right between punches closes
            // the gap.
            Game.set(player1, "hitPoints", 96);
            Game.key(PUNCH);
            Game.press(RIGHT);
            Game.release(RIGHT);
        }
        Game.waitFor("the result", () -> Game.state() == 6, 15000);
    }

    @Test
    public void j08FightEndsInAKnockout() {
        knockOut();
        // Result 0 marks player 1's win.
        assertEquals(0, Game.get("roundResult"));
        assertEquals(0, Game.get(Game.get("player2"), "hitPoints"));
    }

    @Test
    public void j09TauntAndPitchEndOnTheLogo() {
        // Runs its own knockout unless j08's round has already ended: stage 2, a state from 6 on,
        // other than 1153.
        if (Game.gameState() != 2 || Game.state() < 6 || Game.state() == 1153) {
            knockOut();
        }
        Game.waitFor("the win quote", () -> Game.state() == 6154, 30000);
        byte[] quote = (byte[]) Game.get("winQuote");
        byte[][] taunts = (byte[][]) Game.get("demoTaunts");
        // trim drops trailing spaces and NUL bytes, since both are at or below the space code,
        // before the quote is compared with each taunt.
        String shown = new String(quote).trim();
        boolean taunt = false;
        for (byte[] t : taunts) {
            taunt |= shown.equals(new String(t));
        }
        assertTrue(shown, taunt);
        Game.waitFor("the pitch", () -> Game.state() == 50605, 20000);
        // Each select waits for the game to read it, so up to 500 are pressed until the state
        // leaves 50605.
        for (int i = 0; i < 500 && Game.state() == 50605; i++) {
            Game.key(Game.SELECT);
        }
        Game.waitFor("the logo", () -> Game.gameState() == 4 && Game.state() == 31, 20000);
    }

    @Test
    public void j10PauseResumesQuitsAndFollowsTheScreen() {
        fight();
        Object player1 = Game.get("player1");
        Game.key(Game.CLEAR);
        assertTrue((Boolean) Game.get("pauseMenuOpen"));
        long started = (Long) Game.get(player1, "lastDamageTime");
        Game.sleep(500);
        Game.key(Game.SELECT);
        assertFalse((Boolean) Game.get("pauseMenuOpen"));
        // Resuming moves lastDamageTime on by at least the 500 ms spent paused.
        assertTrue((Long) Game.get(player1, "lastDamageTime") - started >= 500);
        // Hiding suspends the game and opens the pause menu; after showing it again, two downs and
        // select on the third row quit to the main menu.
        Game.call("hideNotify");
        assertTrue((Boolean) Game.get("suspended"));
        assertTrue((Boolean) Game.get("pauseMenuOpen"));
        Game.call("showNotify");
        assertFalse((Boolean) Game.get("suspended"));
        Game.key(DOWN);
        Game.key(DOWN);
        Game.sleep(600);
        Game.key(Game.SELECT);
        Game.waitFor("the main menu", () -> Game.gameState() == 1, 8000);
    }

    @Test
    public void j11BuyGameOpensThePurchaseLink() {
        // The proxy set up by Game.boot records each requested URL, so the list is emptied first.
        Game.requests.clear();
        menuRow(1);
        Game.key(Game.SELECT);
        Game.waitFor("the purchase link", () -> !Game.requests.isEmpty(), 3000);
        assertEquals("http://purchase.invalid/buy", Game.requests.get(0));
    }

    /** Flips SOUND in the options menu and goes back to the main menu. */
    private static void toggleSound() {
        menuRow(2);
        Game.key(Game.SELECT);
        toRow(1, 2);
        Game.key(RIGHT);
        Game.key(Game.CLEAR);
    }

    @Test
    public void j12MusicFollowsTheScreenAndTheSoundSetting() {
        toggleSound();
        // j01 left sound at 1, so one toggle gives 0, under which the title track, 1, gets a
        // player.
        assertEquals(0, ((Byte) Game.get(Game.option(2), "selectedValue")).intValue());
        Game.waitFor("the title track's player", () -> Game.get("audioPlayer") != null
                && ((Byte) Game.get("requestedTrack") == 1 || (Byte) Game.get("playingTrack") == 1), 8000);
        toggleSound();
        // The second toggle stops the music, and after 1.5 s it has not started again.
        Game.waitFor("the end of the track", () -> !(Boolean) Game.call("hasMusic"), 8000);
        Game.sleep(1500);
        assertFalse((Boolean) Game.call("hasMusic"));
    }

    @Test
    public void j13ExitAsksThenSavesAndEnds() throws Exception {
        menuRow(6);
        // 1234 is 0x04D2, so it needs both bytes: 0x04 in byte 14 and 0xD2 in byte 15.
        Game.set("totalScore", 1234);
        Game.key(Game.SELECT);
        // Select on Exit asks first, state 43; down then select answers no, and clear on the menu
        // asks again.
        assertEquals(43, Game.state());
        Game.key(DOWN);
        Game.key(Game.SELECT);
        assertEquals(25, Game.state());
        Game.key(Game.CLEAR);
        assertEquals(43, Game.state());
        Game.key(Game.CLEAR);
        assertEquals(25, Game.state());
        assertFalse(Game.destroyed);
        // Select asks once more, and select on the first answer saves and ends the MIDlet.
        Game.key(Game.SELECT);
        Game.key(Game.SELECT);
        Game.waitFor("the end", () -> Game.destroyed, 3000);
        assertFalse((Boolean) Game.get("running"));
        byte[] record = RecordStore.openRecordStore("STREETFIGHTER", false).getRecord(1);
        // Java bytes are signed, so 0xD2 reads as -46 unless masked with 255.
        assertEquals(1234, (record[14] & 255) << 8 | record[15] & 255);
        Game.restart();
    }
}
