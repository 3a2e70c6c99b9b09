/*
 * Checks the rules under those jobs by calling the game's own methods by reflection on the same
 * booted canvas, not by keys. Each test starts and ends on the main menu. Where the loop could
 * change what a rule reads, freeze hides the canvas first and thaw shows it again. Tests build
 * their input directly, such as the save record, the input ring, fighters with a single box or a
 * forced round end, and then read the game's fields, return values or a fresh FightCanvas that
 * loads the record.
 */
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on, each checked through the game's own methods. */
public class RulesTest {
    /**
     * JUnit builds a new instance for each test, so this starts false every time.
     */
    private boolean frozen;

    @Before
    public void onTheMenu() {
        Game.toMenu();
    }

    @After
    public void thaw() {
        if (frozen) {
            Game.call("showNotify");
        }
        Game.toMenu();
    }

    /** Hides the canvas, so the game loop stops touching the state a rule reads. */
    private void freeze() {
        Game.call("hideNotify");
        frozen = true;
        // Gives the loop 100 ms to see the canvas hidden before any field is written.
        Game.sleep(100);
    }

    @Test
    public void saveRecordLayoutIsReadBackAtStart() throws Exception {
        freeze();
        boolean[] defeated = (boolean[]) Game.get("defeated");
        defeated[3] = true;
        Game.set("totalScore", 0x01020304);
        ((int[]) Game.get("highScores"))[2] = 50000;
        char[][] names = (char[][]) Game.get("highScoreNames");
        names[1] = new char[]{'X', 'Y', 'Z', 0};
        Game.set(Game.option(0), "selectedValue", (byte) 5);
        Game.set(Game.option(1), "selectedValue", (byte) 1);
        Game.set("showControlsNotice", false);
        ((LevelData) Game.get("player2")).fighterIndex = 6;
        assertTrue((Boolean) Game.call("saveProgress"));

        byte[] record = RecordStore.openRecordStore("STREETFIGHTER", false).getRecord(1);
        assertEquals(58, record.length);
        assertEquals(1, record[3]);
        // 0x01020304 has four distinct bytes, so the record shows their order: big-endian, 1 in
        // byte 12 through 4 in byte 15.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, new byte[]{record[12], record[13], record[14], record[15]});
        // 50000 is 0x0000C350, so high score entry 2 takes bytes 24 to 27 in the same order.
        assertArrayEquals(new byte[]{0, 0, (byte) 0xC3, 0x50}, new byte[]{record[24], record[25], record[26], record[27]});
        assertArrayEquals("XYZ".getBytes(), new byte[]{record[39], record[40], record[41]});
        assertEquals(5, record[51]);
        assertEquals(1, record[52]);
        // showControlsNotice false is stored as 0 in byte 55, and player 2's fighter in byte 57.
        assertEquals(0, record[55]);
        assertEquals(6, record[57]);

        FightCanvas restarted = new FightCanvas(Game.midlet);
        assertTrue(((boolean[]) Game.get(restarted, "defeated"))[3]);
        assertEquals(0x01020304, Game.get(restarted, "totalScore"));
        assertEquals(50000, ((int[]) Game.get(restarted, "highScores"))[2]);
        assertEquals("XYZ", new String(((char[][]) Game.get(restarted, "highScoreNames"))[1], 0, 3));
        assertFalse((Boolean) Game.get(restarted, "showControlsNotice"));
        assertEquals(6, ((LevelData) Game.get(restarted, "player2")).fighterIndex);
        Object[] items = (Object[]) Game.get(((Object[]) Game.get(restarted, "menus"))[1], "items");
        assertEquals((byte) 5, Game.get(items[0], "selectedValue"));

        // Restores difficulty 2, time limit 0, the score and the flag, then saves them for later
        // tests.
        defeated[3] = false;
        Game.set("totalScore", 0);
        Game.set(Game.option(0), "selectedValue", (byte) 2);
        Game.set(Game.option(1), "selectedValue", (byte) 0);
        Game.call("saveProgress");
    }

