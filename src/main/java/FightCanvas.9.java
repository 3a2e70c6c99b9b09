import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class FightCanvas extends GameCanvas implements Runnable, PlayerListener {
    private static String[] fighterNames = { "ryu", "ken", "ehonda", "chunli", "blanka", "zangief", "guile", "dhalsim", "balrog", "vega", "sagat", "bison" };
    private static int startIndex = 0;
    private static int frameDelay = 20;
    private static int lastFighterIndex = 11;
    private static int fighterCount = 12;
    private static byte[] punchDamage = { 3, 9, 6 };
    private static byte[] kickDamage = { 5, 8, 7 };
    private static byte[] spriteData;
    private static short[][] animData;
    private static short[][] frameHeights;
    private static byte[] paletteData;
    private static char[][] codeTexts;
    private static byte[] demoMessageText;
    private static byte[][] animTable3;
    private static byte[] hitSounds;
    private static byte[] backgroundData;
    private static byte[][] hitboxData;
    private static short[][] attackData;
    private static int[] stageOffsets;
    private static int[][] attackOffsets;
    private static int[][] spriteOffsets;
    private static int[] colorValues;
    private static int[][] animTimings;
    private static short[][][] animTable;
    private static short[] playerPosX;
    private static short[] blockRates;
    private static short[] scaleValues;
    private int cameraX;
    private int cameraY;

    private Graphics graphics;
    private Graphics backGraphics;
    private Image backBuffer;

    private boolean paused;

    private Runtime runtime = Runtime.getRuntime();
    private Random random = new Random();

    private boolean pendingReset;

    // --- game state ---
    private EntityPool[] menus;

    private boolean paused2;

    private byte lastSpecialMove;
    private byte isPlayerOne;
    private byte stateIndex;

    private byte hitCount;

    private byte attackPhase;

    private long gameTime;
    private long frameMillis;

    private int state;

    private int bonusScore;

    private long lastHitTime;


    // Draws the fighter's shadow on the ground line
    private void pFeld(final LevelData levelData) {
        // Skipped when state bit 0x2000 is set, or when bit 0x200 is set for the non-dirty
        // fighter.
        if ((this.state & 0x2000) != 0) {
            return;
        }

        if ((this.state & 0x200) != 0) {
            if (!levelData.dirty) {
                return;
            }
        }
        if (levelData.round == 0) {
            // Columns 0 to 3 of the hitboxData row are used facing one way, 4 to 7 the other. The
            // shadow's bottom edge sits at cameraY+182.
            this.drawSprite(12, this.cameraX + levelData.targetX, this.cameraY + 182 - hitboxData[levelData.state][3], hitboxData[levelData.state][2], hitboxData[levelData.state][3], hitboxData[levelData.state][0], hitboxData[levelData.state][1], 0);
        }
        else {
            this.drawSprite(12, this.cameraX + levelData.targetX, this.cameraY + 182 - hitboxData[levelData.state][7], hitboxData[levelData.state][6], hitboxData[levelData.state][7], hitboxData[levelData.state][4], hitboxData[levelData.state][5], 0);
        }
    }

    /**
     * Draws the current frame's boxes and advances the animation phase by one tick.
     */
    private void updateFighter2(final LevelData levelData) {
        int n = 0;
        if ((this.state & 0x2000) != 0) {
            return;
        }
        if ((this.state & 0x200) != 0) {
            if (!levelData.dirty) {
                return;
            }
        }
        // These three flags take priority over the normal animation. They play fixed rows 14, 13
        // and 17, and the phase wraps to 0 instead of using an end mode.
        if (levelData.flipped || levelData.dead || levelData.knockedDown) {
            if (levelData.flipped) {
                n = 14;
            }
            else if (levelData.dead) {
                n = 13;
            }
            else if (levelData.knockedDown) {
                n = 17;
            }
            if (levelData.backup.musicTrack == 0) {
                this.drawSprite(9 + levelData.backup.animFrame, this.cameraX + levelData.targetX + animTable[n][levelData.sourceY][4], levelData.targetY - animTable[n][levelData.sourceY][3] + animTable[n][levelData.sourceY][5], animTable[n][levelData.sourceY][2], animTable[n][levelData.sourceY][3], animTable[n][levelData.sourceY][0], animTable[n][levelData.sourceY][1], 0);
            }
            else {
                this.drawSprite(9 + levelData.backup.animFrame, this.cameraX + levelData.targetX + animTable[n][levelData.sourceY][6], levelData.targetY - animTable[n][levelData.sourceY][3] + animTable[n][levelData.sourceY][5], animTable[n][levelData.sourceY][2], animTable[n][levelData.sourceY][3], animTable[n][levelData.sourceY][0], animTable[n][levelData.sourceY][1], 1);
            }
            final byte b2 = (byte)animTimings[n][0];
            final int n2 = animTimings[n][1];
            levelData.hitboxWidth += this.animStep(n2, b2);
            if (levelData.hitboxWidth < 65534) {
                levelData.sourceY = levelData.hitboxWidth * b2 >> 16;
                return;
            }
            levelData.sourceY = 0;
            levelData.hitboxWidth = 0;
            return;
        }
        else {
            // Animation row layout: column 6 is the frame count, 7 the speed, 5 the end mode, 3
            // and 4 the follow-on hitType and animation, and the low columns are the frame ids
            // indexed by sourceY.
            final short n3 = levelData.stageTiles[levelData.sourceX][6];
            final int n4 = 100 * levelData.stageTiles[levelData.sourceX][7];
            final short n5 = levelData.stageTiles[levelData.sourceX][5];
            final short n6 = levelData.stageTiles[levelData.sourceX][levelData.sourceY];
            // Box type is column 6. Types 6, 10 and 11 are never drawn. Types 12 to 14 use the
            // image at 15+animFrame, and every other type uses 7+animFrame.
            for (int i = 0; i < levelData.collisionMap[n6][4]; ++i) {
                final byte b3 = levelData.collisionMap[n6][i];
                final short n7 = levelData.backgroundTiles[b3][6];
                if (n7 == 6 || n7 == 10 || n7 == 11) {}
                else {
                    if (n7 == 12 || n7 == 13 || n7 == 14) {
                        if (levelData.round == 0) {
                            this.drawSprite(15 + levelData.animFrame, this.cameraX + levelData.targetX + levelData.backgroundTiles[b3][4], levelData.targetY - levelData.backgroundTiles[b3][3] + levelData.backgroundTiles[b3][5], levelData.backgroundTiles[b3][2], levelData.backgroundTiles[b3][3], levelData.backgroundTiles[b3][0], levelData.backgroundTiles[b3][1], 0);
                        }
                        else {
                            // Mirroring reflects the box across the fighter's width from
                            // hitboxData. With width 60, offset 10 and box width 20, the box lands
                            // at targetX+30 instead of targetX+10. checkAttackHit uses the same
                            // formula, so drawn and tested boxes line up.
                            this.drawSprite(15 + levelData.animFrame, this.cameraX + levelData.targetX - levelData.backgroundTiles[b3][4] + hitboxData[levelData.state][2] - levelData.backgroundTiles[b3][2], levelData.targetY - levelData.backgroundTiles[b3][3] + levelData.backgroundTiles[b3][5], levelData.backgroundTiles[b3][2], levelData.backgroundTiles[b3][3], levelData.backgroundTiles[b3][0], levelData.backgroundTiles[b3][1], 1);
                        }
                    }
                    else if (levelData.round == 0) {
                        this.drawSprite(7 + levelData.animFrame, this.cameraX + levelData.targetX + levelData.backgroundTiles[b3][4], levelData.targetY - levelData.backgroundTiles[b3][3] + levelData.backgroundTiles[b3][5], levelData.backgroundTiles[b3][2], levelData.backgroundTiles[b3][3], levelData.backgroundTiles[b3][0], levelData.backgroundTiles[b3][1], 0);
                    }
                    else {
                        this.drawSprite(7 + levelData.animFrame, this.cameraX + levelData.targetX - levelData.backgroundTiles[b3][4] + hitboxData[levelData.state][2] - levelData.backgroundTiles[b3][2], levelData.targetY - levelData.backgroundTiles[b3][3] + levelData.backgroundTiles[b3][5], levelData.backgroundTiles[b3][2], levelData.backgroundTiles[b3][3], levelData.backgroundTiles[b3][0], levelData.backgroundTiles[b3][1], 1);
                    }
                }
            }
            // A speed of zero holds the current frame. A pending hit pause or paused2 also freezes
            // the phase for this tick.
            if (n4 == 0) {
                return;
            }
            if (this.lastHitTime != 0L) {
                return;
            }
            if (this.paused2) {
                return;
            }
            if (levelData.direction == 0) {
                if (levelData.hitType == 4 && levelData.ticks != 0) {
                    // hitType 4 with nonzero ticks advances by elapsed frame time directly, not
                    // through animStep. n4 is 100 times the table's speed column.
                    levelData.hitboxWidth += (int)(n4 * this.frameMillis >> 6);
                }
                else {
                    levelData.hitboxWidth += this.animStep(n4, n3);
                }
                if (levelData.hitboxWidth >= 65534) {
                    // End mode 0 repeats forward, 1 plays back and forth, and 3 switches to the
                    // animation named in column 4.
                    if (n5 == 0) {
                        if (!levelData.dirty && levelData.paused && levelData.hitType != 4) {
                            if (levelData.hitType == 1) {
                                setAnimation(levelData, (byte)5);
                                // The non-dirty side stays paused while its action is still held.
                                // The dirty side clears paused below without that check.
                                if (!this.isActionHeld(levelData.energyBar)) {
                                    levelData.paused = false;
                                }
                            }
                            else if (levelData.hitType == 2) {
                                setAnimation(levelData, (byte)20);
                            }
                            else {
                                // setAnimation returns false when the fighter is already in
                                // animation 0. Then the phase has not been reset, so the loop is
                                // wrapped here by hand.
                                if (!setAnimation(levelData, (byte)0)) {
                                    levelData.hitboxWidth = 0;
                                    ++levelData.score;
                                    levelData.lost = true;
                                }
                                if (!this.isActionHeld(levelData.energyBar)) {
                                    levelData.paused = false;
                                }
                            }
                        }
                        else if (levelData.dirty && levelData.paused && levelData.hitType != 4) {
                            if (levelData.hitType == 1) {
                                setAnimation(levelData, (byte)5);
                                levelData.paused = false;
                            }
                            else if (levelData.hitType == 2) {
                                setAnimation(levelData, (byte)20);
                            }
                            else {
                                setAnimation(levelData, (byte)0);
                                levelData.paused = false;
                            }
                        }
                        else {
                            // Subtracting 65534 instead of zeroing keeps the overshoot, so a
                            // looping animation does not lose time at the wrap.
                            levelData.hitboxWidth -= 65534;
                            ++levelData.score;
                            levelData.lost = true;
                            levelData.hitPending = false;
                        }
                    }
                    else if (n5 == 1) {
                        levelData.direction = 1;
                        // Ping-pong turnaround. The phase is set to the start of the
                        // second-to-last frame, so the last frame is not shown twice. With n3 = 4:
                        // 16383*3 = 49149, which gives frame 49149*4>>16 = 2.
                        levelData.hitboxWidth = (65536 / n3 - 1) * (n3 - 1);
                    }
                    else if (n5 == 3) {
                        // 255 in column 3 means keep the current hitType.
                        if (levelData.stageTiles[levelData.sourceX][3] != 255) {
                            levelData.hitType = (byte)levelData.stageTiles[levelData.sourceX][3];
                        }
                        setAnimation(levelData, (byte)levelData.stageTiles[levelData.sourceX][4]);
                    }
                }
            }
            else if (levelData.direction == 1) {
                if (levelData.hitType == 4 && levelData.ticks != 0) {
                    levelData.hitboxWidth -= (int)(n4 * this.frameMillis >> 6);
                }
                else {
                    levelData.hitboxWidth -= this.animStep(n4, n3);
                }
                if (levelData.hitboxWidth <= 0) {
                    if (n5 == 0) {
                        levelData.hitboxWidth = 65534;
                        ++levelData.score;
                    }
                    else if (n5 == 1) {
                        if (!levelData.dirty && levelData.paused && levelData.hitType != 4) {
                            if (levelData.hitType == 1) {
                                setAnimation(levelData, (byte)5);
                                if (!this.isActionHeld(levelData.energyBar)) {
                                    levelData.paused = false;
                                }
                            }
                            else if (levelData.hitType == 2) {
                                setAnimation(levelData, (byte)20);
                            }
                            else {
                                if (!setAnimation(levelData, (byte)0)) {
                                    levelData.direction = 0;
                                    // The backward run ends by restarting forward at the start of
                                    // frame 1, so frame 0 is not repeated. With n3 = 4:
                                    // 16385*4>>16 = 1.
                                    levelData.hitboxWidth = 65536 / n3 + 1;
                                    ++levelData.score;
                                }
                                if (!this.isActionHeld(levelData.energyBar)) {
                                    levelData.paused = false;
                                }
                            }
                        }
                        else if (levelData.dirty && levelData.paused && levelData.hitType != 4) {
                            if (levelData.hitType == 1) {
                                setAnimation(levelData, (byte)5);
                                levelData.paused = false;
                            }
                            else if (levelData.hitType == 2) {
                                setAnimation(levelData, (byte)20);
                            }
                            else {
                                if (!setAnimation(levelData, (byte)0)) {
                                    levelData.direction = 0;
                                    levelData.hitboxWidth = 65536 / n3 + 1;
                                    ++levelData.score;
                                }
                                levelData.paused = false;
                            }
                        }
                        else {
                            levelData.direction = 0;
                            levelData.hitboxWidth = 65536 / n3 + 1;
                            ++levelData.score;
                            levelData.hitPending = false;
                        }
                    }
                    else if (n5 == 3) {
                        if (levelData.stageTiles[levelData.sourceX][3] != 255) {
                            levelData.hitType = (byte)levelData.stageTiles[levelData.sourceX][3];
                        }
                        setAnimation(levelData, (byte)levelData.stageTiles[levelData.sourceX][4]);
                    }
                }
            }
            // Clamp the phase so the frame index at the end of this method never reaches n3 or
            // goes below zero.
            if (levelData.hitboxWidth < 0) {
                levelData.hitboxWidth = 0;
            }
            else if (levelData.hitboxWidth > 65534) {
                levelData.hitboxWidth = 65534;
            }
            // The phase in hitboxWidth runs from 0 to 65534 as a 16-bit fraction of the cycle, so
            // this picks a frame from 0 to n3-1. With n3 = 4: 32768*4>>16 = 2, and 65534*4>>16 =
            // 3.
            levelData.sourceY = levelData.hitboxWidth * n3 >> 16;
            return;
        }
    }

    // Switches to another animation; returns false if it is already running
    private static boolean setAnimation(final LevelData levelData, final byte sourceX) {
        if (levelData.sourceX == sourceX) {
            return false;
        }
        levelData.sourceX = sourceX;
        levelData.direction = 0;
        levelData.sourceY = 0;
        levelData.hitboxWidth = 0;
        levelData.score = 0;
        levelData.lost = true;
        // sourceX already holds the new id here, so this exempts only animation 42 while in state
        // 4.
        if (levelData.stageTiles[sourceX][5] == 3 && (levelData.state != 4 || levelData.sourceX != 42)) {
            levelData.hitType = 3;
        }
        if (levelData.dirty && levelData.hitType != 2) {
            levelData.paused = false;
        }
        if (levelData.sourceX == 0 || levelData.sourceX == 5) {
            levelData.roundOver = false;
        }
        return true;
    }

    /**
     * Edges are inclusive, so boxes that only touch count as overlapping. x1=0 with width 10
     * against x2=10 is a hit.
     */
    private static boolean boxesOverlap(int x1, int y1, final int n3, final int n4, int x2, int y2, final int n7, final int n8) {
        if ((x2 >= x1 && x2 <= x1 + n3 || (x2 < x1 && x2 + n7 >= x1)) && (y2 >= y1 && y2 <= y1 + n4 || (y2 < y1 && y2 + n8 >= y1))) {
            return true;
        }
        return false;
    }

    // Tests the attacker's hit boxes against the defender's; results go to array (outcome),
    // array2 (attack code), array3 and array4 (impact point)
    private void checkAttackHit(final LevelData levelData, final LevelData levelData2, final int[] array, final int[] array2, final int[] array3, final int[] array4) {
        array[0] = 0;
        array3[0] = 0;
        array4[0] = 0;
        short s = 0;
        array2[0] = levelData.stageTiles[levelData.sourceX][8];
        // Attack code 0 means this frame carries no attack.
        if (array2[0] == 0) {
            return;
        }
        // These three flags are set at the end of this method once a hit lands. They stop the same
        // attack from landing more than once.
        if (levelData.gameOver) {
            return;
        }
        if (levelData.roundOver) {
            return;
        }
        if (levelData.hitPending) {
            return;
        }
        if (isSpecialMove(levelData)) {
            if (levelData.state == 7 && levelData.stageTiles[levelData.sourceX][6] == levelData.sourceY + 1) {
                return;
            }
            if (levelData.direction == 1) {
                return;
            }
        }
        // A defender in control mode 2 is put into guard animation 7 or 6 before the box test, so
        // its guard boxes are the ones tested.
        if (levelData2.controlMode == 2) {
            if (levelData2.dirty && (levelData.hitType == 1 || (array2[0] > 200 && array2[0] < 300))) {
                levelData2.hitType = 1;
            }
            if (levelData2.hitType == 0 || (levelData2.hitType == 5 && levelData2.sourceX == 27)) {
                setAnimation(levelData2, (byte)7);
                levelData2.ticks = 0;
            }
            else if (levelData2.hitType == 1 || (levelData2.hitType == 5 && levelData2.sourceX == 28)) {
                setAnimation(levelData2, (byte)6);
                levelData2.ticks = 0;
            }
        }
        final short n = levelData.stageTiles[levelData.sourceX][levelData.sourceY];
        final short n2 = levelData2.stageTiles[levelData2.sourceX][levelData2.sourceY];
        for (int i = 0; i < levelData.collisionMap[n][4]; ++i) {
            final byte b = levelData.collisionMap[n][i];
            // s keeps the type of the last attacker box tested. Because of the break below, after
            // a contact it is the box that connected, and the checks further down use it.
            if ((s = levelData.backgroundTiles[b][6]) == 1 || s == 4 || s == 7 || s == 8 || s == 9 || s == 11 || s == 12 || s == 14) {
                for (int j = 0; j < levelData2.collisionMap[n2][4]; ++j) {
                    final byte b2 = levelData2.collisionMap[n2][j];
                    // Defender boxes of type 3 can never be struck.
                    if (levelData2.backgroundTiles[b2][6] != 3) {
                        final short n3 = levelData.backgroundTiles[b][2];
                        final short n4 = levelData.backgroundTiles[b][3];
                        final short n5 = levelData2.backgroundTiles[b2][2];
                        final short n6 = levelData2.backgroundTiles[b2][3];
                        int n7;
                        int n8;
                        if (levelData.round == 0) {
                            n7 = levelData.targetX + levelData.backgroundTiles[b][4];
                            n8 = levelData.targetY - levelData.backgroundTiles[b][3] + levelData.backgroundTiles[b][5];
                        }
                        else {
                            n7 = levelData.targetX - levelData.backgroundTiles[b][4] + hitboxData[levelData.state][2] - levelData.backgroundTiles[b][2];
                            n8 = levelData.targetY - levelData.backgroundTiles[b][3] + levelData.backgroundTiles[b][5];
                        }
                        int n9;
                        int n10;
                        if (levelData2.round == 0) {
                            n9 = levelData2.targetX + levelData2.backgroundTiles[b2][4];
                            n10 = levelData2.targetY - levelData2.backgroundTiles[b2][3] + levelData2.backgroundTiles[b2][5];
                        }
                        else {
                            n9 = levelData2.targetX - levelData2.backgroundTiles[b2][4] + hitboxData[levelData2.state][2] - levelData2.backgroundTiles[b2][2];
                            n10 = levelData2.targetY - levelData2.backgroundTiles[b2][3] + levelData2.backgroundTiles[b2][5];
                        }
                        if (boxesOverlap(n7, n8, n3, n4, n9, n10, n5, n6)) {
                            // The impact point is the defender box's edge on the side it faces, at
                            // half the attacker box's height.
                            array3[0] = n9 + ((levelData2.round == 0) ? n5 : 0);
                            array4[0] = n8 + (levelData.backgroundTiles[b][3] >> 1);
                            // A contact on defender box type 2 or 10 counts as blocked, and a
                            // later contact on another box cannot turn -1 back into a hit.
                            if (levelData2.backgroundTiles[b2][6] == 2 || levelData2.backgroundTiles[b2][6] == 10) {
                                array[0] = -1;
                            }
                            else if (array[0] != -1) {
                                array[0] = 1;
                            }
                        }
                    }
                }
                if (array[0] != 0) {
                    break;
                }
            }
        }
        if (array[0] == 0) {
            return;
        }
        // Codes below 100 are resolved by attacker and defender animation ids. Codes 201 to 299
        // are blocked only by animation 6.
        if (array2[0] < 100) {
            byte b3 = 0;
            switch (levelData.sourceX) {
                case 2:
                case 3:
                case 4:
                case 14:
                case 15:
                case 16: {
                    b3 = 1;
                    break;
                }
                default: {
                    b3 = 0;
                    break;
                }
            }
            if (b3 != 0) {
                if (levelData2.sourceX == 7 || levelData2.sourceX == 6) {
                    array[0] = -1;
                }
            }
            else if (isJumpAttack(levelData)) {
                if (levelData2.sourceX == 7) {
                    array[0] = -1;
                }
                else {
                    array[0] = 1;
                }
            }
            else {
                byte b4 = 0;
                switch (levelData.sourceX) {
                    case 11:
                    case 12:
                    case 13:
                    case 17:
                    case 18:
                    case 19: {
                        b4 = 1;
                        break;
                    }
                    default: {
                        b4 = 0;
                        break;
                    }
                }
                if (b4 != 0) {
                    if (levelData2.sourceX == 6) {
                        array[0] = -1;
                    }
                    if (levelData2.sourceX == 7) {
                        if (levelData.sourceX == 11 || levelData.sourceX == 12 || levelData.sourceX == 13) {
                            array[0] = -1;
                        }
                        if (levelData.sourceX == 17 || levelData.sourceX == 18 || levelData.sourceX == 19) {
                            array[0] = 1;
                        }
                    }
                }
                else if (levelData2.sourceX == 6 && levelData.velocityX > 0) {
                    array[0] = 1;
                }
            }
        }
        else if (array2[0] <= 100 || array2[0] >= 200) {
            if (array2[0] > 200 && array2[0] < 300) {
                if (levelData2.sourceX == 6) {
                    array[0] = -1;
                }
                else {
                    array[0] = 1;
                }
            }
            else if (array2[0] > 400 && array2[0] < 500 && levelData2.sourceX == 19) {
                array[0] = 0;
                return;
            }
        }
        if (s == 7 || s == 14) {
            if (levelData2.sourceX == 7 || levelData2.sourceX == 6) {
                array[0] = -1;
            }
        }
        else if (s == 8) {
            if (levelData2.sourceX == 7) {
                array[0] = -1;
            }
        }
        else if (s == 9) {
            if (levelData2.sourceX == 6) {
                array[0] = -1;
            }
        }
        else if (s == 10) {
            array[0] = 1;
        }
        if (array[0] == -1) {
            if ((array2[0] > 100 && array2[0] < 200) || array2[0] > 300) {
                array[0] = -2;
            }
        }
        else if (array[0] == 1) {
            // Above 100 the damage is the last two digits, so code 215 deals 15.
            if (array2[0] > 100) {
                array[0] = array2[0] % 100;
            }
            else {
                array[0] = array2[0];
            }
        }
        levelData.muted = true;
        levelData2.hitReady = false;
        if (levelData.hitType == 2) {
            levelData.gameOver = true;
        }
        else if (levelData.hitType == 0 || levelData.hitType == 1) {
            levelData.roundOver = true;
        }
        else {
            levelData.hitPending = true;
        }
        // State 7 in animation 36 or 40 always ends with gameOver, whatever the hitType.
        if (levelData.state == 7 && (levelData.sourceX == 36 || levelData.sourceX == 40)) {
            levelData.gameOver = true;
        }
        if (array2[0] > 400 && array2[0] < 500) {
            switch (levelData.state) {
                case 4: {
                    levelData2.dead = true;
                    break;
                }
                case 11: {
                    levelData2.knockedDown = true;
                    break;
                }
            }
        }
    }

    private void applyDamage(final LevelData levelData, final short n) {
        int damage = 0;
        // Damage applies only when state equals exactly 1153, not just when those bits are set.
        if (this.state != 1153) {
            return;
        }
        // Only the dirty side earns bonus score, scaled by damage: 13 damage gives 300. The total
        // is capped at 9999999.
        if (levelData.dirty && n > 0) {
            if (n < 10) {
                this.bonusScore += 100;
            }
            else if (n < 12) {
                this.bonusScore += 200;
            }
            else if (n < 14) {
                this.bonusScore += 300;
            }
            else if (n < 16) {
                this.bonusScore += 400;
            }
            else if (n < 18) {
                this.bonusScore += 500;
            }
            else {
                this.bonusScore += 1000;
            }
            this.bonusScore = minOf(this.bonusScore, 9999999);
        }
        if (n > 0) {
            damage = n;
        }
        else if (n == -2) {
            damage = 4;
        }
        else if (n == -1) {
            levelData.soundId = 0;
            return;
        }
        if (!levelData.dirty) {
            // The non-dirty side's damage is scaled by a table value over 256, so 128 halves 10 to
            // 5.
            damage = damage * playerPosX[this.menus[1].entries[0].flags] / 256;
        }
        levelData.cameraY += damage;
        levelData.cameraX -= damage;
        if (this.gameTime - levelData.lastTick < 2000L) {
            levelData.soundId = 0;
            levelData.lastTick = 0L;
        }
        // soundId builds up hits above 2 damage that land within 1500 ms of each other. It uses
        // the unscaled n.
        if (n > 2 && this.gameTime - levelData.startTime <= 1500L) {
            levelData.soundId += n;
        }
        else {
            levelData.soundId = n;
        }
        levelData.startTime = this.gameTime;
        // cameraY gets back the part that cameraX could not lose. With cameraX 3 and damage 5,
        // cameraY rises by 3 overall.
        if (levelData.cameraX < 0) {
            levelData.cameraY += levelData.cameraX;
            levelData.cameraX = 0;
        }
    }

    private void startAttack(final LevelData levelData, final int n, final int n2, final int n3, final int n4) {
        if (n == 0) {
            return;
        }
        levelData.idle = false;
        levelData.airborne = true;
        levelData.hurt = true;
        // Damage is applied first, so the cameraX tests below already see the reduced value.
        this.applyDamage(levelData, (short)n);
        int n5 = n2;
        if (n2 > 100) {
            n5 %= 100;
        }
        switch (levelData.state) {
            case 7: {
                if (levelData.camera.viewHeight != 127) {
                    if (levelData.camera.viewWidth == 7 || levelData.camera.viewWidth == 6) {
                        levelData.camera.viewWidth = 8;
                        levelData.camera.viewHeight = 0;
                        levelData.camera.scale = 0;
                        levelData.camera.offsetX = 0;
                    }
                    break;
                }
                break;
            }
        }
        if (n3 != -1) {
            levelData.fighterA.timer = 0;
            levelData.fighterA.x = n3;
            levelData.fighterA.y = n4;
            if (n < 0) {
                levelData.fighterA.type = 9;
                levelData.fighterA.strength = 4;
            }
            else {
                levelData.fighterA.type = 10;
                // Effect strength follows the last two digits of the code: up to 8 gives 2, up to
                // 12 gives 3, and above that 4. Blocked hits always use 4.
                if (n5 <= 8) {
                    levelData.fighterA.strength = 2;
                }
                else if (n5 <= 12) {
                    levelData.fighterA.strength = 3;
                }
                else {
                    levelData.fighterA.strength = 4;
                }
            }
        }
        // While one of these flags is set, a hit or a zero cameraX sends the fighter into
        // animation 29. A blocked hit with cameraX left clears the flag and carries on as normal.
        if (levelData.flipped) {
            if (n >= 0 || levelData.cameraX <= 0) {
                setAnimation(levelData, (byte)29);
                levelData.health = 12000;
                levelData.ticks = -1172;
                if (levelData.cameraX <= 0) {
                    levelData.hitType = 7;
                }
                else {
                    levelData.hitType = 8;
                }
                return;
            }
            levelData.flipped = false;
        }
        if (levelData.dead) {
            if (n >= 0 || levelData.cameraX <= 0) {
                setAnimation(levelData, (byte)29);
                levelData.health = 12000;
                levelData.ticks = -1172;
                if (levelData.cameraX <= 0) {
                    levelData.hitType = 7;
                }
                else {
                    levelData.hitType = 8;
                }
                return;
            }
            levelData.dead = false;
        }
        if (levelData.knockedDown) {
            if (n >= 0 || levelData.cameraX <= 0) {
                setAnimation(levelData, (byte)29);
                levelData.health = 12000;
                levelData.ticks = -1172;
                if (levelData.cameraX <= 0) {
                    levelData.hitType = 7;
                }
                else {
                    levelData.hitType = 8;
                }
                return;
            }
            levelData.knockedDown = false;
        }
        if (levelData.cameraX == 0) {
            levelData.ticks = -1562;
            levelData.health = 14000;
            levelData.hitType = 7;
            setAnimation(levelData, (byte)29);
        }
        else if (levelData.velocityX > 0) {
            if (n2 > 300) {
                levelData.ticks = -1172;
                levelData.health = 12000;
                setAnimation(levelData, (byte)29);
                levelData.hitType = 8;
            }
            else {
                levelData.ticks = -1172;
                levelData.health = 14000;
                setAnimation(levelData, (byte)29);
                levelData.hitType = 5;
            }
        }
        else if (levelData.soundId >= 32 && n > 2) {
            levelData.ticks = -1172;
            levelData.health = 12000;
            setAnimation(levelData, (byte)29);
            levelData.hitType = 8;
            levelData.soundId = 0;
            levelData.lastTick = 1L;
        }
        else if (n > 0 && n2 > 500 && n2 < 600) {
            levelData.ticks = -1172;
            levelData.health = 12000;
            setAnimation(levelData, (byte)29);
            levelData.hitType = 8;
        }
        else if (n > 0 && n2 > 200 && n2 < 300) {
            levelData.ticks = -1719;
            levelData.health = 10000;
            levelData.hitType = 6;
            setAnimation(levelData, (byte)29);
        }
        else {
            if (isJumpAttack(levelData.backup)) {
                levelData.ticks = -1800;
            }
            else if (n5 < 12) {
                levelData.ticks = -1800;
            }
            else if (n5 < 16) {
                levelData.ticks = -2400;
            }
            else {
                levelData.ticks = -3000;
            }
            levelData.health = 0;
            levelData.frames[0].kind = 0;
            levelData.frames[0].startTime = this.gameTime;
            levelData.frames[0].x = levelData.targetX + (levelData.backgroundTiles[0][2] >> 1);
            levelData.frames[0].y = this.cameraY + 192 - 10 - 10;
            levelData.frames[0].spriteId = 7281;
            levelData.frames[0].layer = 0;
            levelData.frames[1].kind = 0;
            levelData.frames[1].startTime = this.gameTime + 100L;
            levelData.frames[1].x = levelData.targetX + (levelData.backgroundTiles[0][2] >> 1);
            if (levelData.round == 0) {
                // & 0x7 gives 0 to 7 even for negative random values, so the second effect shifts
                // toward the facing side.
                levelData.frames[1].x -= (this.nextRandom() & 0x7);
            }
            else {
                levelData.frames[1].x += (this.nextRandom() & 0x7);
            }
            levelData.frames[1].y = this.cameraY + 192 - 10 - 10;
            levelData.frames[1].spriteId = 7281;
            levelData.frames[1].layer = 0;
            // Only a real hit changes the animation. A blocked hit keeps the current pose and just
            // sets hitType 5.
            if (n > 0) {
                if (levelData.hitType == 1) {
                    setAnimation(levelData, (byte)28);
                }
                else {
                    setAnimation(levelData, (byte)27);
                }
            }
            levelData.hitType = 5;
            if (!this.isActionHeld(levelData.energyBar)) {
                levelData.paused = false;
            }
        }
    }

}
