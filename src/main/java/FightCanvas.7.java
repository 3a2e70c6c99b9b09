import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

/**
 * Main game canvas.
 */
public final class FightCanvas
extends GameCanvas
implements Runnable,
PlayerListener {
    private static String[] fighterNames = new String[]{"ryu", "ken", "ehonda", "chunli", "blanka", "zangief", "guile", "dhalsim", "balrog", "vega", "sagat", "bison"};
    private static int roundState = 0;
    private static int ROUND_TIME = 20;
    private static int GROUND_Y = 11;
    private static int roundLimit = 12;
    private static byte[] punchDamage = new byte[]{3, 9, 6};
    private static byte[] kickDamage = new byte[]{5, 8, 7};
    private static byte[] blockFrames = new byte[]{5, 8, 7};
    private static byte[] spriteData;
    private static short[] fontOffsets;
    private static short[][] selectPositions;
    private static byte[] selectIcons;
    private static char[][] iconLabels;
    private static char[][] characterNames;
    private static byte[] helpText;
    private static byte[] demoMessageText;
    private static byte[][] animTable3;
    private static int[][] fighterBounds;
    private static int[][] attackOffsets;
    private static int[][] frameRanges;
    private byte textStyle;
    private byte selectOffsetY;
    private int centerX;
    private int screenHeight;
    private int centerY;
    private long gameTime;
    private boolean transitionActive;
    private long blinkStart;
    private boolean[] defeated;
    private boolean[] available;
    private int menuCursor;
    private LevelData player1 = new LevelData(this);
    private LevelData player2 = new LevelData(this);
    private int cameraY;
    private int state;
    private int gameMode;
    private int clipLeft;
    private int clipTop;
    private int clipRight;
    private int clipBottom;
    private int transitionOffset;
    private boolean transitionDone;
    private boolean transitionReversed;
    private boolean showPlayerChoice;

    private void updateSelectScreen() {
        int selected = 0;
        byte opponent = 0;
        transitionActive = false;
        int confirm = !isKeyPressed(13) && !isKeyPressed(18) && !isKeyPressed(19) && !isKeyPressed(2) && !isKeyPressed(4) ? 0 : 1;
        if (isKeyPressed(20)) {
            // Leaving with key 20 during the post-win states 24 and 278 still records and saves
            // the win, so it is not lost.
            if (state == 24 || state == 278) {
                defeated[player2.character] = true;
                saveProgress();
            }
            changeScreen((byte) 1, 25);
            return;
        }
        switch (state) {
            case 17:
                {
                    int cursor = menuCursor;
                    if (isKeyPressed(5)) {
                        if (cursor != 0 && cursor != 1) {
                            cursor -= 2;
                        } else {
                            // Moving up from the top row wraps to the bottom row of the two-column
                            // grid of 8, keeping the column: 0 becomes 6 and 1 becomes 7.
                            cursor = 8 - (8 % 2 == cursor ? 2 : 1);
                        }
                    } else if (isKeyPressed(7)) {
                        if (cursor != 8 - 1) {
                            if (cursor != 8 - 2) {
                                cursor += 2;
                            } else {
                                // Moving down from the bottom row (6 or 7) wraps to the top row in
                                // the same column: 6 % 2 = 0 and 7 % 2 = 1.
                                cursor %= 2;
                            }
                        } else {
                            cursor %= 2;
                        }
                    } else if (isKeyPressed(3) || isKeyPressed(6)) {
                        // Odd slots are the right column and step left; even slots step right only
                        // while a slot to their right exists.
                        if ((cursor & 1) != 0) {
                            cursor--;
                        } else {
                            if (cursor + 1 < 8) {
                                cursor++;
                            }
                        }
                    }
                    menuCursor = cursor;
                    // only the first fighter can be picked here
                    if (confirm != 0 && available[menuCursor] && menuCursor == 0) {
                        // The previously chosen fighter is marked defeated again unless
                        // characterCount() is exactly 8.
                        if (characterCount() != 8) {
                            defeated[player1.character] = true;
                        }
                        player1.character = (byte) menuCursor;
                        player1.costume = 0;
                        if (defeated[player1.character]) {
                            defeated[player1.character] = false;
                            saveProgress();
                        }
                        // Both paths go to state 19; only this one skips setupOpponent, so player2
                        // is kept.
                        if (gameMode == 1 && player1.character != player2.character) {
                            state = 19;
                            blinkStart = gameTime;
                            return;
                        }
                        setupOpponent();
                        state = 19;
                        blinkStart = gameTime;
                        return;
                    }
                    selected = menuCursor;
                    opponent = -1;
                    break;
                }
            case 19:
                // The chosen pair is held for 1 s before the transition starts, and the transition
                // fields are reset for it.
                if (gameTime - blinkStart > 1000L) {
                    state = 276;
                    transitionOffset = 0;
                    transitionDone = false;
                    transitionReversed = false;
                    return;
                }
                selected = player1.character;
                opponent = player2.character;
                break;
            case 24:
                if (gameTime - blinkStart > 5000L) {
                    defeated[player2.character] = true;
                    saveProgress();
                    setupOpponent();
                    state = 19;
                    blinkStart = gameTime;
                    return;
                }
                // The opponent blinks, shown 200 ms of every 400 ms, for 3 s, then stays hidden
                // and is flagged defeated. It is saved only at the 5 s mark or when key 20 leaves
                // from this state.
                if (gameTime - blinkStart > 3000L) {
                    if (!defeated[player2.character]) {
                        defeated[player2.character] = true;
                    }
                    opponent = -1;
                } else if ((gameTime - blinkStart) % 400L < 200L) {
                    opponent = player2.character;
                } else {
                    opponent = -1;
                }
                selected = player1.character;
                break;
            case 39:
                if (gameTime - blinkStart > 2000L) {
                    state = 19;
                    blinkStart = gameTime;
                    return;
                }
                selected = player1.character;
                opponent = player2.character;
                break;
            case 276:
                if (transitionDone) {
                    if (showPlayerChoice) {
                        menuCursor = 0;
                        state = 296;
                        return;
                    }
                    changeScreen((byte) 2, 4103);
                    return;
                }
                // transitionOffset keeps growing each frame until transitionDone is set.
                transitionOffset += transitionStep(centerY, 1);
                selected = player1.character;
                opponent = player2.character;
                transitionActive = true;
                break;
            case 277:
                if (transitionDone) {
                    state = 17;
                    return;
                }
                transitionOffset += transitionStep(centerY, 1);
                selected = menuCursor;
                opponent = -1;
                break;
            case 278:
                if (transitionDone) {
                    state = 24;
                    blinkStart = gameTime;
                } else {
                    transitionOffset += transitionStep(centerY, 1);
                }
                selected = player1.character;
                opponent = player2.character;
                break;
            case 296:
                transitionActive = true;
                if (confirm != 0) {
                    showPlayerChoice = false;
                    saveProgress();
                    changeScreen((byte) 2, 4103);
                    return;
                }
                break;
            default:
                break;
        }
        // states with bit 0x100 set draw a screen transition
        if ((state & 0x100) != 0) {
            // The clip area is first filled black so space outside the transition clip stays
            // black.
            setColor(0, 0, 0, true);
            fillRect(clipLeft, clipTop, clipRight, clipBottom);
            applyTransitionClip(false);
        }
        int extraGap;
        // The gap grows with screen height: 0 below 124, 2 below 160, 4 otherwise. It is added
        // both above and below the box.
        if (screenHeight < 124) {
            extraGap = 0;
        } else if (screenHeight < 160) {
            extraGap = 2;
        } else {
            extraGap = 4;
        }
        setColor(0, 0, 104, true);
        fillRect(clipLeft, clipTop, clipRight, clipBottom);
        // The 159 px wide box image is centred on centerX (159 >> 1 = 79).
        int boxX = centerX - 79;
        // The whole sum is halved, since + binds tighter than >>; with selectOffsetY 0 and
        // extraGap 2 that is (152 + 6 + 4) >> 1 = 81, so boxY = centerY - 81.
        int boxY = centerY - (152 + selectOffsetY + 6 + extraGap + extraGap >> 1);
        drawImageRegion(1, boxX, boxY, 159, 92, 0, 0, 0);
        for (int index = 0; index < characterCount(); index++) {
            // While the opponent is 11, slot 10 is not drawn.
            if (available[index] && (opponent != 11 || index != 10)) {
                int frame;
                if (index != selected && index != opponent) {
                    frame = 0;
                } else {
                    frame = 15;
                }
                int srcY = selectIcons[index] * 11;
                drawImageRegion(2, boxX + selectPositions[index][0], boxY + selectPositions[index][1], 15, 11, frame, srcY, 0);
                setColor(0, 0, 0, true);
                // The label is drawn black at +2,+2 and then white at +1,+1 on top, which gives it
                // a drop shadow.
                drawChars(iconLabels[selectIcons[index]], boxX + selectPositions[index][0] + 2 + 7, boxY + selectPositions[index][1] + 11 + 2, (short) 0, 36);
                setColor(255, 255, 255, true);
                drawChars(iconLabels[selectIcons[index]], boxX + selectPositions[index][0] + 1 + 7, boxY + selectPositions[index][1] + 11 + 1, (short) 0, 36);
                if (defeated[index] && index != selected && index != 10) {
                    drawImageRegion(4, boxX + selectPositions[index][0] + 1, boxY + selectPositions[index][1] - 2, 13, 20, 0, 0, 0);
                }
            }
        }
        if (state != 277 && state != 17) {
            drawImageRegion(4, boxX + selectPositions[selected][0] - 4, boxY + selectPositions[selected][1] - 4 - 5, 24, 36, 13, 0, 0);
        }
        if (state == 39) {
            // opponent is player2.character here, never -1, so indexing selectPositions is in
            // range.
            drawImageRegion(3, boxX + selectPositions[opponent][0] - 4 + 1, boxY + selectPositions[opponent][1] - 4, 22, 30, opponent * 22, 0, 0);
            setColor(128, 128, 128, false);
            fillRect(boxX + selectPositions[opponent][0] - 4, boxY + selectPositions[opponent][1] - 5, 24, 32);
        }
        if (opponent != -1) {
            drawImageRegion(4, boxX + selectPositions[opponent][0] - 4, boxY + selectPositions[opponent][1] - 4 - 5, 24, 36, 61, 0, 0);
        }
        // The portrait row starts just under the 92 px tall box image, plus the gap.
        int rowY = boxY + (extraGap + 93);
        setColor(128, 128, 128, false);
        for (int index = 0; index < 8; index++) {
            int px = portraitX(index);
            int py = portraitY(index);
            int srcRow;
            // Portraits use the lower 30 px row of the strip, at source y 30, when defeated and
            // not selected, or when unavailable.
            if (defeated[index] && index != selected || !available[index]) {
                srcRow = 30;
            } else {
                srcRow = 0;
            }
            // A grey 24x32 frame is filled 1 px around each 22x30 portrait.
            fillRect(px - 1, rowY + py - 1, 24, 32);
            drawImageRegion(3, px, rowY + py, 22, 30, index * 22, srcRow, 0);
            if (!available[index]) {
                drawImageRegion(4, px + 4, rowY + py + 5, 13, 20, 0, 0, 0);
            }
            if (index == selected && index == 6) {
                drawImageRegion(4, px + 4, rowY + py + 5, 13, 20, 0, 0, 0);
            }
        }
        if (selected == 0) {
            drawChars(characterNames[selected], centerX, rowY + 64 + 1 + extraGap, textStyle, 32);
        } else {
            drawString("BUY FULL VERSION", centerX, rowY + 64 + 1 + extraGap, textStyle, 32);
        }
        int cursorX = portraitX(selected) - 1;
        int cursorY = portraitY(selected) - 5;
        int blink;
        // In states 17 and 277 the cursor switches between source x 13 and 37 every 100 ms; in all
        // other states it stays at 13.
        if (state != 17 && state != 277 || (gameTime - blinkStart) % 200L >= 100L) {
            blink = 0;
        } else {
            blink = 24;
        }
        drawImageRegion(4, cursorX, rowY + cursorY, 24, 36, blink + 13, 0, 0);
        // The opponent marker is drawn in the portrait row only for indices 0 to 7, the slots that
        // row has.
        if (opponent >= 0 && opponent < 8) {
            drawImageRegion(4, portraitX(opponent) - 1, rowY + (portraitY(opponent) - 5), 24, 36, 61, 0, 0);
        }
        if ((state & 0x100) != 0) {
            restoreClip();
        }
        if (state == 296) {
            drawSoftKeyLabels(4);
        }
    }

    private void attachByAttackOffsets(LevelData source, LevelData target, int offsetX, int offsetY) {
        if (source.facing == 0) {
            // When source faces 1 the x offset is measured back from its right edge (x plus bounds
            // width). The target then subtracts its own anchor, column 0 or 1 depending on its own
            // facing.
            target.x = source.x + offsetX - (target.facing == 0 ? attackOffsets[target.character][0] : attackOffsets[target.character][1]);
        } else {
            target.x = source.x + fighterBounds[source.character][0] - offsetX - (target.facing == 0 ? attackOffsets[target.character][0] : attackOffsets[target.character][1]);
        }
        // A negative offsetY leaves target.y unchanged, but it is still passed through clamp.
        if (offsetY >= 0) {
            target.y = source.y + offsetY - attackOffsets[target.character][2];
        }
        target.y = clamp(target.y, 0);
    }

    private void attachByFrameRanges(LevelData source, LevelData target, int offsetX, int offsetY) {
        if (source.facing == 0) {
            // This does the same placement as attachByAttackOffsets, but takes the target anchors
            // from frameRanges instead.
            target.x = source.x + offsetX - (target.facing == 0 ? frameRanges[target.character][0] : frameRanges[target.character][1]);
        } else {
            target.x = source.x + fighterBounds[source.character][0] - offsetX - (target.facing == 0 ? frameRanges[target.character][0] : frameRanges[target.character][1]);
        }
        if (offsetY >= 0) {
            target.y = source.y + offsetY - frameRanges[target.character][2];
        }
        target.y = clamp(target.y, 0);
    }

    private static boolean isBusyAction(LevelData fighter) {
        switch (fighter.action) {
            case 2:
            case 3:
            case 4:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                return true;
            default:
                return false;
        }
    }

    private static boolean isSpecialAction(LevelData fighter) {
        // Actions 21 to 26 are also in isBusyAction, so every special action also counts as busy.
        switch (fighter.action) {
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                return true;
            default:
                return false;
        }
    }

    // launches three debris pieces from the fighter, each a little later than the last
    private void spawnDebris(LevelData fighter) {
        fighter.debris[0].state = 0;
        fighter.debris[0].startTime = gameTime;
        // Every piece starts at the fighter's horizontal centre, spriteX plus half the width in
        // frameBoxes[0][2], and 20 px above cameraY + 192.
        fighter.debris[0].x = fighter.spriteX + (fighter.frameBoxes[0][2] >> 1);
        fighter.debris[0].y = cameraY + 192 - 10 - 10;
        fighter.debris[0].angle = 7281;
        fighter.debris[0].speed = 10000;
        fighter.debris[1].state = 0;
        fighter.debris[1].startTime = gameTime + 100L;
        fighter.debris[1].x = fighter.spriteX + (fighter.frameBoxes[0][2] >> 1);
        if (fighter.facing == 0) {
            // x & 7 is always 0 to 7, so pieces 1 and 2 land 10 to 17 px from the centre. They go
            // to opposite sides, and the sides swap with facing.
            fighter.debris[1].x -= 10 + (random() & 7);
        } else {
            fighter.debris[1].x += 10 + (random() & 7);
        }
        fighter.debris[1].y = cameraY + 192 - 10 - 10;
        fighter.debris[1].angle = 7281;
        // All pieces share one angle; only the speeds differ (10000, 13000, 8000), so they
        // separate in flight.
        fighter.debris[1].speed = 13000;
        fighter.debris[2].state = 0;
        fighter.debris[2].startTime = gameTime + 200L;
        fighter.debris[2].x = fighter.spriteX + (fighter.frameBoxes[0][2] >> 1);
        if (fighter.facing == 0) {
            fighter.debris[2].x += 10 + (random() & 7);
        } else {
            fighter.debris[2].x -= 10 + (random() & 7);
        }
        fighter.debris[2].y = cameraY + 192 - 10 - 10;
        fighter.debris[2].angle = 7281;
        fighter.debris[2].speed = 8000;
    }
}