    /** Fills the four-entry input ring, oldest first; each input was held 50 ms, 100 ms apart. */
    private static void inputs(int... codes) {
        TimerState[] history = (TimerState[]) Game.get("inputHistory");
        long now = (Long) Game.get("gameTime");
        for (int i = 0; i < 4; i++) {
            // 127 marks an empty slot, the same value command passes as its fourth input.
            history[i].input = 127;
        }
        for (int i = 0; i < codes.length; i++) {
            history[i].input = codes[i];
            // For three codes the presses fall at now - 300, now - 200 and now - 100, 100 ms
            // apart.
            history[i].pressTime = now - 100 * (codes.length - i);
            history[i].holdDuration = 50;
            history[i].pressedInAir = false;
        }
        Game.set("inputHistoryIndex", (byte) (codes.length - 1));
    }

    private static boolean command(int first, int second, int third, int facing, int minFirstHold, int maxGap) {
        return (Boolean) Game.call("matchCommand", (byte) first, (byte) second, (byte) third, (byte) 127, (byte) facing,
                minFirstHold, maxGap);
    }

    @Test
    public void matchCommandMirrorsDirectionsAndKeepsTimeWindows() {
        freeze();
        Game.set("roundTimeLeft", 99999L);
        ((LevelData) Game.get("player1")).posture = 0;
        ((LevelData) Game.get("player2")).posture = 0;
        inputs(3, 1, 6);
        assertTrue(command(3, 1, 6, 0, 0, 500));
        // Facing 1 swaps directions 0 and 1: the ring 3, 1, 6 fails, while 3, 0, 6 matches.
        assertFalse("mirrored, forward is direction 0", command(3, 1, 6, 1, 0, 500));
        assertFalse("inputs 100 ms apart", command(3, 1, 6, 0, 0, 90));
        inputs(3, 0, 6);
        assertTrue(command(3, 1, 6, 1, 0, 500));

        inputs(0, 1, 6);
        assertFalse("the first input was held only 50 ms", command(0, 1, 6, 0, 1000, 500));
        TimerState[] history = (TimerState[]) Game.get("inputHistory");
        // Pressed 1000 ms earlier and held 1050 ms, the first input ends at now - 250, 50 ms
        // before the second press.
        history[0].pressTime -= 1000;
        history[0].holdDuration = 1050;
        assertTrue(command(0, 1, 6, 0, 1000, 500));

        ((LevelData) Game.get("player2")).posture = 7;
        assertFalse("a knocked-out fighter stops all commands", command(0, 1, 6, 0, 1000, 500));
        ((LevelData) Game.get("player2")).posture = 0;
    }

    @Test
    public void mapKeyToActionFoldsArrowsOntoTheKeypad() {
        // A digit gives itself plus one, so '5' (53) gives 6; codes 1, 2, 5 and 6 give the actions
        // of digits 2, 4, 6 and 5; an unknown code gives 0.
        int[] keys = {48, 49, 53, 57, 42, 35, -5, -8, 1, 2, 5, 6, 1000};
        int[] actions = {1, 2, 6, 10, 11, 12, 13, 20, 3, 5, 7, 6, 0};
        for (int i = 0; i < keys.length; i++) {
            assertEquals("key " + keys[i], actions[i], Game.call("mapKeyToAction", keys[i]));
        }
    }

    /** A fighter whose action 2, frame 0, is one part of the given type, box at offset x. */
    private static LevelData fighter(int partType, int offsetX, int width, int code) {
        LevelData f = new LevelData(Game.canvas);
        f.actions = new short[52][9];
        // Slot 8 holds the attack code, which checkAttackHit reports and a throw deals as damage.
        f.actions[2] = new short[]{0, 0, 0, 0, 0, 0, 1, 100, (short) code};
        f.frameParts = new byte[55][5];
        f.frameParts[0] = new byte[]{0, 0, 0, 0, 1};
        f.parts = new short[96][7];
        f.parts[0] = new short[]{0, 0, (short) width, 40, (short) offsetX, 0, (short) partType};
        f.action = 2;
        f.pixelY = 182;
        return f;
    }

