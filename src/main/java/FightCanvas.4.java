import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class FightCanvas
        extends GameCanvas implements Runnable, PlayerListener {

    private static String[] fighterNames = {
            "ryu", "ken", "ehonda", "chunli", "blanka", "zangief", "guile", "dhalsim",
            "balrog", "vega", "sagat", "bison"
    };

    private static int roundState = 0;
    private static int ROUND_TIME = 20;
    private static int GROUND_Y = 11;
    private static int roundLimit = 12;

    private static byte[] punchDamage = {3, 9, 6};
    private static byte[] kickDamage = {5, 8, 7};
    private static byte[] blockFrames = {5, 8, 7};
    private static byte[] byteData;
    private static short[] shortData;
    private static short[][] attackData;
    private static short[][] boxData;
    private static byte[] flagData;
    private static char[][] textData;
    private static char[][] labelData;
    private static short[][] layoutData;

    private Graphics graphics;
    private Graphics backGraphics;
    private Image backBuffer;
    private boolean paused;
    private Runtime runtime = Runtime.getRuntime();
    private boolean initialized;
    private boolean paused2;
    private boolean fullScreen;
    private byte gameState;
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
    private int currentFrame;
    private int frameCounter;
    private boolean comboActive;
    private int frameRate;
    private EntityPool[] menus;
    private byte currentMenu;
    private byte[] saveBuffer;
    private byte animA;
    private byte animB;
    private byte animC;
    private byte animD;
    private byte aiMode;
    private int aiTimer;
    private boolean flagB;
    private boolean flagC;
    private Image[] fighterImages = new Image[17];
    private boolean blinking;
    private long blinkStart;
    private boolean[] defeated;
    private boolean[] available;
    private LevelData player1 = new LevelData(this);
    private LevelData player2 = new LevelData(this);
    private TimerState[] moves;
    private byte effectCount;
    private long lastHitTime;
    private int fadeTimer;
    private int state;
    private int effectFrame;
    private int effectX;
    private int clipRight;
    private int clipBottom;
    private int pauseIndex;
    private boolean animDone;
    private boolean introDone;
    private boolean bonusStage;
    private boolean flagK;
    private boolean drawGame;
    private boolean flagM;
    private int[] bonusScores = new int[5];
    private char[][] highScoreNames = new char[5][4];
    private int bonusScore;
    private int clipX, clipY, clipW, clipH;
    private byte[] fontData;

    private void clearUnlocks() {
        for (int i = 0; i < 12; i++)
            defeated[i] = false;
        bonusScore = 0;
    }

    private void updateScrollPos() {
        // Mirrors the band offset around centerY while keeping the scale of 20, and the remainder
        // of the division is dropped. With centerY 160 and pauseIndex 1000, offset 50 becomes 110
        // and pauseIndex becomes 2200.
        int i = pauseIndex / 20;
        pauseIndex = (centerY - i) * 20;
    }

    /**
     * Sets the clip to a horizontal band driven by pauseIndex, which holds the band offset scaled
     * by 20; a pauseIndex of 1000 means offset 50. Before introDone the band narrows from top and
     * bottom; after it, the band grows outward from centerY.
     */
    private void paintScrollView(boolean small) {
        int offset = pauseIndex / 20;

        // When bit 0x8000 of state is set after the intro, the offset stops at 48 and pauseIndex
        // at 960. Since 960 is 48 * 20, the two stay consistent.
        if ((state & 0x8000) != 0 && introDone) {
            offset = minOf(offset, 48);
            pauseIndex = minOf(pauseIndex, 960);
        }

        boolean noScroll;
        // A zero-size clip is used where the band would be empty or negative. Before the intro
        // that is once offset reaches centerY; after it, while offset is still 0.
        if (!introDone && offset >= centerY || introDone && offset == 0)
            noScroll = true;
        else
            noScroll = false;

        if (noScroll) {
            clipH = 0;
            clipY = 0;
            clipX = 0;
            clipW = 0;
        } else {
            clipX = 0;
            // Example with screenHeight 320, centerY 160 and offset 40: after the intro the band
            // starts at y 120 with height 80. Before it, the band starts at y 40 with height 240.
            clipY = introDone ? centerY - offset : offset;
            clipW = screenWidth;
            clipH = introDone ? offset << 1 : screenHeight - (offset << 1);
        }

        // On screens wider than 256, the small variant centres a 256-wide band, so a 320-wide
        // screen gives clipX 32.
        if (small && screenWidth > 256) {
            clipX = (screenWidth - 256) >> 1;
            clipW = 256;
        }

        setClipRect(clipX, clipY, clipW, clipH);

        // This method only sets animDone, never clears it. In the capped case that happens at
        // offset 48, otherwise at half the screen height.
        if ((state & 0x8000) != 0 && introDone) {
            if (offset >= 48)
                animDone = true;
        } else if (offset >= screenHeight / 2)
            animDone = true;
    }

    private void paintFullClip() {
        clipX = 0;
        clipY = 0;
        clipW = screenWidth;
        clipH = screenHeight;
        setClipRect(clipX, clipY, clipW, clipH);
    }

    private boolean loadResources() {
        InputStream is = null;
        DataInputStream dis = null;
        initialized = true;
        fullScreen = false;
        paused2 = false;
        // Full-screen mode is set before getWidth and getHeight are read, because a GameCanvas can
        // report a larger area once full screen is on.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();

        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        frameRate = 20;
        frameMillis = 20L;
        flagK = false;
        drawGame = false;
        flagM = false;
        gameTime = System.currentTimeMillis();
        gameState = 0;
        comboActive = false;
        currentFrame = 0;
        frameCounter = 0;
        aiTimer = 0;
        flagB = false;
        flagC = false;
        aiMode = 0;
        animA = 17;
        animB = 17;
        animC = 17;
        animD = 17;
        effectFrame = 0;
        effectX = 0;
        clipRight = screenWidth;
        clipBottom = screenHeight;
        moves = new TimerState[4];
        for (int i = 0; i < 4; i++) {
            moves[i] = new TimerState(this);
            moves[i].phase = 0;
            moves[i].limit = 127;
            moves[i].elapsed = 0;
        }
        effectCount = 0;
        lastHitTime = 0;
        graphics = getGraphics();
        // The back buffer is a fixed 256x192. Its width matches the 256 that paintScrollView
        // centres its clip to on wider screens.
        backBuffer = Image.createImage(256, 192);
        backGraphics = backBuffer.getGraphics();
        paused = false;
        fighterImages = new Image[17];
        for (int i = 0; i < 17; i++)
            fighterImages[i] = null;
        // The image slots used here are 0 for "font", 4 for "multi" and 13 for "font_sm"; the
        // other slots of the 17 stay null. Loading stops at the first image that fails.
        if (!loadImage(0, "font"))
            return true;
        if (!loadImage(4, "multi"))
            return true;
        if (!loadImage(13, "font_sm"))
            return true;

        // The font resource must hold at least 716 bytes. A shorter stream makes readByte throw
        // EOFException, which ends loading here.
        fontData = new byte[716];

        try {
            is = getClass().getResourceAsStream("/01/font.bin");
            dis = new DataInputStream(is);
            for (int i = 0; i < 716; i++) {
                fontData[i] = dis.readByte();
            }
        } catch (Exception e) {
            return true;
        } finally {
            // Both streams are closed, so closing the DataInputStream closes the wrapped stream a
            // second time. Errors from close are ignored.
            try {
                if (is != null) {
                    is.close();
                }
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException e) {
            }
        }

        player1.stageTiles = new short[52][9];
        player1.collisionMap = new byte[55][5];
        player1.backgroundTiles = new short[96][7];
        player1.attributeMap = new byte[2][70];
        player1.rawData = new byte[800];
        player1.paletteMap = new byte[34][4];

        player2.stageTiles = new short[52][9];
        player2.collisionMap = new byte[55][5];
        player2.backgroundTiles = new short[96][7];
        player2.paletteMap = new byte[34][4];
        player2.attributeMap = new byte[2][70];

        menus = new EntityPool[16];
        for (int i = 0; i < 16; i++)
            menus[i] = new EntityPool(this);
        menus[0].size = 7;
        menus[0].freeCount = 0;
        menus[0].phase = 0;
        menus[0].cursorX = -1;
        menus[1].size = 4;
        menus[1].freeCount = 0;
        menus[1].phase = 0;
        menus[1].cursorX = -1;
        menus[2].size = 13;
        menus[2].freeCount = 0;
        menus[2].phase = 0;
        menus[2].cursorX = -1;

        menus[4].size = 1;
        menus[4].freeCount = 0;
        menus[4].phase = 0;
        menus[4].cursorX = -1;
        menus[5].size = 1;
        menus[5].freeCount = 0;
        menus[5].phase = 0;
        menus[5].cursorX = -1;
        menus[6].size = 1;
        menus[6].freeCount = 0;
        menus[6].phase = 0;
        menus[6].cursorX = -1;
        menus[7].size = 1;
        menus[7].freeCount = 0;
        menus[7].phase = 0;
        menus[7].cursorX = -1;

        menus[8].size = 1;
        menus[8].freeCount = 0;
        menus[8].phase = 0;
        menus[8].cursorX = -1;
        menus[9].size = 1;
        menus[9].freeCount = 0;
        menus[9].phase = 0;
        menus[9].cursorX = -1;
        menus[10].size = 1;
        menus[10].freeCount = 0;
        menus[10].phase = 0;
        menus[10].cursorX = -1;
        menus[11].size = 1;
        menus[11].freeCount = 0;
        menus[11].phase = 0;
        menus[11].cursorX = -1;
        menus[12].size = 1;
        menus[12].freeCount = 0;
        menus[12].phase = 0;
        menus[12].cursorX = -1;
        menus[13].size = 1;
        menus[13].freeCount = 0;
        menus[13].phase = 0;
        menus[13].cursorX = -1;
        menus[14].size = 1;
        menus[14].freeCount = 0;
        menus[14].phase = 0;
        menus[14].cursorX = -1;
        menus[15].size = 1;
        menus[15].freeCount = 0;
        menus[15].phase = 0;
        menus[15].cursorX = -1;

        menus[3].size = 1;
        menus[3].freeCount = 0;
        menus[3].phase = 0;
        menus[3].cursorX = -1;

        for (int i = 0; i < 16; i++) {
            // Each menu gets exactly size entries, so the sizes set above bound every entries
            // index used below.
            menus[i].entries = new TextBuffer[menus[i].size];
            for (int j = 0; j < menus[i].size; j++) {
                menus[i].entries[j] = new TextBuffer(this);
            }
        }

        copyPadded(menus[0].entries[0].chars, "PLAY GAME");
        menus[0].entries[0].align = 17;
        menus[0].entries[0].style = 0;
        copyPadded(menus[0].entries[1].chars, "BUY GAME");
        menus[0].entries[1].align = 17;
        menus[0].entries[1].style = 0;
        copyPadded(menus[0].entries[2].chars, "OPTIONS");
        menus[0].entries[2].align = 1;
        menus[0].entries[2].style = 0;
        copyPadded(menus[0].entries[3].chars, "RANKING");
        menus[0].entries[3].align = 17;
        menus[0].entries[3].style = 0;
        copyPadded(menus[0].entries[4].chars, "HELP");
        menus[0].entries[4].align = 2;
        menus[0].entries[4].style = 0;
        copyPadded(menus[0].entries[5].chars, "ABOUT");
        menus[0].entries[5].align = 3;
        menus[0].entries[5].style = 0;
        copyPadded(menus[0].entries[6].chars, "EXIT");
        menus[0].entries[6].align = 17;
        menus[0].entries[6].style = 0;
        // options menu
        copyPadded(menus[1].entries[0].chars, "DIFFICULTY");
        menus[1].entries[0].align = 17;
        menus[1].entries[0].style = 7;
        menus[1].entries[0].color = 2;
        copyPadded(menus[1].entries[1].chars, "TIME LIMIT");
        menus[1].entries[1].align = 17;
        menus[1].entries[1].style = 2;
        menus[1].entries[1].color = 0;
        copyPadded(menus[1].entries[2].chars, "SOUND");
        menus[1].entries[2].align = 17;
        menus[1].entries[2].style = 2;
        menus[1].entries[2].color = 0;
        copyPadded(menus[1].entries[3].chars, "BACK");
        menus[1].entries[3].align = 0;
        menus[1].entries[3].style = 0;
        // help menu
        copyPadded(menus[2].entries[0].chars, "INTRO");
        menus[2].entries[0].align = 4;
        menus[2].entries[0].style = 0;
        copyPadded(menus[2].entries[1].chars, "CONTROLS");
        menus[2].entries[1].align = 5;
        menus[2].entries[1].style = 0;
        copyPadded(menus[2].entries[2].chars, "ADVANCED");
        menus[2].entries[2].align = 6;
        menus[2].entries[2].style = 0;
        copyPadded(menus[2].entries[3].chars, "LEGEND");
        menus[2].entries[3].align = 7;
        menus[2].entries[3].style = 0;
        copyPadded(menus[2].entries[4].chars, "RYU");
        menus[2].entries[4].align = 8;
        menus[2].entries[4].style = 0;
        copyPadded(menus[2].entries[5].chars, "KEN");
        menus[2].entries[5].align = 9;
        menus[2].entries[5].style = 0;
        copyPadded(menus[2].entries[6].chars, "E.HONDA");
        menus[2].entries[6].align = 10;
        menus[2].entries[6].style = 0;
        copyPadded(menus[2].entries[7].chars, "CHUN LI");
        menus[2].entries[7].align = 11;
        menus[2].entries[7].style = 0;
        copyPadded(menus[2].entries[8].chars, "BLANKA");
        menus[2].entries[8].align = 12;
        menus[2].entries[8].style = 0;
        copyPadded(menus[2].entries[9].chars, "ZANGIEF");
        menus[2].entries[9].align = 13;
        menus[2].entries[9].style = 0;
        copyPadded(menus[2].entries[10].chars, "GUILE");
        menus[2].entries[10].align = 14;
        menus[2].entries[10].style = 0;
        copyPadded(menus[2].entries[11].chars, "DHALSIM");
        menus[2].entries[11].align = 15;
        menus[2].entries[11].style = 0;
        copyPadded(menus[2].entries[12].chars, "BACK");
        menus[2].entries[12].align = 0;
        menus[2].entries[12].style = 0;

        copyPadded(menus[4].entries[0].chars, "BACK");
        menus[4].entries[0].align = 2;
        menus[4].entries[0].style = 0;

        copyPadded(menus[5].entries[0].chars, "BACK");
        menus[5].entries[0].align = 2;
        menus[5].entries[0].style = 0;

        copyPadded(menus[6].entries[0].chars, "BACK");
        menus[6].entries[0].align = 2;
        menus[6].entries[0].style = 0;

        copyPadded(menus[7].entries[0].chars, "BACK");
        menus[7].entries[0].align = 2;
        menus[7].entries[0].style = 0;
        copyPadded(menus[8].entries[0].chars, "BACK");
        menus[8].entries[0].align = 2;
        menus[8].entries[0].style = 0;
        copyPadded(menus[9].entries[0].chars, "BACK");
        menus[9].entries[0].align = 2;
        menus[9].entries[0].style = 0;
        copyPadded(menus[10].entries[0].chars, "BACK");
        menus[10].entries[0].align = 2;
        menus[10].entries[0].style = 0;
        copyPadded(menus[11].entries[0].chars, "BACK");
        menus[11].entries[0].align = 2;
        menus[11].entries[0].style = 0;
        copyPadded(menus[12].entries[0].chars, "BACK");
        menus[12].entries[0].align = 2;
        menus[12].entries[0].style = 0;
        copyPadded(menus[13].entries[0].chars, "BACK");
        menus[13].entries[0].align = 2;
        menus[13].entries[0].style = 0;
        copyPadded(menus[14].entries[0].chars, "BACK");
        menus[14].entries[0].align = 2;
        menus[14].entries[0].style = 0;
        copyPadded(menus[15].entries[0].chars, "BACK");
        menus[15].entries[0].align = 2;
        menus[15].entries[0].style = 0;

        copyPadded(menus[3].entries[0].chars, "BACK");
        menus[3].entries[0].align = 0;
        menus[3].entries[0].style = 0;

        // entries with selectable values get one text line per value
        for (int i = 0; i < 16; i++) {
            // style gives the number of value lines, each 16 chars: 7 for difficulty and 2 each
            // for time limit and sound. Entries with style 0 get no lines array.
            for (int j = 0; j < menus[i].size; j++) {
                if (menus[i].entries[j].style != 0)
                    menus[i].entries[j].lines = new char[menus[i].entries[j].style][16];
            }
        }

        copyPadded(menus[1].entries[0].lines[0], "1");
        copyPadded(menus[1].entries[0].lines[1], "2");
        copyPadded(menus[1].entries[0].lines[2], "3");
        copyPadded(menus[1].entries[0].lines[3], "4");
        copyPadded(menus[1].entries[0].lines[4], "5");
        copyPadded(menus[1].entries[0].lines[5], "6");
        copyPadded(menus[1].entries[0].lines[6], "7");
        copyPadded(menus[1].entries[1].lines[0], "ON");
        copyPadded(menus[1].entries[1].lines[1], "OFF");
        copyPadded(menus[1].entries[2].lines[0], "ON");
        copyPadded(menus[1].entries[2].lines[1], "OFF");
        currentMenu = 0;
        comboCount = 1;
        stateIndex = 1;
        // With comboCount and stateIndex both 1, these read index 1 of the tables. aiAction and
        // hitCount become 9, and isPlayerOne and attackPhase become 8.
        aiAction = punchDamage[comboCount];
        isPlayerOne = blockFrames[comboCount];
        hitCount = punchDamage[stateIndex];
        attackPhase = blockFrames[stateIndex];
        cursorIndex = 2;

        if (stateIndex == 1) {
            roundState = 0;
            ROUND_TIME = 20;
            GROUND_Y = 11;
            roundLimit = 12;
        }

        blinking = false;
        for (int i = 0; i < 3; i++) {
            player1.frames[i] = new FrameInfo(this);
            player2.frames[i] = new FrameInfo(this);
        }
        defeated = new boolean[12];
        available = new boolean[12];
        available[0] = false;
        available[1] = false;
        available[2] = false;
        available[3] = false;
        available[4] = false;
        available[5] = false;
        available[6] = false;
        available[7] = false;
        available[8] = false;
        available[9] = false;
        available[10] = false;
        available[11] = false;

        // Only indices 0 and 6 start as available.
        available[0] = true;
        available[6] = true;
        final int SAVE_SIZE = 58;
        saveBuffer = new byte[SAVE_SIZE];
        // This must run after defeated is allocated. It also zeroes bonusScore, so a fresh start
        // begins from the defaults below.
        clearUnlocks();
        bonusScores[0] = 50000;
        bonusScores[1] = 40000;
        bonusScores[2] = 30000;
        bonusScores[3] = 20000;
        bonusScores[4] = 10000;
        copyPadded(highScoreNames[0], "CAP");
        copyPadded(highScoreNames[1], "COM");
        copyPadded(highScoreNames[2], "XYZ");
        copyPadded(highScoreNames[3], "QRS");
        copyPadded(highScoreNames[4], "TUV");
        bonusStage = true;
        player1.state = 0;
        player2.state = 0;

        boolean loaded;
        // With no stored record, the defaults set above are written out as a new record, and
        // loaded follows the result of that write.
        if (!loadRecord("STREETFIGHTER", saveBuffer, SAVE_SIZE)) {
            loaded = saveState();
        } else {
            // Save record layout, 58 bytes: 0-11 are the defeated flags, where only 1 means set.
            // 12-15 hold bonusScore and 16-35 the five table scores. 36-50 hold three name
            // characters per entry and 51-53 the option entries' colors. 55 is bonusStage and
            // 56-57 are the two player states. Byte 54 is not read here.
            defeated[0] = saveBuffer[0] == 1;
            defeated[1] = saveBuffer[1] == 1;
            defeated[2] = saveBuffer[2] == 1;
            defeated[3] = saveBuffer[3] == 1;
            defeated[4] = saveBuffer[4] == 1;
            defeated[5] = saveBuffer[5] == 1;
            defeated[6] = saveBuffer[6] == 1;
            defeated[7] = saveBuffer[7] == 1;
            defeated[8] = saveBuffer[8] == 1;
            defeated[9] = saveBuffer[9] == 1;
            defeated[10] = saveBuffer[10] == 1;
            defeated[11] = saveBuffer[11] == 1;

            // scores are stored as big-endian 32-bit values
            bonusScore = (saveBuffer[12] << 24) & 0xFF000000 | (saveBuffer[13] << 16) & 0x00FF0000
                    | (saveBuffer[14] << 8) & 0x00000000FF00 | saveBuffer[15] & 0x00000000000FF;

            // The masks are needed because Java bytes are signed and widen with sign extension.
            // Without & 0xFF, a byte such as 0xC3 would set every higher bit. The bytes 00 00 C3
            // 50 give 50000, and each score takes four bytes from offset 16 to 35.
            bonusScores[0] = (saveBuffer[16] << 24) & 0xFF000000 | (saveBuffer[17] << 16) & 0x00FF0000
                    | (saveBuffer[18] << 8) & 0x00000000FF00 | saveBuffer[19] & 0x00000000000FF;

            bonusScores[1] = (saveBuffer[20] << 24) & 0xFF000000 | (saveBuffer[21] << 16) & 0x00FF0000
                    | (saveBuffer[22] << 8) & 0x00000000FF00 | saveBuffer[23] & 0x00000000000FF;

            bonusScores[2] = (saveBuffer[24] << 24) & 0xFF000000 | (saveBuffer[25] << 16) & 0x00FF0000
                    | (saveBuffer[26] << 8) & 0x00000000FF00 | saveBuffer[27] & 0x00000000000FF;

            bonusScores[3] = (saveBuffer[28] << 24) & 0xFF000000 | (saveBuffer[29] << 16) & 0x00FF0000
                    | (saveBuffer[30] << 8) & 0x00000000FF00 | saveBuffer[31] & 0x00000000000FF;

            bonusScores[4] = (saveBuffer[32] << 24) & 0xFF000000 | (saveBuffer[33] << 16) & 0x00FF0000
                    | (saveBuffer[34] << 8) & 0x00000000FF00 | saveBuffer[35] & 0x00000000000FF;

            // Each name character comes from one signed byte, so only values below 0x80 convert
            // back unchanged. A negative byte becomes a char above 0xFF00.
            highScoreNames[0][0] = (char) saveBuffer[36];
            highScoreNames[0][1] = (char) saveBuffer[37];
            highScoreNames[0][2] = (char) saveBuffer[38];
            highScoreNames[1][0] = (char) saveBuffer[39];
            highScoreNames[1][1] = (char) saveBuffer[40];
            highScoreNames[1][2] = (char) saveBuffer[41];
            highScoreNames[2][0] = (char) saveBuffer[42];
            highScoreNames[2][1] = (char) saveBuffer[43];
            highScoreNames[2][2] = (char) saveBuffer[44];
            highScoreNames[3][0] = (char) saveBuffer[45];
            highScoreNames[3][1] = (char) saveBuffer[46];
            highScoreNames[3][2] = (char) saveBuffer[47];
            highScoreNames[4][0] = (char) saveBuffer[48];
            highScoreNames[4][1] = (char) saveBuffer[49];
            highScoreNames[4][2] = (char) saveBuffer[50];
            // Index 3 of each four-char name is set to '\0' after loading, so the three stored
            // characters are terminated.
            highScoreNames[0][3] = '\0';
            highScoreNames[1][3] = '\0';
            highScoreNames[2][3] = '\0';
            highScoreNames[3][3] = '\0';
            highScoreNames[4][3] = '\0';

            // These overwrite the defaults set above, which are 2, 0 and 0.
            menus[1].entries[0].color = saveBuffer[51];
            menus[1].entries[1].color = saveBuffer[52];
            menus[1].entries[2].color = saveBuffer[53];

            bonusStage = saveBuffer[55] == 1;
            player1.state = saveBuffer[56];
            player2.state = saveBuffer[57];
            loaded = true;
        }
        if (!loaded)
            return true;
        if (!saveState())
            return true;

        setState((byte) 4, 42);
        loadState();

        return true;
    }

    /**
     * Loads "/01/<path>.png" into slot cnt of fighterImages. Any exception, or a null image, gives
     * false.
     */
    private boolean loadImage(int cnt, String path) {
        try {
            fighterImages[cnt] = Image.createImage(new StringBuffer("/01/")
                    .append(path).append(".png").toString());
        } catch (Exception e) {
            return false;
        }
        if (fighterImages[cnt] == null)
            return false;
        else
            return true;
    }

    /**
     * Drops the slot's reference and requests a collection so the image memory can be reclaimed.
     * An empty slot is left alone with no gc call.
     */
    private void releaseImage(int cnt) {
        if (fighterImages[cnt] != null) {
            fighterImages[cnt] = null;
            runtime.gc();
        }
    }

    /**
     * Draws the region at (x, y) of image slot cnt to (destX, destY). The parameters centerX and
     * centerY are used as the region's width and height, and they shadow the fields of the same
     * name.
     */
    private void drawSprite(int cnt, int destX, int destY, int centerX, int centerY, int x, int y, int flip) {
        // Both branches save the current clip into the clipX to clipH fields and restore it
        // afterwards. As a result, each call overwrites the values left there by paintScrollView
        // or paintFullClip.
        if (paused) {
            clipX = backGraphics.getClipX();
            clipY = backGraphics.getClipY();
            clipW = backGraphics.getClipWidth();
            clipH = backGraphics.getClipHeight();
            backGraphics.clipRect(destX, destY, centerX, centerY);
            // Offsetting the whole image by (x, y) and clipping to the destination box shows only
            // the region. This back buffer path ignores flip and skips the on-screen test. Anchor
            // 20 is TOP | LEFT.
            backGraphics.drawImage(fighterImages[cnt], destX - x, destY - y, 20);
            backGraphics.setClip(clipX, clipY, clipW, clipH);
        } else {
            // Regions wholly off screen return before the clip is touched.
            if (!boxesOverlap(destX, destY, centerX, centerY, 0, 0, screenWidth, screenHeight))
                return;
            clipX = graphics.getClipX();
            clipY = graphics.getClipY();
            clipW = graphics.getClipWidth();
            clipH = graphics.getClipHeight();
            graphics.clipRect(destX, destY, centerX, centerY);
            if ((flip & 1) != 0) {
                // Transform 2 is Sprite.TRANS_MIRROR, a horizontal mirror of the region, chosen by
                // bit 0 of flip.
                graphics.drawRegion(fighterImages[cnt], x, y,
                        centerX, centerY, 2, destX, destY, 20);
            } else {
                graphics.drawImage(fighterImages[cnt], destX - x, destY - y, 20);
            }
            graphics.setClip(clipX, clipY, clipW, clipH);
        }
    }

    /**
     * Returns true only while blinking, once more than fadeTimer milliseconds of gameTime have
     * passed since blinkStart. It reads gameTime rather than the system clock, so it changes only
     * when gameTime is updated.
     */
    private boolean isTimedOut() {
        if (blinking) {
            long curr = gameTime;
            if (curr - blinkStart > fadeTimer) {
                return true;
            }
        }
        return false;
    }

}
