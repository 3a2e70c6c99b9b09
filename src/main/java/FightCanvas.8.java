import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

/**
 * Fight screen. It implements Runnable and PlayerListener, so it also carries run() and
 * playerUpdate().
 */
public final class FightCanvas extends GameCanvas implements Runnable, PlayerListener {

    private static String[] fighterNames = {
        "ryu", "ken", "ehonda", "chunli", "blanka",
        "zangief", "guile", "dhalsim", "balrog", "vega",
        "sagat", "bison"
    };

    private static int roundState = 0;
    private static int ROUND_TIME = 20;
    private static int GROUND_Y = 11;
    private static int roundLimit = 12;
    private static byte[] punchDamage = {3, 9, 6};
    private static byte[] kickDamage = {5, 8, 7};
    private static byte[] blockFrames = {5, 8, 7};

    private static byte[] spriteData;
    private static short[][] animData;
    private static short[][] frameHeights;
    private static byte[] paletteData;
    private static char[][] codeTexts;
    private static char[][] characterNames;
    private static byte[] animTable2;
    private static byte[] helpText;
    private static byte[] demoMessageText;
    private static byte[][] animTable3;
    private static byte[] hitSounds;
    private static byte[] backgroundData;
    private static byte[][] hitboxData;
    private static int[][] anchorPositions;
    private static int[] stageOffsets;
    private static int[][] attackOffsets;
    private static int[] attackRanges;
    private static short[][] frameTable;
    private static int[][] animTimings;
    private static short[][][] animTable;
    private static short[] playerPosX;
    private static short[] blockRates;
    private static short[] delays;
    private static String[] fighterLabels;

    private StreetFighterMIDlet midlet;
    private Graphics graphics;
    private Graphics backGraphics;
    private Image backBuffer;
    private boolean paused;
    private Runtime runtime = Runtime.getRuntime();
    private Random random = new Random();
    private boolean redraw;
    private boolean test;
    private boolean running;
    private byte menuOption;
    private byte playerChoice;
    private byte cpuChoice;
    private int screenWidth;
    /**
     * Stamped into lastHitTime and into a fighter's lastTick when hits land.
     */
    private long gameTime;
    /**
     * Length of the current step. Rates in updateFighter are stated per 64 of these units and
     * applied as (rate * frameMillis) >> 6.
     */
    private long frameMillis;
    /**
     * Used with screenWidth to measure a fighter's distance from each screen edge.
     */
    private int scrollX;
    private long lastHitTime;
    private int state;