    private static int hit(LevelData attacker, LevelData defender) {
        // Only the first output array, the outcome, is read here.
        int[] result = new int[1];
        Game.call("checkAttackHit", attacker, defender, result, new int[1], new int[1], new int[1]);
        return result[0];
    }

    @Test
    public void hitsBlocksAndChipDamageFollowTheBoxesAndTheDifficulty() {
        freeze();
        LevelData attacker = fighter(1, 20, 50, 6);
        LevelData body = fighter(0, 0, 30, 0);
        body.pixelX = 60;
        body.action = 0;
        // The defender is put in action 0, given the same one-part frame, so its box is the one
        // checked.
        body.actions[0] = body.actions[2];
        assertEquals(6, hit(attacker, body));
        assertTrue(attacker.attackConnected);
        // attackConnected, set by the first hit, makes the same attack return 0 next time.
        assertEquals("one attack lands once", 0, hit(attacker, body));

        LevelData guard = fighter(2, 0, 30, 0);
        guard.pixelX = 60;
        guard.action = 0;
        guard.actions[0] = guard.actions[2];
        assertEquals(-1, hit(fighter(1, 20, 50, 6), guard));
        assertEquals("codes 101-199 chip a guard", -2, hit(fighter(1, 20, 50, 106), guard));
        body.pixelX = 200;
        assertEquals("out of reach", 0, hit(fighter(1, 20, 50, 6), body));

        // applyDamage acts only in the live round, as the last check at state 25 shows.
        Game.set("state", 1153);
        LevelData cpu = new LevelData(Game.canvas);
        cpu.cpuControlled = true;
        cpu.hitPoints = 96;
        int score = (Integer) Game.get("totalScore");
        Game.call("applyDamage", cpu, (short) 10);
        assertEquals(86, cpu.hitPoints);
        assertEquals(10, cpu.recentDamage);
        assertEquals(score + 200, Game.get("totalScore"));
        // Chip code -2 takes 4 points from the CPU, while a blocked -1 takes none.
        Game.call("applyDamage", cpu, (short) -2);
        assertEquals(82, cpu.hitPoints);
        Game.call("applyDamage", cpu, (short) -1);
        assertEquals(82, cpu.hitPoints);

        LevelData player = new LevelData(Game.canvas);
        player.hitPoints = 96;
        // The difficulty scales the player's damage: 10 becomes 5 at level 0 (96 - 5 = 91) and 20
        // at level 6 (91 - 20 = 71); 90 more stops at 0.
        Game.set(Game.option(0), "selectedValue", (byte) 0);
        Game.call("applyDamage", player, (short) 10);
        assertEquals("easiest: half damage", 91, player.hitPoints);
        Game.set(Game.option(0), "selectedValue", (byte) 6);
        Game.call("applyDamage", player, (short) 10);
        assertEquals("hardest: double damage", 71, player.hitPoints);
        Game.call("applyDamage", player, (short) 90);
        assertEquals(0, player.hitPoints);
        Game.set(Game.option(0), "selectedValue", (byte) 2);

        Game.set("state", 25);
        Game.call("applyDamage", cpu, (short) 10);
        assertEquals("no damage outside the live round", 82, cpu.hitPoints);
    }

    @Test
    public void aThrowDealsTheAttackCodeOfItsLastAction() {
        Game.screen(2, 400);
        Game.waitFor("the live round", () -> Game.state() == 1153, 15000);
        freeze();
        LevelData p1 = (LevelData) Game.get("player1");
        LevelData p2 = (LevelData) Game.get("player2");
        p2.posture = 0;
        p2.hitPoints = 96;
        // One update of animation 46 takes slot 8 of that action from player 2 and leaves him in
        // posture 8.
        Game.call("setAnimation", p1, (byte) 46);
        Game.call("updateFighter", p1);
        assertEquals(96 - p1.actions[46][8], p2.hitPoints);
        assertEquals(8, p2.posture);
    }

