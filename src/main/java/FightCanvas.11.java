import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

/**
 * Game canvas of the fighting game: per-tick fighter input handling and move selection.
 */
public final class FightCanvas extends GameCanvas implements Runnable, PlayerListener {

    /** Fighter names indexed by character ID. */
    private static String[] fighterNames = {
        "ryu", "ken", "ehonda", "chunli",
        "blanka", "zangief", "guile", "dhalsim",
        "balrog", "vega", "sagat", "bison"
    };

    private static int roundState = 0;
    private static int ROUND_TIME = 20;
    private static int GROUND_Y = 11;
    private static int roundLimit = 12;

    private static byte[] punchDamage = { 3, 9, 6 };
    private static byte[] kickDamage = { 5, 8, 7 };
    private static byte[] blockFrames = { 5, 8, 7 };

    private static byte[] spriteData;
    private static short[][] animData;
    private static short[][] frameHeights;
    private static byte[] paletteData;
    private static char[][] codeTexts;
    private static byte[] animTable2;
    private static byte[] helpText;
    private static byte[][] animTable3;
    private static byte[] hitSounds;
    private static byte[] backgroundData;
    private static byte[][] hitboxData;
    private static int[] stageOffsets;
    private static int[][] attackOffsets;
    private static int[] attackRanges;
    /** Per-character movement speeds: [0]/[1] walk, [2]/[3] jump horizontal, [4] jump vertical. */
    private static short[][] frameTable;
    private static int[][] animTimings;
    /** AI reaction delays, indexed by countActiveRivals(). */
    private static short[] blockRates;
    private static short[] delays;

    private Graphics graphics;
    private boolean paused;
    private boolean fullScreen;
    private byte lastSpecialMove;
    private byte comboCount;
    private byte aiAction;
    private byte isPlayerOne;
    private byte stateIndex;
    private int screenWidth;
    private int centerX;
    private long gameTime;

    /**
     * Both fighters are checked for hitType 7 whenever an AI fighter reads its command.
     */
    private LevelData player1 = new LevelData(this);
    private LevelData player2 = new LevelData(this);
    /**
     * Indexed by effectCount; only a human fighter's input reads the phase of that entry.
     */
    private TimerState[] moves;
    private byte effectCount;

    private int cameraX;
    /** Bit flags; 0x200 blocks input for fighters not controlled by the AI. */
    private int state;