    // Per-frame update of one fighter: move scripts, vertical motion, landing and horizontal movement.
    private void updateFighter(LevelData fighterA) {

        // With bit 512 of state set, only fighters marked dirty are updated. The rest are frozen
        // and keep their muted and lost flags.
        if (((state & 512) != 0) && !fighterA.dirty) {
            return;
        }

        // cooldown drops by at least 1, or by 2 while above 25, or by frameMillis >> 6 when that
        // is larger, and is then clamped at 0. Example: cooldown 30 with frameMillis 200 drops by
        // max(2, 3) = 3, to 27.
        if (fighterA.cooldown > 0) {
            fighterA.cooldown -= maxOf((fighterA.cooldown > 25) ? 2 : 1, (int) (this.frameMillis >> 6));
            fighterA.cooldown = maxOf(fighterA.cooldown, 0);
        }

        // hitType 3 stops the update entirely: no scripts, no motion and no flag reset.
        if (fighterA.hitType == 3) {

            return;
        } else if (fighterA.hitType == 4) {

            // hitType 4 zeroes lastTick every frame, so the landing stamp, which needs lastTick ==
            // 1, cannot fire while it holds.
            fighterA.lastTick = 0;
        }

        // Move scripts are keyed by state, then by the action in sourceX, with sourceY picking the
        // step that triggers each effect. The recurring test score == timeLeft ends the current
        // action. Setting score to 0 and giving timeLeft a new value restarts that count with
        // another target.
        switch (fighterA.state) {

            case 0:
            case 1:

                if (fighterA.sourceX == 33) {

                    // camera.viewHeight 127 marks the camera as free to take. Every setup writes
                    // viewHeight 0, so a setup runs once until 127 is written again; action 35 of
                    // state 7 does that.
                    if (fighterA.camera.viewHeight == 127 && fighterA.score == 0 && fighterA.lost) {
                        if (fighterA.round == 0) {
                            // Positions carry 8 fractional bits, so 12000 is about 46.9 whole
                            // units. The `<< 8 >> 16` step drops the fraction and keeps a signed
                            // 16-bit whole part. Example: offsetY 37600 gives viewX 146.
                            fighterA.camera.offsetY = fighterA.velocityY + 12000;

                            fighterA.camera.zoom = (fighterA.velocityY + stageOffsets[fighterA.state]) << 8 >> 16;
                        } else {
                            fighterA.camera.offsetY = fighterA.velocityY - 12000;

                            // The round-1 zoom mirrors the round-0 offset, measured from
                            // anchorPositions[state][0].
                            fighterA.camera.zoom = (fighterA.velocityY + anchorPositions[fighterA.state][0] - stageOffsets[fighterA.state]) << 8 >> 16;
                        }

                        fighterA.camera.mode = fighterA.round;

                        fighterA.camera.viewX = fighterA.camera.offsetY << 8 >> 16;

                        // viewY is cut to short, so targetY minus the offset must fit in 16 bits.
                        fighterA.camera.viewY = (short) (fighterA.targetY - 67);

                        fighterA.camera.viewWidth = 0;
                        fighterA.camera.viewHeight = 0;
                        fighterA.camera.scale = 0;

                    }

                    if (fighterA.score == fighterA.timeLeft) {

                        setAction(fighterA, (byte) 10);
                    }

                } else if (fighterA.sourceX == 20 && fighterA.hitType == 4) {

                    // Action 20 under hitType 4 rises until velocityX reaches 14000. It is then
                    // held at exactly that height in action 35, because airborne true stops
                    // vertical motion.
                    if (fighterA.velocityX >= 14000) {

                        setAction(fighterA, (byte) 35);

                        fighterA.velocityX = 14000;

                        fighterA.airborne = true;
                        fighterA.flipped = false;
                    }
                } else if (fighterA.sourceX == 35 && fighterA.score == fighterA.timeLeft) {

                    // When action 35 completes, the fighter drops. health is set to minus the
                    // character's gravity so velocityX starts falling at once, and airborne is
                    // cleared so motion resumes.
                    setAction(fighterA, (byte) 20);

                    fighterA.velocityX = 14000;

                    fighterA.health = -frameTable[fighterA.state][5];
                    fighterA.flipped = true;
                    fighterA.airborne = false;
                } else if (fighterA.sourceX == 37 && fighterA.ticks != 0) {

                    // ticks decays toward zero by 391 per 64 units of frameMillis and is clamped
                    // so it never changes sign. Example: ticks -500 with frameMillis 64 becomes
                    // -109, then 0 on the next frame.
                    if (fighterA.ticks < 0) {

                        fighterA.ticks += (391 * this.frameMillis) >> 6;
                        if (fighterA.ticks > 0) {
                            fighterA.ticks = 0;
                        }

                    } else if (fighterA.ticks > 0) {

                        fighterA.ticks -= (391 * this.frameMillis) >> 6;
                        if (fighterA.ticks < 0) {
                            fighterA.ticks = 0;
                        }
                    }
                } else if (fighterA.sourceX == 37 && fighterA.health <= 0) {

                    // Reached only once ticks is already 0, since the branch above takes any
                    // nonzero ticks.
                    setAction(fighterA, (byte) 38);
                } else if (fighterA.sourceX == 45 && fighterA.sourceY == 1
                        && fighterA.backup.sourceX != 29) {

                    // The grab at step 1 puts the opponent in action 29 once. The check on
                    // backup.sourceX keeps it from repeating on every frame of that step.
                    setAction(fighterA.backup, (byte) 29);

                    toggleStance(fighterA.backup);

                    positionThrow(fighterA, fighterA.backup, 256 * 18, 27664 * 2);

                } else if (fighterA.sourceX == 46 && fighterA.backup.hitType != 8 && fighterA.backup.hitType != 7) {

                    // The hit lands once: the hitType 8 and 7 checks on backup exclude repeats and
                    // an opponent already at 7.
                    fighterA.timeLeft = 1;

                    fighterA.backup.hitType = 8;
                    fighterA.backup.health = 8000;
                    fighterA.backup.ticks = -3000;

                    setAction(fighterA.backup, fighterA.stageTiles[fighterA.sourceX][8]);

                    // Checked after the hit action is applied, so a backup with hp 0 takes hitType
                    // 7 in place of the 8 set above. The same check follows every hit below.
                    if (fighterA.backup.hp == 0) {
                        fighterA.backup.hitType = 7;
                    }

                    fighterA.backup.airborne = false;

                } else if (fighterA.sourceX == 46 && fighterA.score == fighterA.timeLeft) {

                    setAction(fighterA, (byte) 0);
                    fighterA.hitType = 0;
                }

                break;

            case 2:

                switch (fighterA.sourceX) {

                    case 33:
                    case 35:
                        if (fighterA.score == fighterA.timeLeft) {

                            // Commands are tried in order with last argument 500, then 350, then
                            // 250. The first match restarts the count with timeLeft 2, 3 or 4. If
                            // none matches, the action ends in action 36.
                            if (matchCommand((byte) 6, (byte) 6, (byte) 6, (byte) 6, fighterA.round, 0, 500)) {

                                fighterA.score = 0;
                                fighterA.timeLeft = 2;

                                setAction(fighterA, (byte) 33);

                            } else if (matchCommand((byte) 7, (byte) 7, (byte) 7, (byte) 7, fighterA.round, 0, 350)) {

                                fighterA.score = 0;
                                fighterA.timeLeft = 3;

                                setAction(fighterA, (byte) 33);

                            } else if (matchCommand((byte) 8, (byte) 8, (byte) 8, (byte) 8, fighterA.round, 0, 250)) {

                                fighterA.score = 0;
                                fighterA.timeLeft = 4;

                                setAction(fighterA, (byte) 35);

                            } else {

                                setAction(fighterA, (byte) 36);
                            }
                        }

                        break;

                    case 38:

                        // muted also ends action 38 early.
                        if (fighterA.score == fighterA.timeLeft
                                || fighterA.muted) {

                            updateStance(fighterA, false);
                            setAction(fighterA, (byte) 20);

                            fighterA.ticks = -500;
                            fighterA.health = 8000;

                            fighterA.velocityX = 0;
                            fighterA.airborne = false;

                        } else if (fighterA.lost) {

                            // velocityX 1 with airborne true holds the fighter just off the
                            // ground, so landing cannot fire until airborne is cleared.
                            fighterA.velocityX = 1;
                            fighterA.airborne = true;
                        }

                        break;

                    case 40:
                        // Finishing, or the opponent reaching hitType 7, releases the opponent
                        // into action 29 with knockback (health 13000, ticks -2000). hitType 5 is
                        // written only when it is not already 7.
                        if (fighterA.score == fighterA.timeLeft
                                || fighterA.backup.hitType == 7) {

                            setAction(fighterA, (byte) 0);
                            fighterA.hitType = 0;

                            setAction(fighterA.backup, (byte) 29);
                            fighterA.backup.health = 13000;
                            fighterA.backup.ticks = -2000;
                            fighterA.backup.kickPressed = true;
                            fighterA.backup.crouching = true;
                            fighterA.backup.airborne = false;

                            if (fighterA.backup.hitType != 7) {
                                fighterA.backup.hitType = 5;
                            }

                        } else if (fighterA.lost) {

                            positionAttack(fighterA, fighterA.backup, 16896, 74256);

                            setAction(fighterA.backup, fighterA.stageTiles[fighterA.sourceX][8]);

                            // Resets the fighterA sub-record. width is velocityY plus an offset
                            // that depends on round, height is fixed per move, hp is 10 and frame
                            // is 4. The same shape recurs in the hit branches below, on either
                            // this fighter or backup.
                            fighterA.fighterA.state = 0;
                            fighterA.fighterA.width = fighterA.velocityY;
                            fighterA.fighterA.width += ((fighterA.round == 0) ? 11500 : 2000);
                            fighterA.fighterA.height = 64000;
                            fighterA.fighterA.hp = 10;
                            fighterA.fighterA.frame = 4;
                            fighterA.fighterA.facingLeft = true;

                            if (fighterA.backup.hp == 0) {
                                fighterA.backup.hitType = 7;
                            }

                        } else if (fighterA.sourceY != 0) {

                            positionAttack(fighterA, fighterA.backup, 16896, 71184);
                        }

                        break;

                    case 46:
                        if (fighterA.score == fighterA.timeLeft) {

                            toggleStance(fighterA);

                            setAction(fighterA, (byte) 0);
                            fighterA.hitType = 0;

                            fighterA.backup.kickPressed = true;

                        } else if (fighterA.lost) {

                            setAction(fighterA.backup, (byte) 29);

                            fighterA.backup.hitType = 8;
                            fighterA.backup.health = 8000;
                            fighterA.backup.ticks = -2500;
                            fighterA.backup.airborne = false;

                            positionThrow(fighterA, fighterA.backup, 256 * 8, -1);

                            setAction(fighterA.backup, fighterA.stageTiles[fighterA.sourceX][8]);

                            if (fighterA.backup.hp == 0) {
                                fighterA.backup.hitType = 7;
                            }
                        }
                }

                break;

            case 3:
                switch (fighterA.sourceX) {

                    case 33:
                    case 35:
                        if (fighterA.score == fighterA.timeLeft) {

                            if (matchCommand((byte) 9, (byte) 9, (byte) 9, (byte) 9, fighterA.round, 0, 500)) {

                                fighterA.score = 0;
                                fighterA.timeLeft = 2;

                                setAction(fighterA, (byte) 33);

                            } else if (matchCommand((byte) 10, (byte) 10, (byte) 10, (byte) 10, fighterA.round, 0, 350)) {

                                fighterA.score = 0;
                                fighterA.timeLeft = 3;

                                setAction(fighterA, (byte) 33);

                            } else if (matchCommand((byte) 11, (byte) 11, (byte) 11, (byte) 11, fighterA.round, 0, 250)) {

                                fighterA.score = 0;
                                fighterA.timeLeft = 4;

                                setAction(fighterA, (byte) 35);

                            } else {

                                setAction(fighterA, (byte) 36);
                            }
                        }

                        break;

                    case 38:
                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 39);

                            fighterA.ticks = 0;
                            fighterA.health = 0;

                            fighterA.velocityX = 0;
                            fighterA.airborne = false;
                            fighterA.flipped = true;

                        } else if (fighterA.lost) {
                            fighterA.velocityX = 1;
                            fighterA.airborne = true;
                            fighterA.flipped = false;
                        }

                        break;

                    case 40:
                        if (fighterA.muted) {
                            setAction(fighterA, (byte) 20);

                            fighterA.hitType = 2;
                            fighterA.health = 10000;

                            // ticks becomes +2000 only when backup sits at least 3 units inside
                            // both screen edges. The left distance is targetX + scrollX; the right
                            // is screenWidth - scrollX - targetX - hitboxData[state][2]. Otherwise
                            // ticks is -2000. Example: screenWidth 176, scrollX 0, targetX 50 and
                            // extent 40 give 50 and 86, so +2000.
                            if (fighterA.backup.targetX + scrollX >= 3
                                    && screenWidth - scrollX
                                    - fighterA.backup.targetX
                                    - hitboxData[fighterA.backup.state][2] >= 3) {

                                fighterA.ticks = 2000;

                            } else {

                                fighterA.ticks = -2000;
                            }
                        }

                        break;

                    case 46:
                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 42);

                        } else if (fighterA.lost) {
                            setAction(fighterA.backup, (byte) 29);
                            positionThrow(fighterA, fighterA.backup, 256 * 60, 21840);

                        } else if (fighterA.sourceY == 1 && fighterA.backup.airborne) {
                            setAction(fighterA.backup, (byte) 44);

                            fighterA.backup.hitType = 8;
                            fighterA.backup.velocityX = 0;
                            fighterA.backup.ticks = 0;
                            fighterA.backup.health = 0;
                            fighterA.backup.airborne = false;
                            fighterA.backup.kickPressed = true;
                            fighterA.backup.hardKnockdown = true;

                            positionThrow(fighterA, fighterA.backup, 65 * 256, -1);

                            initTrajectory(fighterA.backup);

                            setAction(fighterA.backup, fighterA.stageTiles[fighterA.sourceX][8]);

                            fighterA.backup.fighterA.state = 0;
                            fighterA.backup.fighterA.width = fighterA.velocityY;
                            fighterA.backup.fighterA.width += ((fighterA.round == 0) ? 65 * 256 : -256 * 16);
                            fighterA.backup.fighterA.height = 8000;
                            fighterA.backup.fighterA.hp = 10;
                            fighterA.backup.fighterA.frame = 4;
                            fighterA.backup.fighterA.facingLeft = true;

                            if (fighterA.backup.hp == 0) {
                                fighterA.backup.hitType = 7;
                            }
                        }

                        break;
                }

                break;

            case 4:

                switch (fighterA.sourceX) {

                    case 32:
                    case 33:
                    case 34:
                        updateStance(fighterA, false);
                        if (fighterA.score == fighterA.timeLeft) {

                            if (matchCommand((byte) 6, (byte) 6, (byte) 6, (byte) 6, fighterA.round, 0, 500)) {

                                fighterA.score = 0;
                                fighterA.timeLeft = 6;

                                setAction(fighterA, (byte) 32);

                            } else if (matchCommand((byte) 7, (byte) 7, (byte) 7, (byte) 7, fighterA.round, 0, 350)) {

                                fighterA.score = 0;
                                fighterA.timeLeft = 8;

                                setAction(fighterA, (byte) 33);

                            } else if (matchCommand((byte) 8, (byte) 8, (byte) 8, (byte) 8, fighterA.round, 0, 250)) {

                                fighterA.score = 0;
                                fighterA.timeLeft = 10;

                                setAction(fighterA, (byte) 34);

                            } else {

                                setAction(fighterA, (byte) 10);
                            }

                        }

                        break;

                    case 35:
                    case 36:
                    case 37:
                        // muted stops the move. timeLeft -1 marks the slide-out that the last
                        // branch handles by braking ticks toward zero.
                        if (fighterA.muted && fighterA.timeLeft > 0) {

                            updateStance(fighterA, false);
                            fighterA.ticks = -2000;
                            fighterA.health = 18000;
                            fighterA.velocityX = 0;
                            fighterA.airborne = false;
                            fighterA.kickPressed = true;
                            fighterA.guarded = true;
                            fighterA.timeLeft = -1;

                        } else if (fighterA.score == fighterA.timeLeft) {

                            fighterA.ticks = 0;
                            fighterA.velocityX = 0;
                            fighterA.airborne = false;
                            fighterA.kickPressed = true;

                            setAction(fighterA, (byte) 10);

                        } else if (fighterA.timeLeft < 0 && fighterA.ticks != 0) {

                            // minOf with 0 keeps the braking from passing zero. Example: ticks
                            // -2000 with frameMillis 64 becomes -1936.
                            fighterA.ticks = minOf((int) (fighterA.ticks + ((64 * this.frameMillis) >> 6)), 0);
                            fighterA.guarded = true;
                        }

                        break;

                    case 39:
                        if (fighterA.score == fighterA.timeLeft
                                || fighterA.backup.hitType == 7) {

                            setAction(fighterA, (byte) 0);
                            fighterA.hitType = 0;
                            fighterA.airborne = false;

                            setAction(fighterA.backup, (byte) 29);
                            fighterA.backup.health = 15000;
                            fighterA.backup.ticks = -1000;
                            fighterA.backup.kickPressed = true;
                            fighterA.backup.crouching = true;

                            if (fighterA.backup.hitType != 7) {

                                fighterA.backup.hitType = 5;
                            }

                        } else if (fighterA.lost) {

                            // On the first count (score 0), the hit action of the previous row is
                            // applied after this one, so stageTiles must have a row sourceX - 1.
                            setAction(fighterA.backup, fighterA.stageTiles[fighterA.sourceX][8]);

                            if (fighterA.score == 0) {

                                setAction(fighterA.backup, fighterA.stageTiles[(fighterA.sourceX - 1)][8]);
                            }

                            fighterA.fighterA.state = 0;
                            fighterA.fighterA.width = fighterA.velocityY;
                            fighterA.fighterA.width += ((fighterA.round == 0) ? 15000 : -2000);
                            // height is at least 55000, or attackOffsets[backup.state][2] when
                            // that is larger.
                            fighterA.fighterA.height = maxOf(attackOffsets[fighterA.backup.state][2], 55000);
                            fighterA.fighterA.hp = 10;
                            fighterA.fighterA.frame = 4;
                            fighterA.fighterA.facingLeft = true;

                            if (fighterA.backup.hp == 0) {
                                fighterA.backup.hitType = 7;
                            }
                        }

                        break;

                    case 40:
                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 0);
                            fighterA.hitType = 0;
                        }

                        break;
                }

                break;

            case 5:
                switch (fighterA.sourceX) {

                    case 32:
                        if (fighterA.score == fighterA.timeLeft) {
                            setAction(fighterA, (byte) 0);
                            fighterA.hitType = 0;
                        }
                        break;

                    case 33:
                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 0);
                            fighterA.hitType = 0;

                            fighterA.backup.kickPressed = true;

                        } else if (fighterA.sourceY == 0) {

                            setAction(fighterA.backup, (byte) 27);

                            fighterA.backup.hitType = 4;

                            fighterA.backup.kickPressed = false;

                            fighterA.backup.airborne = true;

                            positionAttack(fighterA, fighterA.backup, 256 * 85, -1);

                        } else if (fighterA.sourceY == 2) {
                            setAction(fighterA.backup, (byte) 29);

                            positionThrow(fighterA, fighterA.backup, 256 * 39, 64792);
                        } else if (fighterA.sourceY == 3) {

                            positionThrow(fighterA, fighterA.backup, -2560, 55328);

                        } else if (fighterA.sourceY == 4 && fighterA.backup.airborne) {

                            toggleStance(fighterA.backup);

                            setAction(fighterA.backup, (byte) 44);

                            fighterA.backup.hitType = 8;
                            fighterA.backup.velocityX = 0;
                            fighterA.backup.ticks = 0;
                            fighterA.backup.health = 0;
                            fighterA.backup.airborne = false;
                            fighterA.backup.hardKnockdown = true;

                            positionThrow(fighterA, fighterA.backup, 256 * (-28), -1);

                            initTrajectory(fighterA.backup);

                            setAction(fighterA.backup, fighterA.stageTiles[fighterA.sourceX][8]);

                            lastHitTime = this.gameTime;

                            fighterA.backup.fighterA.state = 0;
                            fighterA.backup.fighterA.width = fighterA.velocityY;
                            fighterA.backup.fighterA.width += ((fighterA.round == 0) ? -9000 : 23000);
                            fighterA.backup.fighterA.height = 8000;
                            fighterA.backup.fighterA.hp = 10;
                            fighterA.backup.fighterA.frame = 4;
                            fighterA.backup.fighterA.facingLeft = true;

                            if (fighterA.backup.hp == 0) {
                                fighterA.backup.hitType = 7;
                            }
                        }

                        break;

                    case 34:
                        if (fighterA.sourceY == 0) {

                            setAction(fighterA.backup, (byte) 27);

                            fighterA.backup.hitType = 4;

                            fighterA.backup.kickPressed = false;

                            positionAttack(fighterA, fighterA.backup, 256 * 85, -1);

                        } else if (fighterA.sourceY == 2 && !fighterA.backup.airborne) {

                            // Launch at step 2 only while backup.airborne is false; backup is then
                            // frozen with airborne true. ticks is +500 when timeLeft is 1 and -500
                            // otherwise.
                            fighterA.velocityX = 24000;
                            fighterA.health = 12000;

                            setAction(fighterA.backup, (byte) 29);

                            fighterA.backup.airborne = true;

                            if (fighterA.timeLeft == 1) {
                                fighterA.ticks = 500;
                            } else {
                                fighterA.ticks = -500;
                            }
                        }

                        break;

                    case 36:
                        if (fighterA.score == fighterA.timeLeft) {

                            fighterA.hitType = 2;

                            setAction(fighterA, (byte) 20);
                        }
                        break;

                    case 37:
                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 10);
                            fighterA.hitType = 0;

                            fighterA.backup.kickPressed = true;

                        } else if (fighterA.sourceY == 0) {

                            setAction(fighterA.backup, (byte) 27);

                            fighterA.backup.hitType = 4;

                            fighterA.backup.kickPressed = false;

                            fighterA.backup.airborne = true;

                            positionAttack(fighterA, fighterA.backup, 85 * 256, -1);

                        } else if (fighterA.sourceY == 2) {

                            setAction(fighterA.backup, (byte) 29);

                            positionThrow(fighterA, fighterA.backup, 39 * 256, 64792);

                        } else if (fighterA.sourceY == 3) {

                            positionThrow(fighterA, fighterA.backup, 20480, 46592);

                        } else if (fighterA.sourceY == 4 && fighterA.backup.airborne) {

                            setAction(fighterA.backup, (byte) 44);

                            fighterA.backup.hitType = 8;
                            fighterA.backup.velocityX = 0;
                            fighterA.backup.ticks = 0;
                            fighterA.backup.health = 0;
                            fighterA.backup.airborne = false;
                            fighterA.backup.hardKnockdown = true;

                            positionThrow(fighterA, fighterA.backup, 256 * 82, -1);

                            initTrajectory(fighterA.backup);

                            setAction(fighterA.backup, fighterA.stageTiles[fighterA.sourceX][8]);

                            lastHitTime = this.gameTime;

                            fighterA.backup.fighterA.state = 0;
                            fighterA.backup.fighterA.width = fighterA.velocityY;
                            fighterA.backup.fighterA.width += ((fighterA.round == 0) ? 23000 : -9000);
                            fighterA.backup.fighterA.height = 8000;
                            fighterA.backup.fighterA.hp = 10;
                            fighterA.backup.fighterA.frame = 4;
                            fighterA.backup.fighterA.facingLeft = true;

                            if (fighterA.backup.hp == 0) {
                                fighterA.backup.hitType = 7;
                            }
                        }
                        break;

                    case 39:
                    case 43:
                        if (fighterA.score == fighterA.timeLeft
                                || fighterA.backup.hitType == 7) {

                            setAction(fighterA, (byte) 0);
                            fighterA.hitType = 0;

                            setAction(fighterA.backup, (byte) 29);
                            fighterA.backup.health = 15000;
                            fighterA.backup.ticks = -1000;
                            fighterA.backup.kickPressed = true;
                            fighterA.backup.crouching = true;
                            fighterA.backup.airborne = false;

                            if (fighterA.backup.hitType != 7) {

                                fighterA.backup.hitType = 5;
                            }

                        } else if (fighterA.lost) {

                            if (fighterA.sourceX == 43) {
                                positionAttack(fighterA, fighterA.backup, 256 * 81, 60424);
                            } else {
                                positionAttack(fighterA, fighterA.backup, 75 * 256, 56784);
                            }

                            if (fighterA.score == 0) {
                                setAction(fighterA.backup, fighterA.stageTiles[fighterA.sourceX - 1][8]);
                            }

                            setAction(fighterA.backup, fighterA.stageTiles[fighterA.sourceX][8]);

                            fighterA.fighterA.state = 0;
                            fighterA.fighterA.width = fighterA.velocityY;
                            fighterA.fighterA.height = (fighterA.sourceX == 39) ? 62000 : 58000;
                            fighterA.fighterA.hp = 10;
                            fighterA.fighterA.frame = 4;
                            fighterA.fighterA.facingLeft = true;
                            fighterA.fighterA.width += ((fighterA.round == 0) ? 18000 : -2000);

                            if (fighterA.backup.hp == 0) {
                                fighterA.backup.hitType = 7;
                            }

                        } else if (fighterA.sourceY == 2) {

                            if (fighterA.sourceX == 43) {
                                positionAttack(fighterA, fighterA.backup, 85 * 256, 60424);
                            } else {
                                positionAttack(fighterA, fighterA.backup, 79 * 256, 56784);
                            }
                        }

                        break;

                    case 40:
                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 41);

                            fighterA.timeLeft = 1;

                            setAction(fighterA.backup, (byte) 29);

                        } else if (fighterA.lost) {

                            setAction(fighterA.backup, (byte) 27);

                            fighterA.backup.hitType = 4;
                            fighterA.backup.kickPressed = false;
                            fighterA.backup.airborne = true;

                        } else if (fighterA.sourceY == 3 && fighterA.health <= 0) {
                            fighterA.health = 22000;
                            fighterA.ticks = 400;
                        }

                        break;

                    case 41:
                        if (fighterA.score == fighterA.timeLeft) {
                            // At the end of each pass both stances flip and ticks reverses. score
                            // restarts so the action repeats without a new setAction.
                            toggleStance(fighterA);
                            toggleStance(fighterA.backup);

                            fighterA.score = 0;
                            fighterA.ticks = -fighterA.ticks;
                        }

                        // ready is set at step 1 only for round 1.
                        if (fighterA.sourceY == 1 && fighterA.round == 1) {

                            fighterA.ready = true;
                        }

                        break;

                    case 46:
                        if (fighterA.score == fighterA.timeLeft) {

                            fighterA.backup.kickPressed = true;

                            setAction(fighterA.backup, fighterA.stageTiles[fighterA.sourceX][8]);

                            if (fighterA.backup.hp == 0) {
                                fighterA.backup.hitType = 7;
                            }

                            setAction(fighterA, (byte) 10);
                            fighterA.hitType = 0;

                        } else if (fighterA.lost) {

                            toggleStance(fighterA.backup);

                            setAction(fighterA.backup, (byte) 29);

                            fighterA.backup.hitType = 8;
                            fighterA.backup.health = 15000;
                            fighterA.backup.ticks = -2000;

                            positionThrow(fighterA, fighterA.backup, 38 * 256, 40768);
                        }
                        break;
                }

                break;

            case 6:
                switch (fighterA.sourceX) {

                    case 19:
                        // blockPressed is cleared at step 2.
                        if (fighterA.blockPressed && fighterA.sourceY == 2) {
                            fighterA.blockPressed = false;
                        }

                        break;

                    case 32:
                        if (fighterA.camera.viewHeight == 127 && fighterA.score == fighterA.timeLeft) {
                            if (fighterA.round == 0) {
                                fighterA.camera.offsetY = fighterA.velocityY + 45 * 256;

                                fighterA.camera.zoom = (fighterA.velocityY + stageOffsets[fighterA.state]) << 8 >> 16;
                            } else {
                                fighterA.camera.offsetY = fighterA.velocityY - 45 * 256;

                                fighterA.camera.zoom = (fighterA.velocityY + anchorPositions[fighterA.state][0] - stageOffsets[fighterA.state]) << 8 >> 16;
                            }

                            fighterA.camera.mode = fighterA.round;

                            fighterA.camera.viewX = fighterA.camera.offsetY << 8 >> 16;
                            fighterA.camera.viewY = (short) (fighterA.targetY - 56);

                            fighterA.camera.viewWidth = 2;
                            fighterA.camera.viewHeight = 0;
                            fighterA.camera.scale = 0;

                            setAction(fighterA, (byte) 0);
                            fighterA.hitType = 0;
                        }
                        break;

                    case 33:
                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 20);

                            fighterA.hitType = 2;

                            fighterA.jumpPressed = true;
                        }
                        break;

                    case 45:
                        if (fighterA.sourceY == 0) {

                            setAction(fighterA.backup, (byte) 27);

                            fighterA.backup.airborne = true;
                            fighterA.backup.kickPressed = false;

                            positionAttack(fighterA, fighterA.backup, 10 * 256, 66976);

                        } else if (fighterA.sourceY == 1) {

                            setAction(fighterA.backup, (byte) 29);

                            positionThrow(fighterA, fighterA.backup, -13 * 256, 47320);

                        }

                        break;

                    case 46:
                        if (fighterA.score == fighterA.timeLeft) {

                            toggleStance(fighterA);

                            setAction(fighterA, (byte) 0);
                            fighterA.hitType = 0;

                        } else if (fighterA.lost && fighterA.backup.hitType != 8) {
                            setAction(fighterA.backup, (byte) 44);

                            fighterA.backup.hitType = 8;
                            fighterA.backup.velocityX = 0;
                            fighterA.backup.ticks = 0;
                            fighterA.backup.health = 0;

                            positionThrow(fighterA, fighterA.backup, -26 * 256, -1);

                            initTrajectory(fighterA.backup);

                            fighterA.backup.fighterA.state = 0;
                            fighterA.backup.fighterA.width = fighterA.velocityY;
                            fighterA.backup.fighterA.width += ((fighterA.round == 0) ? -9000 : 23000);
                            fighterA.backup.fighterA.height = 8000;
                            fighterA.backup.fighterA.hp = 10;
                            fighterA.backup.fighterA.frame = 4;
                            fighterA.backup.fighterA.facingLeft = true;

                            setAction(fighterA.backup, fighterA.stageTiles[fighterA.sourceX][8]);

                            lastHitTime = this.gameTime;

                            if (fighterA.backup.hp == 0) {
                                fighterA.backup.hitType = 7;
                            }

                            fighterA.backup.kickPressed = true;

                            fighterA.backup.airborne = false;
                            fighterA.backup.hardKnockdown = true;
                        }
                        break;

                }

                break;

            case 7:
                switch (fighterA.sourceX) {

                    case 17:
                        // Horizontal speed by step: steps 0 and 4 stop, 1 and 3 use the lower
                        // speed, and 2 uses the higher. Any other step leaves ticks as it was.
                        // Actions 18 and 19 repeat this with higher pairs.
                        if (fighterA.sourceY != 0 && fighterA.sourceY != 4) {
                            if (fighterA.sourceY != 1 && fighterA.sourceY != 3) {
                                if (fighterA.sourceY == 2) {
                                    fighterA.ticks = 2000;
                                }

                            } else {
                                fighterA.ticks = 1500;
                            }

                        } else {
                            fighterA.ticks = 0;
                        }

                        break;
                    case 18:
                        if (fighterA.sourceY != 0 && fighterA.sourceY != 4) {
                            if (fighterA.sourceY != 1 && fighterA.sourceY != 3) {
                                if (fighterA.sourceY == 2) {
                                    fighterA.ticks = 2500;
                                }

                            } else {
                                fighterA.ticks = 2000;
                            }

                        } else {
                            fighterA.ticks = 0;
                        }

                        break;

                    case 19:
                        if (fighterA.sourceY != 0 && fighterA.sourceY != 4) {
                            if (fighterA.sourceY != 1 && fighterA.sourceY != 3) {
                                if (fighterA.sourceY == 2) {
                                    fighterA.ticks = 3000;
                                }

                            } else {
                                fighterA.ticks = 2500;
                            }

                        } else {
                            fighterA.ticks = 0;
                        }

                        break;
                    case 33:
                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 10);

                        } else if (fighterA.lost) {
                            if (fighterA.round == 0) {
                                fighterA.camera.offsetY = fighterA.velocityY + 16000;

                                fighterA.camera.zoom = (fighterA.velocityY + stageOffsets[fighterA.state]) << 8 >> 16;
                            } else {
                                fighterA.camera.offsetY = fighterA.velocityY - 11000;

                                fighterA.camera.zoom = (fighterA.velocityY + anchorPositions[fighterA.state][0] - stageOffsets[fighterA.state]) << 8 >> 16;
                            }

                            fighterA.camera.mode = fighterA.round;

                            fighterA.camera.viewX = fighterA.camera.offsetY << 8 >> 16;
                            fighterA.camera.viewY = (short) (fighterA.targetY - 59);

                            fighterA.camera.viewWidth = 4;
                            fighterA.camera.viewHeight = 0;
                            fighterA.camera.scale = 0;
                        }

                        break;

                    case 35:
                        if (fighterA.score == fighterA.timeLeft
                                || fighterA.muted) {

                            setAction(fighterA, (byte) 10);

                            // Writes viewHeight 127, freeing the camera for the next setup.
                            fighterA.camera.viewHeight = 127;
                        } else if (fighterA.score == (fighterA.timeLeft - 1)
                                && fighterA.camera.viewWidth != 8) {
                            // One count before the end, the camera switches to viewWidth 8, once.
                            fighterA.camera.viewWidth = 8;
                            fighterA.camera.viewHeight = 0;
                            fighterA.camera.scale = 0;
                        } else if (fighterA.score == 0 && fighterA.lost) {

                            fighterA.camera.viewWidth = 6;
                            fighterA.camera.viewHeight = 0;
                            fighterA.camera.scale = 0;
                        }

                        break;

                    case 36:
                    case 40:
                        // health is reset on every frame here, so the motion step always starts
                        // from -4000 instead of accumulating gravity.
                        fighterA.health = -4000;
                        break;

                    case 38:
                        if (fighterA.score == fighterA.timeLeft
                                || fighterA.backup.hitType == 7) {

                            setAction(fighterA, (byte) 39);

                            fighterA.timeLeft = 1;
                        }

                        if (fighterA.lost) {

                            // The first count of a timeLeft-5 move adds 18 damage, and every lost
                            // frame adds 2, so that frame deals 20 in all.
                            if (fighterA.score == 0 && fighterA.timeLeft == 5) {
                                applyDamage(fighterA.backup, (short) 18);
                            }

                            applyDamage(fighterA.backup, (short) 2);

                            fighterA.fighterA.state = 0;
                            fighterA.fighterA.width = fighterA.velocityY;
                            fighterA.fighterA.width += ((fighterA.round == 0) ? 11000 : 2000);
                            fighterA.fighterA.height = 60000;
                            fighterA.fighterA.hp = 10;
                            fighterA.fighterA.frame = 4;
                            fighterA.fighterA.facingLeft = true;

                            if (fighterA.backup.hp == 0) {
                                fighterA.backup.hitType = 7;
                            }
                        }

                        break;

                    case 39:
                        if (fighterA.score == fighterA.timeLeft
                                || fighterA.backup.hitType == 7) {

                            setAction(fighterA, (byte) 10);

                            setAction(fighterA.backup, (byte) 29);
                            fighterA.backup.health = 13000;
                            fighterA.backup.ticks = -2000;
                            fighterA.backup.kickPressed = true;
                            fighterA.backup.crouching = true;

                            // Pushes backup to at least 100 units past this fighter on the round
                            // side; it is never pulled back. Example for round 0: velocityY 20000
                            // and backup at 20050 give 20100.
                            if (fighterA.round == 0) {
                                fighterA.backup.velocityY = maxOf(fighterA.velocityY + 100, fighterA.backup.velocityY);
                            } else {
                                fighterA.backup.velocityY = minOf(fighterA.velocityY - 100, fighterA.backup.velocityY);
                            }

                            if (fighterA.backup.hitType != 7) {

                                fighterA.backup.hitType = 5;
                            }
                        }

                        break;

                    case 45:
                        if (fighterA.sourceY == 0) {

                            setAction(fighterA.backup, (byte) 27);

                            fighterA.backup.airborne = true;
                            fighterA.backup.kickPressed = false;

                            positionAttack(fighterA, fighterA.backup, 76 * 256, -1);

                        } else if (fighterA.sourceY == 1 && fighterA.backup.sourceX == 27) {
                            toggleStance(fighterA.backup);

                            setAction(fighterA.backup, (byte) 29);

                            positionThrow(fighterA, fighterA.backup, 16 * 256, 59696);

                        }

                        break;

                    case 46:
                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 10);

                        } else if (fighterA.lost && fighterA.backup.hitType != 8) {

                            fighterA.backup.hitType = 8;
                            fighterA.backup.ticks = -3000;
                            fighterA.backup.health = 8000;

                            setAction(fighterA.backup, fighterA.stageTiles[fighterA.sourceX][8]);

                            if (fighterA.backup.hp == 0) {
                                fighterA.backup.hitType = 7;
                            }

                            fighterA.backup.airborne = false;
                        }
                        break;

                }

                break;

            case 8:
                switch (fighterA.sourceX) {

                    case 32:
                        // Also ends early when computeFighterDistance() drops below 10000, or
                        // below 8000 for action 34.
                        if (fighterA.score == fighterA.timeLeft
                                || computeFighterDistance() < 10000) {

                            setAction(fighterA, (byte) 33);

                            fighterA.timeLeft = 1;
                            fighterA.ticks = 0;
                        }
                        break;

                    case 33:
                        if (fighterA.score == fighterA.timeLeft) {
                            setAction(fighterA, (byte) 10);
                        }
                        break;

                    case 34:
                        if (fighterA.score == fighterA.timeLeft
                                || computeFighterDistance() < 8000) {

                            setAction(fighterA, (byte) 35);

                            fighterA.timeLeft = 1;
                            fighterA.ticks = 0;
                        }
                        break;

                    case 35:

                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 10);
                        }
                        break;

                    case 36:
                    case 37:
                    case 38:
                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 10);

                        } else if (fighterA.sourceY == 2 && fighterA.ticks <= 0) {

                            // initTrajectory runs only while ticks is not positive. ticks is then
                            // 3000, so later step-2 frames skip it.
                            initTrajectory(fighterA);
                            fighterA.ticks = 3000;

                        } else if (fighterA.sourceY == 4) {
                            fighterA.ticks = 0;
                        }

                        break;

                    case 39:
                        fighterA.ready = true;
                        break;

                    case 40:
                        if (fighterA.score == fighterA.timeLeft
                                || fighterA.backup.hitType == 7) {

                            setAction(fighterA, (byte) 41);

                            fighterA.timeLeft = 1;
                        }

                        if (fighterA.lost) {

                            if (fighterA.score == 0 && fighterA.timeLeft == 7) {
                                applyDamage(fighterA.backup, (short) 18);
                            }

                            applyDamage(fighterA.backup, (short) 2);

                            fighterA.fighterA.state = 0;
                            fighterA.fighterA.width = fighterA.velocityY;
                            fighterA.fighterA.width += ((fighterA.round == 0) ? 11000 : 2000);
                            fighterA.fighterA.height = 60000;
                            fighterA.fighterA.hp = 10;
                            fighterA.fighterA.frame = 4;
                            fighterA.fighterA.facingLeft = true;

                            if (fighterA.backup.hp == 0) {
                                fighterA.backup.hitType = 7;
                            }
                        }

                        if (fighterA.sourceY == 0) {

                            positionAttack(fighterA, fighterA.backup, 56 * 256, 50960);

                        } else {

                            positionAttack(fighterA, fighterA.backup, 50 * 256, 59696);
                        }

                        fighterA.ready = true;

                        break;

                    case 41:
                        if (fighterA.score == fighterA.timeLeft
                                || fighterA.backup.hitType == 7) {

                            setAction(fighterA, (byte) 10);

                            setAction(fighterA.backup, (byte) 29);
                            fighterA.backup.health = 13000;
                            fighterA.backup.ticks = -2000;
                            fighterA.backup.kickPressed = true;
                            fighterA.backup.crouching = true;
                            fighterA.backup.airborne = false;

                            if (fighterA.round == 0) {
                                fighterA.backup.velocityY = maxOf(fighterA.velocityY + 100, fighterA.backup.velocityY);
                            } else {
                                fighterA.backup.velocityY = minOf(fighterA.velocityY - 100, fighterA.backup.velocityY);
                            }

                            if (fighterA.backup.hitType != 7) {

                                fighterA.backup.hitType = 5;
                            }
                        }

                        positionAttack(fighterA, fighterA.backup, 56 * 256, 50960);

                        fighterA.ready = true;
                        break;
                }

                break;

            case 9:
                switch (fighterA.sourceX) {

                    case 19:
                        if (fighterA.sourceY == 1) {

                            // initTrajectory runs once per pass: the first step-1 frame sees ticks
                            // 0, and later ones see 3000.
                            if (fighterA.ticks == 0) {

                                initTrajectory(fighterA);
                            }

                            fighterA.ticks = 3000;

                        } else if (fighterA.sourceY == 2) {
                            fighterA.ticks = 2000;
                        } else if (fighterA.sourceY == 3) {
                            fighterA.ticks = 1000;
                        } else {
                            fighterA.ticks = 0;
                        }
                        break;

                    case 33:
                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 34);
                            fighterA.timeLeft = 1;

                            fighterA.airborne = false;
                            fighterA.kickPressed = true;

                            fighterA.velocityX = 0;
                            fighterA.ticks = 0;

                        } else if (fighterA.muted) {

                            fighterA.kickPressed = true;

                        } else if (fighterA.lost) {

                            initTrajectory(fighterA);

                            fighterA.kickPressed = false;

                        } else {

                            fighterA.ticks = 2000;
                        }

                        break;

                    case 34:
                        if (fighterA.score == fighterA.timeLeft) {
                            setAction(fighterA, (byte) 10);
                        }

                        break;

                    case 36:
                        // Action 36 continues into 37 once health is at or below 0. A fighter that
                        // is not dirty also needs key 6, 7 or 8 reported by isKeyMapped. A dirty
                        // one goes when velocityX is below 75000.
                        if ((fighterA.health <= 0)
                                && ((!fighterA.dirty
                                && (isKeyMapped(6)
                                || isKeyMapped(7)
                                || isKeyMapped(8)))
                                || (fighterA.dirty
                                && fighterA.velocityX < 75000))) {

                            setAction(fighterA, (byte) 37);
                            fighterA.timeLeft = 1;
                        }
                        break;

                    case 37:
                        if (fighterA.score == fighterA.timeLeft) {
                            setAction(fighterA, (byte) 20);
                        }
                        break;

                    case 45:
                        if (fighterA.sourceY == 0) {

                            setAction(fighterA.backup, (byte) 27);

                            fighterA.backup.airborne = true;
                            fighterA.backup.kickPressed = false;

                            positionAttack(fighterA, fighterA.backup, 256 * 50, 56784);

                        } else if (fighterA.sourceY == 1) {

                            setAction(fighterA.backup, (byte) 29);

                            positionThrow(fighterA, fighterA.backup, 12 * 128, 64064);

                        }

                        break;

                    case 46:
                        if (fighterA.score == fighterA.timeLeft) {

                            toggleStance(fighterA);

                            setAction(fighterA, (byte) 0);
                            fighterA.hitType = 0;

                        } else if (fighterA.lost && fighterA.backup.hitType != 8) {

                            setAction(fighterA.backup, (byte) 44);

                            fighterA.backup.hitType = 8;
                            fighterA.backup.velocityX = 0;
                            fighterA.backup.ticks = 0;
                            fighterA.backup.health = 0;

                            positionThrow(fighterA, fighterA.backup, -26 * 256, -1);

                            initTrajectory(fighterA.backup);

                            fighterA.backup.fighterA.state = 0;
                            fighterA.backup.fighterA.width = fighterA.velocityY;
                            fighterA.backup.fighterA.width += ((fighterA.round == 0) ? -8000 : 20000);
                            fighterA.backup.fighterA.height = 8000;
                            fighterA.backup.fighterA.hp = 10;
                            fighterA.backup.fighterA.frame = 4;
                            fighterA.backup.fighterA.facingLeft = true;

                            setAction(fighterA.backup, fighterA.stageTiles[fighterA.sourceX][8]);

                            lastHitTime = this.gameTime;

                            if (fighterA.backup.hp == 0) {
                                fighterA.backup.hitType = 7;
                            }

                            fighterA.backup.kickPressed = true;

                            fighterA.backup.airborne = false;
                            fighterA.backup.hardKnockdown = true;
                        }
                        break;
                }
                break;

            case 10:
                switch (fighterA.sourceX) {

                    case 33:
                    case 35:
                        if (fighterA.camera.viewHeight == 127 && fighterA.score == 0 && fighterA.lost) {
                            if (fighterA.round == 0) {
                                fighterA.camera.offsetY = fighterA.velocityY + 76 * 256;

                                fighterA.camera.zoom = (fighterA.velocityY + stageOffsets[fighterA.state]) << 8 >> 16;
                            } else {
                                fighterA.camera.offsetY = fighterA.velocityY - 12288;

                                fighterA.camera.zoom = (fighterA.velocityY + anchorPositions[fighterA.state][0] - stageOffsets[fighterA.state]) << 8 >> 16;
                            }

                            fighterA.camera.mode = fighterA.round;

                            fighterA.camera.viewX = fighterA.camera.offsetY << 8 >> 16;

                            if (fighterA.sourceX == 33) {

                                fighterA.camera.viewY = (short) (fighterA.targetY - 71);
                            } else {

                                fighterA.camera.viewY = (short) (fighterA.targetY - 37);
                            }

                            fighterA.camera.viewWidth = 15;
                            fighterA.camera.viewHeight = 0;
                            fighterA.camera.scale = 0;
                        }

                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 10);
                        }

                        break;

                    case 36:

                        if (fighterA.muted) {

                            setAction(fighterA, (byte) 20);
                            fighterA.hitType = 2;
                            fighterA.kickPressed = true;
                            fighterA.jumpPressed = true;
                            fighterA.ticks = 0;
                            fighterA.health = 1000;

                        } else {
                            fighterA.ticks = 2750;
                            fighterA.health = 5000;
                        }

                        break;

                    case 37:
                        if (fighterA.score == fighterA.timeLeft
                                || fighterA.muted) {

                            setAction(fighterA, (byte) 20);

                            fighterA.hitType = 2;
                            fighterA.kickPressed = true;
                            fighterA.jumpPressed = true;
                            fighterA.ticks = 0;
                            fighterA.health = 1000;

                        } else {

                            fighterA.ticks = 2750;
                            fighterA.health = 5000;
                        }

                        break;

                    case 39:
                        if (fighterA.ticks < 0) {

                            fighterA.ticks += (391 * this.frameMillis) >> 6;
                            if (fighterA.ticks > 0) {
                                fighterA.ticks = 0;
                            }
                        } else if (fighterA.ticks > 0) {

                            fighterA.ticks -= (391 * this.frameMillis) >> 6;
                            if (fighterA.ticks < 0) {
                                fighterA.ticks = 0;
                            }
                        }

                        if (fighterA.health <= 0) {

                            setAction(fighterA, (byte) 20);

                            fighterA.hitType = 2;
                            fighterA.jumpPressed = true;
                        }
                        break;

                    case 45:
                        if (fighterA.sourceY == 1
                                && fighterA.backup.sourceX != 29) {

                            setAction(fighterA.backup, (byte) 29);

                            toggleStance(fighterA.backup);

                            positionThrow(fighterA, fighterA.backup, 256 * 44, 75712);

                            fighterA.timeLeft = 1;
                        }
                        break;

                    case 46:
                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 0);
                            fighterA.hitType = 0;

                        } else if (fighterA.lost) {

                            toggleStance(fighterA);

                            fighterA.backup.hitType = 8;
                            fighterA.backup.health = 8000;
                            fighterA.backup.ticks = -3000;

                            positionThrow(fighterA, fighterA.backup, 60 * 256, 75712);

                            setAction(fighterA.backup, fighterA.stageTiles[fighterA.sourceX][8]);

                            if (fighterA.backup.hp == 0) {
                                fighterA.backup.hitType = 7;
                            }

                            fighterA.backup.airborne = false;
                        }
                        break;

                }

                break;

            case 11:
                switch (fighterA.sourceX) {

                    case 19:
                        if (fighterA.sourceY == 0) {

                            if (fighterA.ticks == 0) {

                                initTrajectory(fighterA);

                            }

                            fighterA.ticks = 4000;

                        } else if (fighterA.sourceY == 1) {
                            fighterA.ticks = 3000;
                        } else if (fighterA.sourceY == 2) {
                            fighterA.ticks = 2000;
                        } else if (fighterA.sourceY == 3) {
                            fighterA.ticks = 1000;
                        } else {
                            fighterA.ticks = 0;
                        }
                        break;

                    case 33:
                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 34);

                            fighterA.velocityX = 0;
                            fighterA.airborne = false;
                            fighterA.kickPressed = true;
                            fighterA.timeLeft = 1;

                        } else {

                            fighterA.kickPressed = false;
                        }

                        break;

                    case 34:
                        if (fighterA.score == fighterA.timeLeft) {
                            setAction(fighterA, (byte) 10);
                        }

                        break;

                    case 36:

                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 10);

                            fighterA.velocityX = 0;
                            fighterA.airborne = false;
                            fighterA.kickPressed = true;
                        }

                        break;

                    case 37:
                        if (fighterA.muted) {

                            updateStance(fighterA, false);
                            setAction(fighterA, (byte) 38);

                            fighterA.hitType = 4;

                            fighterA.health = 10000;
                            fighterA.ticks = -5000;

                            fighterA.guarded = false;
                        }
                        break;

                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                        // ticks and health both grow on every frame, by 1024 and 512 per 64 units.
                        // Example: frameMillis 32 adds 512 and 256.
                        fighterA.ticks += (1024 * this.frameMillis) >> 6;
                        fighterA.health += (512 * this.frameMillis) >> 6;

                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 42);

                            fighterA.hitType = 4;

                            fighterA.jumpPressed = true;
                        }

                        break;

                    case 45:
                        // Runs only when the two fighters' round values differ.
                        if (fighterA.sourceY == 1
                                && fighterA.round != fighterA.backup.round) {

                            toggleStance(fighterA.backup);

                            positionAttack(fighterA, fighterA.backup, 58 * 256, 62608);

                            fighterA.timeLeft = 1;
                        }
                        break;

                    case 46:
                        if (fighterA.score == fighterA.timeLeft) {

                            setAction(fighterA, (byte) 0);
                            fighterA.hitType = 0;

                        } else if (fighterA.lost) {

                            setAction(fighterA.backup, (byte) 29);

                            fighterA.backup.hitType = 8;
                            fighterA.backup.health = 8000;
                            fighterA.backup.ticks = -3000;

                            positionThrow(fighterA, fighterA.backup, 42 * 256, 53872);

                            setAction(fighterA.backup, fighterA.stageTiles[fighterA.sourceX][8]);

                            if (fighterA.backup.hp == 0) {
                                fighterA.backup.hitType = 7;
                            }

                            fighterA.backup.airborne = false;
                        }
                        break;
                }

                break;
        }

        // Ground contact during action 44 at step 1 makes the fighter bounce. A hard knockdown
        // gets the larger bounce (ticks -1500, health 8000) and clears both flags. Otherwise a
        // smaller bounce (-750, 6000) sets bounced, so the next landing takes the bounced branches
        // below. A negative ticks moves the fighter against its round direction.
        if (fighterA.sourceX == 44 && fighterA.sourceY == 1
                && fighterA.velocityX == 0) {

            if (fighterA.hardKnockdown) {

                fighterA.ticks = -1500;
                fighterA.health = 8000;

                fighterA.bounced = false;
                fighterA.hardKnockdown = false;

            } else {

                fighterA.ticks = -750;
                fighterA.health = 6000;

                fighterA.bounced = true;
                fighterA.kickPressed = true;
                fighterA.flipped = true;
            }
        }

        // Vertical motion runs only while airborne is false. Setting airborne true freezes
        // velocityX and health where they are, and the move scripts above use this to hold a
        // fighter at a fixed height. The block is entered while health is positive or velocityX is
        // above zero.
        if (fighterA.health > 0 || fighterA.velocityX > 0) {
            if (!fighterA.airborne) {

                // health is the rate applied to velocityX, and gravity drains health. Example:
                // with health 8000, a gravity of 1000 in frameTable and frameMillis 32, velocityX
                // gains 4000 and health loses 500.
                fighterA.velocityX += (fighterA.health * this.frameMillis) >> 6;

                // Actions 29 and 44 use a fixed gravity of 2000 instead of the per-character value
                // in frameTable[state][5].
                if (fighterA.sourceX != 29 && fighterA.sourceX != 44) {

                    fighterA.health -= (frameTable[fighterA.state][5] * this.frameMillis) >> 6;

                } else {
                    fighterA.health -= (2000 * this.frameMillis) >> 6;
                }

                // Landing. Height is clamped to zero and ticks is zeroed before the landing action
                // is chosen, so the position update further down adds nothing on this frame.
                if (fighterA.velocityX <= 0) {

                    fighterA.velocityX = 0;
                    fighterA.ticks = 0;

                    // hitType is written back after setAction so that it stays 6 through the
                    // landing.
                    if (fighterA.hitType == 6) {
                        setAction(fighterA, (byte) 31);
                        fighterA.hitType = 6;
                    } else if (fighterA.sourceX == 29 && (fighterA.hitType == 7
                            || fighterA.hitType == 8) && !fighterA.bounced) {
                        // Kept across setAction so the 7 or 8 stays on action 44. bounced being
                        // false means this is the first touchdown of the fall.
                        byte savedHitType = fighterA.hitType;

                        setAction(fighterA, (byte) 44);
                        fighterA.hitType = savedHitType;

                        initTrajectory(fighterA);
                    } else if (fighterA.sourceX == 29 && fighterA.hitType == 7 && fighterA.bounced) {
                        // Second touchdown (bounced was set by the small bounce above) ends the
                        // fall. hitType 7 goes to action 30; hitType 8 goes to action 31 and
                        // becomes 6.
                        setAction(fighterA, (byte) 30);
                        fighterA.bounced = false;
                    } else if (fighterA.sourceX == 29 && fighterA.hitType == 8 && fighterA.bounced) {
                        setAction(fighterA, (byte) 31);
                        fighterA.hitType = 6;
                        fighterA.bounced = false;

                        // lastTick is stamped only while it still holds 1. hitType 4 zeroes it at
                        // the top of every update.
                        if (fighterA.lastTick == 1) {
                            fighterA.lastTick = this.gameTime;
                        }
                    } else if (fighterA.state == 5
                            && (fighterA.sourceX == 35
                            || fighterA.sourceX == 41)) {

                        // Landing from action 35 or 41 in state 5 finishes a move that carried the
                        // opponent. The move's hit action is applied to backup, backup is dropped
                        // into action 44 with a hard knockdown, and this fighter recovers through
                        // action 36.
                        setAction(fighterA.backup, fighterA.stageTiles[fighterA.sourceX][8]);

                        lastHitTime = this.gameTime;

                        setAction(fighterA, (byte) 36);

                        fighterA.hitType = 2;
                        fighterA.timeLeft = 1;
                        fighterA.ticks = -500;
                        fighterA.health = 10000;

                        setAction(fighterA.backup, (byte) 44);

                        fighterA.backup.hitType = 8;
                        fighterA.backup.velocityX = 0;
                        fighterA.backup.ticks = 0;
                        fighterA.backup.health = 0;
                        fighterA.backup.airborne = false;
                        fighterA.backup.hardKnockdown = true;

                        initTrajectory(fighterA.backup);

                        fighterA.backup.fighterA.state = 0;
                        fighterA.backup.fighterA.width = fighterA.velocityY + 8000;
                        fighterA.backup.fighterA.height = 8000;
                        fighterA.backup.fighterA.hp = 10;
                        fighterA.backup.fighterA.frame = 4;
                        fighterA.backup.fighterA.facingLeft = true;

                        if (fighterA.backup.hp == 0) {
                            fighterA.backup.hitType = 7;
                        }
                    } else if (fighterA.hitType == 5) {

                        setAction(fighterA, (byte) 10);

                        fighterA.hitType = 6;

                    } else {

                        setAction(fighterA, (byte) 10);
                    }

                    // Per-airtime flags are cleared on every landing. jumpPressed is cleared only
                    // when the key indexed by energyBar is not reported by isKeyMapped.
                    fighterA.hitPending = false;

                    fighterA.guarded = false;
                    fighterA.crouching = false;

                    fighterA.punchPressed = false;
                    fighterA.airAttack = false;
                    fighterA.airHit = false;

                    if (!isKeyMapped(fighterA.energyBar)) {
                        fighterA.jumpPressed = false;
                    }
                }

            }

        }

        // Recovery from hitType 5. Action 29 waits until health turns negative before switching to
        // action 20. Actions 28, 6, 27 and 7 instead slide ticks back toward zero.
        if (fighterA.hitType == 5) {
            if (fighterA.sourceX == 29) {
                if (fighterA.health < 0) {
                    setAction(fighterA, (byte) 20);
                }
            } else if (fighterA.sourceX == 28 || fighterA.sourceX == 6 || fighterA.sourceX == 27 || fighterA.sourceX == 7) {
                // This only adds, so ticks is expected to be negative here; the hits in this
                // method set -1000 or -2000 alongside hitType 5. A positive value is zeroed on the
                // first frame. Once ticks reaches zero, 28 or 6 go to action 5 with hitType 1, and
                // 27 or 7 go to action 0 with hitType 0.
                fighterA.ticks += (391 * this.frameMillis) >> 6;
                if (fighterA.ticks >= 0) {

                    fighterA.ticks = 0;

                    if (fighterA.sourceX == 28 || fighterA.sourceX == 6) {
                        fighterA.hitType = 1;
                        setAction(fighterA, (byte) 5);
                    } else {
                        if (fighterA.sourceX == 27 || fighterA.sourceX == 7) {
                            fighterA.hitType = 0;

                            setAction(fighterA, (byte) 0);
                        }
                    }

                    fighterA.crouching = false;
                }
            }

        }

        // Horizontal position. round selects the sign: positive ticks move a round-0 fighter
        // toward larger velocityY and any other round toward smaller. Example: ticks 2000 and
        // frameMillis 48 move it by 1500.
        if (fighterA.round == 0) {

            fighterA.velocityY += (fighterA.ticks * this.frameMillis) >> 6;
        } else {
            fighterA.velocityY -= (fighterA.ticks * this.frameMillis) >> 6;
        }

        // Runs after the position update, so held opponents are placed against this frame's
        // position.
        switch (fighterA.state) {

            case 5:
                switch (fighterA.sourceX) {

                    case 34:
                    case 35:

                        if (fighterA.backup.airborne) {

                            positionThrow(fighterA, fighterA.backup, 8192, 91 * 256);
                        }
                        break;

                    case 36:

                        fighterA.jumpPressed = true;

                        break;

                    case 40:

                        if (fighterA.backup.airborne) {

                            positionAttack(fighterA, fighterA.backup, 85 * 256, 45136);
                        }
                        break;

                    case 41:

                        if (fighterA.backup.airborne) {

                            if (fighterA.sourceY == 0) {

                                positionThrow(fighterA, fighterA.backup, 8192, 91 * 256);
                            } else {

                                positionThrow(fighterA, fighterA.backup, 24 * 256, 91 * 256);
                            }
                        }

                        break;
                }

                break;
            case 7:
                switch (fighterA.sourceX) {

                    case 35:

                        // During action 35 of state 7 the camera follows the fighter on every
                        // frame, offset by +17000 for round 0 or -12000 otherwise.
                        fighterA.camera.offsetY = fighterA.velocityY;
                        fighterA.camera.offsetY += ((fighterA.round == 0) ? 17000 : -12000);

                        fighterA.camera.mode = fighterA.round;

                        fighterA.camera.viewX = fighterA.camera.offsetY << 8 >> 16;
                        fighterA.camera.viewY = (short) (fighterA.targetY - 59);
                        break;
                }
        }

        // For a dirty backup, blockType comes from a random roll. For a fighter that is not dirty,
        // it follows blockRequest directly (below).
        if (fighterA.backup.dirty) {

            // A pending block choice is dropped when the current action has no hit action
            // (stageTiles entry 8 is 0) or the fighter was muted this frame. This happens only
            // while camera.viewHeight is 127.
            if (fighterA.backup.blockType != 0
                    && (fighterA.stageTiles[fighterA.sourceX][8] == 0
                    || fighterA.muted)
                    && fighterA.camera.viewHeight == 127) {
                fighterA.backup.blockType = 0;
            }

            // A new roll happens only when no type is set, so one choice holds until it is
            // cleared. Type 2 is picked when the roll falls under 75 while muted, and otherwise
            // under delays[countActiveRivals()]. That index must stay within the delays array.
            if (fighterA.backup.blockRequest == 1 && fighterA.backup.blockType == 0) {
                if (fighterA.muted) {
                    fighterA.backup.blockType = (randomByte() % 100 < 75) ? (byte) 2 : (byte) 3;

                } else {
                    fighterA.backup.blockType = (randomByte() % 100 < delays[countActiveRivals()]) ? (byte) 2 : (byte) 3;
                }
            } else if (fighterA.backup.blockRequest == 0) {
                fighterA.backup.blockType = 0;
            }
        }

        // Not dirty: blockRequest 1 always gives 2, and anything else gives 3.
        if (!fighterA.dirty) {
            fighterA.blockType = (byte) ((fighterA.blockRequest == 1) ? 2 : 3);
        }

        // muted and lost last for one update: they are read throughout the switch above and
        // cleared here. The early returns at the top skip this step, so a fighter that returns
        // early keeps both flags set.
        fighterA.muted = false;
        fighterA.lost = false;
    }
}
