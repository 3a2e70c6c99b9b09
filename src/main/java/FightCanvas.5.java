import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

/**
 * Game screen and main loop; run() updates, draws and flushes one frame per pass on its own
 * thread.
 */
public final class FightCanvas extends GameCanvas implements Runnable, PlayerListener {
    private static String[] fighterNames = {"ryu", "ken", "ehonda", "chunli", "blanka", "zangief", "guile", "dhalsim",
            "balrog", "vega", "sagat", "bison"};
    private static int roundState = 0;
    /**
     * These three are also passed to drawSprite for the round-win icons; GROUND_Y further sets the
     * icon spacing and the bar margin.
     */
    private static int ROUND_TIME = 20;
    private static int GROUND_Y = 11;
    private static int roundLimit = 12;

    /**
     * Besides its name, punchDamage[cursorIndex] feeds the HUD name-width check.
     */
    private static byte[] punchDamage = {3, 9, 6};
    private static byte[] kickDamage = {5, 8, 7};
    private static byte[] blockFrames = {5, 8, 7};
    private static byte[] spriteData;
    private static short[] fontOffsets;
    private static short[][] animData;
    private static short[][] frameHeights;
    private static byte[] paletteData;
    private static char[][] codeTexts;
    private static char[][] characterNames;
    private static byte[] demoMessageText;
    private static byte[][] animTable3;
    private static byte[] hitSounds;
    private static byte[] backgroundData;
    private static byte[][] hitboxData;
    private static byte[][] jumpTrajectory;
    private static int[][] anchorPositions;
    private static int[][] attackOffsets;
    private static int[] attackRanges;
    private static int[][] animTimings;
    private static short[][][] animTable;

    private StreetFighterMIDlet midlet;
    private Graphics graphics;
    private Graphics backGraphics;
    private boolean running;
    private boolean paused2;
    private boolean fullScreen;

    private byte gameState;
    private byte lastSpecialMove;
    private byte comboCount;
    private byte aiAction;
    private byte isPlayerOne;
    private byte stateIndex;
    private byte hitCount;
    private byte attackPhase;
    private byte cursorIndex;
    private int screenWidth;
    private int centerX;
    private int screenHeight;
    private int centerY;
    private long gameTime;
    private long frameMillis;
    private long pauseStartTime;
    private int currentFrame;
    private int frameCounter;
    private int animationTick;
    private boolean comboActive;
    /**
     * Scratch text: copyPadded writes rank labels here, and the low-memory screen reads its first
     * 5 chars.
     */
    private char[] textBuffer = new char[72];
    private int frameRate;
    private Menu[] menus;
    private byte currentMenu;
    private byte animA;
    private byte animB;
    private byte animC;
    private byte animD;
    private boolean flagB;
    private boolean blinking;
    private long blinkStart;
    private int menuCursor;
    private byte menuState;
    /**
     * Each player's Fighter holds a reference to this canvas.
     */
    private Fighter player1 = new Fighter(this);
    private Fighter player2 = new Fighter(this);
    private KeyPress[] moves;
    private byte effectCount;
    private byte blockState;
    private int cameraX;
    private int cameraY;
    private long lastHitTime;
    private byte knockdownState;
    /**
     * Besides naming a screen, state carries flag bits tested all over run(): 0x80 lets fight
     * music start, 0x100 draws the scroll view, 0x200 turns off pushing and hit checks, 0x400 runs
     * the fighter simulation, 0x800 or 0x8000 hides the HUD, 0x4000 blocks pausing. Check every
     * bit before adding or renumbering a state; 26658 (0x6822), for example, carries 0x4000.
     */
    private int state;
    private int menuMode;
    private long matchTimer;
    private int effectFrame;
    private int effectX;
    private int clipRight;
    private int clipBottom;
    private boolean flashActive;
    private int pauseIndex;
    private boolean animDone;
    private boolean introDone;
    private int bestScore;
    private int lastScore;
    private boolean flagK;
    private boolean flagM;
    /**
     * Five ranking rows. Each name is 3 letters plus a '\0' in slot 3.
     */
    private int[] bonusScores = new int[5];
    private char[][] highScoreNames = new char[5][4];
    private int bonusScore;
    private int nameLength;
    private int nameSlot;
    /**
     * One-element arrays used as output parameters of checkAttackHit.
     */
    private int[] hudScoreX = new int[1];
    private int[] hudScoreY = new int[1];
    private int[] hudTimerX = new int[1];
    private int[] hudTimerY = new int[1];
    private int[] hudHealthX = new int[1];
    private int[] hudHealthY = new int[1];
    private int[] hudNameX = new int[1];
    private int[] hudNameY = new int[1];
    private int clipX;
    private int clipW;
    private byte[] effectBuffer;