    /** Reads input (or the AI's chosen command) for one fighter and starts the matching action. */
    private void updateFighter3(LevelData fighter) {
        // Every path depends on who drives the fighter. A human fighter (dirty false) is read
        // through isKeyMapped and matchCommand. An AI fighter (dirty true) is read only through
        // the command code in fighter.difficulty. Code 127 means no command: the method stores it
        // once a command has been acted on, and every paletteMap lookup checks difficulty != 127
        // first, so that index is never used. The codes used here are: 0–5 standing buttons, 6–11
        // buttons while hitType is 1, 12–17 buttons while hitType is 2, 18–29 per-character
        // specials and throws, 30/31 the two walk directions, and 32/33 the two angled jumps (also
        // the wall jumps).
        int chargeTime = 0;
        // p1Input and ready are cleared before any early return, so a fighter skipped this tick
        // never carries the previous tick's values.
        fighter.p1Input = 0;
        fighter.ready = false;
        // While bit 0x200 is set, a human fighter stops here with p1Input and ready already
        // cleared. An AI fighter carries on, and closeFlag and nearFlag are zeroed further down,
        // so every branch that tests them stays shut for the AI in that state.
        if ((state & 0x200) != 0 && !fighter.dirty) {
            return;
        }
        // Cooldown after the last tick
        if (gameTime - fighter.lastTick < 2000L) {
            // A hitType of 9 reached during the cooldown is consumed here: it resets to 0 and
            // plays action 47. No input of any kind is read until 2000 has passed since lastTick.
            if (fighter.hitType == 9) {
                fighter.hitType = 0;
                setAction(fighter, (byte) 47);
            }
            return;
        }
        // AI picks a new command once its reaction delay has passed
        if (fighter.dirty && gameTime - fighter.seed >= blockRates[countActiveRivals()]) {
            chooseMove(fighter);
        }
        // While either fighter's hitType is 7, an AI fighter's pending command is dropped (127 is
        // the no-command code). The grab in case 2 sets this hitType on its victim when the
        // victim's sourceY is 0.
        if (fighter.dirty && (player1.hitType == 7 || player2.hitType == 7)) {
            fighter.difficulty = 127;
        }
        // When isAirState is true the fighter is marked paused, and the paused check that follows
        // returns, so no new input is taken this tick. Otherwise a fighter with hitType 2 whose
        // sourceX lies outside 32..41 is put back to action 20, the same correction the generic
        // hitType 2 handling applies.
        if (isAirState(fighter)) {
            fighter.paused = true;
        } else if (fighter.hitType == 2 && (fighter.sourceX < 32 || fighter.sourceX > 41)) {
            setAction(fighter, (byte) 20);
        }
        // paused is never cleared in this method, so a fighter still paused from an earlier action
        // also stops here, with p1Input left at 0.
        if (fighter.paused) {
            return;
        }
        // hitType 3 returns before any distance check or move lookup.
        if (fighter.hitType == 3) {
            return;
        }
        // closeFlag and nearFlag are exclusive bands of computeFighterDistance(): close is below
        // 4096, near is 4096 up to 8191. Both stay 0 while the opponent (fighter.backup) is in an
        // air state, so the throw branches that test them cannot start on such an opponent.
        // Example: a distance of 5000 gives closeFlag 0 and nearFlag 1; 9000 gives both 0.
        int closeFlag = computeFighterDistance() < 4096 && !isAirState(fighter.backup) ? 1 : 0;
        int nearFlag = closeFlag == 0 && computeFighterDistance() < 8192 && !isAirState(fighter.backup) ? 1 : 0;
        // clearFlag decides whether a human's buffered command input is flushed once a move leaves
        // the fighter paused. Branches that must keep the buffer set it to 0. It is never read for
        // an AI fighter.
        int clearFlag = 1;
        // A pending hitType 9 is always reset to 0 here. Before that, an AI whose command is
        // already spent (127) picks again if the opponent is close or near. This bypasses the
        // blockRates reaction delay checked above.
        if (fighter.hitType == 9) {
            if (fighter.dirty && fighter.difficulty == 127 && (closeFlag != 0 || nearFlag != 0)) {
                chooseMove(fighter);
            }
            fighter.hitType = 0;
        }
        // Only a human fighter samples moves[effectCount].phase. The value is stored in energyBar
        // when a move leaves the fighter paused; for an AI, chargeTime stays 0 and is never
        // stored.
        if (!fighter.dirty) {
            chargeTime = moves[effectCount].phase;
        }
        // This zeroing happens after the hitType 9 re-choose above, so that re-choose still sees
        // the real distance while bit 0x200 is set.
        if ((state & 0x200) != 0) {
            closeFlag = 0;
            nearFlag = 0;
        }
        // fighter.state is the character index; the same index selects the per-character
        // frameTable and hitboxData rows. Each case lists one character's specials and throws, and
        // 0 and 1 share one set. Every chain is written inverted: each if holds the negation of
        // "this move is allowed and was entered", so the outermost test is tried first. The move
        // it guards is carried out by the statements after that if's closing brace. The first
        // match wins and leaves the switch with break. If nothing matches, the innermost block
        // breaks out to the generic hitType handling after the switch.
        switch (fighter.state) {
            case 0:
            case 1:
                {
                    // The pattern used in every chain: the move is allowed only with hitType 0 or
                    // 1, and in this chain only while camera.viewHeight is 127. A human must match
                    // the four-slot sequence in matchCommand, where 127 fills unused slots; an AI
                    // must hold the listed code (20 here). The last matchCommand argument shrinks
                    // 500/350/250 as the button rises 6/7/8. The three strengths (codes 20/21/22)
                    // land, from the outermost closing brace inward, on action 32 with
                    // camera.offsetX 1526/2344/3125.
                    if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                            || !matchCommand((byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.round, 0, 500)) && (!fighter.dirty || fighter.difficulty != 20)) {
                        if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                                || !matchCommand((byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.round, 0, 350)) && (!fighter.dirty || fighter.difficulty != 21)) {
                            if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                                    || !matchCommand((byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.round, 0, 250))
                                    && (!fighter.dirty || fighter.difficulty != 22)) {
                                // Codes 23–25 use buttons 9/10/11 with the same windows and skip
                                // the viewHeight check. They end in action 34 with ticks
                                // 1250/1526/1875 and timeLeft 3/4/5.
                                if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                        || !matchCommand((byte) 3, (byte) 0, (byte) 9, (byte) 127, fighter.round, 0, 500))
                                        && (!fighter.dirty || fighter.difficulty != 23)) {
                                    if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                            || !matchCommand((byte) 3, (byte) 0, (byte) 10, (byte) 127, fighter.round, 0, 350))
                                            && (!fighter.dirty || fighter.difficulty != 24)) {
                                        if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                                || !matchCommand((byte) 3, (byte) 0, (byte) 11, (byte) 127, fighter.round, 0, 250))
                                                && (!fighter.dirty || fighter.difficulty != 25)) {
                                            // Codes 26–28 reverse the first two slots (1,3 instead
                                            // of 3,1) and end in action 36 with health
                                            // 8000/11000/14000 and ticks 1172/1953/2734.
                                            if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                                    || !matchCommand((byte) 1, (byte) 3, (byte) 6, (byte) 127, fighter.round, 0, 500))
                                                    && (!fighter.dirty || fighter.difficulty != 26)) {
                                                if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                                        || !matchCommand((byte) 1, (byte) 3, (byte) 7, (byte) 127, fighter.round, 0, 350))
                                                        && (!fighter.dirty || fighter.difficulty != 27)) {
                                                    if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty || !matchCommand((byte) 1, (byte) 3,
                                                            (byte) 8, (byte) 127, fighter.round, 0, 250))
                                                            && (!fighter.dirty || fighter.difficulty != 28)) {
                                                        // Throws need hitType exactly 0 (not 1), closeFlag,
                                                        // and an opponent in hitType 0 or 1. The sixth
                                                        // matchCommand argument is 1 here, where the
                                                        // specials pass 0. This one is taken with slot 0 and
                                                        // button 7 or 8, or code 19.
                                                        if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1)
                                                                && (!fighter.dirty && (matchCommand((byte) 0, (byte) 7, (byte) 127,
                                                                (byte) 127, fighter.round, 1, 350) || matchCommand((byte) 0, (byte) 8,
                                                                (byte) 127, (byte) 127, fighter.round, 1, 350))
                                                                || fighter.dirty && fighter.difficulty == 19)) {
                                                            // Throw forward
                                                            updateStance(fighter.backup, false);
                                                            setAction(fighter, (byte) 45);
                                                            fighter.hitType = 4;
                                                            fighter.paused = true;
                                                            fighter.ticks = 0;
                                                            setAction(fighter.backup, (byte) 27);
                                                            fighter.backup.hitType = 4;
                                                            fighter.backup.ticks = 0;
                                                            fighter.backup.kickPressed = false;
                                                            fighter.backup.airborne = true;
                                                            // positionAttack runs only after both fighters'
                                                            // actions, hitType 4 and ticks 0 are in place. This
                                                            // throw passes -1 as the last argument where several
                                                            // other throws give an explicit value.
                                                            positionAttack(fighter, fighter.backup, 14336, -1);
                                                            break;
                                                        }
                                                        // The backward throw uses slot 1 instead of 0, or
                                                        // code 18. Both fighters turn around, and then
                                                        // velocityY is exchanged between them.
                                                        if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1)
                                                                && (!fighter.dirty && (matchCommand((byte) 1, (byte) 7, (byte) 127,
                                                                (byte) 127, fighter.round, 1, 350) || matchCommand((byte) 1, (byte) 8,
                                                                (byte) 127, (byte) 127, fighter.round, 1, 350))
                                                                || fighter.dirty && fighter.difficulty == 18)) {
                                                            // Throw back: both turn around and swap positions
                                                            updateStance(fighter.backup, false);
                                                            toggleStance(fighter);
                                                            toggleStance(fighter.backup);
                                                            // Only velocityY is exchanged. Every other
                                                            // per-fighter value stays with its own fighter.
                                                            int velTemp = fighter.backup.velocityY;
                                                            fighter.backup.velocityY = fighter.velocityY;
                                                            fighter.velocityY = velTemp;
                                                            setAction(fighter, (byte) 45);
                                                            fighter.hitType = 4;
                                                            fighter.paused = true;
                                                            fighter.ticks = 0;
                                                            setAction(fighter.backup, (byte) 27);
                                                            fighter.backup.hitType = 4;
                                                            fighter.backup.ticks = 0;
                                                            fighter.backup.kickPressed = false;
                                                            fighter.backup.airborne = true;
                                                            positionAttack(fighter, fighter.backup, 14336, -1);
                                                        }
                                                        break;
                                                    }
                                                    setAction(fighter, (byte) 36);
                                                    fighter.paused = true;
                                                    fighter.health = 14000;
                                                    fighter.ticks = 2734;
                                                    break;
                                                }
                                                setAction(fighter, (byte) 36);
                                                fighter.paused = true;
                                                fighter.health = 11000;
                                                fighter.ticks = 1953;
                                                break;
                                            }
                                            setAction(fighter, (byte) 36);
                                            fighter.paused = true;
                                            fighter.health = 8000;
                                            fighter.ticks = 1172;
                                            break;
                                        }
                                        setAction(fighter, (byte) 34);
                                        fighter.paused = true;
                                        fighter.health = 8000;
                                        fighter.ticks = 1875;
                                        fighter.timeLeft = 5;
                                        break;
                                    }
                                    setAction(fighter, (byte) 34);
                                    fighter.paused = true;
                                    fighter.health = 8000;
                                    fighter.ticks = 1526;
                                    fighter.timeLeft = 4;
                                    break;
                                }
                                setAction(fighter, (byte) 34);
                                fighter.paused = true;
                                fighter.health = 8000;
                                fighter.ticks = 1250;
                                fighter.timeLeft = 3;
                                break;
                            }
                            setAction(fighter, (byte) 32);
                            fighter.paused = true;
                            fighter.timeLeft = 5;
                            fighter.ticks = 0;
                            fighter.camera.offsetX = 3125;
                            break;
                        }
                        setAction(fighter, (byte) 32);
                        fighter.paused = true;
                        fighter.timeLeft = 5;
                        fighter.ticks = 0;
                        fighter.camera.offsetX = 2344;
                        break;
                    }
                    setAction(fighter, (byte) 32);
                    fighter.paused = true;
                    fighter.timeLeft = 5;
                    fighter.ticks = 0;
                    fighter.camera.offsetX = 1526;
                    break;
                }
            case 2:
                {
                    // Codes 20–22 here are one button pressed four times (6, 7 or 8) within
                    // 500/350/250. They end in actions 32, 32 and 34 with timeLeft 2/3/4 and set
                    // clearFlag to 0, so the input buffer that produced them is not flushed.
                    if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty || !matchCommand((byte) 6, (byte) 6, (byte) 6, (byte) 6, fighter.round, 0, 500))
                            && (!fighter.dirty || fighter.difficulty != 20)) {
                        if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty || !matchCommand((byte) 7, (byte) 7, (byte) 7, (byte) 7, fighter.round, 0, 350))
                                && (!fighter.dirty || fighter.difficulty != 21)) {
                            if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                    || !matchCommand((byte) 8, (byte) 8, (byte) 8, (byte) 8, fighter.round, 0, 250))
                                    && (!fighter.dirty || fighter.difficulty != 22)) {
                                // Codes 23–25 pass 1000 as the sixth matchCommand argument and end
                                // in action 37 with timeLeft 4 and ticks 2500/3000/3500.
                                if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                        || !matchCommand((byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.round, 1000, 500))
                                        && (!fighter.dirty || fighter.difficulty != 23)) {
                                    if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                            || !matchCommand((byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.round, 1000, 350))
                                            && (!fighter.dirty || fighter.difficulty != 24)) {
                                        if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                                || !matchCommand((byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.round, 1000, 250))
                                                && (!fighter.dirty || fighter.difficulty != 25)) {
                                            // Grab, code 26: slot 1 or 0 followed by button 8 or
                                            // 11, in close range.
                                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty
                                                    && (matchCommand((byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                                    || matchCommand((byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                                    || matchCommand((byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                                    || matchCommand((byte) 0, (byte) 11, (byte) 127, (byte) 127, fighter.round, 1, 350))
                                                    || fighter.dirty && fighter.difficulty == 26)) {
                                                // Grab
                                                updateStance(fighter.backup, false);
                                                setAction(fighter, (byte) 39);
                                                fighter.hitType = 4;
                                                fighter.paused = true;
                                                fighter.timeLeft = 8;
                                                fighter.ticks = 0;
                                                setAction(fighter.backup, (byte) 27);
                                                fighter.backup.hitType = 4;
                                                fighter.backup.kickPressed = false;
                                                fighter.backup.airborne = true;
                                                fighter.backup.ticks = 0;
                                                positionAttack(fighter, fighter.backup, 16896, 74256);
                                                // The victim's action is set again, from the
                                                // grabber's actionTable row for its current sourceX,
                                                // column 8. This happens after positionAttack has
                                                // placed the victim in action 27.
                                                setAction(fighter.backup, fighter.actionTable[fighter.sourceX][8]);
                                                fighter.fighterA.velocityX = 0;
                                                fighter.fighterA.direction = fighter.velocityY;
                                                // fighterA.direction is the grabber's velocityY plus
                                                // a side-dependent offset. With velocityY 40000,
                                                // round 0 gives 51500 and round 1 gives 42000.
                                                fighter.fighterA.direction += fighter.round == 0 ? 11500 : 2000;
                                                fighter.fighterA.targetX = 64000;
                                                fighter.fighterA.targetY = 10;
                                                fighter.fighterA.velocityY = 4;
                                                fighter.fighterA.hitFlag = true;
                                                // A victim with sourceY 0 is given hitType 7, which
                                                // makes updateFighter3 reset an AI fighter's command
                                                // to 127 while it lasts.
                                                if (fighter.backup.sourceY == 0) {
                                                    fighter.backup.hitType = 7;
                                                }
                                                break;
                                            }
                                            // Code 19, or slot 0 with button 7: only the victim
                                            // turns around. The thrower keeps its stance and no
                                            // velocityY is exchanged.
                                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty
                                                    && matchCommand((byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                                    || fighter.dirty && fighter.difficulty == 19)) {
                                                updateStance(fighter.backup, false);
                                                toggleStance(fighter.backup);
                                                setAction(fighter, (byte) 45);
                                                fighter.hitType = 4;
                                                fighter.paused = true;
                                                fighter.timeLeft = 1;
                                                fighter.ticks = 0;
                                                setAction(fighter.backup, (byte) 27);
                                                fighter.backup.hitType = 4;
                                                fighter.backup.ticks = 0;
                                                fighter.backup.kickPressed = false;
                                                fighter.backup.airborne = true;
                                                positionAttack(fighter, fighter.backup, 13824, 59696);
                                                break;
                                            }
                                            // Code 18, or slot 1 with button 7: the thrower turns
                                            // around and the two exchange velocityY. The victim's
                                            // stance is only updated, not toggled.
                                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty
                                                    && matchCommand((byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                                    || fighter.dirty && fighter.difficulty == 18)) {
                                                updateStance(fighter.backup, false);
                                                toggleStance(fighter);
                                                int velTemp = fighter.backup.velocityY;
                                                fighter.backup.velocityY = fighter.velocityY;
                                                fighter.velocityY = velTemp;
                                                setAction(fighter, (byte) 45);
                                                fighter.hitType = 4;
                                                fighter.paused = true;
                                                fighter.timeLeft = 1;
                                                fighter.ticks = 0;
                                                setAction(fighter.backup, (byte) 27);
                                                fighter.backup.hitType = 4;
                                                fighter.backup.ticks = 0;
                                                fighter.backup.kickPressed = false;
                                                fighter.backup.airborne = true;
                                                positionAttack(fighter, fighter.backup, 13824, 59696);
                                            }
                                            break;
                                        }
                                        setAction(fighter, (byte) 37);
                                        fighter.paused = true;
                                        fighter.timeLeft = 4;
                                        fighter.ticks = 3500;
                                        break;
                                    }
                                    setAction(fighter, (byte) 37);
                                    fighter.paused = true;
                                    fighter.timeLeft = 4;
                                    fighter.ticks = 3000;
                                    break;
                                }
                                setAction(fighter, (byte) 37);
                                fighter.paused = true;
                                fighter.timeLeft = 4;
                                fighter.ticks = 2500;
                                break;
                            }
                            setAction(fighter, (byte) 34);
                            fighter.paused = true;
                            fighter.timeLeft = 4;
                            fighter.ticks = 0;
                            clearFlag = 0;
                            break;
                        }
                        setAction(fighter, (byte) 32);
                        fighter.paused = true;
                        fighter.timeLeft = 3;
                        fighter.ticks = 0;
                        clearFlag = 0;
                        break;
                    }
                    setAction(fighter, (byte) 32);
                    fighter.paused = true;
                    fighter.timeLeft = 2;
                    fighter.ticks = 0;
                    clearFlag = 0;
                    break;
                }
            case 3:
                {
                    // This uses the same repeated-button scheme as the previous character, with
                    // buttons 9/10/11: actions 32, 32, 34 with timeLeft 2/3/4, and clearFlag is
                    // kept at 0.
                    if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty || !matchCommand((byte) 9, (byte) 9, (byte) 9, (byte) 9, fighter.round, 0, 500))
                            && (!fighter.dirty || fighter.difficulty != 20)) {
                        if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                || !matchCommand((byte) 10, (byte) 10, (byte) 10, (byte) 10, fighter.round, 0, 350))
                                && (!fighter.dirty || fighter.difficulty != 21)) {
                            if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                    || !matchCommand((byte) 11, (byte) 11, (byte) 11, (byte) 11, fighter.round, 0, 250))
                                    && (!fighter.dirty || fighter.difficulty != 22)) {
                                // Codes 23–25 also accept hitType 2, but only while velocityX is
                                // below 12000. Each clears health and velocityX, sets ticks 1800,
                                // and uses action 37 with timeLeft 3/5/7.
                                if (fighter.hitType != 0 && fighter.hitType != 1 && fighter.hitType != 2 || fighter.velocityX >= 12000 || (fighter.dirty
                                        || !matchCommand((byte) 3, (byte) 2, (byte) 9, (byte) 127, fighter.round, 1000, 500))
                                        && (!fighter.dirty || fighter.difficulty != 23)) {
                                    if (fighter.hitType != 0 && fighter.hitType != 1 && fighter.hitType != 2 || fighter.velocityX >= 12000 || (fighter.dirty
                                            || !matchCommand((byte) 3, (byte) 2, (byte) 10, (byte) 127, fighter.round, 1000, 350))
                                            && (!fighter.dirty || fighter.difficulty != 24)) {
                                        if (fighter.hitType != 0 && fighter.hitType != 1 && fighter.hitType != 2 || fighter.velocityX >= 12000 || (fighter.dirty
                                                || !matchCommand((byte) 3, (byte) 2, (byte) 11, (byte) 127, fighter.round, 1000, 250))
                                                && (!fighter.dirty || fighter.difficulty != 25)) {
                                            // Code 26 uses the same health < 0 or velocityX >
                                            // 25000 test that enables attacks with hitType 2 in
                                            // the generic handling. It needs slot 3 and button 10,
                                            // and takes no stance or opponent changes.
                                            if (fighter.hitType == 2 && !fighter.paused && (fighter.health < 0 || fighter.velocityX > 25000) && (!fighter.dirty
                                                    && matchCommand((byte) 3, (byte) 10, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                                    || fighter.dirty && fighter.difficulty == 26)) {
                                                setAction(fighter, (byte) 40);
                                                fighter.hitType = 4;
                                                fighter.paused = true;
                                                break;
                                            }
                                            // Code 19 here turns both fighters around before the
                                            // throw. Code 18, just below, turns neither.
                                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty
                                                    && (matchCommand((byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                                    || matchCommand((byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.round, 1, 350))
                                                    || fighter.dirty && fighter.difficulty == 19)) {
                                                updateStance(fighter.backup, false);
                                                toggleStance(fighter);
                                                toggleStance(fighter.backup);
                                                setAction(fighter, (byte) 45);
                                                fighter.hitType = 4;
                                                fighter.paused = true;
                                                fighter.timeLeft = 1;
                                                fighter.ticks = 0;
                                                setAction(fighter.backup, (byte) 27);
                                                fighter.backup.hitType = 4;
                                                fighter.backup.ticks = 0;
                                                fighter.backup.kickPressed = false;
                                                fighter.backup.airborne = true;
                                                positionAttack(fighter, fighter.backup, 8960, 50960);
                                                break;
                                            }
                                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty
                                                    && (matchCommand((byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                                    || matchCommand((byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.round, 1, 350))
                                                    || fighter.dirty && fighter.difficulty == 18)) {
                                                updateStance(fighter.backup, false);
                                                setAction(fighter, (byte) 45);
                                                fighter.hitType = 4;
                                                fighter.paused = true;
                                                fighter.timeLeft = 1;
                                                fighter.ticks = 0;
                                                setAction(fighter.backup, (byte) 27);
                                                fighter.backup.hitType = 4;
                                                fighter.backup.ticks = 0;
                                                fighter.backup.kickPressed = false;
                                                fighter.backup.airborne = true;
                                                positionAttack(fighter, fighter.backup, 8960, 50960);
                                                break;
                                            }
                                            // Wall jump off the left or right screen edge
                                            if (fighter.hitType == 2 && fighter.velocityX > 30000 && fighter.health < 0 && fighter.targetX + minOf(cameraX, 0) < 2
                                                    && (fighter.ticks < 0 && fighter.round == 0 || fighter.ticks > 0 && fighter.round == 1)
                                                    && (!fighter.dirty && (isKeyMapped(5) || isKeyMapped(1)) || fighter.dirty && fighter.difficulty == 33)) {
                                                if (fighter.round == 1) {
                                                    toggleStance(fighter);
                                                }
                                                // This path leaves paused false, so after the break
                                                // the generic hitType 2 button handling still runs
                                                // in the same tick. The new health and ticks come
                                                // from the jump vertical and horizontal speeds in
                                                // frameTable.
                                                setAction(fighter, (byte) 41);
                                                fighter.health = frameTable[fighter.state][4];
                                                fighter.ticks = frameTable[fighter.state][2];
                                                fighter.isPlayerOne = false;
                                                break;
                                            }
                                            // Right edge: the visible width is capped at 256, and
                                            // the hitbox width hitboxData[state][2] is subtracted.
                                            // Example: screenWidth 300, cameraX 10, targetX 230
                                            // and width 25 give 256 - 0 - 230 - 25 = 1, which
                                            // qualifies. The ticks sign and the input are
                                            // mirrored: keys 4 or 0, or code 32.
                                            if (fighter.hitType == 2 && fighter.velocityX > 30000 && fighter.health < 0
                                                    && minOf(screenWidth, 256) - minOf(cameraX, 0) - fighter.targetX - hitboxData[fighter.state][2] < 2
                                                    && (fighter.ticks < 0 && fighter.round == 1 || fighter.ticks > 0 && fighter.round == 0)
                                                    && (!fighter.dirty && (isKeyMapped(4) || isKeyMapped(0)) || fighter.dirty && fighter.difficulty == 32)) {
                                                if (fighter.round == 0) {
                                                    toggleStance(fighter);
                                                }
                                                setAction(fighter, (byte) 41);
                                                fighter.health = frameTable[fighter.state][4];
                                                fighter.ticks = frameTable[fighter.state][2];
                                                fighter.isPlayerOne = false;
                                            }
                                            break;
                                        }
                                        setAction(fighter, (byte) 37);
                                        fighter.paused = true;
                                        fighter.timeLeft = 7;
                                        fighter.ticks = 1800;
                                        fighter.health = 0;
                                        fighter.velocityX = 0;
                                        break;
                                    }
                                    setAction(fighter, (byte) 37);
                                    fighter.paused = true;
                                    fighter.timeLeft = 5;
                                    fighter.ticks = 1800;
                                    fighter.health = 0;
                                    fighter.velocityX = 0;
                                    break;
                                }
                                setAction(fighter, (byte) 37);
                                fighter.paused = true;
                                fighter.timeLeft = 3;
                                fighter.ticks = 1800;
                                fighter.health = 0;
                                fighter.velocityX = 0;
                                break;
                            }
                            setAction(fighter, (byte) 34);
                            fighter.paused = true;
                            fighter.timeLeft = 4;
                            fighter.ticks = 0;
                            clearFlag = 0;
                            break;
                        }
                        setAction(fighter, (byte) 32);
                        fighter.paused = true;
                        fighter.timeLeft = 3;
                        fighter.ticks = 0;
                        clearFlag = 0;
                        break;
                    }
                    setAction(fighter, (byte) 32);
                    fighter.paused = true;
                    fighter.timeLeft = 2;
                    fighter.ticks = 0;
                    clearFlag = 0;
                    break;
                }
            case 4:
                {
                    // Repeated buttons 6/7/8 again, but here all six special end states set
                    // hitType 4. Codes 20–22 end in actions 32/33/34 with timeLeft 6/8/10 and
                    // clearFlag 0.
                    if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty || !matchCommand((byte) 6, (byte) 6, (byte) 6, (byte) 6, fighter.round, 0, 500))
                            && (!fighter.dirty || fighter.difficulty != 20)) {
                        if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty || !matchCommand((byte) 7, (byte) 7, (byte) 7, (byte) 7, fighter.round, 0, 350))
                                && (!fighter.dirty || fighter.difficulty != 21)) {
                            if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                    || !matchCommand((byte) 8, (byte) 8, (byte) 8, (byte) 8, fighter.round, 0, 250))
                                    && (!fighter.dirty || fighter.difficulty != 22)) {
                                // Codes 23–25 end in actions 35/36/37 with ticks 2500/3000/3500
                                // and timeLeft 4/8/12. They also clear kickPressed, set velocityX
                                // to 1 and set airborne on the fighter itself.
                                if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                        || !matchCommand((byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.round, 1000, 500))
                                        && (!fighter.dirty || fighter.difficulty != 23)) {
                                    if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                            || !matchCommand((byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.round, 1000, 350))
                                            && (!fighter.dirty || fighter.difficulty != 24)) {
                                        if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                                || !matchCommand((byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.round, 1000, 250))
                                                && (!fighter.dirty || fighter.difficulty != 25)) {
                                            // Code 18 marks the thrower itself airborne, and its
                                            // velocityX is recomputed after positionAttack.
                                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty
                                                    && matchCommand((byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                                    || fighter.dirty && fighter.difficulty == 18)) {
                                                updateStance(fighter.backup, false);
                                                setAction(fighter, (byte) 38);
                                                fighter.hitType = 4;
                                                fighter.paused = true;
                                                fighter.airborne = true;
                                                fighter.timeLeft = 8;
                                                fighter.ticks = 0;
                                                setAction(fighter.backup, (byte) 27);
                                                fighter.backup.hitType = 4;
                                                fighter.backup.kickPressed = false;
                                                fighter.backup.ticks = 0;
                                                positionAttack(fighter, fighter.backup, 17920, -1);
                                                // velocityX becomes the amount by which the victim's
                                                // attackOffsets[..][2] exceeds 53872, never
                                                // negative. 60000 gives 6128; anything at or below
                                                // 53872 gives 0.
                                                fighter.velocityX = maxOf(attackOffsets[fighter.backup.state][2] - 53872, 0);
                                                break;
                                            }
                                            // Code 19 reads computeFighterDistance() directly
                                            // instead of closeFlag or nearFlag. So the 0x200
                                            // zeroing does not shut it, and neither the opponent's
                                            // hitType nor its air state is checked.
                                            if (fighter.hitType == 0 && computeFighterDistance() < 8192 && (!fighter.dirty && (matchCommand((byte) 1, (byte) 7, (byte) 127,
                                                    (byte) 127, fighter.round, 1, 350)
                                                    || matchCommand((byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.round, 1, 350))
                                                    || fighter.dirty && fighter.difficulty == 19)) {
                                                setAction(fighter, (byte) 40);
                                                fighter.hitType = 4;
                                                fighter.paused = true;
                                                fighter.timeLeft = 1;
                                                fighter.ticks = 0;
                                            }
                                            break;
                                        }
                                        setAction(fighter, (byte) 37);
                                        fighter.paused = true;
                                        fighter.timeLeft = 12;
                                        fighter.ticks = 3500;
                                        fighter.hitType = 4;
                                        fighter.kickPressed = false;
                                        fighter.velocityX = 1;
                                        fighter.airborne = true;
                                        break;
                                    }
                                    setAction(fighter, (byte) 36);
                                    fighter.paused = true;
                                    fighter.timeLeft = 8;
                                    fighter.ticks = 3000;
                                    fighter.hitType = 4;
                                    fighter.kickPressed = false;
                                    fighter.velocityX = 1;
                                    fighter.airborne = true;
                                    break;
                                }
                                setAction(fighter, (byte) 35);
                                fighter.paused = true;
                                fighter.timeLeft = 4;
                                fighter.ticks = 2500;
                                fighter.hitType = 4;
                                fighter.kickPressed = false;
                                fighter.velocityX = 1;
                                fighter.airborne = true;
                                break;
                            }
                            setAction(fighter, (byte) 34);
                            fighter.paused = true;
                            fighter.timeLeft = 10;
                            fighter.ticks = 0;
                            fighter.hitType = 4;
                            clearFlag = 0;
                            break;
                        }
                        setAction(fighter, (byte) 33);
                        fighter.paused = true;
                        fighter.timeLeft = 8;
                        fighter.ticks = 0;
                        fighter.hitType = 4;
                        clearFlag = 0;
                        break;
                    }
                    setAction(fighter, (byte) 32);
                    fighter.paused = true;
                    fighter.timeLeft = 6;
                    fighter.ticks = 0;
                    fighter.hitType = 4;
                    clearFlag = 0;
                    break;
                }
            case 5:
                {
                    // Code 20 accepts any of buttons 8/7/6 after slots 3,3 within 250. It puts the
                    // fighter straight into hitType 4 without touching the opponent.
                    if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty || !matchCommand((byte) 3, (byte) 3, (byte) 8, (byte) 127, fighter.round, 0, 250)
                            && !matchCommand((byte) 3, (byte) 3, (byte) 7, (byte) 127, fighter.round, 0, 250)
                            && !matchCommand((byte) 3, (byte) 3, (byte) 6, (byte) 127, fighter.round, 0, 250)) && (!fighter.dirty || fighter.difficulty != 20)) {
                        // Code 21 needs the opponent close or near and in hitType 0 or 1. On
                        // success both fighters go to hitType 4 with ticks 0, but only the thrower
                        // gets a new action (40).
                        if (fighter.hitType != 0 && fighter.hitType != 1 || closeFlag == 0 && nearFlag == 0 || fighter.backup.hitType != 0 && fighter.backup.hitType != 1 || (fighter.dirty
                                || !matchCommand((byte) 0, (byte) 3, (byte) 1, (byte) 8, fighter.round, 1, 250)
                                && !matchCommand((byte) 0, (byte) 3, (byte) 1, (byte) 7, fighter.round, 1, 250)
                                && !matchCommand((byte) 0, (byte) 3, (byte) 1, (byte) 6, fighter.round, 1, 250)) && (!fighter.dirty || fighter.difficulty != 21)) {
                            // Codes 22–27 are close-range and leave the victim's action unchanged.
                            // Only 22 and 27 turn both fighters around. Actions are 33 for 22/23,
                            // 34 for 24/25 and 37 for 26/27; timeLeft is 1 except 2 for code 25.
                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty
                                    && matchCommand((byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.round, 1, 350) || fighter.dirty && fighter.difficulty == 22)) {
                                updateStance(fighter.backup, false);
                                toggleStance(fighter);
                                toggleStance(fighter.backup);
                                setAction(fighter, (byte) 33);
                                fighter.hitType = 4;
                                fighter.paused = true;
                                fighter.timeLeft = 1;
                                fighter.ticks = 0;
                                fighter.backup.ticks = 0;
                                fighter.backup.hitType = 4;
                                break;
                            }
                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty
                                    && matchCommand((byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.round, 1, 350) || fighter.dirty && fighter.difficulty == 23)) {
                                updateStance(fighter.backup, false);
                                setAction(fighter, (byte) 33);
                                fighter.hitType = 4;
                                fighter.paused = true;
                                fighter.timeLeft = 1;
                                fighter.ticks = 0;
                                fighter.backup.ticks = 0;
                                fighter.backup.hitType = 4;
                                break;
                            }
                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty
                                    && matchCommand((byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.round, 1, 350) || fighter.dirty && fighter.difficulty == 24)) {
                                updateStance(fighter.backup, false);
                                setAction(fighter, (byte) 34);
                                fighter.hitType = 4;
                                fighter.paused = true;
                                fighter.timeLeft = 1;
                                fighter.ticks = 0;
                                fighter.backup.ticks = 0;
                                fighter.backup.hitType = 4;
                                break;
                            }
                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty
                                    && matchCommand((byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.round, 1, 350) || fighter.dirty && fighter.difficulty == 25)) {
                                updateStance(fighter.backup, false);
                                setAction(fighter, (byte) 34);
                                fighter.hitType = 4;
                                fighter.paused = true;
                                fighter.ticks = 0;
                                fighter.backup.ticks = 0;
                                fighter.backup.hitType = 4;
                                fighter.timeLeft = 2;
                                break;
                            }
                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty && (matchCommand((byte) 1,
                                    (byte) 11, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                    || matchCommand((byte) 1, (byte) 10, (byte) 127, (byte) 127, fighter.round, 1, 350))
                                    || fighter.dirty && fighter.difficulty == 26)) {
                                updateStance(fighter.backup, false);
                                setAction(fighter, (byte) 37);
                                fighter.hitType = 4;
                                fighter.paused = true;
                                fighter.timeLeft = 1;
                                fighter.ticks = 0;
                                fighter.backup.ticks = 0;
                                fighter.backup.hitType = 4;
                                break;
                            }
                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty && (matchCommand((byte) 0,
                                    (byte) 11, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                    || matchCommand((byte) 0, (byte) 10, (byte) 127, (byte) 127, fighter.round, 1, 350))
                                    || fighter.dirty && fighter.difficulty == 27)) {
                                updateStance(fighter.backup, false);
                                toggleStance(fighter);
                                toggleStance(fighter.backup);
                                setAction(fighter, (byte) 37);
                                fighter.hitType = 4;
                                fighter.paused = true;
                                fighter.timeLeft = 1;
                                fighter.ticks = 0;
                                fighter.backup.ticks = 0;
                                fighter.backup.hitType = 4;
                                break;
                            }
                            // Code 28 tests nearFlag, which is 0 whenever closeFlag is 1. It
                            // therefore fires only in the 4096–8191 band, after all close-range
                            // branches above have been tried.
                            if (fighter.hitType == 0 && nearFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty && (matchCommand((byte) 1, (byte) 8,
                                    (byte) 127, (byte) 127, fighter.round, 1, 350)
                                    || matchCommand((byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                    || matchCommand((byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                    || matchCommand((byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.round, 1, 350))
                                    || fighter.dirty && fighter.difficulty == 28)) {
                                updateStance(fighter.backup, false);
                                setAction(fighter, (byte) 38);
                                fighter.hitType = 4;
                                fighter.paused = true;
                                fighter.timeLeft = 4;
                                fighter.ticks = 0;
                                setAction(fighter.backup, (byte) 27);
                                fighter.backup.hitType = 4;
                                fighter.backup.kickPressed = false;
                                fighter.backup.airborne = true;
                                fighter.backup.ticks = 0;
                                positionAttack(fighter, fighter.backup, 20224, 56784);
                                break;
                            }
                            // Codes 18 and 19 need hitType 1 rather than 0 and read button 8 or 7
                            // directly, not a sequence. Code 18 needs the near band and code 19
                            // the close band.
                            if (fighter.hitType == 1 && nearFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1)
                                    && (!fighter.dirty && (isKeyMapped(8) || isKeyMapped(7)) || fighter.dirty && fighter.difficulty == 18)) {
                                updateStance(fighter.backup, false);
                                setAction(fighter, (byte) 42);
                                fighter.hitType = 4;
                                fighter.paused = true;
                                fighter.timeLeft = 4;
                                fighter.ticks = 0;
                                setAction(fighter.backup, (byte) 27);
                                fighter.backup.hitType = 4;
                                fighter.backup.kickPressed = false;
                                fighter.backup.airborne = true;
                                fighter.backup.ticks = 0;
                                positionAttack(fighter, fighter.backup, 21760, 60424);
                                break;
                            }
                            if (fighter.hitType == 1 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1)
                                    && (!fighter.dirty && (isKeyMapped(8) || isKeyMapped(7)) || fighter.dirty && fighter.difficulty == 19)) {
                                updateStance(fighter.backup, false);
                                setAction(fighter, (byte) 45);
                                fighter.hitType = 4;
                                fighter.paused = true;
                                fighter.timeLeft = 1;
                                fighter.ticks = 0;
                                setAction(fighter.backup, (byte) 27);
                                fighter.backup.hitType = 4;
                                fighter.backup.kickPressed = false;
                                fighter.backup.ticks = 0;
                                positionAttack(fighter, fighter.backup, 23040, -1);
                            }
                            break;
                        }
                        updateStance(fighter.backup, false);
                        setAction(fighter, (byte) 40);
                        fighter.hitType = 4;
                        fighter.paused = true;
                        fighter.timeLeft = 1;
                        fighter.ticks = 0;
                        fighter.backup.ticks = 0;
                        fighter.backup.hitType = 4;
                        break;
                    }
                    setAction(fighter, (byte) 32);
                    fighter.paused = true;
                    fighter.timeLeft = 3;
                    fighter.hitType = 4;
                    fighter.ticks = 0;
                    break;
                }
            case 6:
                {
                    // Codes 20–22 use slots 0,1 with sixth argument 1000 plus the viewHeight
                    // check. Every move in this chain sets hitType 4. Codes 20–22 end in action 32
                    // with camera.offsetX 1526/2344/3125 and timeLeft 1.
                    if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                            || !matchCommand((byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.round, 1000, 500)) && (!fighter.dirty || fighter.difficulty != 20)) {
                        if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                                || !matchCommand((byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.round, 1000, 350))
                                && (!fighter.dirty || fighter.difficulty != 21)) {
                            if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                                    || !matchCommand((byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.round, 1000, 250))
                                    && (!fighter.dirty || fighter.difficulty != 22)) {
                                // Codes 23–25 also allow hitType 2 below velocityX 12000. They end
                                // in action 33 with ticks 300/400/500 and health
                                // 15000/17000/19000.
                                if (fighter.hitType != 0 && fighter.hitType != 1 && fighter.hitType != 2 || fighter.velocityX >= 12000 || (fighter.dirty
                                        || !matchCommand((byte) 3, (byte) 2, (byte) 9, (byte) 127, fighter.round, 1000, 500))
                                        && (!fighter.dirty || fighter.difficulty != 23)) {
                                    if (fighter.hitType != 0 && fighter.hitType != 1 && fighter.hitType != 2 || fighter.velocityX >= 12000 || (fighter.dirty
                                            || !matchCommand((byte) 3, (byte) 2, (byte) 10, (byte) 127, fighter.round, 1000, 350))
                                            && (!fighter.dirty || fighter.difficulty != 24)) {
                                        if (fighter.hitType != 0 && fighter.hitType != 1 && fighter.hitType != 2 || fighter.velocityX >= 12000 || (fighter.dirty
                                                || !matchCommand((byte) 3, (byte) 2, (byte) 11, (byte) 127, fighter.round, 1000, 250))
                                                && (!fighter.dirty || fighter.difficulty != 25)) {
                                            // These two throws call no positionAttack and leave
                                            // the victim's kickPressed and airborne unchanged.
                                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty
                                                    && (matchCommand((byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                                    || matchCommand((byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.round, 1, 350))
                                                    || fighter.dirty && fighter.difficulty == 19)) {
                                                updateStance(fighter.backup, false);
                                                toggleStance(fighter.backup);
                                                setAction(fighter, (byte) 45);
                                                fighter.hitType = 4;
                                                fighter.paused = true;
                                                fighter.timeLeft = 1;
                                                fighter.ticks = 0;
                                                setAction(fighter.backup, (byte) 27);
                                                fighter.backup.hitType = 4;
                                                fighter.backup.ticks = 0;
                                                break;
                                            }
                                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty
                                                    && (matchCommand((byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                                    || matchCommand((byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.round, 1, 350))
                                                    || fighter.dirty && fighter.difficulty == 18)) {
                                                updateStance(fighter.backup, false);
                                                toggleStance(fighter);
                                                setAction(fighter, (byte) 45);
                                                fighter.hitType = 4;
                                                fighter.paused = true;
                                                fighter.timeLeft = 1;
                                                fighter.ticks = 0;
                                                setAction(fighter.backup, (byte) 27);
                                                fighter.backup.hitType = 4;
                                                fighter.backup.ticks = 0;
                                            }
                                            break;
                                        }
                                        setAction(fighter, (byte) 33);
                                        fighter.hitType = 4;
                                        fighter.paused = true;
                                        fighter.timeLeft = 1;
                                        fighter.ticks = 500;
                                        fighter.health = 19000;
                                        break;
                                    }
                                    setAction(fighter, (byte) 33);
                                    fighter.hitType = 4;
                                    fighter.paused = true;
                                    fighter.timeLeft = 1;
                                    fighter.ticks = 400;
                                    fighter.health = 17000;
                                    break;
                                }
                                setAction(fighter, (byte) 33);
                                fighter.hitType = 4;
                                fighter.paused = true;
                                fighter.timeLeft = 1;
                                fighter.ticks = 300;
                                fighter.health = 15000;
                                break;
                            }
                            setAction(fighter, (byte) 32);
                            fighter.hitType = 4;
                            fighter.paused = true;
                            fighter.timeLeft = 1;
                            fighter.ticks = 0;
                            fighter.camera.offsetX = 3125;
                            break;
                        }
                        setAction(fighter, (byte) 32);
                        fighter.hitType = 4;
                        fighter.paused = true;
                        fighter.timeLeft = 1;
                        fighter.ticks = 0;
                        fighter.camera.offsetX = 2344;
                        break;
                    }
                    setAction(fighter, (byte) 32);
                    fighter.hitType = 4;
                    fighter.paused = true;
                    fighter.timeLeft = 1;
                    fighter.ticks = 0;
                    fighter.camera.offsetX = 1526;
                    break;
                }
            case 7:
                {
                    // Codes 20–22 use slots 0,3,1 plus a button, with 200 as the third window
                    // instead of 250. They end in action 34 with timeLeft 4/5/6 and reset
                    // camera.offsetX to 0.
                    if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                            || !matchCommand((byte) 0, (byte) 3, (byte) 1, (byte) 6, fighter.round, 0, 500)) && (!fighter.dirty || fighter.difficulty != 20)) {
                        if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                                || !matchCommand((byte) 0, (byte) 3, (byte) 1, (byte) 7, fighter.round, 0, 350)) && (!fighter.dirty || fighter.difficulty != 21)) {
                            if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                                    || !matchCommand((byte) 0, (byte) 3, (byte) 1, (byte) 8, fighter.round, 0, 200))
                                    && (!fighter.dirty || fighter.difficulty != 22)) {
                                // Codes 23–25 end in action 32 with camera.offsetX 1500/2100/2800,
                                // again using 200 for the last window.
                                if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                                        || !matchCommand((byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.round, 0, 500))
                                        && (!fighter.dirty || fighter.difficulty != 23)) {
                                    if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                                            || !matchCommand((byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.round, 0, 350))
                                            && (!fighter.dirty || fighter.difficulty != 24)) {
                                        if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                                                || !matchCommand((byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.round, 0, 200))
                                                && (!fighter.dirty || fighter.difficulty != 25)) {
                                            // Codes 26 and 27 need hitType 2 and health strictly
                                            // between -1500 and 1500; a human presses button 8 or
                                            // 11 alone. Code 26 sets ticks 2000. Code 27 turns
                                            // around first and sets ticks -1000. Both use timeLeft
                                            // 99.
                                            if (fighter.hitType == 2 && !fighter.paused && fighter.health < 1500 && fighter.health > -1500
                                                    && (!fighter.dirty && isKeyMapped(8) || fighter.dirty && fighter.difficulty == 26)) {
                                                setAction(fighter, (byte) 36);
                                                fighter.hitType = 4;
                                                fighter.paused = true;
                                                fighter.ticks = 2000;
                                                fighter.timeLeft = 99;
                                                break;
                                            }
                                            if (fighter.hitType == 2 && !fighter.paused && fighter.health < 1500 && fighter.health > -1500
                                                    && (!fighter.dirty && isKeyMapped(11) || fighter.dirty && fighter.difficulty == 27)) {
                                                toggleStance(fighter);
                                                setAction(fighter, (byte) 40);
                                                fighter.hitType = 4;
                                                fighter.paused = true;
                                                fighter.ticks = -1000;
                                                fighter.timeLeft = 99;
                                                break;
                                            }
                                            // Code 28 is a close throw from slot 1 or 0 with
                                            // button 7. It positions the victim with -1 as the
                                            // last positionAttack argument.
                                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty
                                                    && (matchCommand((byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                                    || matchCommand((byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.round, 1, 350))
                                                    || fighter.dirty && fighter.difficulty == 28)) {
                                                updateStance(fighter.backup, false);
                                                setAction(fighter, (byte) 37);
                                                fighter.hitType = 4;
                                                fighter.paused = true;
                                                fighter.timeLeft = 5;
                                                fighter.ticks = 0;
                                                setAction(fighter.backup, (byte) 27);
                                                fighter.backup.hitType = 4;
                                                fighter.backup.ticks = 0;
                                                fighter.backup.kickPressed = false;
                                                positionAttack(fighter, fighter.backup, 13312, -1);
                                                break;
                                            }
                                            // Codes 18 and 19 here call no positionAttack; only 18
                                            // turns both fighters around.
                                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty
                                                    && matchCommand((byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                                    || fighter.dirty && fighter.difficulty == 18)) {
                                                updateStance(fighter.backup, false);
                                                toggleStance(fighter);
                                                toggleStance(fighter.backup);
                                                setAction(fighter, (byte) 45);
                                                fighter.hitType = 4;
                                                fighter.paused = true;
                                                fighter.timeLeft = 1;
                                                fighter.ticks = 0;
                                                setAction(fighter.backup, (byte) 27);
                                                fighter.backup.hitType = 4;
                                                fighter.backup.ticks = 0;
                                                fighter.backup.kickPressed = false;
                                                break;
                                            }
                                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty
                                                    && matchCommand((byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                                    || fighter.dirty && fighter.difficulty == 19)) {
                                                updateStance(fighter.backup, false);
                                                setAction(fighter, (byte) 45);
                                                fighter.hitType = 4;
                                                fighter.paused = true;
                                                fighter.timeLeft = 1;
                                                fighter.ticks = 0;
                                                setAction(fighter.backup, (byte) 27);
                                                fighter.backup.hitType = 4;
                                                fighter.backup.ticks = 0;
                                                fighter.backup.kickPressed = false;
                                            }
                                            break;
                                        }
                                        setAction(fighter, (byte) 32);
                                        fighter.paused = true;
                                        fighter.timeLeft = 1;
                                        fighter.ticks = 0;
                                        fighter.camera.offsetX = 2800;
                                        break;
                                    }
                                    setAction(fighter, (byte) 32);
                                    fighter.paused = true;
                                    fighter.timeLeft = 1;
                                    fighter.ticks = 0;
                                    fighter.camera.offsetX = 2100;
                                    break;
                                }
                                setAction(fighter, (byte) 32);
                                fighter.paused = true;
                                fighter.timeLeft = 1;
                                fighter.ticks = 0;
                                fighter.camera.offsetX = 1500;
                                break;
                            }
                            setAction(fighter, (byte) 34);
                            fighter.paused = true;
                            fighter.timeLeft = 6;
                            fighter.ticks = 0;
                            fighter.camera.offsetX = 0;
                            break;
                        }
                        setAction(fighter, (byte) 34);
                        fighter.paused = true;
                        fighter.timeLeft = 5;
                        fighter.ticks = 0;
                        fighter.camera.offsetX = 0;
                        break;
                    }
                    setAction(fighter, (byte) 34);
                    fighter.paused = true;
                    fighter.timeLeft = 4;
                    fighter.ticks = 0;
                    fighter.camera.offsetX = 0;
                    break;
                }
            case 8:
                {
                    // Codes 20–25 use slots 0,1 with sixth argument 1000 over buttons 6–11. Each
                    // ends with ticks 3000 and hitType 4, and initTrajectory is called only after
                    // the action, ticks and hitType are in place. Codes 20–22 use action 32 and
                    // 23–25 use action 34, with timeLeft 1/2/3 in each group.
                    if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty || !matchCommand((byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.round, 1000, 500))
                            && (!fighter.dirty || fighter.difficulty != 20)) {
                        if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                || !matchCommand((byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.round, 1000, 350))
                                && (!fighter.dirty || fighter.difficulty != 21)) {
                            if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                    || !matchCommand((byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.round, 1000, 250))
                                    && (!fighter.dirty || fighter.difficulty != 22)) {
                                if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                        || !matchCommand((byte) 0, (byte) 1, (byte) 9, (byte) 127, fighter.round, 1000, 500))
                                        && (!fighter.dirty || fighter.difficulty != 23)) {
                                    if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                            || !matchCommand((byte) 0, (byte) 1, (byte) 10, (byte) 127, fighter.round, 1000, 350))
                                            && (!fighter.dirty || fighter.difficulty != 24)) {
                                        if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                                || !matchCommand((byte) 0, (byte) 1, (byte) 11, (byte) 127, fighter.round, 1000, 250))
                                                && (!fighter.dirty || fighter.difficulty != 25)) {
                                            // Codes 26–28 use slots 3,1 with window 350 for all
                                            // three buttons. They end in actions 36/37/38 with
                                            // hitType 4 and timeLeft 1, leaving ticks as they
                                            // were.
                                            if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                                    || !matchCommand((byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.round, 0, 350))
                                                    && (!fighter.dirty || fighter.difficulty != 26)) {
                                                if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                                        || !matchCommand((byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.round, 0, 350))
                                                        && (!fighter.dirty || fighter.difficulty != 27)) {
                                                    if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty || !matchCommand((byte) 3, (byte) 1,
                                                            (byte) 8, (byte) 127, fighter.round, 0, 350))
                                                            && (!fighter.dirty || fighter.difficulty != 28)) {
                                                        // Code 18 is this character's only throw, taken with
                                                        // either slot and button 8; the victim is marked
                                                        // airborne.
                                                        if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1)
                                                                && (!fighter.dirty && (matchCommand((byte) 1, (byte) 8, (byte) 127,
                                                                (byte) 127, fighter.round, 1, 350) || matchCommand((byte) 0, (byte) 8,
                                                                (byte) 127, (byte) 127, fighter.round, 1, 350))
                                                                || fighter.dirty && fighter.difficulty == 18)) {
                                                            updateStance(fighter.backup, false);
                                                            setAction(fighter, (byte) 39);
                                                            fighter.hitType = 4;
                                                            fighter.paused = true;
                                                            fighter.timeLeft = 7;
                                                            fighter.ticks = 0;
                                                            setAction(fighter.backup, (byte) 27);
                                                            fighter.backup.hitType = 4;
                                                            fighter.backup.airborne = true;
                                                            fighter.backup.kickPressed = false;
                                                            fighter.backup.ticks = 0;
                                                            positionAttack(fighter, fighter.backup, 12800, 59696);
                                                        }
                                                        break;
                                                    }
                                                    setAction(fighter, (byte) 38);
                                                    fighter.paused = true;
                                                    fighter.timeLeft = 1;
                                                    fighter.hitType = 4;
                                                    break;
                                                }
                                                setAction(fighter, (byte) 37);
                                                fighter.paused = true;
                                                fighter.timeLeft = 1;
                                                fighter.hitType = 4;
                                                break;
                                            }
                                            setAction(fighter, (byte) 36);
                                            fighter.paused = true;
                                            fighter.timeLeft = 1;
                                            fighter.hitType = 4;
                                            break;
                                        }
                                        setAction(fighter, (byte) 34);
                                        fighter.paused = true;
                                        fighter.timeLeft = 3;
                                        fighter.ticks = 3000;
                                        fighter.hitType = 4;
                                        initTrajectory(fighter);
                                        break;
                                    }
                                    setAction(fighter, (byte) 34);
                                    fighter.paused = true;
                                    fighter.timeLeft = 2;
                                    fighter.ticks = 3000;
                                    fighter.hitType = 4;
                                    initTrajectory(fighter);
                                    break;
                                }
                                setAction(fighter, (byte) 34);
                                fighter.paused = true;
                                fighter.timeLeft = 1;
                                fighter.ticks = 3000;
                                fighter.hitType = 4;
                                initTrajectory(fighter);
                                break;
                            }
                            setAction(fighter, (byte) 32);
                            fighter.paused = true;
                            fighter.timeLeft = 3;
                            fighter.ticks = 3000;
                            fighter.hitType = 4;
                            initTrajectory(fighter);
                            break;
                        }
                        setAction(fighter, (byte) 32);
                        fighter.paused = true;
                        fighter.timeLeft = 2;
                        fighter.ticks = 3000;
                        fighter.hitType = 4;
                        initTrajectory(fighter);
                        break;
                    }
                    setAction(fighter, (byte) 32);
                    fighter.paused = true;
                    fighter.timeLeft = 1;
                    fighter.ticks = 3000;
                    fighter.hitType = 4;
                    initTrajectory(fighter);
                    break;
                }
            case 9:
                {
                    // Codes 20–22 end in action 32 with timeLeft 1/2/3, health 0, kickPressed
                    // cleared, airborne set, and velocityX finally 1.
                    if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty || !matchCommand((byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.round, 1000, 500))
                            && (!fighter.dirty || fighter.difficulty != 20)) {
                        if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                || !matchCommand((byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.round, 1000, 350))
                                && (!fighter.dirty || fighter.difficulty != 21)) {
                            if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                    || !matchCommand((byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.round, 1000, 250))
                                    && (!fighter.dirty || fighter.difficulty != 22)) {
                                // Code 23 takes any of buttons 9–11 within 350, in hitType 0–2
                                // while velocityX is below 12000.
                                if (fighter.hitType != 0 && fighter.hitType != 1 && fighter.hitType != 2 || fighter.velocityX >= 12000 || (fighter.dirty || !matchCommand((byte) 3,
                                        (byte) 2, (byte) 9, (byte) 127, fighter.round, 1000, 350)
                                        && !matchCommand((byte) 3, (byte) 2, (byte) 10, (byte) 127, fighter.round, 1000, 350)
                                        && !matchCommand((byte) 3, (byte) 2, (byte) 11, (byte) 127, fighter.round, 1000, 350))
                                        && (!fighter.dirty || fighter.difficulty != 23)) {
                                    if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty && (matchCommand((byte) 0,
                                            (byte) 7, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                            || matchCommand((byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.round, 1, 350))
                                            || fighter.dirty && fighter.difficulty == 19)) {
                                        updateStance(fighter.backup, false);
                                        toggleStance(fighter.backup);
                                        setAction(fighter, (byte) 45);
                                        fighter.hitType = 4;
                                        fighter.paused = true;
                                        fighter.timeLeft = 1;
                                        fighter.ticks = 0;
                                        setAction(fighter.backup, (byte) 27);
                                        fighter.backup.hitType = 4;
                                        fighter.backup.ticks = 0;
                                        break;
                                    }
                                    if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty && (matchCommand((byte) 1,
                                            (byte) 7, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                            || matchCommand((byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.round, 1, 350))
                                            || fighter.dirty && fighter.difficulty == 18)) {
                                        updateStance(fighter.backup, false);
                                        toggleStance(fighter);
                                        int velTemp = fighter.backup.velocityY;
                                        fighter.backup.velocityY = fighter.velocityY;
                                        fighter.velocityY = velTemp;
                                        setAction(fighter, (byte) 45);
                                        fighter.hitType = 4;
                                        fighter.paused = true;
                                        fighter.timeLeft = 1;
                                        fighter.ticks = 0;
                                        setAction(fighter.backup, (byte) 27);
                                        fighter.backup.hitType = 4;
                                        fighter.backup.ticks = 0;
                                        break;
                                    }
                                    // Wall jump off the left or right screen edge
                                    if (fighter.hitType == 2 && fighter.velocityX > 30000 && fighter.health < 0 && fighter.targetX + minOf(cameraX, 0) < 2
                                            && (fighter.ticks < 0 && fighter.round == 0 || fighter.ticks > 0 && fighter.round == 1)
                                            && (!fighter.dirty && (isKeyMapped(5) || isKeyMapped(1)) || fighter.dirty && fighter.difficulty == 33)) {
                                        if (fighter.round == 1) {
                                            toggleStance(fighter);
                                        }
                                        setAction(fighter, (byte) 35);
                                        fighter.health = frameTable[fighter.state][4];
                                        fighter.ticks = frameTable[fighter.state][2];
                                        break;
                                    }
                                    if (fighter.hitType == 2 && fighter.velocityX > 30000 && fighter.health < 0
                                            && minOf(screenWidth, 256) - minOf(cameraX, 0) - fighter.targetX - hitboxData[fighter.state][2] < 2
                                            && (fighter.ticks < 0 && fighter.round == 1 || fighter.ticks > 0 && fighter.round == 0)
                                            && (!fighter.dirty && (isKeyMapped(4) || isKeyMapped(0)) || fighter.dirty && fighter.difficulty == 32)) {
                                        if (fighter.round == 0) {
                                            toggleStance(fighter);
                                        }
                                        setAction(fighter, (byte) 35);
                                        fighter.health = frameTable[fighter.state][4];
                                        fighter.ticks = frameTable[fighter.state][2];
                                    }
                                    break;
                                }
                                setAction(fighter, (byte) 36);
                                fighter.hitType = 4;
                                fighter.paused = true;
                                fighter.timeLeft = 1;
                                // ticks grow with the gap between the two fighters' velocityY: a
                                // gap of 32000 gives 2000. health multiplies before dividing, so
                                // only one truncation happens. A jump vertical speed of 9000 gives
                                // 12000; a value of 10 gives 13, not 12.
                                fighter.ticks = absValue(fighter.velocityY - fighter.backup.velocityY) / 16;
                                fighter.health = 4 * frameTable[fighter.state][4] / 3;
                                break;
                            }
                            setAction(fighter, (byte) 32);
                            fighter.hitType = 4;
                            fighter.paused = true;
                            fighter.timeLeft = 3;
                            fighter.ticks = 0;
                            fighter.health = 0;
                            fighter.velocityX = 0;
                            fighter.kickPressed = false;
                            fighter.velocityX = 1;
                            fighter.airborne = true;
                            break;
                        }
                        setAction(fighter, (byte) 32);
                        fighter.hitType = 4;
                        fighter.paused = true;
                        fighter.timeLeft = 2;
                        fighter.ticks = 0;
                        fighter.health = 0;
                        fighter.velocityX = 0;
                        fighter.kickPressed = false;
                        fighter.velocityX = 1;
                        fighter.airborne = true;
                        break;
                    }
                    setAction(fighter, (byte) 32);
                    fighter.hitType = 4;
                    fighter.paused = true;
                    fighter.timeLeft = 1;
                    fighter.ticks = 0;
                    fighter.health = 0;
                    fighter.velocityX = 0;
                    fighter.kickPressed = false;
                    fighter.velocityX = 1;
                    fighter.airborne = true;
                    break;
                }
            case 10:
                {
                    // Codes 20–22 end in action 32 and codes 23–25 (buttons 9–11) in action 34.
                    // Both groups use timeLeft 5 and camera.offsetX 1526/2344/3125.
                    if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                            || !matchCommand((byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.round, 0, 500)) && (!fighter.dirty || fighter.difficulty != 20)) {
                        if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                                || !matchCommand((byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.round, 0, 350)) && (!fighter.dirty || fighter.difficulty != 21)) {
                            if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                                    || !matchCommand((byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.round, 0, 250))
                                    && (!fighter.dirty || fighter.difficulty != 22)) {
                                if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                                        || !matchCommand((byte) 3, (byte) 1, (byte) 9, (byte) 127, fighter.round, 0, 500))
                                        && (!fighter.dirty || fighter.difficulty != 23)) {
                                    if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                                            || !matchCommand((byte) 3, (byte) 1, (byte) 10, (byte) 127, fighter.round, 0, 350))
                                            && (!fighter.dirty || fighter.difficulty != 24)) {
                                        if (fighter.hitType != 0 && fighter.hitType != 1 || fighter.camera.viewHeight != 127 || (fighter.dirty
                                                || !matchCommand((byte) 3, (byte) 1, (byte) 11, (byte) 127, fighter.round, 0, 250))
                                                && (!fighter.dirty || fighter.difficulty != 25)) {
                                            // Code 29 exists only in this chain. It needs hitType
                                            // 0–2, viewHeight 127, and velocityX either exactly 0,
                                            // or below 12000 with health above 0. Slots are 3,5
                                            // plus any of buttons 9–11.
                                            if (fighter.hitType != 0 && fighter.hitType != 1 && fighter.hitType != 2 || fighter.camera.viewHeight != 127
                                                    || fighter.velocityX != 0 && (fighter.velocityX >= 12000 || fighter.health <= 0) || (fighter.dirty
                                                    || !matchCommand((byte) 3, (byte) 5, (byte) 9, (byte) 127, fighter.round, 0, 350)
                                                    && !matchCommand((byte) 3, (byte) 5, (byte) 10, (byte) 127, fighter.round, 0, 350)
                                                    && !matchCommand((byte) 3, (byte) 5, (byte) 11, (byte) 127, fighter.round, 0, 350))
                                                    && (!fighter.dirty || fighter.difficulty != 29)) {
                                                // Codes 26–28 use the same health and ticks values
                                                // as the first chain (8000/11000/14000 and
                                                // 1172/1953/2734), but action 38.
                                                if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                                        || !matchCommand((byte) 1, (byte) 3, (byte) 6, (byte) 127, fighter.round, 0, 500))
                                                        && (!fighter.dirty || fighter.difficulty != 26)) {
                                                    if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty || !matchCommand((byte) 1, (byte) 3,
                                                            (byte) 7, (byte) 127, fighter.round, 0, 350))
                                                            && (!fighter.dirty || fighter.difficulty != 27)) {
                                                        if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty || !matchCommand((byte) 1, (byte) 3,
                                                                (byte) 8, (byte) 127, fighter.round, 0, 250))
                                                                && (!fighter.dirty || fighter.difficulty != 28)) {
                                                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1)
                                                                    && (!fighter.dirty && (matchCommand((byte) 0, (byte) 7, (byte) 127,
                                                                    (byte) 127, fighter.round, 1, 350) || matchCommand((byte) 0, (byte) 8,
                                                                    (byte) 127, (byte) 127, fighter.round, 1, 350))
                                                                    || fighter.dirty && fighter.difficulty == 19)) {
                                                                updateStance(fighter.backup, false);
                                                                setAction(fighter, (byte) 45);
                                                                fighter.hitType = 4;
                                                                fighter.paused = true;
                                                                fighter.ticks = 0;
                                                                setAction(fighter.backup, (byte) 27);
                                                                fighter.backup.hitType = 4;
                                                                fighter.backup.ticks = 0;
                                                                fighter.backup.kickPressed = false;
                                                                fighter.backup.airborne = true;
                                                                positionAttack(fighter, fighter.backup, 16896, 58240);
                                                                break;
                                                            }
                                                            if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1)
                                                                    && (!fighter.dirty && (matchCommand((byte) 1, (byte) 7, (byte) 127,
                                                                    (byte) 127, fighter.round, 1, 350) || matchCommand((byte) 1, (byte) 8,
                                                                    (byte) 127, (byte) 127, fighter.round, 1, 350))
                                                                    || fighter.dirty && fighter.difficulty == 18)) {
                                                                updateStance(fighter.backup, false);
                                                                toggleStance(fighter);
                                                                toggleStance(fighter.backup);
                                                                int velTemp = fighter.backup.velocityY;
                                                                fighter.backup.velocityY = fighter.velocityY;
                                                                fighter.velocityY = velTemp;
                                                                setAction(fighter, (byte) 45);
                                                                fighter.hitType = 4;
                                                                fighter.paused = true;
                                                                fighter.ticks = 0;
                                                                setAction(fighter.backup, (byte) 27);
                                                                fighter.backup.hitType = 4;
                                                                fighter.backup.ticks = 0;
                                                                fighter.backup.kickPressed = false;
                                                                fighter.backup.airborne = true;
                                                                positionAttack(fighter, fighter.backup, 16896, 58240);
                                                            }
                                                            break;
                                                        }
                                                        setAction(fighter, (byte) 38);
                                                        fighter.paused = true;
                                                        fighter.health = 14000;
                                                        fighter.ticks = 2734;
                                                        break;
                                                    }
                                                    setAction(fighter, (byte) 38);
                                                    fighter.paused = true;
                                                    fighter.health = 11000;
                                                    fighter.ticks = 1953;
                                                    break;
                                                }
                                                setAction(fighter, (byte) 38);
                                                fighter.paused = true;
                                                fighter.health = 8000;
                                                fighter.ticks = 1172;
                                                break;
                                            }
                                            setAction(fighter, (byte) 36);
                                            fighter.hitType = 4;
                                            fighter.paused = true;
                                            fighter.kickPressed = false;
                                            fighter.timeLeft = 1;
                                            break;
                                        }
                                        setAction(fighter, (byte) 34);
                                        fighter.paused = true;
                                        fighter.timeLeft = 5;
                                        fighter.ticks = 0;
                                        fighter.camera.offsetX = 3125;
                                        break;
                                    }
                                    setAction(fighter, (byte) 34);
                                    fighter.paused = true;
                                    fighter.timeLeft = 5;
                                    fighter.ticks = 0;
                                    fighter.camera.offsetX = 2344;
                                    break;
                                }
                                setAction(fighter, (byte) 34);
                                fighter.paused = true;
                                fighter.timeLeft = 5;
                                fighter.ticks = 0;
                                fighter.camera.offsetX = 1526;
                                break;
                            }
                            setAction(fighter, (byte) 32);
                            fighter.paused = true;
                            fighter.timeLeft = 5;
                            fighter.ticks = 0;
                            fighter.camera.offsetX = 3125;
                            break;
                        }
                        setAction(fighter, (byte) 32);
                        fighter.paused = true;
                        fighter.timeLeft = 5;
                        fighter.ticks = 0;
                        fighter.camera.offsetX = 2344;
                        break;
                    }
                    setAction(fighter, (byte) 32);
                    fighter.paused = true;
                    fighter.timeLeft = 5;
                    fighter.ticks = 0;
                    fighter.camera.offsetX = 1526;
                    break;
                }
            case 11:
                {
                    // Codes 20–22 end in action 32 with ticks 2500 and timeLeft 2/3/4. Codes 23–25
                    // end in action 35 with ticks 3000/3750/4500 and timeLeft 1. All of them set
                    // hitType 4, velocityX 1 and airborne.
                    if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty || !matchCommand((byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.round, 1000, 500))
                            && (!fighter.dirty || fighter.difficulty != 20)) {
                        if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                || !matchCommand((byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.round, 1000, 350))
                                && (!fighter.dirty || fighter.difficulty != 21)) {
                            if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                    || !matchCommand((byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.round, 1000, 250))
                                    && (!fighter.dirty || fighter.difficulty != 22)) {
                                if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                        || !matchCommand((byte) 0, (byte) 1, (byte) 9, (byte) 127, fighter.round, 1000, 500))
                                        && (!fighter.dirty || fighter.difficulty != 23)) {
                                    if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                            || !matchCommand((byte) 0, (byte) 1, (byte) 10, (byte) 127, fighter.round, 1000, 350))
                                            && (!fighter.dirty || fighter.difficulty != 24)) {
                                        if (fighter.hitType != 0 && fighter.hitType != 1 || (fighter.dirty
                                                || !matchCommand((byte) 0, (byte) 1, (byte) 11, (byte) 127, fighter.round, 1000, 250))
                                                && (!fighter.dirty || fighter.difficulty != 25)) {
                                            if (fighter.hitType != 0 && fighter.hitType != 1 && fighter.hitType != 2 || fighter.velocityX >= 12000 || (fighter.dirty
                                                    || !matchCommand((byte) 3, (byte) 2, (byte) 9, (byte) 127, fighter.round, 1000, 350)
                                                    && !matchCommand((byte) 3, (byte) 2, (byte) 10, (byte) 127, fighter.round, 1000, 350)
                                                    && !matchCommand((byte) 3, (byte) 2, (byte) 11, (byte) 127, fighter.round, 1000, 350))
                                                    && (!fighter.dirty || fighter.difficulty != 26)) {
                                                // Follow-ups are open only while sourceX is 38 at
                                                // frameIndex 2 or later; a human picks button 6/7/8
                                                // for action 39/40/41. For an AI the three tests are
                                                // identical, so the first one always wins and it
                                                // always gets action 39.
                                                if (fighter.sourceX == 38 && fighter.frameIndex >= 2 && (!fighter.dirty && isKeyMapped(6) || fighter.dirty && fighter.velocityX < 75000)) {
                                                    setAction(fighter, (byte) 39);
                                                    fighter.paused = true;
                                                    fighter.timeLeft = 1;
                                                    fighter.hitType = 4;
                                                    break;
                                                }
                                                if (fighter.sourceX == 38 && fighter.frameIndex >= 2 && (!fighter.dirty && isKeyMapped(7) || fighter.dirty && fighter.velocityX < 75000)) {
                                                    setAction(fighter, (byte) 40);
                                                    fighter.paused = true;
                                                    fighter.timeLeft = 1;
                                                    fighter.hitType = 4;
                                                    break;
                                                }
                                                if (fighter.sourceX == 38 && fighter.frameIndex >= 2 && (!fighter.dirty && isKeyMapped(8) || fighter.dirty && fighter.velocityX < 75000)) {
                                                    setAction(fighter, (byte) 41);
                                                    fighter.paused = true;
                                                    fighter.timeLeft = 1;
                                                    fighter.hitType = 4;
                                                    break;
                                                }
                                                // Both throws here also zero the victim's velocityX
                                                // before positionAttack.
                                                if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty
                                                        && (matchCommand((byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                                        || matchCommand((byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.round, 1, 350))
                                                        || fighter.dirty && fighter.difficulty == 19)) {
                                                    updateStance(fighter.backup, false);
                                                    setAction(fighter, (byte) 45);
                                                    fighter.hitType = 4;
                                                    fighter.paused = true;
                                                    fighter.ticks = 0;
                                                    setAction(fighter.backup, (byte) 27);
                                                    fighter.backup.hitType = 4;
                                                    fighter.backup.ticks = 0;
                                                    fighter.backup.velocityX = 0;
                                                    fighter.backup.kickPressed = false;
                                                    fighter.backup.airborne = true;
                                                    positionAttack(fighter, fighter.backup, 17408, 56784);
                                                    break;
                                                }
                                                if (fighter.hitType == 0 && closeFlag != 0 && (fighter.backup.hitType == 0 || fighter.backup.hitType == 1) && (!fighter.dirty
                                                        && (matchCommand((byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.round, 1, 350)
                                                        || matchCommand((byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.round, 1, 350))
                                                        || fighter.dirty && fighter.difficulty == 18)) {
                                                    updateStance(fighter.backup, false);
                                                    toggleStance(fighter);
                                                    toggleStance(fighter.backup);
                                                    int velTemp = fighter.backup.velocityY;
                                                    fighter.backup.velocityY = fighter.velocityY;
                                                    fighter.velocityY = velTemp;
                                                    setAction(fighter, (byte) 45);
                                                    fighter.hitType = 4;
                                                    fighter.paused = true;
                                                    fighter.ticks = 0;
                                                    setAction(fighter.backup, (byte) 27);
                                                    fighter.backup.hitType = 4;
                                                    fighter.backup.ticks = 0;
                                                    fighter.backup.velocityX = 0;
                                                    fighter.backup.kickPressed = false;
                                                    fighter.backup.airborne = true;
                                                    positionAttack(fighter, fighter.backup, 17408, 56784);
                                                }
                                                break;
                                            }
                                            setAction(fighter, (byte) 37);
                                            fighter.hitType = 4;
                                            fighter.paused = true;
                                            fighter.timeLeft = 1;
                                            // A velocityY gap of 24000 between the fighters gives
                                            // ticks 2000.
                                            fighter.ticks = absValue(fighter.velocityY - fighter.backup.velocityY) / 12;
                                            fighter.health = frameTable[fighter.state][4];
                                            break;
                                        }
                                        setAction(fighter, (byte) 35);
                                        fighter.paused = true;
                                        fighter.timeLeft = 1;
                                        fighter.ticks = 4500;
                                        fighter.hitType = 4;
                                        fighter.velocityX = 1;
                                        fighter.airborne = true;
                                        break;
                                    }
                                    setAction(fighter, (byte) 35);
                                    fighter.paused = true;
                                    fighter.timeLeft = 1;
                                    fighter.ticks = 3750;
                                    fighter.hitType = 4;
                                    fighter.velocityX = 1;
                                    fighter.airborne = true;
                                    break;
                                }
                                setAction(fighter, (byte) 35);
                                fighter.paused = true;
                                fighter.timeLeft = 1;
                                fighter.ticks = 3000;
                                fighter.hitType = 4;
                                fighter.velocityX = 1;
                                fighter.airborne = true;
                                break;
                            }
                            setAction(fighter, (byte) 32);
                            fighter.paused = true;
                            fighter.timeLeft = 4;
                            fighter.ticks = 2500;
                            fighter.hitType = 4;
                            fighter.velocityX = 1;
                            fighter.airborne = true;
                            break;
                        }
                        setAction(fighter, (byte) 32);
                        fighter.paused = true;
                        fighter.timeLeft = 3;
                        fighter.ticks = 2500;
                        fighter.hitType = 4;
                        fighter.velocityX = 1;
                        fighter.airborne = true;
                        break;
                    }
                    setAction(fighter, (byte) 32);
                    fighter.paused = true;
                    fighter.timeLeft = 2;
                    fighter.ticks = 2500;
                    fighter.hitType = 4;
                    fighter.velocityX = 1;
                    fighter.airborne = true;
                    break;
                }
            // State values above 11 have no specials or throws and go straight to the generic
            // handling.
            default:
                break;
        }

        // Any move started in the switch or in the branches above ends the tick here. For a human,
        // chargeTime goes into energyBar, and the command buffer is flushed by clearMoves() unless
        // the chosen branch set clearFlag to 0. For an AI, the command is marked spent (127), so
        // the same code cannot start the move again on the next tick.
        if (fighter.paused) {
            if (!fighter.dirty) {
                if (clearFlag != 0) {
                    clearMoves();
                }
                fighter.energyBar = chargeTime;
                return;
            }
            fighter.difficulty = 127;
            return;
        }
        // hitType 5 with sourceX 27, 28, 7 or 6: an AI always sets p1Input; a human only when
        // holding key 0 with round 0 or key 1 with round 1. Key 3, or AI paletteMap column 1,
        // switches sourceX 7 to action 6 (column value 1) and sourceX 6 to action 7 (column value
        // 0).
        if (fighter.hitType == 5) {
            if (fighter.sourceX == 27 || fighter.sourceX == 28 || fighter.sourceX == 7 || fighter.sourceX == 6) {
                if (fighter.dirty || !fighter.dirty && (fighter.round == 0 && isKeyMapped(0) || fighter.round == 1 && isKeyMapped(1))) {
                    fighter.p1Input = 1;
                }
                if (fighter.sourceX == 7 && (!fighter.dirty && isKeyMapped(3) || fighter.dirty && fighter.difficulty != 127 && fighter.paletteMap[fighter.difficulty][1] == 1)) {
                    setAction(fighter, (byte) 6);
                    fighter.paused = true;
                } else if (fighter.sourceX == 6 && (!fighter.dirty && isKeyMapped(3) || fighter.dirty && fighter.difficulty != 127 && fighter.paletteMap[fighter.difficulty][1] == 0)) {
                    setAction(fighter, (byte) 7);
                    fighter.paused = true;
                }
            }
        } else if (fighter.hitType == 2) {
            // Attacks with hitType 2 need health below 0 or velocityX above 25000. Otherwise the
            // fighter is only put back to action 20 when sourceX is outside 32..41. Buttons 6–11,
            // or AI codes 12–17, start actions 21–26 in order.
            if (fighter.health >= 0 && fighter.velocityX <= 25000) {
                if (fighter.sourceX < 32 || fighter.sourceX > 41) {
                    setAction(fighter, (byte) 20);
                }
            } else if (!fighter.dirty && isKeyMapped(6) || fighter.dirty && fighter.difficulty == 12) {
                setAction(fighter, (byte) 21);
                fighter.paused = true;
                fighter.difficulty = 127;
            } else if (!fighter.dirty && isKeyMapped(7) || fighter.dirty && fighter.difficulty == 13) {
                setAction(fighter, (byte) 22);
                fighter.paused = true;
                fighter.difficulty = 127;
            } else if (!fighter.dirty && isKeyMapped(8) || fighter.dirty && fighter.difficulty == 14) {
                setAction(fighter, (byte) 23);
                fighter.paused = true;
                fighter.difficulty = 127;
            } else if (!fighter.dirty && isKeyMapped(9) || fighter.dirty && fighter.difficulty == 15) {
                setAction(fighter, (byte) 24);
                fighter.paused = true;
                fighter.difficulty = 127;
            } else if (!fighter.dirty && isKeyMapped(10) || fighter.dirty && fighter.difficulty == 16) {
                setAction(fighter, (byte) 25);
                fighter.paused = true;
                fighter.difficulty = 127;
            } else if (!fighter.dirty && isKeyMapped(11) || fighter.dirty && fighter.difficulty == 17) {
                setAction(fighter, (byte) 26);
                fighter.paused = true;
                fighter.difficulty = 127;
            }
        } else if (fighter.hitType == 1) {
            // From sourceX 5, key 2 sets only the vertical jump speed, leaving ticks unchanged.
            // Key 5 (code 33) and key 4 (code 32) take the horizontal speed from column 2 or 3,
            // mirrored by round. AI paletteMap column 1 equal to 2 always takes column 2.
            if (fighter.sourceX == 5 && !fighter.dirty && isKeyMapped(2)) {
                setAction(fighter, (byte) 9);
                fighter.health = frameTable[fighter.state][4];
            } else if (fighter.sourceX == 5 && (!fighter.dirty && isKeyMapped(5) || fighter.dirty && fighter.difficulty == 33)) {
                setAction(fighter, (byte) 9);
                if (fighter.round == 0) {
                    fighter.ticks = frameTable[fighter.state][2];
                } else {
                    fighter.ticks = frameTable[fighter.state][3];
                }
                fighter.health = frameTable[fighter.state][4];
            } else if (fighter.sourceX == 5 && (!fighter.dirty && isKeyMapped(4) || fighter.dirty && fighter.difficulty == 32)) {
                setAction(fighter, (byte) 9);
                if (fighter.round == 0) {
                    fighter.ticks = frameTable[fighter.state][3];
                } else {
                    fighter.ticks = frameTable[fighter.state][2];
                }
                fighter.health = frameTable[fighter.state][4];
            } else if (fighter.dirty && fighter.sourceX == 5 && fighter.difficulty != 127 && fighter.paletteMap[fighter.difficulty][1] == 2) {
                setAction(fighter, (byte) 9);
                fighter.ticks = frameTable[fighter.state][2];
                fighter.health = frameTable[fighter.state][4];
            } else if (!fighter.dirty && isKeyMapped(6) || fighter.dirty && fighter.difficulty == 6) {
                // Buttons 6–11, or AI codes 6–11, start actions 11, 12, 13, 17, 18 and 19 in
                // order.
                setAction(fighter, (byte) 11);
                fighter.paused = true;
                fighter.difficulty = 127;
                fighter.ticks = 0;
            } else if (!fighter.dirty && isKeyMapped(7) || fighter.dirty && fighter.difficulty == 7) {
                setAction(fighter, (byte) 12);
                fighter.paused = true;
                fighter.difficulty = 127;
                fighter.ticks = 0;
            } else if (!fighter.dirty && isKeyMapped(8) || fighter.dirty && fighter.difficulty == 8) {
                setAction(fighter, (byte) 13);
                fighter.paused = true;
                fighter.difficulty = 127;
                fighter.ticks = 0;
            } else if (!fighter.dirty && isKeyMapped(9) || fighter.dirty && fighter.difficulty == 9) {
                setAction(fighter, (byte) 17);
                fighter.paused = true;
                fighter.difficulty = 127;
                fighter.ticks = 0;
            } else if (!fighter.dirty && isKeyMapped(10) || fighter.dirty && fighter.difficulty == 10) {
                setAction(fighter, (byte) 18);
                fighter.paused = true;
                fighter.difficulty = 127;
                fighter.ticks = 0;
            } else if (!fighter.dirty && isKeyMapped(11) || fighter.dirty && fighter.difficulty == 11) {
                setAction(fighter, (byte) 19);
                fighter.paused = true;
                fighter.difficulty = 127;
                fighter.ticks = 0;
            } else if (fighter.sourceX == 5 && (!fighter.dirty && (isKeyMapped(3) || fighter.round == 0 && isKeyMapped(1) || fighter.round == 1 && isKeyMapped(0))
                    || fighter.dirty && fighter.difficulty != 127 && fighter.paletteMap[fighter.difficulty][1] == 0)) {
                // Action 10 starts from sourceX 5 on key 3, on key 1 with round 0, on key 0 with
                // round 1, or on AI paletteMap column 1 equal to 0. Only key 3 also pauses.
                setAction(fighter, (byte) 10);
                fighter.ticks = 0;
                if (isKeyMapped(3)) {
                    fighter.paused = true;
                }
            } else if (!fighter.dirty && isKeyMapped(0)) {
                // Keys 0 and 1 keep action 5 with ticks 0. p1Input is set for key 0 with round 0
                // or key 1 with round 1. An AI with no matching command also stays in action 5 and
                // always sets p1Input.
                fighter.ticks = 0;
                setAction(fighter, (byte) 5);
                if (fighter.round == 0) {
                    fighter.p1Input = 1;
                }
            } else if (!fighter.dirty && isKeyMapped(1)) {
                fighter.ticks = 0;
                setAction(fighter, (byte) 5);
                if (fighter.round == 1) {
                    fighter.p1Input = 1;
                }
            } else {
                setAction(fighter, (byte) 5);
                fighter.ticks = 0;
                if (fighter.dirty) {
                    fighter.p1Input = 1;
                }
            }
        } else if (fighter.hitType == 0) {
            // With sourceX 0, 1 or 7, key 0 (code 30) and key 1 (code 31) walk. Key 0 with round 0
            // and key 1 with round 1 take frameTable[..][1] and always set p1Input; the other
            // pairing takes [0] and sets p1Input only for an AI. sourceX 7 keeps its current
            // ticks.
            if (fighter.sourceX != 1 && fighter.sourceX != 0 && fighter.sourceX != 7 || (fighter.dirty || !isKeyMapped(0)) && (!fighter.dirty || fighter.difficulty != 30)) {
                if (fighter.sourceX != 1 && fighter.sourceX != 0 && fighter.sourceX != 7 || (fighter.dirty || !isKeyMapped(1)) && (!fighter.dirty || fighter.difficulty != 31)) {
                    // Buttons 6–11, or AI codes 0–5, start actions 2, 3, 4, 14, 15 and 16, and are
                    // tested before keys 2–5.
                    if (!fighter.dirty && isKeyMapped(6) || fighter.dirty && fighter.difficulty == 0) {
                        setAction(fighter, (byte) 2);
                        fighter.ticks = 0;
                        fighter.paused = true;
                        fighter.difficulty = 127;
                    } else if (!fighter.dirty && isKeyMapped(7) || fighter.dirty && fighter.difficulty == 1) {
                        setAction(fighter, (byte) 3);
                        fighter.ticks = 0;
                        fighter.paused = true;
                        fighter.difficulty = 127;
                    } else if (!fighter.dirty && isKeyMapped(8) || fighter.dirty && fighter.difficulty == 2) {
                        setAction(fighter, (byte) 4);
                        fighter.paused = true;
                        fighter.difficulty = 127;
                        fighter.ticks = 0;
                    } else if (!fighter.dirty && isKeyMapped(9) || fighter.dirty && fighter.difficulty == 3) {
                        setAction(fighter, (byte) 14);
                        fighter.paused = true;
                        fighter.difficulty = 127;
                        fighter.ticks = 0;
                    } else if (!fighter.dirty && isKeyMapped(10) || fighter.dirty && fighter.difficulty == 4) {
                        setAction(fighter, (byte) 15);
                        fighter.paused = true;
                        fighter.difficulty = 127;
                        fighter.ticks = 0;
                    } else if (!fighter.dirty && isKeyMapped(11) || fighter.dirty && fighter.difficulty == 5) {
                        setAction(fighter, (byte) 16);
                        fighter.paused = true;
                        fighter.difficulty = 127;
                        fighter.ticks = 0;
                    } else if (fighter.sourceX != 0 && fighter.sourceX != 1 || fighter.dirty || !isKeyMapped(2)) {
                        if (fighter.sourceX != 0 && fighter.sourceX != 1 || (fighter.dirty || !isKeyMapped(5)) && (!fighter.dirty || fighter.difficulty != 33)) {
                            if (fighter.sourceX != 0 && fighter.sourceX != 1 || (fighter.dirty || !isKeyMapped(4)) && (!fighter.dirty || fighter.difficulty != 32)) {
                                // difficulty == 127 is tested before paletteMap is indexed, so the
                                // lookup never uses 127.
                                if (fighter.sourceX != 0 && fighter.sourceX != 1
                                        || (fighter.dirty || !isKeyMapped(3)) && (!fighter.dirty || fighter.difficulty == 127 || fighter.paletteMap[fighter.difficulty][1] != 1)) {
                                    // An AI jump from paletteMap column 1 equal to 2 needs sourceX
                                    // exactly 0. Anything left over falls to action 0, and an AI
                                    // then sets p1Input.
                                    if (fighter.dirty && fighter.sourceX == 0 && fighter.difficulty != 127 && fighter.paletteMap[fighter.difficulty][1] == 2) {
                                        setAction(fighter, (byte) 9);
                                        fighter.ticks = frameTable[fighter.state][2];
                                        fighter.health = frameTable[fighter.state][4];
                                    } else {
                                        fighter.ticks = 0;
                                        setAction(fighter, (byte) 0);
                                        if (fighter.dirty) {
                                            fighter.p1Input = 1;
                                        }
                                    }
                                } else {
                                    setAction(fighter, (byte) 8);
                                    fighter.paused = true;
                                    fighter.ticks = 0;
                                }
                            } else {
                                setAction(fighter, (byte) 9);
                                if (fighter.round == 0) {
                                    fighter.ticks = frameTable[fighter.state][3];
                                } else {
                                    fighter.ticks = frameTable[fighter.state][2];
                                }
                                fighter.health = frameTable[fighter.state][4];
                            }
                        } else {
                            setAction(fighter, (byte) 9);
                            if (fighter.round == 0) {
                                fighter.ticks = frameTable[fighter.state][2];
                            } else {
                                fighter.ticks = frameTable[fighter.state][3];
                            }
                            fighter.health = frameTable[fighter.state][4];
                        }
                    } else {
                        setAction(fighter, (byte) 9);
                        fighter.ticks = 0;
                        fighter.health = frameTable[fighter.state][4];
                    }
                } else {
                    if (fighter.round == 0) {
                        if (fighter.sourceX != 7) {
                            fighter.ticks = frameTable[fighter.state][0];
                        }
                        if (fighter.dirty) {
                            fighter.p1Input = 1;
                        }
                    } else {
                        if (fighter.sourceX != 7) {
                            fighter.ticks = frameTable[fighter.state][1];
                        }
                        fighter.p1Input = 1;
                    }
                    setAction(fighter, (byte) 1);
                }
            } else {
                if (fighter.round == 0) {
                    if (fighter.sourceX != 7) {
                        fighter.ticks = frameTable[fighter.state][1];
                    }
                    fighter.p1Input = 1;
                } else {
                    if (fighter.sourceX != 7) {
                        fighter.ticks = frameTable[fighter.state][0];
                    }
                    if (fighter.dirty) {
                        fighter.p1Input = 1;
                    }
                }
                setAction(fighter, (byte) 1);
            }
        }

        // For an AI, p1Input ends as 0 whenever sourceX is outside {0, 1, 5, 6, 7, 27, 28}.
        // Otherwise it is 1, with one exception, when all of these hold: the command is 32 or 33;
        // the opponent's camera.viewHeight is not 127; the opponent's camera.offsetY is more than
        // 15000 and less than 40000 from this fighter's velocityY; and either mode is 0 with
        // velocityY above offsetY, or mode is 1 with velocityY below it. Example: offsetY 20000,
        // velocityY 45000 and mode 0 give a gap of 25000 with velocityY higher, so p1Input is 0;
        // the same numbers with mode 1 give 1.
        if (fighter.dirty) {
            if (fighter.sourceX != 0 && fighter.sourceX != 1 && fighter.sourceX != 27 && fighter.sourceX != 28 && fighter.sourceX != 5 && fighter.sourceX != 7 && fighter.sourceX != 6) {
                fighter.p1Input = 0;
                return;
            }
            if (fighter.difficulty != 32 && fighter.difficulty != 33 || fighter.backup.camera.viewHeight == 127
                    || absValue(fighter.backup.camera.offsetY - fighter.velocityY) <= 15000
                    || absValue(fighter.backup.camera.offsetY - fighter.velocityY) >= 40000
                    || (fighter.backup.camera.mode != 0 || fighter.velocityY <= fighter.backup.camera.offsetY)
                    && (fighter.backup.camera.mode != 1 || fighter.velocityY >= fighter.backup.camera.offsetY)) {
                fighter.p1Input = 1;
                return;
            }
            fighter.p1Input = 0;
            return;
        }
        // Only a human reaches this point. energyBar receives chargeTime when a generic move set
        // paused during this tick.
        if (fighter.paused) {
            fighter.energyBar = chargeTime;
        }
    }
}