    /** Ends the live round with these hit points and reads the screen that follows. */
    private static void endRound(int hp1, int hp2, boolean knockOut, long timeLeft) {
        LevelData p1 = (LevelData) Game.get("player1");
        LevelData p2 = (LevelData) Game.get("player2");
        Game.set("totalScore", 0);
        for (LevelData p : new LevelData[]{p1, p2}) {
            Game.call("setAnimation", p, (byte) 0);
            p.posture = 0;
            p.recentDamage = 0;
            p.forwardSpeed = 0;
            p.height = 0;
            p.verticalSpeed = 0;
        }
        p1.hitPoints = hp1;
        p2.hitPoints = hp2;
        for (LevelData p : new LevelData[]{p1, p2}) {
            // A fighter at 0 in a knockout gets animation 30 and posture 7, the knocked-out
            // posture.
            if (knockOut && p.hitPoints == 0) {
                Game.call("setAnimation", p, (byte) 30);
                p.posture = 7;
            }
        }
        Game.set("roundTimeLeft", timeLeft);
        // Forcing state 1153 makes the loop judge the round again; a time-out ends on state 5
        // first.
        Game.set("state", 1153);
        Game.waitFor("the round's end", () -> Game.state() == 5 || Game.state() == 6, 5000);
    }

    @Test
    public void roundEndAndBonusTally() {
        Game.screen(2, 400);
        Game.waitFor("the live round", () -> Game.state() == 1153, 15000);
        ((LevelData) Game.get("player2")).aiChoiceTime = Long.MAX_VALUE / 2;

        // 50 points left and 37450 ms on the clock give bonuses 10000 and 3700, which with the
        // score zeroed make 13700.
        endRound(50, 0, true, 37450);
        assertEquals(0, Game.get("roundResult"));
        Game.waitFor("the tally", () -> Game.state() == 3, 5000);
        assertEquals(10000, Game.get("vitalBonus"));
        assertEquals(3700, Game.get("timeBonus"));
        assertEquals(13700, Game.get("totalScore"));

        endRound(96, 0, true, 20000);
        Game.waitFor("the perfect round", () -> Game.state() == 11, 5000);
        assertEquals(30000, Game.get("vitalBonus"));

        // Equal points at time 0 give a draw, result 2, which goes from 6 to 270 without the
        // tally, state 3.
        endRound(40, 40, false, 0);
        assertEquals(5, Game.state());
        assertEquals("draw", 2, Game.get("roundResult"));
        Game.waitFor("the result", () -> Game.state() == 6, 5000);
        Game.waitFor("no tally for a draw", () -> Game.state() == 270, 5000);

        endRound(0, 0, true, 20000);
        assertEquals("double knockout", 3, Game.get("roundResult"));
        endRound(0, 30, true, 20000);
        assertEquals("lost", 1, Game.get("roundResult"));
    }

    @Test
    public void wrapTextBreaksAtSpacesAndTildes() {
        freeze();
        byte[] text = "AAA BBB~CCC\0DDD".getBytes();
        int lineHeight = ((byte[]) Game.get("fontCellHeights"))[1] + 1;
        // wrapText returns the text's height: two lines at 80, where the tilde breaks like a
        // space, and three at 60.
        assertEquals(2 * lineHeight, Game.call("wrapText", text, 0, 0, 0, 0, 0, 80, 200, (short) 1, 8));
        assertEquals("narrow: BBB moves down", 3 * lineHeight,
                Game.call("wrapText", text, 0, 0, 0, 0, 0, 60, 200, (short) 1, 8));
        // A word with no space or tilde stays on one line even when wider than 10.
        assertEquals(lineHeight, Game.call("wrapText", "AAAA".getBytes(), 0, 0, 0, 0, 0, 10, 200, (short) 1, 8));
    }
}