    /**
     * Loops while running. With fullScreen set it only sleeps, without updating or flushing.
     */
    public final void run() {
        blinkStart = System.currentTimeMillis();
        while (running) {
            if (!fullScreen) {
                // A value held unchanged from the previous frame, and matching animationTick, is
                // dropped, so one key press is read once.
                if (frameCounter == animationTick && frameCounter == currentFrame) {
                    frameCounter = 0;
                }
                if (frameCounter != animationTick) {
                    animationTick = 0;
                }
                // Runs only on a frame where the input value changed. First it closes the open
                // ring entry by storing its duration, now minus elapsed, in limit. Then, for a new
                // value of 1..12, it opens the next of the 4 entries (3 wraps to 0).
                // backgroundData therefore needs at least 12 bytes.
                if (comboActive && currentFrame != frameCounter) {
                    if (frameCounter == 0 || currentFrame != 0) {
                        moves[effectCount].limit = (int) (System.currentTimeMillis() - moves[effectCount].elapsed);
                        if (player1.hitType != 2) {
                            player1.paused = false;
                        }
                    }
                    if (frameCounter >= 1 && frameCounter <= 12) {
                        effectCount = (byte) (effectCount + 1 == 4 ? 0 : effectCount + 1);
                        moves[effectCount].phase = backgroundData[frameCounter - 1];
                        moves[effectCount].elapsed = System.currentTimeMillis();
                        moves[effectCount].running = player1.hitType == 2;
                    }
                }
                // Keeps this frame's value so the next frame can spot a change.
                currentFrame = frameCounter;
                // The value is cleared every frame unless input recording is on, or up/down is
                // held on a single-item menu, which keeps repeating.
                if (!comboActive
                        && !(gameState == 1 && menus[currentMenu].size == 1 && (isActionHeld(3) || isActionHeld(6)))) {
                    frameCounter = 0;
                }
                // pauseStartTime becomes the time since the previous frame and gameTime moves up
                // to now. For example, gameTime 1000 and a clock of 1033 give a delta of 33 and a
                // gameTime of 1033.
                pauseStartTime = System.currentTimeMillis() - gameTime;
                gameTime += pauseStartTime;
                // Frame pacing. flagK sets frameMillis to 0 once. While blockState is 1,
                // frameMillis is left alone and the sleep is twice that delta, so a held delta of
                // 33 sleeps 66 ms, and a value just reset to 0 sleeps 0. Otherwise the delta is
                // recorded and the sleep is 20 ms.
                if (flagK) {
                    frameMillis = 0L;
                    frameRate = 20;
                    flagK = false;
                } else if (blockState == 1) {
                    frameRate = (int) (frameMillis << 1);
                } else {
                    frameMillis = pauseStartTime;
                    frameRate = 20;
                }

                if (screenWidth > screenHeight) {
                    drawDialog(7);
                }
                // Once lastSpecialMove is 5, which the low-memory screen sets, loadState is no
                // longer called.
                if (lastSpecialMove != 5) {
                    loadState();
                }
                // gameState 0 is the low-memory screen. Keys 20, 13, 18 or 19 quit, and the first
                // 5 chars of textBuffer are shown under the message.
                if (gameState == 0) {
                    if (isActionHeld(20) || isActionHeld(13) || isActionHeld(18) || isActionHeld(19)) {
                        shutdown(true);
                    }
                    lastSpecialMove = 5;
                    setDrawColor(255, 255, 255, true);
                    drawBox(0, 0, screenWidth, screenHeight);
                    if (graphics != null) {
                        graphics.setColor(0, 0, 0);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawString("NOT", screenWidth / 2, screenHeight / 2 - 21, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("ENOUGH", screenWidth / 2, screenHeight / 2 - 6, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("MEMORY", screenWidth / 2, screenHeight / 2 + 9, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawChars(textBuffer, 0, 5, screenWidth / 2, screenHeight / 2 + 24, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    // flagM skips music handling for exactly one frame.
                    if (flagM) {
                        flagM = false;
                    } else {
                        // 17 marks an empty music request. animC is served before animD, and both
                        // are cleared once played; animB is not cleared here.
                        if (animC != 17) {
                            playMusic(animC);
                            animC = 17;
                        } else if (animD != 17) {
                            playMusic(animD);
                            animD = 17;
                        } else if (animB != 17) {
                            playMusic(animB);
                        }
                        // entries[1 of menu 1][2].hp is the sound setting, with 0 meaning on. With
                        // nothing playing, the default track follows the screen: 1 in the menu, 2
                        // in select, 5 + menuState in fight states with bit 0x80.
                        if (!hasMusic()) {
                            if (menus[1].entries[2].hp == 0) {
                                if (gameState == 1) {
                                    playMusic((byte) 1);
                                } else if (gameState == 3) {
                                    playMusic((byte) 2);
                                } else if ((state & 0x80) != 0) {
                                    playMusic((byte) (5 + menuState));
                                }
                            }
                        } else if (animA != 17) {
                            if (menus[1].entries[2].hp != 0) {
                                stopMusic();
                            } else if ((gameState != 1 || currentMenu != 1)
                                    && (state == 31 || state == 4103 || state == 6154)
                                    && gameTime - blinkStart > 10000L) {
                                stopMusic();
                            }
                        }
                    }
                    // gradient frame around the play area
                    if (flashActive) {
                        int left = effectFrame;
                        int top = effectX;
                        int width = clipRight;
                        int height = clipBottom;
                        int steps = left < top ? top + 2 : left + 2;
                        for (int step = 0; step < steps; step++) {
                            setDrawColor((short) (240 + step * -240 / steps), (short) (96 + step * -96 / steps),
                                    (short) 0, false);
                            drawLine(left - step, top - step, left + width + step, top - step);
                            drawLine(left - step, top - step, left - step, top + height + step);
                            drawLine(left + width + step, top - step, left + width + step, top + height + step);
                            drawLine(left - step, top + height + step, left + width + step, top + height + step);
                        }
                        drawFramedBox(effectFrame, effectX, clipRight, clipBottom, false);
                        flashActive = false;
                    }
                    if (gameState == 2) {
                        // lastHitTime is the hit freeze. 0 means no freeze. A hit stamps gameTime,
                        // which stops the simulation block. After 250 ms it is set to 1, and 1 is
                        // cleared at the end of the same frame, so fighters resume on the next
                        // one.
                        if (gameTime - lastHitTime >= 250L && lastHitTime != 0L) {
                            lastHitTime = 1L;
                        }
                        flagB = false;
                        // confirm counts only 500 ms after the last state change, so a key held
                        // over from the previous screen does not skip the next one.
                        boolean confirm = (isActionHeld(13) || isActionHeld(18) || isActionHeld(19)
                                || isActionHeld(2) || isActionHeld(4)) && gameTime - blinkStart > 500L;
                        boolean back = isActionHeld(20);
                        boolean menuKey = isActionHeld(18) || isActionHeld(19);
                        // Starting a pause stamps blinkStart as the pause start and stops input
                        // recording. It also clears back and confirm, so the same key press does
                        // not pick a pause item in this frame.
                        if ((back || menuKey) && (state & 0x4000) == 0 && !paused2) {
                            paused2 = true;
                            blinkStart = gameTime;
                            comboActive = false;
                            menuCursor = 0;
                            back = false;
                            confirm = false;
                            frameCounter = 0;
                        }
                        boolean leaveFrame;
                        // leaveFrame is true when setState has moved to another gameState; the
                        // rest of the fight update and drawing is then skipped for this frame.
                        update: {
                            if (paused2) {
                                // pause menu
                                if (!confirm && !back) {
                                    if (isActionHeld(6)) {
                                        // The pause menu has three items, 0..2, with wrap. Item 1
                                        // cycles the sound setting through 0..height-1.
                                        menuCursor = menuCursor + 1 > 2 ? 0 : menuCursor + 1;
                                    } else if (isActionHeld(3)) {
                                        menuCursor = menuCursor - 1 < 0 ? 2 : menuCursor - 1;
                                    } else if (isActionHeld(5)) {
                                        if (menuCursor == 1) {
                                            menus[1].entries[2].hp--;
                                            if (menus[1].entries[2].hp < 0) {
                                                menus[1].entries[2].hp = (byte) (menus[1].entries[2].height - 1);
                                            }
                                        }
                                    } else if (isActionHeld(7) && menuCursor == 1) {
                                        menus[1].entries[2].hp++;
                                        if (menus[1].entries[2].hp >= menus[1].entries[2].height) {
                                            menus[1].entries[2].hp = 0;
                                        }
                                    }
                                    flagB = true;
                                    leaveFrame = false;
                                } else if (menuCursor == 0 || back) {
                                    clearMoves();
                                    paused2 = false;
                                    if (player1.lastTick > 1L) {
                                        player1.lastTick += gameTime - blinkStart;
                                    }
                                    if (player2.lastTick > 1L) {
                                        player2.lastTick += gameTime - blinkStart;
                                    }
                                    player1.startTime += gameTime - blinkStart;
                                    player2.startTime += gameTime - blinkStart;
                                    blinkStart = gameTime;
                                    comboActive = true;
                                    leaveFrame = true;
                                } else if (menuCursor == 1) {
                                    menus[1].entries[2].hp++;
                                    if (menus[1].entries[2].hp >= menus[1].entries[2].height) {
                                        menus[1].entries[2].hp = 0;
                                    }
                                    flagB = true;
                                    leaveFrame = false;
                                } else if (menuCursor == 2) {
                                    paused2 = false;
                                    setState((byte) 1, 25);
                                    leaveFrame = true;
                                } else {
                                    flagB = true;
                                    leaveFrame = false;
                                }
                            } else {
                                switch (state) {
                                case 3:
                                    // Timed result screens move on after 3 s or on confirm.
                                    if (gameTime - blinkStart > 3000L || confirm) {
                                        state = 12;
                                        blinkStart = gameTime;
                                    }
                                    flagB = true;
                                    break;
                                case 5:
                                    if (gameTime - blinkStart > 3000L || confirm) {
                                        state = 6;
                                        blinkStart = gameTime;
                                    }
                                    flagB = true;
                                    break;
                                case 6:
                                    if (gameTime - blinkStart > 3000L || confirm) {
                                        // A win with health 96, the full bar, is a perfect round
                                        // and gets a flat 30000 vital bonus. The time bonus is
                                        // whole seconds left times 100 (37450 ms gives 3700), and
                                        // only when the round timer is on, entries[1].hp == 0.
                                        if (menuMode == 0 && player1.health == 96) {
                                            state = 11;
                                            blinkStart = gameTime;
                                            if (menus[1].entries[1].hp == 0) {
                                                nameSlot = (int) (matchTimer / 1000L * 100L);
                                            } else {
                                                nameSlot = 0;
                                            }
                                            nameLength = 30000;
                                            bonusScore += nameSlot + nameLength;
                                            bonusScore = minOf(bonusScore, 9999999);
                                        } else if (menuMode == 0) {
                                            state = 3;
                                            blinkStart = gameTime;
                                            if (menus[1].entries[1].hp == 0) {
                                                nameSlot = (int) (matchTimer / 1000L * 100L);
                                            } else {
                                                nameSlot = 0;
                                            }
                                            // A normal win's vital bonus is health * 200, so 50
                                            // health gives 10000. The running total is capped at
                                            // 9999999.
                                            nameLength = player1.health * 200;
                                            bonusScore += nameSlot + nameLength;
                                            bonusScore = minOf(bonusScore, 9999999);
                                        } else {
                                            // A loss or draw skips the bonus screens and goes to
                                            // the outro animation in state 270.
                                            pauseIndex = 0;
                                            animDone = false;
                                            introDone = false;
                                            state = 270;
                                        }
                                    }
                                    flagB = true;
                                    break;
                                case 8:
                                    if (animDone) {
                                        // After the VS animation come "ROUND n" (128) and "FIGHT!"
                                        // (132), 1.5 s each, then the live round (1153).
                                        state = 128;
                                        blinkStart = gameTime;
                                        setPendingMusic((byte) (5 + menuState));
                                    } else {
                                        pauseIndex += clampScale(centerY, 1);
                                    }
                                    break;
                                case 11:
                                    if (gameTime - blinkStart > 3000L || confirm) {
                                        state = 3;
                                        blinkStart = gameTime;
                                    }
                                    flagB = true;
                                    break;
                                case 12:
                                    if (gameTime - blinkStart > 3000L || confirm) {
                                        state = 269;
                                        pauseIndex = 0;
                                        animDone = false;
                                        introDone = false;
                                    }
                                    flagB = true;
                                    break;
                                case 128:
                                    if (gameTime - blinkStart > 1500L) {
                                        state = 132;
                                        blinkStart = gameTime;
                                    }
                                    break;
                                case 132:
                                    if (gameTime - blinkStart > 1500L) {
                                        state = 1153;
                                    }
                                    break;
                                case 269:
                                case 270:
                                    if (!animDone && !back) {
                                        pauseIndex += clampScale(centerY, 1);
                                    } else {
                                        state = 6409;
                                        pauseIndex = 0;
                                        animDone = false;
                                        introDone = true;
                                        effectBuffer = null;
                                        flagK = true;
                                        // Centres the 256-wide stage: a 176-pixel screen gives
                                        // cameraX -40.
                                        cameraX = screenWidth - 256 >> 1;
                                        if (menuMode == 0) {
                                            // X positions carry 8 fraction bits, so screenX is
                                            // targetX >> 8: 21248 is x 83 and 44288 is x 173. The
                                            // loser is moved in by attackRanges; the winner is
                                            // centred by half its anchor width.
                                            player1.targetX = 21248 - anchorPositions[player1.characterId][0] / 2;
                                            player2.targetX = 44288 - anchorPositions[player2.characterId][0]
                                                    + attackRanges[player2.characterId];
                                        } else {
                                            player1.targetX = 21248 - attackRanges[player1.characterId];
                                            player2.targetX = 44288 - anchorPositions[player2.characterId][0] / 2;
                                        }
                                        // On screens under 148 px only the winner is framed; the
                                        // other fighter goes to 65536, x 256, the right edge of
                                        // the stage.
                                        if (screenWidth < 148) {
                                            if (menuMode == 0) {
                                                player1.targetX = 28000 - anchorPositions[player1.characterId][0] / 2;
                                                player2.targetX = 65536;
                                            } else {
                                                player1.targetX = 65536;
                                                player2.targetX = 36000 - anchorPositions[player2.characterId][0] / 2;
                                            }
                                        }
                                        // velocityX is zeroed first, so the velocity term below is
                                        // 0 and targetY is cameraY + 182.
                                        player1.velocityX = 0;
                                        player2.velocityX = 0;
                                        player1.targetY = cameraY + 192 - 10 - (player1.velocityX * 90 >> 16);
                                        player1.screenX = player1.targetX << 8 >> 16;
                                        player2.targetY = cameraY + 192 - 10 - (player2.velocityX * 90 >> 16);
                                        player2.screenX = player2.targetX << 8 >> 16;
                                        // player1 is toggled when its round value is 1, player2
                                        // when it is 0.
                                        if (player1.round == 1) {
                                            toggleStance(player1);
                                        }
                                        if (player2.round == 0) {
                                            toggleStance(player2);
                                        }
                                        setPendingMusic((byte) 4);
                                    }
                                    flagB = true;
                                    break;
                                case 271:
                                    if (!animDone && !back) {
                                        pauseIndex += clampScale(centerY, 1);
                                        flagB = true;
                                        break;
                                    }
                                    setState((byte) 2, 400);
                                    leaveFrame = true;
                                    break update;
                                case 400:
                                    if (!animDone && !back) {
                                        pauseIndex += clampScale(centerY, 1);
                                        break;
                                    }
                                    state = 128;
                                    blinkStart = gameTime;
                                    break;
                                case 1153:
                                    if (menus[1].entries[1].hp == 0) {
                                        // The round clock counts down by this frame's delta and
                                        // stops at 0.
                                        matchTimer = maxOf((int) (matchTimer - pauseStartTime), 0);
                                    }
                                    // The round ends only on a knockout (hitType 7) or when the
                                    // timer reaches 0.
                                    if (player1.hitType != 7 && player2.hitType != 7 && matchTimer != 0L) {
                                        break;
                                    }
                                    // menuMode 0 means player1 won and 1 means player2 won, by
                                    // remaining health. With equal health, 3 means both were
                                    // knocked out and 2 is a draw.
                                    if (player1.health > player2.health) {
                                        menuMode = 0;
                                    } else if (player1.health < player2.health) {
                                        menuMode = 1;
                                    } else if (player1.hitType == 7 && player2.hitType == 7) {
                                        menuMode = 3;
                                    } else {
                                        menuMode = 2;
                                    }
                                    state = 1154;
                                    blinkStart = gameTime;
                                    // knockdownState counts rounds played; the "ROUND n" banner
                                    // shows knockdownState + 1.
                                    knockdownState++;
                                    player1.lastTick = 0L;
                                    player2.lastTick = 0L;
                                    break;
                                case 1154:
                                    // Waits until both fighters are at rest: no hit stun, no
                                    // velocity, no live projectile (frame 127), no pending
                                    // bonusHealth, and an idle action and hitType. It waits only
                                    // if a fighter is in action 30 or the clock has run out.
                                    if ((player1.action == 30 || player2.action == 30 || matchTimer == 0L)
                                            && player1.hitStun == 0 && player1.velocityX == 0
                                            && player1.projectile.frame == 127 && player1.bonusHealth == 0
                                            && player2.hitStun == 0 && player2.velocityX == 0
                                            && player2.projectile.frame == 127 && player2.bonusHealth == 0
                                            && (player1.action == 30 || player1.action == 0 || player1.action == 1
                                                    || player1.action == 5)
                                            && (player2.action == 30 || player2.action == 0 || player2.action == 1
                                                    || player2.action == 5)
                                            && (player1.hitType == 0 || player1.hitType == 1 || player1.hitType == 7)
                                            && (player2.hitType == 0 || player2.hitType == 1 || player2.hitType == 7)) {
                                        if (menuMode == 0) {
                                            player1.roundsWon++;
                                            setAction(player1, (byte) 48);
                                            if (player2.hitType != 7) {
                                                setAction(player2, (byte) 50);
                                            }
                                        } else if (menuMode == 1) {
                                            player2.roundsWon++;
                                            setAction(player2, (byte) 48);
                                            if (player1.hitType != 7) {
                                                setAction(player1, (byte) 50);
                                            }
                                        } else if (menuMode == 2) {
                                            if (player1.hitType != 0) {
                                                setAction(player1, (byte) 10);
                                            }
                                            if (player2.hitType != 0) {
                                                setAction(player2, (byte) 10);
                                            }
                                        }
                                        blockState = 0;
                                        blinkStart = gameTime;
                                        // A timeout shows "TIME OVER" first (state 5); otherwise
                                        // it goes straight to the result in state 6.
                                        if (matchTimer == 0L) {
                                            state = 5;
                                        } else {
                                            state = 6;
                                        }
                                    } else if (matchTimer != 0L) {
                                        blockState = 1;
                                    }
                                    break;
                                case 4103:
                                    // The VS screen waits 3 s or for confirm, and in both cases
                                    // until the track has finished.
                                    if (gameTime - blinkStart <= 3000L && !confirm || hasMusic()) {
                                        break;
                                    }
                                    state = 8;
                                    blinkStart = gameTime;
                                    pauseIndex = 0;
                                    animDone = false;
                                    introDone = true;
                                    break;
                                case 6154:
                                    // The win quote stays 5 s or until confirm and the end of the
                                    // music; back skips straight away.
                                    if ((gameTime - blinkStart <= 5000L && !confirm || hasMusic()) && !back) {
                                        break;
                                    }
                                    state = 6423;
                                    pauseIndex = 0;
                                    animDone = false;
                                    introDone = false;
                                    break;
                                case 6409:
                                    if (!animDone && !back) {
                                        pauseIndex += clampScale(centerY, 1);
                                        break;
                                    }
                                    state = 6154;
                                    blinkStart = gameTime;
                                    break;
                                case 6423:
                                    if (!animDone && !back) {
                                        pauseIndex += clampScale(centerY, 1);
                                        break;
                                    }
                                    setState((byte) 2, 50604);
                                    leaveFrame = true;
                                    break update;
                                case 26658:
                                    // The ranking stays 10 s or until confirm; back returns to the
                                    // menu at once.
                                    if (gameTime - blinkStart <= 10000L && !confirm) {
                                        if (back) {
                                            setState((byte) 1, 25);
                                            leaveFrame = true;
                                            break update;
                                        }
                                        break;
                                    }
                                    state = 26915;
                                    pauseIndex = 0;
                                    animDone = false;
                                    introDone = false;
                                    break;
                                case 26913:
                                    if (animDone) {
                                        state = 26658;
                                        blinkStart = gameTime;
                                        break;
                                    }
                                    if (back) {
                                        setState((byte) 1, 25);
                                        leaveFrame = true;
                                        break update;
                                    }
                                    pauseIndex += clampScale(centerY, 1);
                                    break;
                                case 26915:
                                    if (!animDone && !back) {
                                        pauseIndex += clampScale(centerY, 1);
                                        break;
                                    }
                                    setState((byte) 1, 25);
                                    leaveFrame = true;
                                    break update;
                                case 34715:
                                    if (animDone) {
                                        state = 34716;
                                        bestScore = 0;
                                        lastScore = 0;
                                        blinkStart = gameTime;
                                        matchTimer = gameTime;
                                    } else {
                                        pauseIndex += clampScale(centerY, 1);
                                    }
                                    break;
                                case 34716:
                                    // The text scrolls until bestScore passes its height
                                    // (lastScore) plus (isPlayerOne + 1) * 4, which lets the last
                                    // lines clear the window.
                                    if (bestScore > lastScore + (isPlayerOne + 1 << 2)) {
                                        // menuMode 5 means no ranking place was reached, so scores
                                        // are saved without name entry. Otherwise the new row
                                        // starts as "A  " followed by a '\0' terminator.
                                        if (menuMode == 5) {
                                            state = 51102;
                                            animDone = false;
                                            introDone = false;
                                            updateScrollPos();
                                            saveHighScores();
                                            loadHighScores();
                                            break;
                                        }
                                        state = 51101;
                                        comboActive = false;
                                        menuCursor = 0;
                                        blinkStart = gameTime;
                                        highScoreNames[menuMode][0] = 'A';
                                        highScoreNames[menuMode][1] = ' ';
                                        highScoreNames[menuMode][2] = ' ';
                                        highScoreNames[menuMode][3] = '\0';
                                        break;
                                    }
                                    // Scrolling starts 3 s after the screen opens and then moves
                                    // one step every 200 ms; confirm steps immediately.
                                    if (bestScore == 0 && (gameTime - blinkStart > 3000L || confirm)) {
                                        matchTimer = gameTime;
                                        bestScore++;
                                        break;
                                    }
                                    if (bestScore > 0 && (gameTime - matchTimer > 200L || confirm)) {
                                        matchTimer = gameTime;
                                        bestScore++;
                                    }
                                    break;
                                case 50604:
                                    if (animDone) {
                                        state = 50605;
                                        bestScore = 0;
                                        lastScore = 0;
                                        blinkStart = gameTime;
                                        matchTimer = gameTime;
                                    } else {
                                        pauseIndex += clampScale(centerY, 1);
                                    }
                                    break;
                                case 50605:
                                    // In this screen action 20 returns to the menu and actions 11
                                    // or 12 open the purchase link. Auto-scroll steps every 100 ms
                                    // here.
                                    if (isActionHeld(20)) {
                                        state = 25;
                                        setState((byte) 1, 25);
                                        leaveFrame = true;
                                        break update;
                                    }
                                    if (isActionHeld(11) || isActionHeld(12)) {
                                        midlet.openPurchaseLink();
                                    }
                                    if (bestScore > lastScore + (isPlayerOne + 1 << 2)) {
                                        state = 50606;
                                        animDone = false;
                                        introDone = false;
                                        updateScrollPos();
                                        saveHighScores();
                                        loadHighScores();
                                        break;
                                    }
                                    if (bestScore == 0 && gameTime - blinkStart > 3000L) {
                                        matchTimer = gameTime;
                                        bestScore++;
                                        break;
                                    }
                                    if (bestScore > 0 && confirm) {
                                        matchTimer = gameTime;
                                        bestScore++;
                                        break;
                                    }
                                    if (bestScore > 0 && gameTime - matchTimer > 100L) {
                                        matchTimer = gameTime;
                                        bestScore++;
                                    }
                                    break;
                                case 50606:
                                    if (animDone) {
                                        setState((byte) 4, 31);
                                        leaveFrame = true;
                                        break update;
                                    }
                                    pauseIndex += clampScale(centerY, 1);
                                    break;
                                case 51101:
                                    if (confirm) {
                                        // Cursor 0-2 edits the three letters; 3 is the done mark
                                        // ']', and confirming there saves.
                                        if (menuCursor == 3) {
                                            state = 51102;
                                            animDone = false;
                                            introDone = false;
                                            updateScrollPos();
                                            saveHighScores();
                                            loadHighScores();
                                        } else {
                                            menuCursor = minOf(menuCursor + 1, 3);
                                            if (highScoreNames[menuMode][menuCursor] == ' ') {
                                                highScoreNames[menuMode][menuCursor] = 'A';
                                            }
                                        }
                                    }
                                    if (menuCursor < 3) {
                                        if (isActionHeld(6)) {
                                            // Up and down cycle A-Z with wrap; any non-letter,
                                            // such as the blank ' ', becomes 'A' going up or 'Z'
                                            // going down.
                                            if (highScoreNames[menuMode][menuCursor] < 'Z'
                                                    && highScoreNames[menuMode][menuCursor] >= 'A') {
                                                highScoreNames[menuMode][menuCursor]++;
                                            } else {
                                                highScoreNames[menuMode][menuCursor] = 'A';
                                            }
                                        }
                                        if (isActionHeld(3)) {
                                            if (highScoreNames[menuMode][menuCursor] > 'A'
                                                    && highScoreNames[menuMode][menuCursor] <= 'Z') {
                                                highScoreNames[menuMode][menuCursor]--;
                                            } else {
                                                highScoreNames[menuMode][menuCursor] = 'Z';
                                            }
                                        }
                                    }
                                    if (isActionHeld(7)) {
                                        menuCursor = minOf(menuCursor + 1, 3);
                                        if (highScoreNames[menuMode][menuCursor] == ' ') {
                                            highScoreNames[menuMode][menuCursor] = 'A';
                                        }
                                    }
                                    if (isActionHeld(5)) {
                                        menuCursor = maxOf(menuCursor - 1, 0);
                                    }
                                    // Back blanks only letters 1 and 2 (the first letter always
                                    // stays) and steps left.
                                    if (back) {
                                        if (menuCursor == 1 || menuCursor == 2) {
                                            highScoreNames[menuMode][menuCursor] = ' ';
                                        }
                                        menuCursor = maxOf(menuCursor - 1, 0);
                                    }
                                    break;
                                case 51102:
                                    if (animDone) {
                                        setState((byte) 4, 32);
                                        leaveFrame = true;
                                        break update;
                                    }
                                    pauseIndex += clampScale(centerY, 1);
                                    break;
                                default:
                                    break;
                                }
                                leaveFrame = false;
                            }
                        }
                        if (!leaveFrame) {
                            if ((state & 0x400) != 0 && lastHitTime == 0L && !paused2) {
                                updateStance(player1, true);
                                updateStance(player2, true);
                                updateFighter3(player1);
                                updateFighter3(player2);
                                updateFighter(player1);
                                updateFighter(player2);
                                Fighter first = player1;
                                Fighter second = player2;
                                int overlap;
                                // push overlapping fighters apart
                                if ((state & 0x200) == 0
                                        && first.solid && second.solid
                                        && first.hitType != 7 && second.hitType != 7
                                        && absValue(first.velocityX - second.velocityX) < 32768
                                        && (first.hitType != 1 && second.hitType != 1
                                                || absValue(first.velocityX - second.velocityX) < 16384
                                                        && first.solidLow && second.solidLow)
                                        && (overlap = -computeFighterDistance()) > 0) {
                                    // Each fighter moves half the overlap plus 1, so the gap
                                    // always closes; an overlap of 9 pushes each by 5, 10 in all.
                                    // The direction depends on which fighter is at the wall and on
                                    // first.round.
                                    int push = (overlap >> 1) + 1;
                                    if (first.atWall) {
                                        first.targetX -= push;
                                        second.targetX += push;
                                    } else if (!second.atWall && first.round == 0) {
                                        first.targetX -= push;
                                        second.targetX += push;
                                    } else {
                                        first.targetX += push;
                                        second.targetX -= push;
                                    }
                                }
                                // Clamped to the stage after the push so the push cannot move a
                                // fighter past the bounds, then the positions are applied.
                                keepInBounds(player1);
                                keepInBounds(player2);
                                updateFighterPosition(player1);
                                updateFighterPosition(player2);
                                // No attack checks while either fighter is in any of the listed
                                // hitTypes or actions, or in hitType 5 while moving with positive
                                // velocity.
                                if ((state & 0x200) == 0
                                        && first.hitType != 6 && second.hitType != 6
                                        && first.hitType != 7 && second.hitType != 7
                                        && first.hitType != 8 && second.hitType != 8
                                        && first.action != 29 && second.action != 29
                                        && first.action != 30 && second.action != 30
                                        && first.action != 31 && second.action != 31
                                        && first.action != 44 && second.action != 44
                                        && (first.hitType != 5 || first.velocityX <= 0)
                                        && (second.hitType != 5 || second.velocityX <= 0)) {
                                    // checkAttackHit writes into the one-element arrays, and
                                    // startAttack reads the results the other way round: what
                                    // player2 dealt is passed to player1 and the reverse. A
                                    // nonzero hudScoreX[0] or hudHealthX[0] marks a landed hit and
                                    // starts the freeze.
                                    checkAttackHit(first, second, hudHealthX, hudHealthY, hudNameX, hudNameY);
                                    checkAttackHit(second, first, hudScoreX, hudScoreY, hudTimerX, hudTimerY);
                                    startAttack(first, hudScoreX[0], hudScoreY[0], hudTimerX[0], hudTimerY[0]);
                                    startAttack(second, hudHealthX[0], hudHealthY[0], hudNameX[0], hudNameY[0]);
                                    if (hudScoreX[0] != 0 || hudHealthX[0] != 0) {
                                        lastHitTime = gameTime;
                                    }
                                }
                                checkHit(player1, player2);
                                checkHit(player2, player1);
                                // colliding projectiles cancel each other
                                if ((state & 0x200) == 0
                                        && first.projectile.frame != 127 && second.projectile.frame != 127
                                        && (animTimings[first.projectile.anim][3] & 1) != 0
                                        && (animTimings[second.projectile.anim][3] & 1) != 0) {
                                    int firstX;
                                    // Column 4 of the frame is the x offset when facing 0 and
                                    // column 6 otherwise; column 2 is the width.
                                    if (first.projectile.facing == 0) {
                                        firstX = first.projectile.x
                                                + animTable[first.projectile.anim][first.projectile.frame][4];
                                    } else {
                                        firstX = first.projectile.x
                                                + animTable[first.projectile.anim][first.projectile.frame][6];
                                    }
                                    short firstWidth = animTable[first.projectile.anim][first.projectile.frame][2];
                                    int secondX;
                                    if (second.projectile.facing == 0) {
                                        secondX = second.projectile.x
                                                + animTable[second.projectile.anim][second.projectile.frame][4];
                                    } else {
                                        secondX = second.projectile.x
                                                + animTable[second.projectile.anim][second.projectile.frame][6];
                                    }
                                    if (boxesOverlap(firstX, 0, firstWidth, 0, secondX, 0,
                                            animTable[second.projectile.anim][second.projectile.frame][2], 0)) {
                                        // On a clash both projectiles move to the next animation
                                        // index and restart at frame 0.
                                        first.projectile.frame = 0;
                                        first.projectile.frameTime = 0;
                                        first.projectile.frameStep = 0;
                                        first.projectile.anim++;
                                        second.projectile.frame = 0;
                                        second.projectile.frameTime = 0;
                                        second.projectile.frameStep = 0;
                                        second.projectile.anim++;
                                    }
                                }
                                updateStance(player1, true);
                                updateStance(player2, true);
                                updateCamera(player2);
                                updateCamera(player1);
                            }
                            // During the hit freeze only positions are refreshed; no movement or
                            // hit logic runs.
                            if (lastHitTime != 0L) {
                                updateFighterPosition(player1);
                                updateFighterPosition(player2);
                            }
                            if (lastHitTime == 1L) {
                                lastHitTime = 0L;
                            }
                            setDrawColor(0, 0, 0, true);
                            drawBox(effectFrame, effectX, clipRight, clipBottom);
                            if ((state & 0x100) != 0) {
                                paintScrollView(true);
                            }
                            // Screens 256 px or wider clip drawing to the centred stage, so a
                            // width of 320 gives clipX 32; narrower screens use the whole play
                            // area.
                            if (screenWidth >= 256) {
                                clipX = screenWidth - 256 >> 1;
                                clipW = 256;
                            } else {
                                clipX = effectFrame;
                                clipW = clipRight;
                            }
                            setClipRect(clipX, getHudPosition((short) 2), clipW, 192);
                            paintStage(player2);
                            drawFighter(player1);
                            drawFighter(player2);
                            boolean player1First;
                            // Picks which fighter's updateFighter2 runs first. player2 in front
                            // always goes second; otherwise player1 goes first when it is in front
                            // or in action 27, 29, 30 or 44.
                            if (!player2.inFront) {
                                player1First = player1.inFront || player1.action == 27 || player1.action == 29
                                        || player1.action == 44 || player1.action == 30;
                            } else {
                                player1First = false;
                            }
                            if (player1First) {
                                updateFighter2(player1);
                                updateFighter2(player2);
                            } else {
                                updateFighter2(player2);
                                updateFighter2(player1);
                            }
                            drawAndAdvanceFighter(player1);
                            drawAndAdvanceFighter(player2);
                            paintFullClip();
                            if ((state & 0x100) != 0) {
                                paintScrollView(false);
                            }
                            int hudY = 0;
                            if (state == 4103 || state == 8) {
                                drawString("VS", centerX, player1.targetY - (attackOffsets[0][2] * 90 >> 16),
                                        stateIndex, 32);
                                paintScrollView(true);
                            }
                            if ((state & 0x800) == 0 && (state & 0x8000) == 0) {
                                hudY = getHudPosition((short) 0);
                                // With GROUND_Y 11 the margin is 24 px, and the bar width is the
                                // smaller of ((screenWidth - 22) >> 1) - 24 and 93. A width of 176
                                // gives 53, and 240 gives 85.
                                int barWidth = minOf((screenWidth - 6 - 16 >> 1) - (GROUND_Y + 1 << 1),
                                        117 - (GROUND_Y + 1 << 1));
                                short leftEdge = (short) (centerX - 8);
                                short rightEdge = (short) (centerX + 8);
                                drawSprite(4, leftEdge, hudY, 16, 14, 0, 36, 0);
                                // Names sit at the stage edges on wide screens. They are centred
                                // at the quarter points when the bar is narrower than
                                // (punchDamage[cursorIndex] + 1) * 7, and otherwise line up with
                                // the outer bar ends.
                                if (256 <= screenWidth) {
                                    drawCharsAligned(characterNames[player1.characterId], cameraX + 1, hudY + 14 + 1,
                                            cursorIndex, 16);
                                    drawCharsAligned(characterNames[player2.characterId], cameraX + 256 - 1,
                                            hudY + 14 + 1, cursorIndex, 64);
                                } else if (barWidth < (punchDamage[cursorIndex] + 1) * 7) {
                                    drawCharsAligned(characterNames[player1.characterId], screenWidth / 4,
                                            hudY + 14 + 1, cursorIndex, 32);
                                    drawCharsAligned(characterNames[player2.characterId], screenWidth * 3 / 4,
                                            hudY + 14 + 1, cursorIndex, 32);
                                } else {
                                    drawCharsAligned(characterNames[player1.characterId], leftEdge - barWidth,
                                            hudY + 14 + 1, cursorIndex, 16);
                                    drawCharsAligned(characterNames[player2.characterId], rightEdge + barWidth,
                                            hudY + 14 + 1, cursorIndex, 64);
                                }
                                if (menus[1].entries[1].hp == 0) {
                                    // The clock shows two digits: tens is matchTimer / 10000 and
                                    // units is (matchTimer % 10000) / 1000, so 37450 ms reads
                                    // "37". The tens digit stays 0-9 only below 100000 ms. '|' is
                                    // shown when the timer is off.
                                    drawChar((char) (int) (48L + matchTimer / 10000L), centerX - aiAction,
                                            hudY + 14 + 3, comboCount);
                                    drawChar((char) (int) (48L + matchTimer % 10000L / 1000L), centerX,
                                            hudY + 14 + 3, comboCount);
                                } else {
                                    drawChar('|', centerX - aiAction / 2, hudY + 14 + 3, comboCount);
                                }
                                setDrawColor(240, 64, 0, true);
                                drawBox(leftEdge - barWidth, hudY + 3, barWidth, 8);
                                drawBox(rightEdge, hudY + 3, barWidth, 8);
                                setDrawColor(240, 240, 240, true);
                                drawLine(leftEdge - 1 - barWidth, hudY + 3, leftEdge - 1 - barWidth, hudY + 3 + 8 - 1);
                                drawLine(leftEdge - barWidth, hudY + 2, leftEdge - 1, hudY + 2);
                                drawLine(leftEdge - barWidth, hudY + 3 + 8, leftEdge - 1, hudY + 3 + 8);
                                drawLine(rightEdge + barWidth, hudY + 3, rightEdge + barWidth, hudY + 3 + 8 - 1);
                                drawLine(rightEdge, hudY + 2, rightEdge + barWidth - 1, hudY + 2);
                                drawLine(rightEdge, hudY + 3 + 8, rightEdge + barWidth - 1, hudY + 3 + 8);
                                setDrawColor(240, 216, 0, true);
                                // The yellow fill scales by (health + bonusHealth) / 96: a 53-px
                                // bar at 48 health is 26 px. player1's fill grows left from
                                // leftEdge, player2's right from rightEdge.
                                int healthWidth = barWidth * (player1.health + player1.bonusHealth) / 96;
                                drawBox(leftEdge - healthWidth, hudY + 3, healthWidth, 8);
                                drawBox(rightEdge, hudY + 3, barWidth * (player2.health + player2.bonusHealth) / 96, 8);
                                // One icon per round won, up to two per side, spaced GROUND_Y + 1
                                // = 12 px apart.
                                if (player1.roundsWon >= 1) {
                                    drawSprite(4, leftEdge - barWidth - 1 - 2 * (GROUND_Y + 1), hudY + 1, GROUND_Y,
                                            roundLimit, 0, ROUND_TIME, 0);
                                }
                                if (player1.roundsWon >= 2) {
                                    drawSprite(4, leftEdge - barWidth - 1 - 1 * (GROUND_Y + 1), hudY + 1, GROUND_Y,
                                            roundLimit, 0, ROUND_TIME, 0);
                                }
                                if (player2.roundsWon >= 1) {
                                    drawSprite(4, rightEdge + barWidth + 2 + (GROUND_Y + 1), hudY + 1, GROUND_Y,
                                            roundLimit, 0, ROUND_TIME, 0);
                                }
                                if (player2.roundsWon >= 2) {
                                    drawSprite(4, rightEdge + barWidth + 2, hudY + 1, GROUND_Y, roundLimit, 0,
                                            ROUND_TIME, 0);
                                }
                                if (getHudPosition((short) 3) > 0) {
                                    drawString(String.valueOf(bonusScore), centerX, getHudPosition((short) 3),
                                            comboCount, 32);
                                }
                            }
                            if (state == 128) {
                                drawString("ROUND " + (knockdownState + 1), centerX, centerY - 10, stateIndex, 32);
                            }
                            if (state == 132) {
                                drawString("FIGHT!", centerX, centerY - 10, stateIndex, 32);
                            }
                            if (state == 5) {
                                drawString("TIME OVER", centerX, hudY + 14 + 33, stateIndex, 32);
                            }
                            if (state == 6 || menuMode != 0 && (state == 271 || state == 270)) {
                                if (menuMode == 0) {
                                    drawString(new String(characterNames[player1.characterId]) + " WINS", centerX,
                                            hudY + 14 + 33, stateIndex, 32);
                                } else if (menuMode == 1) {
                                    drawString("YOU LOSE", centerX, hudY + 14 + 33, stateIndex, 32);
                                } else if (menuMode == 2) {
                                    drawString("DRAW", centerX, hudY + 14 + 33, stateIndex, 32);
                                } else if (menuMode == 3) {
                                    drawString("DOUBLE KO", centerX, hudY + 14 + 33, stateIndex, 32);
                                }
                            }
                            if (state == 11) {
                                drawString("PERFECT!", centerX, hudY + 14 + 33, stateIndex, 32);
                            }
                            if (menuMode == 0) {
                                if (state == 3 || state == 12 || state == 269 || state == 271) {
                                    if (menus[1].entries[1].hp == 0) {
                                        drawString("TIME", centerX - hitCount, hudY + 14 + 23, stateIndex, 64);
                                        drawString(String.valueOf(nameSlot), centerX + hitCount, hudY + 14 + 23,
                                                stateIndex, 16);
                                    }
                                    drawString("VITAL", centerX - hitCount, hudY + 14 + 33, stateIndex, 64);
                                    drawString(String.valueOf(nameLength), centerX + hitCount, hudY + 14 + 33,
                                            stateIndex, 16);
                                }
                                if (state == 12 || state == 269 || state == 271) {
                                    drawString("BONUS", centerX - hitCount, hudY + 14 + 53, stateIndex, 64);
                                    drawString(String.valueOf(nameSlot + nameLength), centerX + hitCount,
                                            hudY + 14 + 53, stateIndex, 16);
                                }
                            }
                            if (state == 6409 || state == 6154 || state == 6423) {
                                // The win quote is chosen once, on the first frame after
                                // effectBuffer was set to null, as entry randomByte() % 2 of the
                                // winner's quotes.
                                if (effectBuffer == null) {
                                    if (menuMode == 0) {
                                        effectBuffer = player1.winQuotes[randomByte() % 2];
                                    } else {
                                        effectBuffer = player2.winQuotes[randomByte() % 2];
                                    }
                                    int textLeft = maxOf(cameraX + 2, 10);
                                    int textRight = minOf(cameraX + 256 - 4, screenWidth - 10);
                                    // The first call's return value is kept in lastScore. The
                                    // visible draw uses it to place the text so it ends near
                                    // cameraY + 64, but never above y 5.
                                    lastScore = wrapText(effectBuffer, 0, textLeft, 0, textLeft, 0, textRight,
                                            screenHeight, stateIndex, 8);
                                }
                                int textLeft = maxOf(cameraX + 2, 10);
                                int textRight = minOf(cameraX + 256 - 4, screenWidth - 10);
                                int textTop = maxOf(cameraY + 64 - lastScore, 5);
                                wrapText(effectBuffer, 0, textLeft, textTop, textLeft, textTop, textRight,
                                        screenHeight, stateIndex, 16);
                            }
                            if (state == 26658 || state == 26913 || state == 26915) {
                                int top = cameraY;
                                drawString("RANKING", centerX, top + 27 - attackPhase / 2, stateIndex, 32);
                                drawString("1ST", centerX - (hitCount + 1) * 6, top + 54 - attackPhase / 2, stateIndex, 16);
                                drawString("2ND", centerX - (hitCount + 1) * 6, top + 81 - attackPhase / 2, stateIndex, 16);
                                drawString("3RD", centerX - (hitCount + 1) * 6, top + 108 - attackPhase / 2, stateIndex, 16);
                                drawString("4TH", centerX - (hitCount + 1) * 6, top + 135 - attackPhase / 2, stateIndex, 16);
                                drawString("5TH", centerX - (hitCount + 1) * 6, top + 162 - attackPhase / 2, stateIndex, 16);
                                drawCharsAligned(highScoreNames[0], centerX - (hitCount + 1 << 1), top + 54 - attackPhase / 2, stateIndex, 16);
                                drawCharsAligned(highScoreNames[1], centerX - (hitCount + 1 << 1), top + 81 - attackPhase / 2, stateIndex, 16);
                                drawCharsAligned(highScoreNames[2], centerX - (hitCount + 1 << 1), top + 108 - attackPhase / 2, stateIndex, 16);
                                drawCharsAligned(highScoreNames[3], centerX - (hitCount + 1 << 1), top + 135 - attackPhase / 2, stateIndex, 16);
                                drawCharsAligned(highScoreNames[4], centerX - (hitCount + 1 << 1), top + 162 - attackPhase / 2, stateIndex, 16);
                                drawString(String.valueOf(bonusScores[0]), centerX + (hitCount + 1 << 1), top + 54 - attackPhase / 2, stateIndex, 16);
                                drawString(String.valueOf(bonusScores[1]), centerX + (hitCount + 1 << 1), top + 81 - attackPhase / 2, stateIndex, 16);
                                drawString(String.valueOf(bonusScores[2]), centerX + (hitCount + 1 << 1), top + 108 - attackPhase / 2, stateIndex, 16);
                                drawString(String.valueOf(bonusScores[3]), centerX + (hitCount + 1 << 1), top + 135 - attackPhase / 2, stateIndex, 16);
                                drawString(String.valueOf(bonusScores[4]), centerX + (hitCount + 1 << 1), top + 162 - attackPhase / 2, stateIndex, 16);
                            }
                            paintFullClip();
                            if (state == 34716 || state == 51101) {
                                drawString("HIGH SCORE", centerX, getHudPosition((short) 3) - isPlayerOne - 2,
                                        comboCount, 32);
                                drawString(String.valueOf(bonusScore), centerX, getHudPosition((short) 3),
                                        comboCount, 32);
                            }
                            if (state == 34716) {
                                int textTop = getHudPosition((short) 5);
                                // The scroll window runs from textTop to at most 10 px above the
                                // bottom; the text starts bestScore pixels above textBottom.
                                int textBottom = minOf(screenHeight - 10, textTop + (isPlayerOne + 1) * 3 + 1);
                                lastScore = wrapText(player1.rawData, 0, effectFrame + 10, textBottom - bestScore,
                                        effectFrame + 10, textTop, effectFrame + clipRight - 10, textBottom,
                                        comboCount, 16);
                            }
                            if (state == 50605) {
                                drawString("PRESS * OR # TO", centerX,
                                        getHudPosition((short) 3) - (isPlayerOne + 2 << 1) - 10, comboCount, 32);
                                drawString("BUY THE GAME", centerX,
                                        getHudPosition((short) 3) - (isPlayerOne + 2) - 10, comboCount, 32);
                                drawString("PRESS CLEAR TO", centerX,
                                        getHudPosition((short) 3) - (isPlayerOne + 2) + 2, comboCount, 32);
                                drawString("RETURN TO MENU", centerX, getHudPosition((short) 3) + 2, comboCount, 32);
                                int textTop = getHudPosition((short) 5);
                                int textBottom = minOf(screenHeight - 10, textTop + (isPlayerOne + 1) * 3 + 1);
                                lastScore = wrapText(demoMessageText, 0, effectFrame + 10, textBottom - bestScore,
                                        effectFrame + 10, textTop, effectFrame + clipRight - 10, textBottom,
                                        comboCount, 16);
                            }
                            if (state == 51101) {
                                int rowY = getHudPosition((short) 5);
                                switch (menuMode) {
                                case 0:
                                    copyPadded(textBuffer, "1ST");
                                    break;
                                case 1:
                                    copyPadded(textBuffer, "2ND");
                                    break;
                                case 2:
                                    copyPadded(textBuffer, "3RD");
                                    break;
                                case 3:
                                    copyPadded(textBuffer, "4TH");
                                    break;
                                case 4:
                                    copyPadded(textBuffer, "5TH");
                                    break;
                                default:
                                    break;
                                }
                                drawCharsAligned(textBuffer, effectFrame + 10, rowY, comboCount, 16);
                                // The edited character blinks at 100 ms on and 100 ms off.
                                if (menuCursor != 0 || gameTime % 200L < 100L) {
                                    drawChar(highScoreNames[menuMode][0], effectFrame + 10 + (aiAction + 1 << 2), rowY, comboCount);
                                }
                                if (menuCursor != 1 || gameTime % 200L < 100L) {
                                    drawChar(highScoreNames[menuMode][1], effectFrame + 10 + (aiAction + 1) * 5, rowY, comboCount);
                                }
                                if (menuCursor != 2 || gameTime % 200L < 100L) {
                                    drawChar(highScoreNames[menuMode][2], effectFrame + 10 + (aiAction + 1) * 6, rowY, comboCount);
                                }
                                if (menuCursor == 3 && gameTime % 200L < 100L) {
                                    drawChar(']', effectFrame + 10 + (aiAction + 1) * 7, rowY, comboCount);
                                }
                            }
                            if (paused2) {
                                drawDialog(0);
                            }
                        }
                    } else if (gameState == 1) {
                        updateMenu();
                    } else if (gameState == 3) {
                        updateSelectScreen();
                    } else if (gameState == 4) {
                        flagB = false;
                        boolean confirm = isActionHeld(13) || isActionHeld(18) || isActionHeld(19)
                                || isActionHeld(2) || isActionHeld(4);
                        switch (state) {
                        case 31:
                            // The splash lasts 5 s or until confirm, and always until the music
                            // ends; back quits. Between 2350 and 2700 ms the logo band grows and
                            // shrinks in 50 ms steps.
                            if (!confirm && gameTime - blinkStart <= 5000L || hasMusic()) {
                                if (isActionHeld(20)) {
                                    shutdown(true);
                                }
                                setDrawColor(0, 0, 0, true);
                                drawBox(effectFrame, effectX, clipRight, clipBottom);
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 10, 95, 20, 0, 0, 0);
                                drawString("(C) 2007 Example", centerX, effectX + clipBottom - (isPlayerOne + 2 << 1), comboCount, 32);
                                drawString("Games Co., Ltd.", centerX, effectX + clipBottom - (isPlayerOne + 2), comboCount, 32);
                                drawString("v1.2.4 DEMO", centerX, effectX + clipBottom - (isPlayerOne + 2) * 3, comboCount, 32);
                                if (gameTime - blinkStart > 2350L) {
                                    if (gameTime - blinkStart < 2400L) {
                                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 + 5, 95, 5, 0, 35, 0);
                                    } else if (gameTime - blinkStart < 2450L) {
                                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2, 95, 10, 0, 30, 0);
                                    } else if (gameTime - blinkStart < 2500L) {
                                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 5, 95, 15, 0, 25, 0);
                                    } else if (gameTime - blinkStart < 2550L) {
                                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 10, 95, 20, 0, 20, 0);
                                    } else if (gameTime - blinkStart < 2600L) {
                                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 5, 95, 15, 0, 25, 0);
                                    } else if (gameTime - blinkStart < 2650L) {
                                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2, 95, 10, 0, 30, 0);
                                    } else if (gameTime - blinkStart < 2700L) {
                                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 + 5, 95, 5, 0, 35, 0);
                                    }
                                }
                            } else {
                                setState((byte) 1, 25);
                            }
                            break;
                        case 32:
                            if (!confirm && !isActionHeld(20)) {
                                setDrawColor(0, 0, 0, true);
                                drawBox(effectFrame, effectX, clipRight, clipBottom);
                                drawString("PRESENTED BY", centerX, effectX + clipBottom / 4 - isPlayerOne / 2, comboCount, 32);
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 10, 95, 20, 0, 0, 0);
                                drawString("THANK YOU", centerX, effectX + clipBottom * 3 / 4, comboCount, 32);
                                drawString("FOR PLAYING", centerX, effectX + clipBottom * 3 / 4 + isPlayerOne + 1, comboCount, 32);
                            } else {
                                setState((byte) 1, 25);
                            }
                            break;
                        case 38:
                            // menuMode 5 here means no name to enter: the screen only waits for a
                            // key.
                            if (menuMode != 5) {
                                if (confirm) {
                                    if (menuCursor == 3) {
                                        saveHighScores();
                                        loadHighScores();
                                        setState((byte) 1, 25);
                                        break;
                                    }
                                    menuCursor = minOf(menuCursor + 1, 3);
                                    if (highScoreNames[menuMode][menuCursor] == ' ') {
                                        highScoreNames[menuMode][menuCursor] = 'A';
                                    }
                                }
                                if (menuCursor < 3) {
                                    if (isActionHeld(6)) {
                                        if (highScoreNames[menuMode][menuCursor] < 'Z'
                                                && highScoreNames[menuMode][menuCursor] >= 'A') {
                                            highScoreNames[menuMode][menuCursor]++;
                                        } else {
                                            highScoreNames[menuMode][menuCursor] = 'A';
                                        }
                                    }
                                    if (isActionHeld(3)) {
                                        if (highScoreNames[menuMode][menuCursor] > 'A'
                                                && highScoreNames[menuMode][menuCursor] <= 'Z') {
                                            highScoreNames[menuMode][menuCursor]--;
                                        } else {
                                            highScoreNames[menuMode][menuCursor] = 'Z';
                                        }
                                    }
                                }
                                if (isActionHeld(7)) {
                                    menuCursor = minOf(menuCursor + 1, 3);
                                    if (highScoreNames[menuMode][menuCursor] == ' ') {
                                        highScoreNames[menuMode][menuCursor] = 'A';
                                    }
                                }
                                if (isActionHeld(5)) {
                                    menuCursor = maxOf(menuCursor - 1, 0);
                                }
                                if (isActionHeld(20)) {
                                    if (menuCursor == 1 || menuCursor == 2) {
                                        highScoreNames[menuMode][menuCursor] = ' ';
                                    }
                                    menuCursor = maxOf(menuCursor - 1, 0);
                                }
                                setDrawColor(0, 0, 0, true);
                                drawBox(effectFrame, effectX, clipRight, clipBottom);
                                switch (menuMode) {
                                case 0:
                                    copyPadded(textBuffer, "1ST");
                                    break;
                                case 1:
                                    copyPadded(textBuffer, "2ND");
                                    break;
                                case 2:
                                    copyPadded(textBuffer, "3RD");
                                    break;
                                case 3:
                                    copyPadded(textBuffer, "4TH");
                                    break;
                                case 4:
                                    copyPadded(textBuffer, "5TH");
                                    break;
                                default:
                                    break;
                                }
                                drawCharsAligned(textBuffer, effectFrame + 10, effectX + 10, comboCount, 16);
                                if (menuCursor != 0 || gameTime % 200L < 100L) {
                                    drawChar(highScoreNames[menuMode][0], effectFrame + 10 + (aiAction + 1 << 2), effectX + 10, comboCount);
                                }
                                if (menuCursor != 1 || gameTime % 200L < 100L) {
                                    drawChar(highScoreNames[menuMode][1], effectFrame + 10 + (aiAction + 1) * 5, effectX + 10, comboCount);
                                }
                                if (menuCursor != 2 || gameTime % 200L < 100L) {
                                    drawChar(highScoreNames[menuMode][2], effectFrame + 10 + (aiAction + 1) * 6, effectX + 10, comboCount);
                                }
                                if (menuCursor == 3 && gameTime % 200L < 100L) {
                                    drawChar(']', effectFrame + 10 + (aiAction + 1) * 7, effectX + 10, comboCount);
                                }
                            } else {
                                if (confirm || isActionHeld(20)) {
                                    setState((byte) 1, 25);
                                    break;
                                }
                                setDrawColor(0, 0, 0, true);
                                drawBox(effectFrame, effectX, clipRight, clipBottom);
                            }
                            drawString("CONGRATULATIONS!", centerX, effectX + clipBottom / 4 - isPlayerOne / 2, comboCount, 32);
                            drawString("PRESENTED BY", centerX, screenHeight / 2 - isPlayerOne - 1, comboCount, 32);
                            drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 + 1, 95, 20, 0, 0, 0);
                            drawWrappedText("WHY DON'T YOU TRY A HARDER DIFFICULTY LEVEL?", effectFrame + 10,
                                    effectX + clipBottom * 3 / 4, effectFrame + 10, 0, effectFrame + clipRight - 10,
                                    screenHeight, comboCount, 16);
                            break;
                        case 42:
                            if (confirm) {
                                // Cursor 0 or 1 becomes the sound setting (0 is on) before the
                                // splash screen.
                                menus[1].entries[2].hp = (byte) menuCursor;
                                setState((byte) 4, 31);
                                break;
                            }
                            if (isActionHeld(20)) {
                                shutdown(true);
                            }
                            if (isActionHeld(6) || isActionHeld(3)) {
                                menuCursor = (menuCursor + 1) % 2;
                            }
                            setDrawColor(0, 0, 0, true);
                            drawBox(effectFrame, effectX, clipRight, clipBottom);
                            drawDialog(5);
                            break;
                        default:
                            break;
                        }
                    }
                    if (isTimedOut()) {
                        blinking = false;
                    }
                }
                flushGraphics();
            }
            // Sleep time comes from the pacing step above; an interrupt just ends the sleep early.
            try {
                Thread.sleep(frameRate);
            } catch (Exception ignored) {
            }
        }
    }

}
