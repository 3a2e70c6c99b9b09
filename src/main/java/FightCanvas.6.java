import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class FightCanvas extends GameCanvas implements Runnable, PlayerListener {

    private static String[] GAME_LABELS = {"ryu", "ken", "ehonda", "chunli", "blanka", "zangief", "guile", "dhalsim",
            "balrog", "vega", "sagat", "bison"};
    private static int startIndex = 0;
    private static int roundTime = 20;
    private static int lastFighterIndex = 11;
    private static int fighterCount = 12;
    private static byte[] keyLayout = {3, 9, 6};
    private static byte[] altKeyLayout = {5, 8, 7};
    private static byte[] defaultKeyLayout = {5, 8, 7};
    private static byte[] moveCodes;
    private static short[][] ATTR_ENCODING_TABLE;
    private static short[][] frameTable;
    private static byte[] soundIds;
    private static char[][] textLines;
    private static char[][] menuText;
    private static byte[] speedTable;
    private static byte[] damageTable;
    private static byte[] stunTable;
    private static byte[][] PALETTE_TABLE;
    private static byte[] comboTable;
    private static byte[] inputSequence;
    private static byte[][] HIT_BOX_SIZE;
    private static short[][] SPECIAL_MOVE_TABLE;
    private static byte[][] attackTable;
    private static int[][] anchorPositions;
    private static int[] colorTable;
    private static int[][] gradientTable;
    private static int[][] flashColors;
    private static int[] scoreTable;
    private static short[][] hitboxTable;
    private static int[][] offsetTable;
    private static short[][][] animationTable;
    private static short[] spriteWidths;
    private static short[] spriteHeights;
    private static short[] spriteOffsets;
    private static String[] messages;
    private StreetFighterMIDlet midlet;
    private Graphics graphics,
            graphics1;
    private Image buffer;
    private boolean paused;
    private Runtime runtime = Runtime.getRuntime();
    private Random random = new Random();
    private boolean running;
    private boolean paused2;
    private boolean fullScreen;
    private long frameMillis;
    private boolean[] defeated;
    private boolean stateChanged;
    private long matchTimer;
    private boolean animDone;
    private boolean introDone;
    private boolean[] available;
    private byte aiAction;
    private long blinkStart;
    private LevelData player1 = new LevelData(this);
    private LevelData player2 = new LevelData(this);
    private boolean comboActive;
    private byte[] iconData;
    private byte cursorIndex;
    private byte knockdownState;
    private int state;
    private int projectileY;
    private int menuMode;
    private int screenWidth;
    private int centerX;
    private int screenHeight;
    private int centerY;
    private int frameCounter;
    private int currentFrame;
    private int menuCursor;
    private byte blockState;
    private int cameraX;
    private int cameraY;
    private int effectFrame;
    private int effectX;
    private int clipRight;
    private int clipBottom;
    private boolean flashActive;
    private int pauseIndex;
    private byte gameState;
    private byte isPlayerOne;
    private byte stateIndex;
    private int nameSlot;
    private int nameLength;
    private byte hitCount;
    private byte attackPhase;
    private byte lastSpecialMove;
    private byte comboCount;
    private int frameRate;
    private EntityPool2[] menus;
    private byte menuState;

    /**
     * Scales i by the frame time in 64ths of a millisecond, in long so the product cannot overflow
     * int, then clamps to [1, 0x10000 / j + 1]. Example: i = 10 and frameMillis = 64 give 10; j =
     * 256 caps it at 257. A j of 0 throws ArithmeticException.
     */
    private int clampScale(int i, int j) {
        int k = (int) ((long) i * frameMillis >> 6);
        int l = 0x10000 / j + 1;
        return 1 > k ? 1 : k > l ? l : k;
    }

    private int countActiveRivals() {
        if (player1.dirty) {
            return 4;
        }
        if (!player1.dirty) {
            return 8;
        }
        int i = 0;
        for (int j = 0; j < 12; j++) {
            if (available[j] && !defeated[j] && j != player1.state) {
                i++;
            }
        }

        return i;
    }

    private int findNextOpponent() {
        for (int i = 0; i < 8; i++) {
            if (available[i] && !defeated[i] && i != player1.state) {
                return 8;
            }
        }

        if (available[8] && !defeated[8]) {
            return 9;
        }
        if (available[9] && !defeated[9]) {
            return 10;
        }
        if (available[10] && !defeated[10]) {
            return 11;
        }
        return 12;
    }

    private boolean setState(byte nextState, int mode) {
        // screens with heavy loading show a loading box first
        switch (nextState) {
            case 3: // '\003'
            case 1: // '\001'
            case 2: // '\002'
                setDrawColor(0, 0, 0, true);
                drawBox(effectFrame, effectX, clipRight, clipBottom);
                drawString("LOADING...", effectFrame + 2, (effectX + clipBottom) - isPlayerOne - 2, comboCount, 16);
                break;

            default:
                break;
        }
        // Music keeps playing only if bit 0x2000 is set in either the new mode or the current one.
        if ((mode & 0x2000) == 0 && (state & 0x2000) == 0) {
            stopMusic();
        }
        // Only records the request. loadState later takes the screen from lastSpecialMove and the
        // mode from projectileY. This always returns true.
        lastSpecialMove = nextState;
        projectileY = mode;
        frameRate = 500;
        stateChanged = true;
        return true;

    }

    private boolean setGuileOpponent() {
        // Index 6 of GAME_LABELS is "guile". This always returns false.
        player2.animFrame = 1;
        player2.state = 6;
        return false;
    }

    private int computeSpriteX(int i) {
        // (8 + 1 >> 1) * 24 + 1 >> 1 is 48, so pairs of i share a 24 px column starting at centerX
        // - 46. Example: i = 3 gives centerX - 22.
        return centerX - ((8 + 1 >> 1) * 24 + 1 >> 1) + ((i >> 1) * 24 + 2);
    }

    private int computeFrameOffset(int i) {
        // Even i gives 0 and odd i gives 32.
        return (i & 1) << 5;
    }

    /**
     * Switches to the screen stored by setState. Any failed load returns false and leaves
     * gameState at 0.
     */
    private boolean loadState() {
        InputStream inputstream;
        DataInputStream datainputstream;
        byte previousState;
        inputstream = null;
        datainputstream = null;
        previousState = gameState;
        // Frees the images owned by the screen being left before the next screen loads its own, so
        // both sets are never held at once.
        if (previousState == 3) {
            releaseImage(3);
            releaseImage(2);
            releaseImage(1);
        } else if (previousState == 1) {
            releaseImage(5);
            iconData = null;
        } else if (previousState == 4) {
            releaseImage(14);
        } else if (previousState == 2) {
            releaseImage(7);
            releaseImage(8);
            releaseImage(9);
            releaseImage(10);
            releaseImage(15);
            releaseImage(16);
            releaseImage(11);
            releaseImage(6);
            comboActive = false;
            blockState = 0;
        }
        // gameState stays 0 for the whole load and only gets the new screen at the very end.
        gameState = 0;
        state = projectileY;
        stateChanged = true;

        currentFrame = 0;
        frameCounter = 0;
        flashActive = false;
        effectFrame = 0;
        effectX = 0;
        clipRight = screenWidth;
        clipBottom = screenHeight;
        // On large screens the drawing area becomes a centered 276 x 244 box: x from centerX -
        // 138, y from centerY - 122. flashActive marks that the box is smaller than the screen.
        if (screenWidth >= 280) {
            effectFrame = centerX - 128 - 10;
            clipRight = 276;
            flashActive = true;
        }
        if (screenHeight >= 248) {
            effectX = centerY - 96 - 26;
            clipBottom = 244;
            flashActive = true;
        }

        if (lastSpecialMove == 3) // Character Select
        {
            if (!loadImage(1, "world")) {
                return false;
            }
            if (!loadImage(2, "flags")) {
                return false;
            }
            if (!loadImage(3, "faces")) {
                return false;
            }
            menuCursor = 0;
            pauseIndex = 0;
            animDone = false;
            introDone = true;
            setPendingMusic((byte) 2);
        } else if (lastSpecialMove == 1) // Title
        {
            if (!loadImage(5, "title")) {
                return false;
            }
            menuMode = 0;
            {
                // Exactly 3136 bytes of help.bin are requested into iconData. Any exception aborts
                // the title screen, and the finally block closes both streams either way.
                iconData = new byte[3136];
                try {
                    inputstream = getClass().getResourceAsStream("/01/help.bin");
                    datainputstream = new DataInputStream(inputstream);
                    datainputstream.read(iconData, 0, 3136);
                } catch (Exception exception) {
                    return false;
                } finally {
                    try {
                        if (datainputstream != null) {
                            datainputstream.close();
                        }
                        if (inputstream != null) {
                            inputstream.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }

            if (!hasMusic()) {
                setPendingMusic((byte) 1);
            }
        } else if (lastSpecialMove == 4) // Logo screen
        {
            if (!loadImage(14, "capcom")) {
                return false;
            }
            blinkStart = System.currentTimeMillis();
            menuCursor = 0;
            if (state == 31) {
                setPendingMusic((byte) 0);
            }
        } else if (lastSpecialMove == 2) {
            // The stage, its background and its music are chosen by the opponent's fighter index.
            menuState = player2.state;

            // section sizes of each fighter's data file come from ATTR_ENCODING_TABLE
            try {
                inputstream = getClass().getResourceAsStream((new StringBuffer("/01/")).append(GAME_LABELS[player1.state])
                        .append("/").append(GAME_LABELS[player1.state]).append(".bin").toString());
                datainputstream = new DataInputStream(inputstream);
                datainputstream.read(player1.attributeMap[0], 0, ATTR_ENCODING_TABLE[player1.state][6]);

                datainputstream.read(player1.attributeMap[1], 0, ATTR_ENCODING_TABLE[player1.state][7]);
                datainputstream.read(player1.rawData, 0, ATTR_ENCODING_TABLE[player1.state][8]);

                for (int row = 0; row < ATTR_ENCODING_TABLE[player1.state][0]; row++) {
                    for (int col = 0; col < 9; col++) {
                        player1.stageTiles[row][col] = datainputstream.readShort();

                    }

                }

                for (int row = 0; row < ATTR_ENCODING_TABLE[player1.state][1]; row++) {
                    for (int col = 0; col < 5; col++) {
                        player1.collisionMap[row][col] = datainputstream.readByte();

                    }

                }

                for (int row = 0; row < ATTR_ENCODING_TABLE[player1.state][2]; row++) {
                    for (int col = 0; col < 7; col++) {
                        player1.backgroundTiles[row][col] = datainputstream.readShort();

                    }

                }

                // Player 1 does not keep the [3] and [4] sections, so it skips them: rows * 5
                // shorts is rows * 10 bytes, and rows * 3 shorts is rows * 6 bytes.
                datainputstream.skip((ATTR_ENCODING_TABLE[player1.state][3] * 5) << 1);

                datainputstream.skip((ATTR_ENCODING_TABLE[player1.state][4] * 3) << 1);
                for (int row = 0; row < ATTR_ENCODING_TABLE[player1.state][5]; row++) {
                    for (int col = 0; col < 4; col++) {
                        player1.paletteMap[row][col] = datainputstream.readByte();

                    }

                }

            } catch (Exception exception) {
                return false;
            } finally {
                try {
                    if (datainputstream != null) {
                        datainputstream.close();
                    }
                    if (inputstream != null) {
                        inputstream.close();
                    }
                } catch (IOException ignored) {
                }
            }
            // These temporary arrays limit sections [3] and [4] to at most 28 and 79 rows. A
            // larger count throws, and the match fails to load.
            player2.spriteTiles = new short[28][5];
            player2.overlayTiles = new short[79][3];
            try {
                inputstream = getClass().getResourceAsStream((new StringBuffer("/01/")).append(GAME_LABELS[player2.state])
                        .append("/").append(GAME_LABELS[player2.state]).append(".bin").toString());
                datainputstream = new DataInputStream(inputstream);
                datainputstream.read(player2.attributeMap[0], 0, ATTR_ENCODING_TABLE[player2.state][6]);

                datainputstream.read(player2.attributeMap[1], 0, ATTR_ENCODING_TABLE[player2.state][7]);
                // Player 2's raw data section is skipped, not read.
                datainputstream.skip(ATTR_ENCODING_TABLE[player2.state][8]);
                for (int row = 0; row < ATTR_ENCODING_TABLE[player2.state][0]; row++) {
                    for (int col = 0; col < 9; col++) {
                        player2.stageTiles[row][col] = datainputstream.readShort();

                    }

                }

                for (int row = 0; row < ATTR_ENCODING_TABLE[player2.state][1]; row++) {
                    for (int col = 0; col < 5; col++) {
                        player2.collisionMap[row][col] = datainputstream.readByte();

                    }

                }

                for (int row = 0; row < ATTR_ENCODING_TABLE[player2.state][2]; row++) {
                    for (int col = 0; col < 7; col++) {
                        player2.backgroundTiles[row][col] = datainputstream.readShort();

                    }

                }

                for (int row = 0; row < ATTR_ENCODING_TABLE[player2.state][3]; row++) {
                    for (int col = 0; col < 5; col++) {
                        player2.spriteTiles[row][col] = datainputstream.readShort();

                    }

                }

                for (int row = 0; row < ATTR_ENCODING_TABLE[player2.state][4]; row++) {
                    for (int col = 0; col < 3; col++) {
                        player2.overlayTiles[row][col] = datainputstream.readShort();

                    }

                }

                for (int row = 0; row < ATTR_ENCODING_TABLE[player2.state][5]; row++) {
                    for (int col = 0; col < 4; col++) {
                        player2.paletteMap[row][col] = datainputstream.readByte();

                    }

                }

            } catch (Exception exception) {
                return false;
            } finally {
                try {
                    datainputstream.close();
                    if (inputstream != null) {
                        inputstream.close();
                    }
                } catch (IOException ignored) {
                }
            }
            // Palette slots 0 and 1 belong to player 1, and slots 2 and 3 to player 2.
            copyPaddedBytes(player1.attributeMap[0], PALETTE_TABLE[0]);

            copyPaddedBytes(player1.attributeMap[1], PALETTE_TABLE[1]);

            copyPaddedBytes(player2.attributeMap[0], PALETTE_TABLE[2]);

            copyPaddedBytes(player2.attributeMap[1], PALETTE_TABLE[3]);

            if (!loadImage(11, (new StringBuffer(String.valueOf(GAME_LABELS[menuState]))).append("/")
                    .append("bg_").append(GAME_LABELS[menuState]).toString())) {
                return false;
            }
            // The stage background image and player 2's sprite and overlay tiles are needed only
            // for this one paintStage call. They are dropped right after it to free memory before
            // the fighter images load.
            paused = true;
            paintStage(player2);
            paused = false;
            releaseImage(11);
            player2.overlayTiles = null;
            player2.spriteTiles = null;
            if (!loadImage(6, "gn_common")) {
                return false;
            }
            if (!loadImage(12, "shadows")) {
                return false;
            }
            if (!loadImage(7, (new StringBuffer(String.valueOf(GAME_LABELS[player1.state]))).append("/")
                    .append("ch_").append(GAME_LABELS[player1.state]).toString())) {
                return false;
            }
            if (!loadImage(8, (new StringBuffer(String.valueOf(GAME_LABELS[player2.state]))).append("/")
                    .append("ch_").append(GAME_LABELS[player2.state]).toString())) {
                return false;
            }
            // Column 0 of SPECIAL_MOVE_TABLE turns on an extra gn_ image, taken from the fighter
            // named in column 1 (image slot 9 for player 1, slot 10 for player 2). Column 2 turns
            // on the fighter's own ex_ image (slots 15 and 16).
            if (SPECIAL_MOVE_TABLE[player1.state][0] != 0 && !loadImage(9,
                    (new StringBuffer(String.valueOf(GAME_LABELS[SPECIAL_MOVE_TABLE[player1.state][1]])))
                    .append("/").append("gn_").append(GAME_LABELS[SPECIAL_MOVE_TABLE[player1.state][1]])
                    .toString())) {
                return false;
            }
            if (SPECIAL_MOVE_TABLE[player2.state][0] != 0 && !loadImage(10,
                    (new StringBuffer(String.valueOf(GAME_LABELS[SPECIAL_MOVE_TABLE[player2.state][1]])))
                    .append("/").append("gn_").append(GAME_LABELS[SPECIAL_MOVE_TABLE[player2.state][1]])
                    .toString())) {
                return false;
            }
            if (SPECIAL_MOVE_TABLE[player1.state][2] != 0 && !loadImage(15,
                    (new StringBuffer(String.valueOf(GAME_LABELS[player1.state]))).append("/").append("ex_")
                    .append(GAME_LABELS[player1.state]).toString())) {
                return false;
            }
            if (SPECIAL_MOVE_TABLE[player2.state][2] != 0 && !loadImage(16,
                    (new StringBuffer(String.valueOf(GAME_LABELS[player2.state]))).append("/").append("ex_")
                    .append(GAME_LABELS[player2.state]).toString())) {
                return false;
            }
            // Centers the 256 px wide stage. Example: a 240 px screen gives -8.
            cameraX = screenWidth - 256 >> 1;
            cameraY = getHudPosition((short) 2);
            // When the stage starts above HUD position 0, drawing is clipped to the 256 x 192
            // stage where it overlaps the screen.
            if (cameraY < getHudPosition((short) 0)) {
                effectX = maxOf(cameraY, 0);
                clipBottom = minOf(screenHeight, 192);
                effectFrame = maxOf(cameraX, 0);
                clipRight = minOf(screenWidth, 256);
                flashActive = true;
            }
            blockState = 0;
            // Mode 4103 resets knockdownState and both stage indices and plays track 3. Modes 400,
            // 34715 and 50604 play the stage owner's track (5 + menuState). Mode 26913 sets no
            // music.
            if (state == 4103) {
                knockdownState = 0;
                player1.stageIndex = 0;
                player2.stageIndex = 0;
                setPendingMusic((byte) 3);
            } else if (state == 400 || state == 34715) {
                pauseIndex = 0;
                animDone = false;
                introDone = true;
                setPendingMusic((byte) (5 + menuState));
            } else if (state == 26913) {
                pauseIndex = 0;
                animDone = false;
                introDone = true;
            } else if (state == 50604) {
                pauseIndex = 0;
                animDone = false;
                introDone = true;
                setPendingMusic((byte) (5 + menuState));
            }

            // matchTimer is 99999 when this menu entry's flag is 0, and -1 otherwise.
            if (menus[1].entries[1].flags == 0) {
                matchTimer = 99999L;
            } else {
                matchTimer = -1L;
            }
            nameLength = 0;
            nameSlot = 0;
            player1.sourceX = 0;
            player1.sourceY = 0;
            player1.hitboxWidth = 0;
            player1.direction = 0;
            player1.hitType = 0;
            player1.velocityX = 0;
            // Start position in fixed point: 21248 minus 128 times the fighter's HIT_BOX_SIZE[2].
            // Example: a size of 20 gives 18688. velocityY << 8 >> 16 then gives 73.
            player1.velocityY = 21248 - (HIT_BOX_SIZE[player1.state][2] << 15) / 256;
            // velocityX was just set to 0, so this is cameraY + 182.
            player1.targetY = cameraY + 192 - 10 - (player1.velocityX * 90 >> 16);
            player1.targetX = player1.velocityY << 8 >> 16;
            player1.health = 0;
            player1.ticks = 0;
            player1.round = 0;
            player1.score = 0;
            player1.timeLeft = 0;
            player1.p1Input = 0;
            player1.cameraX = 96;
            player1.cameraY = 0;
            player1.fighterA.posX = 0;
            player1.fighterA.posY = 0;
            player1.fighterA.width = 0;
            player1.fighterA.height = 0;
            player1.fighterA.state = 127;
            player1.fighterA.hp = 0;
            player1.fighterA.frame = 0;
            player1.fighterA.facingLeft = false;
            player1.camera.viewX = 0;
            player1.camera.viewY = 0;
            player1.camera.mode = 0;
            player1.camera.viewHeight = 127;
            player1.camera.viewWidth = 0;
            player1.camera.offsetX = 0;
            player1.camera.scale = 0;
            player1.camera.offsetY = 0;
            // All three frame slots start empty. hotX 127 is the same value used for
            // fighterA.state and camera.viewHeight.
            for (int slot = 0; slot < 3; slot++) {
                player1.frames[slot].index = 0;
                player1.frames[slot].duration = 0;
                player1.frames[slot].hotX = 127;
                player1.frames[slot].hotY = 0;
                player1.frames[slot].flags = 0;
                player1.frames[slot].timestamp = 0L;
            }

            player1.musicTrack = player1.round;
            // The two players point at each other through backup.
            player1.backup = player2;
            player1.startTime = 0L;
            player1.soundId = 0;
            player1.lastTick = 0L;
            player1.comboCounts[0] = 0;
            // comboCounts starts at 0, 7 and 14.
            player1.comboCounts[1] = 7;
            player1.comboCounts[2] = 14;
            player1.seed = 0L;
            player1.difficulty = 127;
            player1.dirty = false;
            player1.paused = false;
            player1.muted = false;
            player1.gameOver = false;
            player1.roundOver = false;
            player1.hitPending = false;
            player1.blockPressed = false;
            player1.jumpPressed = false;
            player1.kickPressed = true;
            player1.punchPressed = true;
            player1.crouching = false;
            player1.airborne = false;
            player1.flipped = false;
            player1.dead = false;
            player1.cleared = false;
            player1.lost = false;
            player1.ready = false;
            player1.energyBar = 0;
            player2.sourceX = 0;
            player2.sourceY = 0;
            player2.hitboxWidth = 0;
            player2.direction = 0;
            player2.hitType = 0;
            player2.velocityX = 0;
            // Player 2 starts from 44288 minus 128 times HIT_BOX_SIZE[6]. 44288 alone would give
            // targetX 173.
            player2.velocityY = 44288 - (HIT_BOX_SIZE[player2.state][6] << 15) / 256;
            player2.targetY = cameraY + 192 - 10 - (player2.velocityX * 90 >> 16);
            player2.targetX = player2.velocityY << 8 >> 16;
            player2.health = 0;
            player2.ticks = 0;
            // round is 0 for player 1 and 1 for player 2, and musicTrack copies it.
            player2.round = 1;
            player2.score = 0;
            player2.timeLeft = 0;
            player2.p1Input = 0;
            player2.cameraX = 96;
            player2.cameraY = 0;
            player2.fighterA.posX = 0;
            player2.fighterA.posY = 0;
            player2.fighterA.width = 0;
            player2.fighterA.height = 0;
            player2.fighterA.state = 127;
            player2.fighterA.hp = 0;
            player2.fighterA.frame = 0;
            player2.fighterA.facingLeft = false;
            player2.camera.viewX = 0;
            player2.camera.viewY = 0;
            player2.camera.viewHeight = 127;
            player2.camera.mode = 1;
            player2.camera.viewWidth = 0;
            player2.camera.offsetX = 0;
            player2.camera.scale = 0;
            player2.camera.offsetY = 0;
            for (int slot = 0; slot < 3; slot++) {
                player2.frames[slot].index = 0;
                player2.frames[slot].duration = 0;
                player2.frames[slot].hotX = 127;
                player2.frames[slot].hotY = 0;
                player2.frames[slot].flags = 0;
                player2.frames[slot].timestamp = 0L;
            }

            player2.musicTrack = player2.round;
            player2.backup = player1;
            player2.startTime = 0L;
            player2.soundId = 0;
            player2.lastTick = 0L;
            player2.comboCounts[0] = 0;
            player2.comboCounts[1] = 7;
            player2.comboCounts[2] = 14;
            player2.seed = 0L;
            player2.difficulty = 127;
            // Player 2 starts with dirty set. Player 1 gets it only in mode 50604.
            player2.dirty = true;
            player2.paused = false;
            player2.muted = false;
            player2.gameOver = false;
            player2.roundOver = false;
            player2.hitPending = false;
            player2.blockPressed = false;
            player2.jumpPressed = false;
            player2.kickPressed = true;
            player2.punchPressed = true;
            player2.crouching = false;
            player2.airborne = false;
            player2.flipped = false;
            player2.dead = false;
            player1.cleared = false;
            player2.lost = false;
            player2.ready = false;
            player2.energyBar = 0;
            comboActive = true;

            blinkStart = System.currentTimeMillis();
            // Mode 34715 moves player 2 to 15000, which gives targetX 58, and sets its round to 0.
            if (state == 34715) {
                player2.velocityY = 15000;
                player2.targetX = player2.velocityY << 8 >> 16;

                player2.round = 0;
            }
            if (state == 50604) {
                player1.dirty = true;
            }
            // The requested screen becomes current, and 5 is stored in lastSpecialMove once the
            // request has been consumed.
            gameState = lastSpecialMove;
            lastSpecialMove = 5;
            return true;
        }
        gameState = lastSpecialMove;
        lastSpecialMove = 5;
        return true;
    }

}
