import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class FightCanvas extends GameCanvas
        implements Runnable, PlayerListener {
    private static String[] fighterNames = new String[]{"ryu", "ken", "ehonda", "chunli", "blanka", "zangief",
            "guile", "dhalsim", "balrog", "vega", "sagat", "bison"};
    private static int roundState = 0;
    private static int ROUND_TIME = 20;
    private static int GROUND_Y = 11;
    private static int roundLimit = 12;
    private static byte[] punchDamage = new byte[]{3, 9, 6};
    private static byte[] blockFrames = new byte[]{5, 8, 7};
    private static byte[] spriteData;

    private static short[] fontOffsets;

    private static short[][] animData;
    private static short[][] frameHeights;

    private static byte[] paletteData;

    private static char[][] codeTexts;

    private static char[][] characterNames;

    private static byte[] hitSounds;
    private static byte[][] hitboxData;
    private static byte[][] jumpTrajectory;

    private static int[][] anchorPositions;
    private static int[] stageOffsets;
    private static int[][] animTimings;

    private static short[][][] animTable;

    private Graphics graphics;

    private Image backBuffer;
    private boolean paused;
    private boolean paused2;
    private byte fontSmall;
    private byte charWidth;
    private byte lineHeight;

    private byte cursorIndex;
    private int screenWidth;
    private int centerX;
    private int screenHeight;
    private int centerY;
    private long gameTime;

    private long frameMillis;

    private EntityPool[] menus;

    private int menuCursor;
    private LevelData player1 = new LevelData(this);
    private LevelData player2 = new LevelData(this);
    private int cameraX;
    private int cameraY;

    private int state;
    private int effectX;
    private int clipBottom;

    private int clipX;
    private int clipY;
    private int clipW;
    private int clipH;

    /**
     * Returns the y coordinate for a HUD slot; slot 6 ignores layout and state, and -1 means the
     * slot is hidden.
     */
    private int getHudPosition(short slot) {
        if (slot == 6) {
            return effectX + clipBottom / 4;
        }
        int totalHeight;
        int reducedHeight;
        // These two state bits move only slots 2, 3 and 5; any other slot falls through to the
        // normal layout.
        if ((this.state & 32768) != 0 || (this.state & 8192) != 0) {
            switch (slot) {
                case 2:
                    return this.centerY - 96;
                case 5:
                    return this.centerY + 48 + 5;
                case 3:
                    return this.centerY - 48 - 5 - this.lineHeight;
            }
        }
        // Full layout height is 2 + 14 + 3 header, a text line, 3, the 192-pixel arena, 3, another
        // text line and 2 below; with lineHeight 8 that is 235. Each fallback below drops content
        // until it fits.
        totalHeight = 19 + this.lineHeight + 3 + 192 + 3 + this.lineHeight + 2;
        if (totalHeight <= this.screenHeight) {
            int top = this.centerY - (totalHeight >> 1);
            switch (slot) {
                case 0:
                    return top + 2;
                case 1:
                    return top +
                            2 + 14 + 3;
                case 2:
                    return top +
                            2 + 14 + 3 + this.lineHeight + 3;
                case 3:
                    return top +
                            2 + 14 + 3 + this.lineHeight + 3 + 192 + 3;
                case 4:
                    return top + 2 + 1;
            }

            return 0;
        }


        // Second layout drops the bottom text line, so slot 3 returns -1 (not drawn); with
        // lineHeight 8 it needs 224 pixels.
        if ((reducedHeight = totalHeight - this.lineHeight - 3) <= this.screenHeight) {
            int top = this.centerY - (reducedHeight >> 1);
            switch (slot) {
                case 0:
                    return top + 2;
                case 1:
                    return top +
                            2 + 14 + 3;
                case 2:
                    return top +
                            2 + 14 + 3 + this.lineHeight + 3;
                case 3:
                    return -1;
                case 4:
                    return top + 2 + 1;
            }

            return 0;
        }

        // 196 is the arena plus 2 pixels either side; the header is drawn over the arena, so slot
        // 2 is above slots 0 and 1 here.
        if (196 <= this.screenHeight) {
            int top = this.centerY - 98;
            switch (slot) {
                case 0:
                    return top + 2 + 5;
                case 1:
                    return top +
                            2 + 5 + 14 + 3;
                case 2:
                    return top + 2;
                case 3:
                    return -1;
                case 4:
                    return top + 2 + 5 + 1;
            }

            return 0;
        }

        // Screen shorter than 196: the layout is pinned to the top edge and the arena is centred,
        // so they may overlap.
        switch (slot) {
            case 0:
                return 2;
            case 1:
                return 19;
            case 2:
                return this.centerY - 96;
            case 3:
                return -1;
            case 4:
                return 3;
        }

        return 0;
    }


    /**
     * Draws, then advances, a fighter's overlay effects; 127 marks an animation slot as inactive
     * throughout.
     */
    private void drawAndAdvanceFighter(LevelData data) {
        if ((this.state & 8192) != 0) {
            return;
        }
        // While state bit 512 is set, only fighters flagged dirty are drawn.
        if ((this.state & 512) != 0 && !data.dirty) {
            return;
        }
        if (data.fighterA.state < 127) {
            drawSprite(
                    6,
                    this.cameraX + data.fighterA.posX + this.animTable[data.fighterA.hp][data.fighterA.state][4],
                    data.fighterA.posY + this.animTable[data.fighterA.hp][data.fighterA.state][5],
                    this.animTable[data.fighterA.hp][data.fighterA.state][2],
                    this.animTable[data.fighterA.hp][data.fighterA.state][3],
                    this.animTable[data.fighterA.hp][data.fighterA.state][0],
                    this.animTable[data.fighterA.hp][data.fighterA.state][1],
                    0);
        }

        if (data.camera.viewHeight < 127) {
            // scale is a 16.16 fraction of the animation's length: scale 32768 with 8 frames gives
            // frame 4.
            data.camera.viewHeight = data.camera.scale * this.animTimings[data.camera.viewWidth][0] >> 16;


            if (data.camera.mode == 0) {

                drawSprite(9 + data.animFrame,

                        this.cameraX + data.camera.viewX + this.animTable[data.camera.viewWidth][data.camera.viewHeight][4],


                        data.camera.viewY + this.animTable[data.camera.viewWidth][data.camera.viewHeight][5],


                        this.animTable[data.camera.viewWidth][data.camera.viewHeight][2],


                        this.animTable[data.camera.viewWidth][data.camera.viewHeight][3],


                        this.animTable[data.camera.viewWidth][data.camera.viewHeight][0],
                        this.animTable[data.camera.viewWidth][data.camera.viewHeight][1],


                        0);
            } else {

                drawSprite(9 + data.animFrame,


                        this.cameraX + data.camera.viewX + this.animTable[data.camera.viewWidth][data.camera.viewHeight][6],


                        data.camera.viewY + this.animTable[data.camera.viewWidth][data.camera.viewHeight][5],


                        this.animTable[data.camera.viewWidth][data.camera.viewHeight][2],


                        this.animTable[data.camera.viewWidth][data.camera.viewHeight][3],


                        this.animTable[data.camera.viewWidth][data.camera.viewHeight][0],
                        this.animTable[data.camera.viewWidth][data.camera.viewHeight][1],


                        1);
            }
        }

        int i;

        for (i = 0; i < 3; ) {
            // Frames with a future timestamp stay hidden and frozen until their time is reached.
            if (data.frames[i].hotX < 127 && this.gameTime > data.frames[i].timestamp) {
                drawSprite(6,

                        this.cameraX + data.frames[i].index + this.animTable[11][data.frames[i].hotX][4],


                        data.frames[i].duration + this.animTable[11][data.frames[i].hotX][5],


                        this.animTable[11][data.frames[i].hotX][2],


                        this.animTable[11][data.frames[i].hotX][3],


                        this.animTable[11][data.frames[i].hotX][0],
                        this.animTable[11][data.frames[i].hotX][1],


                        0);
            }

            i++;
        }


        // Combo markers show only within 2000 ms of lastTick; comboCounts cycle 0..19 and the
        // second half of a cycle uses the second sprite frame.
        if (this.gameTime - data.lastTick < 2000L && this.state == 1153) {


            for (i = 0; i < 3; i++) {

                int spriteFrame;
                if (data.comboCounts[i] > 10) {
                    spriteFrame = 1;
                } else {
                    spriteFrame = 0;
                }

                if (data.round == 0) {
                    drawSprite(6,

                            this.cameraX + data.targetX + this.jumpTrajectory[data.comboCounts[i]][0],


                            data.targetY - (this.anchorPositions[data.state][1] * 90 >> 16)
                                    + this.jumpTrajectory[data.comboCounts[i]][1] - 10, this.animTable[12][spriteFrame][2],


                            this.animTable[12][spriteFrame][3],


                            this.animTable[12][spriteFrame][0],
                            this.animTable[12][spriteFrame][1],


                            0);

                    continue;
                }
                // Facing the other way, the marker is mirrored from the right edge of the
                // fighter's hitbox.
                drawSprite(6,

                        this.cameraX + data.targetX + this.hitboxData[data.state][2] - this.jumpTrajectory[data.comboCounts[i]][0] - this.animTable[12][spriteFrame][2],

                        data.targetY - (this.anchorPositions[data.state][1] * 90 >> 16)
                                + this.jumpTrajectory[data.comboCounts[i]][1] - 10, this.animTable[12][spriteFrame][2],


                        this.animTable[12][spriteFrame][3],


                        this.animTable[12][spriteFrame][0],
                        this.animTable[12][spriteFrame][1],


                        0);
            }
        }


        // When paused2 is set effects are still drawn but frozen.
        if (this.paused2) {
            return;
        }


        if (data.fighterA.state < 127) {

            data.fighterA.state++;

            if (data.fighterA.state >= data.fighterA.frame) {
                data.fighterA.state = 127;
            }
        }

        if (data.camera.viewHeight < 127) {
            data.camera.scale += clampScale(this.animTimings[data.camera.viewWidth][1], this.animTimings[data.camera.viewWidth][0]);


            // Hitting the end of a pass restarts the fraction; animation 6 always chains into 7,
            // any other ends unless its third timing value is non-zero (looping).
            if (data.camera.scale >= 65534) {

                data.camera.scale = 0;

                if (data.camera.viewWidth == 6) {
                    data.camera.viewWidth = 7;
                    data.camera.viewHeight = 0;
                    data.camera.scale = 0;

                } else if (this.animTimings[data.camera.viewWidth][2] == 0) {
                    data.camera.viewHeight = 127;
                }
            }
        }


        if (data.camera.viewHeight < 127) {

            if (data.camera.mode == 0) {
                // offsetX is a speed per 64 ms, so motion scales with frame time; mode picks the
                // direction and the mirrored draw.
                data.camera.offsetY = (int) (data.camera.offsetY + (data.camera.offsetX * this.frameMillis >> 6));

            } else {
                data.camera.offsetY = (int) (data.camera.offsetY - (data.camera.offsetX * this.frameMillis >> 6));
            }


            // The effect ends once it leaves the 256-pixel arena on either side.
            if (data.camera.viewX >= 256) {
                data.camera.viewHeight = 127;
            } else if (data.camera.viewX + this.animTable[data.camera.viewWidth][data.camera.viewHeight][2] <= 0) {
                data.camera.viewHeight = 127;
            } else {

                // zoom holds the sprite's horizontal centre, using the same x offset column as the
                // draw for this mode.
                data.camera.zoom = data.camera.viewX + ((data.camera.mode == 0) ? this.animTable[data.camera.viewWidth][data.camera.viewHeight][4] :

                        this.animTable[data.camera.viewWidth][data.camera.viewHeight][6]) + this.animTable[data.camera.viewWidth][data.camera.viewHeight][2] / 2;
            }
        }


        for (i = 0; i < 3; ) {

            if (data.frames[i].hotX < 127 && this.gameTime > data.frames[i].timestamp) {

                data.frames[i].hotX++;

                // Each delayed frame plays animation 11 once, then goes inactive.
                if (data.frames[i].hotX >= this.animTimings[11][0]) {
                    data.frames[i].hotX = 127;
                }


                data.frames[i].flags = (int) (data.frames[i].flags + (data.frames[i].hotY * this.frameMillis >> 6));
            }


            i++;
        }


        if (this.gameTime - data.lastTick < 2000L) {


            for (i = 0; i < 3; i++) {
                data.comboCounts[i]++;

                if (data.comboCounts[i] >= 20) {
                    data.comboCounts[i] = 0;
                }
            }
        }
    }

    private void drawFramedBox(int x, int y, int width, int height, boolean shadow) {
        if (shadow) {

            setDrawColor(64, 96, 96, true);
            drawBox(x, y, width, height);
        }


        // Each ring grows the box by 1 pixel per side; a 10x10 box at (5,5) gets rings at (4,4)
        // 12x12 and at (3,3) 14x14.
        x--;
        y--;
        width += 2;
        height += 2;

        setDrawColor(240, 168, 0, false);
        // Edges skip the corners and a single inner pixel is added at each, giving rounded
        // corners.
        drawLine(x + 1, y, x + width - 2, y);
        drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
        drawLine(x, y + 1, x, y + height - 2);
        drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
        drawLine(x + 1, y + 1, x + 1, y + 1);
        drawLine(x + 1, y + height - 2, x + 1, y + height - 2);
        drawLine(x + width - 2, y + 1, x + width - 2, y + 1);
        drawLine(x + width - 2, y + height - 2, x + width - 2, y + height - 2);


        x--;
        y--;
        width += 2;
        height += 2;

        setDrawColor(240, 96, 0, false);
        drawLine(x + 1, y, x + width - 2, y);
        drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
        drawLine(x, y + 1, x, y + height - 2);
        drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
        drawLine(x + 1, y + 1, x + 1, y + 1);
        drawLine(x + 1, y + height - 2, x + 1, y + height - 2);
        drawLine(x + width - 2, y + 1, x + width - 2, y + 1);
        drawLine(x + width - 2, y + height - 2, x + width - 2, y + height - 2);
    }

    private void drawDialog(int dialog) {
        int boxX = 0;
        int textY = 0;
        int boxWidth = 0;
        int boxHeight = 0;

        switch (dialog) {
            case 0:
                boxX = this.centerX - (this.charWidth + 1) * 5;
                textY = getHudPosition((short) 6);
                // Width is derived from boxX so the box stays centred on centerX.
                boxWidth = this.screenWidth - boxX * 2;
                // + binds tighter than <<, so this is 6 + (lineHeight + 1) * 4.
                boxHeight = 6 + (this.lineHeight + 1 << 2);
                break;

            case 1:
                boxX = this.centerX - (this.charWidth + 1) * 6;
                textY = getHudPosition((short) 6);
                boxWidth = this.screenWidth - boxX * 2;
                boxHeight = 9 + (this.lineHeight + 1) * 6;
                break;

            case 2:
                boxX = this.centerX - (this.charWidth + 1) * 6;
                textY = getHudPosition((short) 6);
                boxWidth = this.screenWidth - boxX * 2;
                boxHeight = 9 + (this.lineHeight + 1) * 7;
                break;

            case 3:
                boxX = this.centerX - (this.charWidth + 1) * 6;
                textY = getHudPosition((short) 6);
                boxWidth = this.screenWidth - boxX * 2;
                boxHeight = 9 + (this.lineHeight + 1) * 6;
                break;

            case 4:
                boxX = this.centerX - (this.charWidth + 1 << 3);
                textY = getHudPosition((short) 6);
                boxWidth = this.screenWidth - boxX * 2;
                boxHeight = 9 + (this.lineHeight + 1) * 7;
                break;

            case 5:
                boxX = this.centerX - (this.charWidth + 1) * 6;
                textY = getHudPosition((short) 6);
                boxWidth = this.screenWidth - boxX * 2;
                boxHeight = 9 + (this.lineHeight + 1) * 6;
                break;

            case 6:
                boxX = this.centerX - (this.charWidth + 1) * 6;
                textY = getHudPosition((short) 6);
                boxWidth = this.screenWidth - boxX * 2;
                boxHeight = 9 + (this.lineHeight + 1 << 2);
                break;

            case 7:
                boxX = this.centerX - (this.charWidth + 1 << 3);
                textY = getHudPosition((short) 6);
                boxWidth = this.screenWidth - boxX * 2;
                boxHeight = 9 + (this.lineHeight + 1) * 7;
                break;
            default:
                break;
        }


        // Text is laid out inside a 2-pixel inset of the frame.
        drawFramedBox(boxX, textY, boxWidth, boxHeight, true);
        boxX += 2;
        textY += 2;
        boxWidth -= 4;
        boxHeight -= 4;

        switch (dialog) {
            case 0:
                drawString("PAUSED", this.centerX, textY, this.fontSmall, 32);
                textY += 3 + this.lineHeight + 1;
                break;

            case 1:
                drawString("ATTENTION", this.centerX, textY, this.fontSmall, 32);
                textY += 3 + this.lineHeight + 1;
                drawWrappedText("YOUR PROGRESS WILL BE AUTO-SAVED", boxX, textY, boxX, textY, boxX + boxWidth, textY + boxHeight, this.fontSmall, 16);
                textY += 3 + (this.lineHeight + 1 << 2);
                break;

            case 2:
                drawString("WARNING", this.centerX, textY, this.fontSmall, 32);
                textY += 3 + this.lineHeight + 1;
                drawWrappedText("THIS WILL OVERWRITE EXISTING SAVED DATA!", boxX, textY, boxX, textY, boxX + boxWidth, textY + boxHeight, this.fontSmall, 16);
                textY += 3 + (this.lineHeight + 1 << 2);
                break;

            case 3:
                drawString("ATTENTION", this.centerX, textY, this.fontSmall, 32);
                textY += 3 + this.lineHeight + 1;
                drawWrappedText("NO GAMES ARE CURRENTLY SAVED", boxX, textY, boxX, textY, boxX + boxWidth, textY + boxHeight, this.fontSmall, 16);
                textY += 3 + (this.lineHeight + 1 << 2);
                break;

            case 4:
                drawString("ATTENTION", this.centerX, textY, this.fontSmall, 32);
                textY += 3 + this.lineHeight + 1;
                drawWrappedText("USE THE NUMPAD TO CONTROL YOUR FIGHTER. REVIEW THE HELP TEXT FOR DETAILS!", boxX, textY, boxX, textY, boxX + boxWidth, textY + boxHeight, this.fontSmall, 16);
                textY += 3 + (this.lineHeight + 1) * 5;
                break;

            case 5:
                drawString("ATTENTION", this.centerX, textY, this.fontSmall, 32);
                textY += 3 + this.lineHeight + 1;
                drawWrappedText("SELECT YOUR SOUND SETTING", boxX, textY, boxX, textY, boxX + boxWidth, textY + boxHeight, this.fontSmall, 16);
                textY += 3 + (this.lineHeight + 1) * 3;
                break;

            case 6:
                drawString("ATTENTION", this.centerX, textY, this.fontSmall, 32);
                textY += 3 + this.lineHeight + 1;
                drawString("EXIT GAME", this.centerX, textY, this.fontSmall, 32);
                textY += 3 + (this.lineHeight + 1);
                break;

            case 7:
                drawString("ATTENTION", this.centerX, textY, this.fontSmall, 32);
                textY += 3 + this.lineHeight + 1;
                drawWrappedText("SWITCH THE DISPLAY BACK TO PORTRAIT MODE TO CONTINUE GAME.", boxX, textY, boxX, textY, boxX + boxWidth, textY + boxHeight, this.fontSmall, 16);
                textY += 3 + (this.lineHeight + 1) * 5;
                break;
            default:
                break;
        }


        // The pause menu's sound row gets a highlight bar instead of the cursor glyph.
        if (dialog == 0 && this.menuCursor == 1) {

            setDrawColor(64, 64, 64, true);
            drawBox(boxX - 2, textY + (this.lineHeight + 1) * this.menuCursor - 1, boxWidth + 4, this.lineHeight + 2);

        } else {
            // The cursor glyph marks row menuCursor, counted from the first option line.
            drawChar('{', this.centerX - 4 * this.charWidth - 2, textY + (this.lineHeight + 1) * this.menuCursor, this.fontSmall);
        }


        switch (dialog) {

            case 0:

                drawString("RESUME", this.centerX, textY, this.fontSmall, 32);
                textY += this.lineHeight + 1;

                drawString("SOUND", boxX + 1 + 1, textY, this.fontSmall, 16);
                // The sound row shows the current option text of the sound menu entry, placed at
                // the box's right inner edge.
                drawGlyph(this.menus[1].entries[2].lines[this.menus[1].entries[2].color], boxX + boxWidth - 4, textY, this.fontSmall, 64);


                textY += this.lineHeight + 1;
                drawString("QUIT", this.centerX, textY, this.fontSmall, 32);
                return;

            case 1:
                drawString("OK", this.centerX, textY, this.fontSmall, 32);
                return;

            case 2:

                drawString("OK", this.centerX, textY, this.fontSmall, 32);
                textY += this.lineHeight + 1;
                drawString("CANCEL", this.centerX, textY, this.fontSmall, 32);
                return;

            case 3:
                drawString("OK", this.centerX, textY, this.fontSmall, 32);
                break;

            case 4:
                break;

            case 5:
                drawString("ON", this.centerX, textY, this.fontSmall, 32);
                textY += this.lineHeight + 1;
                drawString("OFF", this.centerX, textY, this.fontSmall, 32);
                return;

            case 6:

                drawString("YES", this.centerX, textY, this.fontSmall, 32);
                textY += this.lineHeight + 1;
                drawString("NO", this.centerX, textY, this.fontSmall, 32);
                return;

            default:
                return;
        }

        drawString("OK", this.centerX, textY, this.fontSmall, 32);
    }


    private void commitStance(LevelData p) {
        // musicTrack follows round only once the camera effect has finished and backup is not
        // stance-locked.
        if (p.round != p.musicTrack && p.camera.viewHeight == 127 && !p.backup.stanceLocked) {
            p.musicTrack = p.round;
        }
    }


    /**
     * Only values 0 and 1 flip; any other round value is left as is.
     */
    private void toggleStance(LevelData p) {
        if (p.round == 1) {
            p.round = 0;
        } else if (p.round == 0) {
            p.round = 1;
        }
        commitStance(p);
    }


    private void updateStance(LevelData p, boolean checkOpponent) {
        if ((this.state & 512) != 0) {
            return;
        }
        commitStance(p);

        if (checkOpponent) {
            // loaded records whether this fighter is left of backup.
            p.loaded = p.velocityY < p.backup.velocityY;
            // Unless backup forces a turn, turning is allowed only while sourceX is one of these
            // values.
            if (!p.backup.forcesTurn && p.sourceX != 1 && p.sourceX != 0 && p
                    .sourceX != 5 && p.sourceX != 10 && p.sourceX != 8) {
                return;
            }
        }
        // round 0 means standing left of backup; crossing over flips it.
        if ((p.velocityY > p.backup.velocityY && p.round == 0) || (p.velocityY < p.backup.velocityY && p.round == 1)) {

            toggleStance(p);
        }
    }

    /**
     * Decides which fighter is on the left from loaded first, then from player1's round; the
     * result is in 1/256-pixel units.
     */
    private int computeFighterDistance() {
        if (this.player1.loaded) {
            return this.player2.velocityY + this.anchorPositions[this.player2.state][0] - this.stageOffsets[this.player2.state] - (this.player1.velocityY + this.stageOffsets[this.player1.state]);
        }

        if (this.player2.loaded) {
            return this.player1.velocityY + this.anchorPositions[this.player1.state][0] - this.stageOffsets[this.player1.state] - (this.player2.velocityY + this.stageOffsets[this.player2.state]);
        }

        if (this.player1.round == 0) {

            return this.player2.velocityY + this.anchorPositions[this.player2.state][0] - this.stageOffsets[this.player2.state] - (this.player1.velocityY + this.stageOffsets[this.player1.state]);
        }

        return this.player1.velocityY + this.anchorPositions[this.player1.state][0] - this.stageOffsets[this.player1.state] - (this.player2.velocityY + this.stageOffsets[this.player2.state]);
    }


    private void keepInBounds(LevelData p) {
        if ((this.state & 0x200) != 0) {
            return;
        }

        // Hit type 4 on tick 0 is left unclamped.
        if (p.hitType == 4 && p.ticks == 0) {
            return;
        }

        // Positions are in 1/256 pixel, so 65536 is the right edge of the 256-pixel arena.
        int overshoot = p.velocityY + this.anchorPositions[p.state][0] - 65536;
        if (overshoot > 0) {
            p.velocityY -= overshoot;


            // When a fighter in one of these hit states is pushed against a wall, backup is moved
            // by the same amount so the spacing between them is kept.
            if ((p.hitType == 5 || p.hitType == 8 || p.hitType == 6 || p.hitType == 7) && (p.health > 0 || p.velocityX == 0) && !p.blockPressed &&
                    !p.crouching && p.backup.ticks >= 0) {


                p.backup.velocityY -= overshoot;
            }

            return;
        }

        int deficit = p.velocityY;
        if (deficit < 0) {
            p.velocityY -= deficit;


            if ((p.hitType == 5 || p.hitType == 8 || p.hitType == 6 || p.hitType == 7) && (p.health > 0 || p.velocityX == 0) && !p.blockPressed &&
                    !p.crouching && p.backup.ticks >= 0) {


                p.backup.velocityY -= deficit;
            }
        }
    }


    private void paintStage(LevelData p) {
        short rtop = -255;
        short rleft = -255;

        if (this.paused) {
            short t;

            setDrawColor(16, 16, 16, true);
            drawBox(0, 0, 256, 192);


            // Tile list has at most 79 entries and ends early at an entry whose first value is
            // 255.
            for (byte i = 0; i < 79 && (t = p.spriteTiles[i][0]) != 255; i = (byte) (i + 1)) {

                // Palette marker 255 fills a full-width band at the tile's y with the tile's
                // height.
                if (p.paletteMap[t][0] == 255) {
                    setDrawColor(p.paletteMap[t][1], p.paletteMap[t][2], p.paletteMap[t][3], true);

                    drawBox(0, p.spriteTiles[i][1], 256, p.spriteTiles[i][2]);

                } else if (p.paletteMap[t][0] == 254) {
                    if (rtop == -255) {
                        rtop = p.spriteTiles[i][1];
                        rleft = p.spriteTiles[i][2];

                        continue;
                    }
                    setDrawColor(p.paletteMap[t][1], p.paletteMap[t][2], p.paletteMap[t][3], true);

                    drawBox(p.spriteTiles[i][1], rtop, p.spriteTiles[i][2], rleft);

                    rtop = -255;
                    rleft = -255;
                } else {
                    short tileX0 = p.spriteTiles[i][1];
                    short tileY0 = p.spriteTiles[i][2];
                    short tileW = p.paletteMap[t][2];
                    short tileH = p.paletteMap[t][3];
                    short texPage = p.paletteMap[t][0];
                    short texX = p.paletteMap[t][1];
                    short texY = p.paletteMap[t][4];

                    drawSprite(11, tileX0, tileY0, tileW, tileH, texPage, texX, 0);
                }
            }
            return;
        }

        if ((this.state & 0x1000) != 0) {
            return;
        }

        if (this.state == 8) {
            paintScrollView(true);
        }

        // Draw the stage back buffer clipped to the 256x192 arena, then restore the previous clip.
        this.clipX = this.graphics.getClipX();
        this.clipY = this.graphics.getClipY();
        this.clipW = this.graphics.getClipWidth();
        this.clipH = this.graphics.getClipHeight();
        this.graphics.clipRect(this.cameraX, this.cameraY, 256, 192);
        this.graphics.drawImage(this.backBuffer, this.cameraX, this.cameraY, 20);
        this.graphics.setClip(this.clipX, this.clipY, this.clipW, this.clipH);

        if (this.state == 8) {
            finishScrollView();
        }
    }


    private void updateCamera(LevelData p) {
        if ((this.state & 512) != 0) {
            return;
        }

        if (this.state != 1153 && p.hitType == 7) {
            return;
        }

        // An arena narrower than the screen is centred; otherwise the camera scrolls to keep the
        // fighter visible.
        if (this.screenWidth >= 256) {
            this.cameraX = this.screenWidth - 256 >> 1;

            return;
        }

        int overflow = this.cameraX + p.targetX + this.hitboxData[p.state][2] - this.screenWidth;

        if (overflow > 0) {
            this.cameraX -= overflow;
        }

        overflow = p.targetX + this.cameraX;

        if (overflow < 0) {
            this.cameraX -= overflow;
        }


        // Clamp cameraX to screenWidth - 256 .. 0; a 176-wide screen allows -80..0.
        if (this.screenWidth - this.cameraX >= 256) {

            this.cameraX = this.screenWidth - 256;
        }

        if (this.cameraX > 0) {

            this.cameraX = 0;
        }
    }


    private void updateFighterPosition(LevelData p) {
        p.targetY = this.cameraY + 192 - 10 - (p.velocityX * 90 >> 16);
        // Converts 1/256-pixel units to pixels: 32768 becomes 128.
        p.targetX = p.velocityY << 8 >> 16;
        p.camera.viewX = p.camera.offsetY << 8 >> 16;

        for (int i = 0; i < 3; ) {
            if (p.frames[i].hotX < 127 && this.gameTime > p.frames[i].timestamp) {
                p.frames[i].duration = this.cameraY + 192 - 10 - (p.frames[i].flags * 90 >> 16);
            }


            i++;
        }

        // facingLeft is consumed here as a one-shot request to reposition fighterA.
        if (p.fighterA.facingLeft) {
            p.fighterA.posY = this.cameraY + 192 - 10 - (p.fighterA.height * 90 >> 16);
            p.fighterA.posX = p.fighterA.width << 8 >> 16;
            p.fighterA.facingLeft = false;
        }
    }
}
