import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * A game canvas that also serves as a thread body (Runnable) and receives media Player events
 * (PlayerListener).
 */
public final class FightCanvas extends GameCanvas implements Runnable, PlayerListener {
   private StreetFighterMIDlet midlet;
   private Graphics graphics;
   private Graphics stageGraphics;
   private Image stageBuffer;
   private boolean drawingToStageBuffer;
   private Runtime runtime = Runtime.getRuntime();
   private Random random = new Random();
   private boolean running;
   private boolean pauseMenuOpen;
   private boolean suspended;
   private byte gameState;
   private byte pendingGameState;
   private byte textFont;
   private byte textCharWidth;
   private byte textCharHeight;
   private byte bannerFont;
   private byte bannerCharWidth;
   private byte bannerCharHeight;
   private byte hudFont;
   private int screenWidth;
   private int centerX;
   private int screenHeight;
   private int centerY;
   private long gameTime;
   private long frameMillis;
   private long elapsedMillis;
   private int currentKeyAction;
   private int pressedKeyAction;
   private int releasedKeyAction;
   private boolean recordingInput;
   /**
    * A fixed capacity of 72 chars, because arrays do not grow; text placed here must fit that
    * length.
    */
   private char[] textBuffer = new char[72];
   private int sleepMillis;
   private EntityPool[] menus;
   private byte currentMenu;
   private RecordStore recordStore;
   private byte[] saveBuffer;
   private Player audioPlayer;
   private byte playingTrack;
   private byte requestedTrack;
   private byte resumeTrack;
   private byte pendingTrack;
   private byte aiMode;
   private int aiTimer;
   private boolean aiActive;
   private boolean musicRestartFailed;
   private Image[] images = new Image[17];
   private boolean fillMode;
   private boolean blinking;
   private long stateStartTime;
   private boolean[] defeated;
   private boolean[] available;
   private int menuCursor;
   private byte stageFighter;
   /**
    * Field initializers run in declaration order right after the GameCanvas constructor, so both
    * LevelData objects receive this canvas before the constructor body runs; any field declared
    * below with an initializer (score arrays, hit result arrays, buffers) is still null at that point.
    */
   private LevelData player1 = new LevelData(this);
   private LevelData player2 = new LevelData(this);
   private TimerState[] inputHistory;
   private byte inputHistoryIndex;
   private byte slowMotion;
   private int cameraX;
   private int cameraY;
   private long hitFreezeStart;
   private int blinkDuration;
   private byte roundsPlayed;
   private int state;
   private int pendingState;
   private int roundResult;
   private long roundTimeLeft;
   private int playAreaX;
   private int playAreaY;
   private int playAreaWidth;
   private int playAreaHeight;
   private boolean drawPlayAreaFrame;
   private int transitionOffset;
   private boolean transitionDone;
   private boolean transitionOpening;
   private int textScroll;
   private int textHeight;
   private boolean showControlsNotice;
   private boolean resetFrameDelta;
   private boolean drawGame;
   private boolean skipMusicOnce;
   /**
    * Five entries, matching the five rows of highScoreNames.
    */
   private int[] highScores = new int[5];
   /**
    * Each of the five names has room for exactly four chars.
    */
   private char[][] highScoreNames = new char[5][4];
   private int totalScore;
   private int vitalBonus;
   private int timeBonus;
   private int[] player2AttackResult = new int[1];
   private int[] player2AttackCode = new int[1];
   private int[] player2ImpactX = new int[1];
   private int[] player2ImpactY = new int[1];
   private int[] player1AttackResult = new int[1];
   private int[] player1AttackCode = new int[1];
   private int[] player1ImpactX = new int[1];
   private int[] player1ImpactY = new int[1];
   private byte[] commandInputs = new byte[4];
   private byte[] candidateMoves = new byte[30];
   private int clipX;
   private int clipY;
   private int clipW;
   private int clipH;
   private byte[] fontData;
   private byte[] helpFileText;
   private byte[] winQuote;
   private Thread gameThread;
   /**
    * These static tables start as null and stay null until assigned; all instances share the same
    * arrays.
    */
   private static short[] difficultyDamageScales;
   private static short[] aiMoveDelays;
   private static short[] aiBlockChances;
   private static short[][] fighterFileSectionSizes;
   private static short[][] mapFlagPositions;
   private static byte[] fighterCountries;
   private static char[][] countryNames;
   private static char[][] characterNames;
   private static byte[] aboutText;
   private static byte[] controlsHelpText;
   private static byte[] demoMessageText;
   private static byte[][] demoTaunts;
   private static byte[] inputActions;
   private static byte[] actionInputs;
   private static byte[][] shadowRegions;
   private static short[][] effectImageSources;
   private static byte[][] dizzyStarPath;
   private static int[][] bodySizes;
   private static int[] bodyFrontOffsets;
   private static int[][] grabbedAnchors;
   private static int[][] thrownAnchors;
   private static int[] closeUpLoserOffsets;
   private static short[][] movementSpeeds;
   private static int[][] effectSettings;
   private static short[][][] effectFrames;
   private static byte[] fontKinds;
   private static short[] fontSources;
   private static String[] fighterNames = new String[]{"ryu", "ken", "ehonda", "chunli", "blanka", "zangief", "guile", "dhalsim", "balrog", "vega", "sagat", "bison"};
   private static String[] musicTrackNames;
   /**
    * Static, so its value is shared by every FightCanvas instance. Its initializer does not run
    * again for a new canvas, but loadResources sets it again (to 0).
    */
   private static int winIconSourceX = 0;
   private static int winIconSourceY = 20;
   private static int winIconWidth = 11;
   private static int winIconHeight = 12;
   private static byte[] fontCellWidths = new byte[]{3, 9, 6};
   private static byte[] fontCellHeights = new byte[]{5, 8, 7};

    private static final int SELECTION_BLINK_TIME = 1000;

    private static final int ACTION_KEY_1 = 2;

    private static final int ACTION_KEY_3 = 4;

    private static final int ACTION_SOFT_KEY_A = 19;

    private static final int ACTION_SOFT_KEY_B = 18;

    private static final int ACTION_BACK = 20;

    private static final int ACTION_UP = 3;

    private static final int ACTION_DOWN = 6;

    private static final int ACTION_SELECT = 13;

    private static final int ACTION_LEFT = 5;

    private static final int ACTION_RIGHT = 7;

    private static final int STATE_MENU = 25;

    private static final int STATE_AUTOSAVE_NOTICE = 26;

    private static final int STATE_OVERWRITE_WARNING = 36;

    private static final int STATE_NO_SAVE_NOTICE = 37;

    private static final int STATE_CONFIRM_EXIT = 43;

    private static final int MENU_MAIN = 0;

    private static final int MENU_SETTINGS = 1;

    private static final int NO_TARGET_MENU = 17;

    private static final int TEXT_ALIGN_LEFT = 16;

    private static final int TEXT_ALIGN_RIGHT = 64;

  /**
   * Every table is built once when the class loads. Arrays made with new start as all zeros, so
   * only the nonzero entries are assigned. An index that is never assigned reads as 0, not as
   * missing.
   */
  static
  {
    // fontKinds becomes {0, 1, 1} and fontSources becomes {0, 0, 13}.
    byte[] flags = new byte[3];
    flags[1] = 1;
    flags[2] = 1;
    fontKinds = flags;
    short[] values = new short[3];
    values[2] = 13;
    fontSources = values;
    // Each row holds nine shorts. Column 0 is always 52 and column 5 is always 34. Rows 8 to 11
    // end in 1, where rows 0 to 7 end in larger values.
    fighterFileSectionSizes = new short[][]{{52, 51, 89, 22, 33, 34, 51, 61, 494}, {52, 51, 89, 13, 26, 34, 41, 48, 359},
            {52, 37, 62, 25, 79, 34, 66, 31, 401}, {52, 55, 96, 28, 50, 34, 38, 63, 369},
            {52, 38, 60, 12, 31, 34, 32, 38, 542}, {52, 41, 73, 15, 53, 34, 45, 40, 496},
            {52, 44, 83, 15, 45, 34, 29, 37, 783}, {52, 45, 68, 14, 57, 34, 49, 39, 411},
            {52, 32, 60, 12, 48, 34, 50, 17, 1}, {52, 39, 69, 11, 36, 34, 31, 39, 1},
            {52, 42, 75, 12, 33, 34, 67, 42, 1}, {52, 47, 86, 14, 59, 34, 44, 42, 1}};
    // Row 9 is the only row of all zeros, and rows 10 and 11 are equal.
    mapFlagPositions = new short[][]{{79, 44}, {136, 2}, {87, 18}, {61, 8}, {127, 60}, {25, 10}, {139, 34}, {29, 38}, {113, 13},
            new short[2], {53, 53}, {53, 53}};
    // Index 5 is never set, so it stays 0. The values run from 0 to 7.
    byte[] palettes = new byte[12];
    palettes[0] = 3;
    palettes[1] = 4;
    palettes[2] = 3;
    palettes[3] = 2;
    palettes[4] = 5;
    palettes[6] = 4;
    palettes[7] = 1;
    palettes[8] = 4;
    palettes[9] = 7;
    palettes[10] = 6;
    palettes[11] = 6;
    fighterCountries = palettes;
    // There are eight countries but twelve fighters, so this table cannot be indexed by fighter
    // number. Names are char arrays with no terminator, so the array length is the name length.
    countryNames = new char[][]{{'U', 'S', 'S', 'R'}, {'I', 'N', 'D', 'I', 'A'}, {'C', 'H', 'I', 'N', 'A'},
            {'J', 'A', 'P', 'A', 'N'}, {'U', 'S', 'A'}, {'B', 'R', 'A', 'Z', 'I', 'L'},
            {'T', 'H', 'A', 'I', 'L', 'A', 'N', 'D'}, {'S', 'P', 'A', 'I', 'N'}};
    // Twelve names, in the same order as the fighter entries of musicTrackNames.
    characterNames = new char[][]{{'R', 'Y', 'U'}, {'K', 'E', 'N'}, {'E', '.', 'H', 'O', 'N', 'D', 'A'},
            {'C', 'H', 'U', 'N', ' ', 'L', 'I'}, {'B', 'L', 'A', 'N', 'K', 'A'},
            {'Z', 'A', 'N', 'G', 'I', 'E', 'F'}, {'G', 'U', 'I', 'L', 'E'}, {'D', 'H', 'A', 'L', 'S', 'I', 'M'},
            {'B', 'A', 'L', 'R', 'O', 'G'}, {'V', 'E', 'G', 'A'}, {'S', 'A', 'G', 'A', 'T'},
            {'M', '.', 'B', 'I', 'S', 'O', 'N'}};
    // These texts are split by '~' characters, doubled to leave an empty entry between blocks.
    // getBytes() uses the platform default encoding. Every character here is ASCII, so under
    // ISO-8859-1 or UTF-8 each one becomes a single byte.
    aboutText = "Street Fighter(R) II Demo~~Street Fighter(R) II:~The World Warrior~~v1.2.4 DEMO~~(C) 2007 Example Games, Inc.~~(C) 2007 Example Studio, Inc.~~games.example~555-555-0100 for support~~Credits~~Code/Design~Person A~Person B~~Art~Person C~Person D~Person E~~Music~Person B~~Deployment~Person F~Person G~Person H~Person I~~Technical Designer~Person J~~QA~Person K~Person L~Person M~Person N~Person O~Person P~Person Q~Person R~Person S~Person T~Person U~Person V~"
            .getBytes();
    controlsHelpText = "Basic Controls~~1 - Jump Left~2 - Jump Up~3 - Jump Right~4 - Move Left~5 - Toggle Crouch~6 - Move Right~7 - Light Punch~8 - Strong Punch~9 - Fierce Punch~* - Light Kick~0 - Strong Kick~# - Fierce Kick~~Use the clear/back key to pause the game at anytime. The d-pad can also control the movement of your fighter. To block an incoming attack you must press and hold the opposite direction to which your character is facing. All characters have a standing block to counter high attacks and a crouching block to counter low attacks.~~Menu/World Controls~~2 - Cursor Up~5 - Cursor Down~4 - Cursor Left~6 - Cursor Right~1 - Select~3 - Select~~The OK key to select and the clear/back key will take you back a screen. The d-pad can also be used to control your cursor. To toggle options use either left, right or the OK key.~~If your phone has a delete key then it will function as clear. If your phone does not have a clear/back key then your menu key will act as clear."
            .getBytes();
    demoMessageText = "Thank you for playing the demo of Street Fighter(R) II: The World Warrior. Buy the full version to unlock all eight playable characters and the challenge of fighting against the four reigning super champions, including the legendary M. Bison.~~Choose your warrior, gather your courage and prepare to battle your opponents in a bare knuckle brawl. Face Ken and his devastating Dragon Punch! Watch the temperature rise as Dhalsim incinerates you with his mystical Yoga Flame! Hear your spine crack as Zangief smashes you to the pavement with his spinning pile driver! Cover your ears as Guile breaks the sound barrier with the awesome power of the Sonic Boom!~~Annihilate your competition and claim the right to test your skills against the bone-crushing power of the Grand Masters!~~Can you survive? Can anyone?~"
            .getBytes();
    // Four separate messages, each in its own byte array, so they need no separator.
    demoTaunts = new byte[][]{"I need more competition! I should buy the game!".getBytes(),
            "That was too easy for me. I need the challenge of the full version!".getBytes(),
            "Go home and buy the game!".getBytes(), "Are you man enough to buy the game?".getBytes()};
    // This table holds each of 1 to 12 exactly once and contains no zero. actionInputs holds each of
    // 0 to 11 once, so the two tables count from different bases.
    inputActions = new byte[]{5, 7, 3, 6, 2, 4, 8, 9, 10, 11, 1, 12};
    // Index 4 is never assigned and stays 0, which is the value that completes the set 0 to 11.
    byte[] stages = new byte[12];
    stages[0] = 10;
    stages[1] = 4;
    stages[2] = 2;
    stages[3] = 5;
    stages[5] = 3;
    stages[6] = 1;
    stages[7] = 6;
    stages[8] = 7;
    stages[9] = 8;
    stages[10] = 9;
    stages[11] = 11;
    actionInputs = stages;
    // Twelve rows of eight bytes. Bytes 4 to 7 repeat bytes 0 to 3, except that byte 5 is ten more
    // than byte 1 wherever byte 1 is nonzero, as in row 4 (9 and 19) and row 5 (29 and 39). Values
    // are signed bytes, so nothing above 127 fits.
    byte[][] boxes = new byte[12][];
    byte[] box0 = new byte[8];
    box0[2] = 41;
    box0[3] = 9;
    box0[6] = 41;
    box0[7] = 9;
    boxes[0] = box0;
    byte[] box1 = new byte[8];
    box1[2] = 41;
    box1[3] = 9;
    box1[6] = 41;
    box1[7] = 9;
    boxes[1] = box1;
    byte[] box2 = new byte[8];
    box2[1] = 9;
    box2[2] = 62;
    box2[3] = 10;
    box2[5] = 19;
    box2[6] = 62;
    box2[7] = 10;
    boxes[2] = box2;
    byte[] box3 = new byte[8];
    box3[0] = 41;
    box3[2] = 49;
    box3[3] = 9;
    box3[4] = 41;
    box3[6] = 49;
    box3[7] = 9;
    boxes[3] = box3;
    boxes[4] = new byte[]{62, 9, 54, 10, 62, 19, 54, 10};
    boxes[5] = new byte[]{58, 29, 56, 10, 58, 39, 56, 10};
    byte[] box6 = new byte[8];
    box6[0] = 90;
    box6[2] = 43;
    box6[3] = 9;
    box6[4] = 90;
    box6[6] = 43;
    box6[7] = 9;
    boxes[6] = box6;
    byte[] box7 = new byte[8];
    box7[0] = 41;
    box7[2] = 49;
    box7[3] = 9;
    box7[4] = 41;
    box7[6] = 49;
    box7[7] = 9;
    boxes[7] = box7;
    byte[] box8 = new byte[8];
    box8[0] = 90;
    box8[2] = 43;
    box8[3] = 9;
    box8[4] = 90;
    box8[6] = 43;
    box8[7] = 9;
    boxes[8] = box8;
    byte[] box9 = new byte[8];
    box9[1] = 29;
    box9[2] = 58;
    box9[3] = 10;
    box9[5] = 39;
    box9[6] = 58;
    box9[7] = 10;
    boxes[9] = box9;
    byte[] box10 = new byte[8];
    box10[0] = 41;
    box10[2] = 49;
    box10[3] = 9;
    box10[4] = 41;
    box10[6] = 49;
    box10[7] = 9;
    boxes[10] = box10;
    byte[] box11 = new byte[8];
    box11[1] = 9;
    box11[2] = 62;
    box11[3] = 10;
    box11[5] = 19;
    box11[6] = 62;
    box11[7] = 10;
    boxes[11] = box11;
    shadowRegions = boxes;
    short[][] attacks = new short[12][];
    short[] attack0 = new short[3];
    attack0[0] = 63;
    attacks[0] = attack0;
    short[] attack1 = new short[3];
    attack1[0] = 63;
    attacks[1] = attack1;
    short[] attack2 = new short[3];
    attack2[1] = 2;
    attacks[2] = attack2;
    short[] attack3 = new short[3];
    attack3[1] = 3;
    attacks[3] = attack3;
    short[] attack4 = new short[3];
    attack4[0] = 88;
    attack4[1] = 4;
    attacks[4] = attack4;
    short[] attack5 = new short[3];
    attack5[1] = 5;
    attacks[5] = attack5;
    short[] attack6 = new short[3];
    attack6[0] = 91;
    attack6[1] = 6;
    attacks[6] = attack6;
    short[] attack7 = new short[3];
    attack7[0] = 95;
    attack7[1] = 7;
    attacks[7] = attack7;
    short[] attack8 = new short[3];
    attack8[1] = 8;
    attacks[8] = attack8;
    short[] attack9 = new short[3];
    attack9[1] = 9;
    attacks[9] = attack9;
    short[] attack10 = new short[3];
    attack10[0] = 98;
    attack10[1] = 10;
    attacks[10] = attack10;
    attacks[11] = new short[]{140, 11, 192};
    effectImageSources = attacks;
    // Twenty frames, mirrored about the middle: frame i and frame 19 - i share the first value and
    // have opposite second values. The second values total +20 over frames 1 to 8 and -20 over
    // frames 11 to 18, so the arc ends at its starting offset. Frames 9 and 10 are the peak, at 35
    // with a second value of 0.
    byte[][] arc = new byte[20][];
    arc[0] = new byte[2];
    arc[1] = new byte[]{2, 1};
    arc[2] = new byte[]{5, 2};
    arc[3] = new byte[]{9, 3};
    arc[4] = new byte[]{14, 4};
    arc[5] = new byte[]{20, 4};
    arc[6] = new byte[]{26, 3};
    arc[7] = new byte[]{30, 2};
    arc[8] = new byte[]{33, 1};
    byte[] arc9 = new byte[2];
    arc9[0] = 35;
    arc[9] = arc9;
    byte[] arc10 = new byte[2];
    arc10[0] = 35;
    arc[10] = arc10;
    arc[11] = new byte[]{33, -1};
    arc[12] = new byte[]{30, -2};
    arc[13] = new byte[]{26, -3};
    arc[14] = new byte[]{20, -4};
    arc[15] = new byte[]{14, -4};
    arc[16] = new byte[]{9, -3};
    arc[17] = new byte[]{5, -2};
    arc[18] = new byte[]{2, -1};
    arc[19] = new byte[2];
    dizzyStarPath = arc;
    // Column 0 always equals shadowRegions[i][2] times 256, for example 62 * 256 = 15872 for rows 2
    // and 11, so a box edit needs the matching edit here. Column 1 exceeds 32767, so these values
    // need int.
    bodySizes = new int[][]{{10496, 55340}, {10496, 55340}, {15872, 53156}, {12544, 53156}, {13824, 55340}, {14336, 64000},
            {11008, 55340}, {12544, 55340}, {11008, 61152}, {14848, 62608}, {12544, 66976}, {15872, 56784}};
    // Every offset is a multiple of 256, for example 8448 = 33 * 256.
    bodyFrontOffsets = new int[]{8448, 8448, 12032, 9728, 11520, 12288, 9984, 9984, 9984, 11776, 10752, 9728};
    // Rows 0 and 1 are equal here, as they are in bodySizes, thrownAnchors, closeUpLoserOffsets,
    // movementSpeeds, effectImageSources and shadowRegions. Each row is its own array, so editing one row does
    // not change the other. Column 2 exceeds 32767, so this table is int.
    int[][] jumps = new int[12][];
    int[] jump0 = new int[3];
    jump0[1] = 10496;
    jump0[2] = 44408;
    jumps[0] = jump0;
    int[] jump1 = new int[3];
    jump1[1] = 10496;
    jump1[2] = 44408;
    jumps[1] = jump1;
    jumps[2] = new int[]{3584, 12288, 48048};
    int[] jump3 = new int[3];
    jump3[1] = 12544;
    jump3[2] = 49504;
    jumps[3] = jump3;
    int[] jump4 = new int[3];
    jump4[1] = 13824;
    jump4[2] = 49504;
    jumps[4] = jump4;
    jumps[5] = new int[]{1024, 13312, 65520};
    int[] jump6 = new int[3];
    jump6[1] = 11008;
    jump6[2] = 50960;
    jumps[6] = jump6;
    jumps[7] = new int[]{2560, 9984, 53144};
    jumps[8] = new int[]{2048, 8960, 55328};
    jumps[9] = new int[]{3584, 11264, 52416};
    jumps[10] = new int[]{1536, 11008, 66976};
    jumps[11] = new int[]{3072, 12800, 58240};
    grabbedAnchors = jumps;
    int[][] throwRows = new int[12][];
    throwRows[0] = new int[]{4608, 5888, 26208};
    throwRows[1] = new int[]{4608, 5888, 26208};
    throwRows[2] = new int[]{5632, 10240, 33488};
    throwRows[3] = new int[]{6144, 6400, 24752};
    throwRows[4] = new int[]{4608, 9216, 18928};
    throwRows[5] = new int[]{5632, 8704, 29120};
    throwRows[6] = new int[]{5120, 5888, 30576};
    int[] throw7 = new int[3];
    throw7[1] = 12544;
    throw7[2] = 27664;
    throwRows[7] = throw7;
    throwRows[8] = new int[]{5120, 5888, 17472};
    throwRows[9] = new int[]{6144, 8704, 32760};
    throwRows[10] = new int[]{5120, 7424, 23296};
    throwRows[11] = new int[]{4608, 11264, 27664};
    thrownAnchors = throwRows;
    // Every value is a multiple of 256, for example 5376 = 21 * 256 and 1280 = 5 * 256.
    closeUpLoserOffsets = new int[]{5376, 5376, 7168, 6912, 2048, 7680, 6912, 1280, 3840, 5888, 5888, 7168};
    // Six shorts per row. Columns 1 and 3 are negative and the others are positive. The largest
    // value, 24000, is under the short limit of 32767; anything larger would wrap.
    movementSpeeds = new short[][]{{1562, -1016, 1406, -1562, 16000, 2000}, {1562, -1016, 1406, -1562, 16000, 2000},
            {1100, -1016, 1300, -1350, 23000, 4000}, {1800, -1200, 1406, -1562, 20000, 3000},
            {1100, -1016, 1300, -1350, 24000, 4500}, {1400, -900, 1300, -1350, 15000, 2500},
            {1600, -1200, 1406, -1562, 18000, 3000}, {1100, -1016, 1300, -1350, 14000, 1600},
            {1562, -1562, 1200, -1300, 16000, 2500}, {1800, -1600, 1600, -1700, 21000, 3500},
            {1200, -1000, 1300, -1400, 15000, 2000}, {1800, -1600, 1800, -2000, 20000, 3000}};
    // There are eighteen rows, one per group of effectFrames. Column 1 reaches 64000, which is
    // past the short range, so this table is int. Column 3 is 1 exactly where column 2 is nonzero
    // (316 or 322), and 0 everywhere else.
    int[][] effects = new int[18][];
    effects[0] = new int[]{4, 64000, 316, 1};
    int[] effect1 = new int[4];
    effect1[0] = 4;
    effect1[1] = 16000;
    effects[1] = effect1;
    effects[2] = new int[]{4, 64000, 316, 1};
    int[] effect3 = new int[4];
    effect3[0] = 4;
    effect3[1] = 16000;
    effects[3] = effect3;
    effects[4] = new int[]{6, 64000, 316, 1};
    int[] effect5 = new int[4];
    effect5[0] = 4;
    effect5[1] = 16000;
    effects[5] = effect5;
    int[] effect6 = new int[4];
    effect6[0] = 4;
    effect6[1] = 32000;
    effects[6] = effect6;
    effects[7] = new int[]{2, 64000, 322, 1};
    int[] effect8 = new int[4];
    effect8[0] = 4;
    effect8[1] = 16000;
    effects[8] = effect8;
    int[] effect9 = new int[4];
    effect9[0] = 4;
    effect9[1] = 16000;
    effects[9] = effect9;
    int[] effect10 = new int[4];
    effect10[0] = 4;
    effect10[1] = 16000;
    effects[10] = effect10;
    int[] effect11 = new int[4];
    effect11[0] = 3;
    effect11[1] = 16000;
    effects[11] = effect11;
    int[] effect12 = new int[4];
    effect12[0] = 2;
    effect12[1] = 16000;
    effects[12] = effect12;
    int[] effect13 = new int[4];
    effect13[0] = 2;
    effect13[1] = 32000;
    effects[13] = effect13;
    int[] effect14 = new int[4];
    effect14[0] = 2;
    effect14[1] = 64000;
    effects[14] = effect14;
    effects[15] = new int[]{2, 32000, 316, 1};
    int[] effect16 = new int[4];
    effect16[0] = 4;
    effect16[1] = 16000;
    effects[16] = effect16;
    int[] effect17 = new int[4];
    effect17[0] = 2;
    effect17[1] = 64000;
    effects[17] = effect17;
    effectSettings = effects;
    // Group i pairs with row i of effectSettings, and effectSettings[i][0] always equals the number of
    // rows in this group, for example 6 for group 4 and 3 for group 11. Add or remove a row only
    // together with that count. Every row holds seven shorts. In groups 0, 4, 6, 7 and 8, every
    // odd row is all zeros.
    short[][][] frames = new short[18][][];
    short[][] group0 = new short[4][];
    short[] row0_0 = new short[7];
    row0_0[0] = 22;
    row0_0[2] = 25;
    row0_0[3] = 27;
    row0_0[4] = 7;
    row0_0[5] = -2;
    group0[0] = row0_0;
    group0[1] = new short[7];
    short[] row0_2 = new short[7];
    row0_2[0] = 22;
    row0_2[1] = 27;
    row0_2[2] = 32;
    row0_2[3] = 23;
    group0[2] = row0_2;
    group0[3] = new short[7];
    frames[0] = group0;
    short[][] group1 = new short[4][];
    short[] row1_0 = new short[7];
    row1_0[1] = 28;
    row1_0[2] = 16;
    row1_0[3] = 16;
    row1_0[4] = 16;
    row1_0[5] = 4;
    group1[0] = row1_0;
    short[] row1_1 = new short[7];
    row1_1[0] = 54;
    row1_1[1] = 26;
    row1_1[2] = 8;
    row1_1[3] = 22;
    row1_1[4] = 24;
    row1_1[5] = 1;
    group1[1] = row1_1;
    short[] row1_2 = new short[7];
    row1_2[0] = 47;
    row1_2[2] = 16;
    row1_2[3] = 26;
    row1_2[4] = 16;
    row1_2[5] = -1;
    group1[2] = row1_2;
    short[] row1_3 = new short[7];
    row1_3[2] = 22;
    row1_3[3] = 28;
    row1_3[4] = 10;
    row1_3[5] = -2;
    group1[3] = row1_3;
    frames[1] = group1;
    short[][] group2 = new short[4][];
    short[] row2_0 = new short[7];
    row2_0[0] = 22;
    row2_0[2] = 37;
    row2_0[3] = 16;
    row2_0[6] = 8;
    group2[0] = row2_0;
    short[] row2_1 = new short[7];
    row2_1[1] = 31;
    row2_1[2] = 34;
    row2_1[3] = 8;
    row2_1[4] = 10;
    row2_1[5] = 8;
    row2_1[6] = 1;
    group2[1] = row2_1;
    short[] row2_2 = new short[7];
    row2_2[0] = 22;
    row2_2[1] = 16;
    row2_2[2] = 37;
    row2_2[3] = 15;
    row2_2[4] = 8;
    group2[2] = row2_2;
    group2[3] = new short[]{34, 31, 33, 7, 4, 1, 8};
    frames[2] = group2;
    short[][] group3 = new short[4][];
    short[] row3_0 = new short[7];
    row3_0[0] = 75;
    row3_0[2] = 16;
    row3_0[3] = 16;
    row3_0[4] = 36;
    group3[0] = row3_0;
    short[] row3_1 = new short[7];
    row3_1[0] = 75;
    row3_1[1] = 16;
    row3_1[2] = 8;
    row3_1[3] = 22;
    row3_1[4] = 44;
    row3_1[5] = -3;
    group3[1] = row3_1;
    short[] row3_2 = new short[7];
    row3_2[0] = 59;
    row3_2[2] = 16;
    row3_2[3] = 26;
    row3_2[4] = 36;
    row3_2[5] = -5;
    group3[2] = row3_2;
    short[] row3_3 = new short[7];
    row3_3[2] = 22;
    row3_3[3] = 28;
    row3_3[4] = 30;
    row3_3[5] = -6;
    group3[3] = row3_3;
    frames[3] = group3;
    short[][] group4 = new short[6][];
    short[] row4_0 = new short[7];
    row4_0[1] = 162;
    row4_0[2] = 27;
    row4_0[3] = 15;
    group4[0] = row4_0;
    group4[1] = new short[7];
    short[] row4_2 = new short[7];
    row4_2[0] = 66;
    row4_2[1] = 74;
    row4_2[2] = 28;
    row4_2[3] = 19;
    group4[2] = row4_2;
    group4[3] = new short[7];
    short[] row4_4 = new short[7];
    row4_4[0] = 66;
    row4_4[1] = 93;
    row4_4[2] = 28;
    row4_4[3] = 18;
    group4[4] = row4_4;
    group4[5] = new short[7];
    frames[4] = group4;
    short[][] group5 = new short[4][];
    short[] row5_0 = new short[7];
    row5_0[0] = 79;
    row5_0[1] = 111;
    row5_0[2] = 16;
    row5_0[3] = 16;
    row5_0[4] = 16;
    group5[0] = row5_0;
    short[] row5_1 = new short[7];
    row5_1[0] = 86;
    row5_1[1] = 28;
    row5_1[2] = 8;
    row5_1[3] = 22;
    row5_1[4] = 24;
    row5_1[5] = -3;
    group5[1] = row5_1;
    short[] row5_2 = new short[7];
    row5_2[0] = 70;
    row5_2[1] = 28;
    row5_2[2] = 16;
    row5_2[3] = 26;
    row5_2[4] = 16;
    row5_2[5] = -5;
    group5[2] = row5_2;
    short[] row5_3 = new short[7];
    row5_3[0] = 70;
    row5_3[2] = 22;
    row5_3[3] = 28;
    row5_3[4] = 10;
    row5_3[5] = -6;
    group5[3] = row5_3;
    frames[5] = group5;
    short[][] group6 = new short[4][];
    short[] row6_0 = new short[7];
    row6_0[0] = 27;
    row6_0[1] = 162;
    row6_0[2] = 20;
    row6_0[3] = 15;
    row6_0[5] = 4;
    row6_0[6] = 8;
    group6[0] = row6_0;
    group6[1] = new short[7];
    short[] row6_2 = new short[7];
    row6_2[0] = 47;
    row6_2[1] = 151;
    row6_2[2] = 38;
    row6_2[3] = 26;
    row6_2[5] = -4;
    row6_2[6] = -10;
    group6[2] = row6_2;
    group6[3] = new short[7];
    frames[6] = group6;
    short[][] group7 = new short[2][];
    short[] row7_0 = new short[7];
    row7_0[1] = 113;
    row7_0[2] = 47;
    row7_0[3] = 49;
    row7_0[5] = -25;
    row7_0[6] = -19;
    group7[0] = row7_0;
    group7[1] = new short[7];
    frames[7] = group7;
    frames[8] = new short[][]{{47, 113, 32, 38, 8, -17, -12}, new short[7], {70, 54, 18, 20, 16, -5, -6},
            new short[7]};
    short[][] group9 = new short[4][];
    short[] row9_0 = new short[7];
    row9_0[0] = 48;
    row9_0[1] = 22;
    row9_0[2] = 7;
    row9_0[3] = 8;
    row9_0[4] = -4;
    row9_0[5] = -4;
    group9[0] = row9_0;
    short[] row9_1 = new short[7];
    row9_1[1] = 40;
    row9_1[2] = 12;
    row9_1[3] = 12;
    row9_1[4] = -6;
    row9_1[5] = -6;
    group9[1] = row9_1;
    short[] row9_2 = new short[7];
    row9_2[1] = 24;
    row9_2[2] = 16;
    row9_2[3] = 16;
    row9_2[4] = -8;
    row9_2[5] = -8;
    group9[2] = row9_2;
    short[] row9_3 = new short[7];
    row9_3[2] = 23;
    row9_3[3] = 24;
    row9_3[4] = -12;
    row9_3[5] = -12;
    group9[3] = row9_3;
    frames[9] = group9;
    short[][] group10 = new short[4][];
    short[] row10_0 = new short[7];
    row10_0[0] = 48;
    row10_0[1] = 30;
    row10_0[2] = 7;
    row10_0[3] = 8;
    row10_0[4] = -4;
    row10_0[5] = -4;
    group10[0] = row10_0;
    short[] row10_1 = new short[7];
    row10_1[0] = 42;
    row10_1[1] = 40;
    row10_1[2] = 12;
    row10_1[3] = 12;
    row10_1[4] = -6;
    row10_1[5] = -6;
    group10[1] = row10_1;
    short[] row10_2 = new short[7];
    row10_2[0] = 32;
    row10_2[1] = 24;
    row10_2[2] = 16;
    row10_2[3] = 16;
    row10_2[4] = -8;
    row10_2[5] = -8;
    group10[2] = row10_2;
    short[] row10_3 = new short[7];
    row10_3[0] = 23;
    row10_3[2] = 23;
    row10_3[3] = 24;
    row10_3[4] = -12;
    row10_3[5] = -12;
    group10[3] = row10_3;
    frames[10] = group10;
    short[][] group11 = new short[3][];
    short[] row11_0 = new short[7];
    row11_0[0] = 30;
    row11_0[1] = 40;
    row11_0[2] = 12;
    row11_0[3] = 11;
    group11[0] = row11_0;
    short[] row11_1 = new short[7];
    row11_1[0] = 16;
    row11_1[1] = 39;
    row11_1[2] = 14;
    row11_1[3] = 13;
    row11_1[4] = -1;
    row11_1[5] = -1;
    group11[1] = row11_1;
    short[] row11_2 = new short[7];
    row11_2[0] = 16;
    row11_2[1] = 24;
    row11_2[2] = 16;
    row11_2[3] = 15;
    row11_2[4] = -2;
    row11_2[5] = -2;
    group11[2] = row11_2;
    frames[11] = group11;
    short[][] group12 = new short[2][];
    short[] row12_0 = new short[7];
    row12_0[0] = 46;
    row12_0[2] = 9;
    row12_0[3] = 12;
    group12[0] = row12_0;
    short[] row12_1 = new short[7];
    row12_1[0] = 46;
    row12_1[1] = 12;
    row12_1[2] = 8;
    row12_1[3] = 10;
    group12[1] = row12_1;
    frames[12] = group12;
    short[][] group13 = new short[2][];
    short[] row13_0 = new short[7];
    row13_0[2] = 48;
    row13_0[3] = 87;
    group13[0] = row13_0;
    short[] row13_1 = new short[7];
    row13_1[0] = 48;
    row13_1[2] = 40;
    row13_1[3] = 81;
    row13_1[4] = 3;
    row13_1[5] = -1;
    row13_1[6] = 5;
    group13[1] = row13_1;
    frames[13] = group13;
    short[][] group14 = new short[2][];
    short[] row14_0 = new short[7];
    row14_0[2] = 70;
    row14_0[3] = 62;
    row14_0[4] = -8;
    row14_0[5] = -5;
    row14_0[6] = -8;
    group14[0] = row14_0;
    short[] row14_1 = new short[7];
    row14_1[1] = 62;
    row14_1[2] = 66;
    row14_1[3] = 51;
    row14_1[4] = -4;
    row14_1[5] = -5;
    row14_1[6] = -4;
    group14[1] = row14_1;
    frames[14] = group14;
    short[][] group15 = new short[2][];
    short[] row15_0 = new short[7];
    row15_0[0] = 22;
    row15_0[2] = 15;
    row15_0[3] = 26;
    row15_0[4] = 7;
    row15_0[5] = -13;
    group15[0] = row15_0;
    short[] row15_1 = new short[7];
    row15_1[2] = 22;
    row15_1[3] = 28;
    row15_1[5] = -14;
    group15[1] = row15_1;
    frames[15] = group15;
    short[][] group16 = new short[4][];
    short[] row16_0 = new short[7];
    row16_0[0] = 37;
    row16_0[2] = 16;
    row16_0[3] = 16;
    row16_0[4] = 6;
    row16_0[5] = -8;
    group16[0] = row16_0;
    short[] row16_1 = new short[7];
    row16_1[0] = 53;
    row16_1[2] = 8;
    row16_1[3] = 22;
    row16_1[4] = 14;
    row16_1[5] = -11;
    group16[1] = row16_1;
    short[] row16_2 = new short[7];
    row16_2[0] = 61;
    row16_2[2] = 16;
    row16_2[3] = 26;
    row16_2[4] = 6;
    row16_2[5] = -13;
    group16[2] = row16_2;
    short[] row16_3 = new short[7];
    row16_3[0] = 77;
    row16_3[2] = 21;
    row16_3[3] = 28;
    row16_3[4] = 1;
    row16_3[5] = -14;
    group16[3] = row16_3;
    frames[16] = group16;
    short[][] group17 = new short[2][];
    short[] row17_0 = new short[7];
    row17_0[2] = 72;
    row17_0[3] = 62;
    row17_0[4] = -10;
    row17_0[5] = -5;
    row17_0[6] = -10;
    group17[0] = row17_0;
    short[] row17_1 = new short[7];
    row17_1[0] = 72;
    row17_1[2] = 68;
    row17_1[3] = 62;
    row17_1[4] = -10;
    row17_1[5] = -5;
    row17_1[6] = -6;
    group17[1] = row17_1;
    frames[17] = group17;
    effectFrames = frames;
    // Seven values, stepping by 64 from 128 to 512.
    difficultyDamageScales = new short[]{128, 192, 256, 320, 384, 448, 512};
    // Index 0 stays 0. The values never fall as the index rises, ending at 1500.
    short[] rates = new short[12];
    rates[1] = 300;
    rates[2] = 300;
    rates[3] = 500;
    rates[4] = 500;
    rates[5] = 700;
    rates[6] = 800;
    rates[7] = 900;
    rates[8] = 1000;
    rates[9] = 1100;
    rates[10] = 1200;
    rates[11] = 1500;
    aiMoveDelays = rates;
    // Twelve values that never rise: 100 first, then pairs falling by 5, down to a single 50.
    aiBlockChances = new short[]{100, 75, 75, 70, 70, 65, 65, 60, 60, 55, 55, 50};
    // The first five names are screens. Names 5 to 16 follow the order of characterNames, so fighter
    // i is at index 5 + i, for example RYU at 5 and M.BISON at 16.
    musicTrackNames = new String[]{"logo", "title", "select", "versus", "taunt", "ryu/ryu", "ken/ken", "ehonda/ehonda",
            "chunli/chunli", "blanka/blanka", "zangief/zangief", "guile/guile", "dhalsim/dhalsim", "balrog/balrog",
            "vega/vega", "sagat/sagat", "bison/bison"};
  }

   public FightCanvas(StreetFighterMIDlet midlet) {
      // Passing false keeps key events flowing to keyPressed and keyReleased, which feed
      // pressedKeyAction and releasedKeyAction.
      super(false);
      this.midlet = midlet;
      this.loadResources();
   }

   public final void startGame() {
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   final void shutdown(boolean exit) {
      // Saving comes first, so the record is written before the thread stops and the app is
      // destroyed.
      this.saveProgress();
      this.stopMusic();
      this.running = false;
      if(exit) {
         this.midlet.started = false;
         this.midlet.destroyApp(true);
         this.midlet.notifyDestroyed();
      }

   }

   /**
    * Pausing remembers the track to resume: the playing one, else the one starting, else the one
    * queued in pendingTrack by setPendingMusic. 17 means none.
    */
   final void pauseGame() {
      if(!this.suspended) {
         this.suspended = true;
         if(this.playingTrack != 17) {
            this.resumeTrack = this.playingTrack;
         } else if(this.requestedTrack != 17) {
            this.resumeTrack = this.requestedTrack;
         } else if(this.pendingTrack != 17) {
            this.resumeTrack = this.pendingTrack;
         } else {
            this.resumeTrack = 17;
         }

         // stopMusic resets playingTrack and requestedTrack to 17, so the track must be captured
         // before this call.
         this.stopMusic();
         // The pause menu opens only during play (gameState 2) when state bit 0x4000 is clear.
         if(this.gameState == 2 && (this.state & 0x4000) == 0) {
            this.pauseMenuOpen = true;
            this.stateStartTime = System.currentTimeMillis();
            this.recordingInput = false;
            this.menuCursor = 0;
         }

         this.gameTime = System.currentTimeMillis();
      }
   }

   final void resumeGame() {
      if(this.suspended) {
         if(!this.pauseMenuOpen) {
            // Outside the pause menu, stateStartTime is shifted by the time spent hidden so its timer
            // does not jump.
            this.stateStartTime += System.currentTimeMillis() - this.gameTime;
         }

         this.gameTime = System.currentTimeMillis();
         this.drawPlayAreaFrame = true;
         // Clearing input drops any key seen before the pause.
         this.currentKeyAction = 0;
         this.pressedKeyAction = 0;
         if(this.gameState == 4) {
            this.stateStartTime = this.gameTime;
         }

         this.suspended = false;
         this.skipMusicOnce = true;
      }

   }

   protected final void showNotify() {
      this.resumeGame();
   }

   protected final void hideNotify() {
      this.pauseGame();
   }

   /**
    * Returns 0 for unmapped keys. Digits 0-9 map to 1-10, '*' to 11 and '#' to 12. Known codes are
    * tried before getGameAction.
    */
   private int mapKeyToAction(int keyCode) {
      int action = 0;
      switch(keyCode) {
         case -99999:
            action = ACTION_SELECT;
            break;
         case -99997:
            action = ACTION_SOFT_KEY_A;
            break;
         case -99996:
            action = ACTION_SOFT_KEY_B;
            break;
         case -11:
            action = ACTION_BACK;
            break;
         case -8:
            action = ACTION_BACK;
            break;
         case -5:
            action = ACTION_SELECT;
            break;
         case 1:
            action = 17;
            break;
         case 2:
            action = 14;
            break;
         case 5:
            action = 15;
            break;
         case 6:
            action = 16;
            break;
         case 8:
            action = ACTION_SELECT;
            break;
         case 35:
            action = 12;
            break;
         case 42:
            action = 11;
            break;
         case 48:
            action = 1;
            break;
         case 49:
            action = 2;
            break;
         case 50:
            action = 3;
            break;
         case 51:
            action = 4;
            break;
         case 52:
            action = 5;
            break;
         case 53:
            action = 6;
            break;
         case 54:
            action = 7;
            break;
         case 55:
            action = 8;
            break;
         case 56:
            action = 9;
            break;
         case 57:
            action = 10;
            break;
         default:
            try {
               // getGameAction throws IllegalArgumentException for an invalid key code; such keys
               // stay unmapped.
               switch(this.getGameAction(keyCode)) {
                  case 1:
                     action = 17;
                     break;
                  case 2:
                     action = 14;
                     break;
                  case 5:
                     action = 15;
                     break;
                  case 6:
                     action = 16;
                     break;
                  default:
                     break;
               }
            } catch (Exception e) {
            }
      }

      // arrow actions fold onto the keypad codes of 2, 5, 4 and 6
      if(action == 17) {
         action = ACTION_UP;
      } else if(action == 16) {
         action = ACTION_DOWN;
      } else if(action == 14) {
         action = ACTION_LEFT;
      } else if(action == 15) {
         action = ACTION_RIGHT;
      }

      return action;
   }

   protected final void keyPressed(int keyCode) {
      this.pressedKeyAction = this.mapKeyToAction(keyCode);
   }

   protected final void keyReleased(int keyCode) {
      this.releasedKeyAction = this.mapKeyToAction(keyCode);
   }

   private boolean isActionHeld(int action) {
      // While blinking, no held action is reported.
      if(this.blinking) {
         return false;
      } else {
         return this.currentKeyAction == action;
      }
   }

   private boolean isButtonHeld(int button) {
      // Like matchCommand, this ignores input while either fighter has posture 7 or roundTimeLeft is
      // zero.
      return this.player1.posture != 7 && this.player2.posture != 7 && this.roundTimeLeft != 0L ? this.isActionHeld(inputActions[button]) : false;
   }

   /**
    * Matches a command of up to four inputs, oldest first, against the four-slot input history
    * ending at inputHistoryIndex. Each input must come within maxGap ms of the next newer one, or of the
    * current clock for the newest. A nonzero minFirstHold is the least hold time the first input needs.
    */
   private boolean matchCommand(byte first, byte second, byte third, byte fourth, byte facing, int minFirstHold, int maxGap) {
      if(this.player1.posture != 7 && this.player2.posture != 7 && this.roundTimeLeft != 0L) {
         // With minFirstHold above 1, a command starting with direction 0 is first tried with 4 in its
         // place, so either start is accepted.
         if(minFirstHold > 1 && first == 0 && this.matchCommand((byte)4, second, third, fourth, facing, minFirstHold, maxGap)) {
            return true;
         } else {
            this.commandInputs[0] = first;
            this.commandInputs[1] = second;
            this.commandInputs[2] = third;
            this.commandInputs[3] = fourth;

            // facing 1 mirrors the directions 0/1 and 4/5; 127 ends the command
            int count;
            for(count = 0; count < 4; ++count) {
               if(facing == 1) {
                  if(this.commandInputs[count] == 1) {
                     this.commandInputs[count] = 0;
                  } else if(this.commandInputs[count] == 0) {
                     this.commandInputs[count] = 1;
                  } else if(this.commandInputs[count] == 5) {
                     this.commandInputs[count] = 4;
                  } else if(this.commandInputs[count] == 4) {
                     this.commandInputs[count] = 5;
                  }
               }

               if(this.commandInputs[count] == 127) {
                  break;
               }
            }

            // step indexes the newest input of the command; the 127 terminator itself is never
            // compared.
            int step = count - 1;
            long time = this.gameTime;
            // The newest history entry must have been recorded in the same mode as player1's
            // current posture == 2 test, or nothing matches.
            if(this.inputHistory[this.inputHistoryIndex].pressedInAir != (this.player1.posture == 2)) {
               return false;
            } else {
               // walk the input history backwards, newest entry first
               for(int slot = this.inputHistoryIndex; this.commandInputs[step] == this.inputHistory[slot].input; --slot) {
                  if(minFirstHold != 0 && step == 0) {
                     // For the first input, the hold (holdDuration) must reach minFirstHold, and its
                     // release (pressTime plus holdDuration) must lie within maxGap of the next input.
                     if(this.inputHistory[slot].holdDuration < minFirstHold || time - (this.inputHistory[slot].pressTime + this.inputHistory[slot].holdDuration) > maxGap) {
                        return false;
                     }
                  } else if(time - this.inputHistory[slot].pressTime > maxGap) {
                     return false;
                  }

                  // Gaps are measured between neighbours, so each accepted entry becomes the
                  // reference time for the older one.
                  time = this.inputHistory[slot].pressTime;
                  --step;
                  // The history is a ring of four: after slot 0, the loop's decrement lands on
                  // slot 3. Reaching inputHistoryIndex+1 again means every slot was walked.
                  if(slot <= 0) {
                     slot = 4;
                  }

                  if(slot == this.inputHistoryIndex + 1 || step < 0) {
                     return true;
                  }
               }

               return false;
            }
         }
      } else {
         return false;
      }
   }

   private void clearInputHistory() {
      for(int i = 0; i < 4; ++i) {
         // 127 marks an empty slot. A compared command input is never 127, so cleared slots never
         // match.
         this.inputHistory[i].input = 127;
         this.inputHistory[i].holdDuration = 0;
         this.inputHistory[i].pressTime = 0L;
      }

   }

   private int randomByte() {
      // Yields a value from 0 to 255.
      return this.random.nextInt() & 255;
   }

   private void drawLine(int x1, int y1, int x2, int y2) {
      this.graphics.drawLine(x1, y1, x2, y2);
   }

   private void drawBox(int x, int y, int w, int h) {
      // While drawingToStageBuffer is set, drawing goes to stageGraphics instead of the screen graphics.
      if(this.drawingToStageBuffer) {
         if(this.fillMode) {
            this.stageGraphics.fillRect(x, y, w, h);
         } else {
            // MIDP drawRect covers width+1 by height+1 pixels, so subtracting 1 makes an outline
            // cover the same area as drawBox.
            this.stageGraphics.drawRect(x, y, w - 1, h - 1);
         }
      } else if(this.fillMode) {
         this.graphics.fillRect(x, y, w, h);
      } else {
         this.graphics.drawRect(x, y, w - 1, h - 1);
      }

   }

   private void setDrawColor(int red, int green, int blue, boolean fill) {
      this.fillMode = fill;
      if(this.drawingToStageBuffer) {
         this.stageGraphics.setColor(red, green, blue);
      } else {
         this.graphics.setColor(red, green, blue);
      }

   }

   private void setClipRect(int x, int y, int w, int h) {
      this.graphics.setClip(x, y, w, h);
   }

   private void intersectClip(int x, int y, int width, int height) {
      // An already empty clip is left as it is.
      if(this.graphics.getClipWidth() != 0 && this.graphics.getClipHeight() != 0) {
         this.graphics.clipRect(x, y, width, height);
      }

   }

   private static int absValue(int value) {
      return value > 0?value:-value;
   }

   private static int maxOf(int first, int second) {
      return first > second?first:second;
   }

   private static int minOf(int first, int second) {
      return first < second?first:second;
   }

   private int measureText(char[] text, int len, short fontId, int flags) {
      int width = 0;
      if((flags & 4) != 0) {
         for(int i = 0; i < len; ++i) {
            char ch;
            if((ch = text[i]) >= ' ') {
               char c = (char)(ch - 32);
               // The glyph table holds two bytes per character from the space onwards. A zero
               // entry for a code above '@' falls back 32 characters, so a missing 'a' (offset
               // 130) uses 'A' (offset 66).
               int index = fontSources[fontId] + c * 2;
               if(this.fontData[index] == 0 && c > '@') {
                  index -= 64;
               }

               if(this.fontData[index] != 0) {
                  // The two table bytes form a 7-bits-per-byte offset from the font base; entry
                  // (2, 5) points at fontSources+261.
                  int src = fontSources[fontId] + (this.fontData[index] << 7) + this.fontData[index + 1];
                  if(c != 0) {
                     // Proportional width is the low nibble of the glyph's second byte plus 1
                     // pixel of spacing; the space uses the fixed cell width instead.
                     width += (this.fontData[src + 1] & 15) + 1;
                  } else {
                     width += fontCellWidths[fontId] + 1;
                  }
               }
            }
         }
      } else {
         // On this path fontCellWidths[fontId] serves as the fixed cell width, plus 1 pixel of
         // spacing.
         width = len * (fontCellWidths[fontId] + 1);
      }

      return width;
   }

   private static int measureFixedWidth(int count, short fontId) {
      return count * (fontCellWidths[fontId] + 1);
   }

   private int drawGlyph(char ch, int x, int y, short fontId, int flags) {
      if(ch < ' ') {
         return 0;
      } else {
         char c = (char)(ch - 32);
         int index = fontSources[fontId] + c * 2;
         if(this.fontData[index] == 0 && c > '@') {
            index -= 64;
         }

         if(this.fontData[index] == 0) {
            return 0;
         } else {
            int addr = fontSources[fontId] + (this.fontData[index] << 7) + this.fontData[index + 1];
            int offset;
            int advance;
            if((flags & 4) != 0) {
               // The high nibble is a left bearing subtracted from every rectangle's x; the low
               // nibble is the advance.
               offset = this.fontData[addr + 1] >> 4 & 15;
               advance = this.fontData[addr + 1] & 15;
            } else {
               offset = 0;
               advance = fontCellWidths[fontId];
            }

            // each glyph is a list of packed rectangles
            for(int i = 0; i < this.fontData[addr]; ++i) {
               int dataOff = addr + 2 + i * 2;
               this.clipW = this.fontData[dataOff] & 15;
               this.clipH = this.fontData[dataOff + 1] & 15;
               if((flags & 1) != 0) {
                  this.clipX = fontCellWidths[fontId] - (this.fontData[dataOff] >> 4 & 15) - this.clipW + x;
               } else {
                  this.clipX = (this.fontData[dataOff] >> 4 & 15) + x;
               }

               if((flags & 2) != 0) {
                  this.clipY = fontCellHeights[fontId] - (this.fontData[dataOff + 1] >> 4 & 15) - this.clipH + y;
               } else {
                  this.clipY = (this.fontData[dataOff + 1] >> 4 & 15) + y;
               }

               this.clipX -= offset;
               this.drawBox(this.clipX, this.clipY, this.clipW, this.clipH);
            }

            if(c == 0) {
               advance = fontCellWidths[fontId];
            }

            return advance;
         }
      }
   }

   private void drawChar(char ch, int x, int y, short fontId) {
      if(ch >= 'a') {
         ch = (char)(ch - 32);
      }

      char c = (char)(ch - 32);
      // Bitmap fonts are sheets eight cells wide, indexed from the space, so 'A' (33 after the
      // shift) sits at row 4, column 1. Lowercase is folded to uppercase first.
      int row = c / 8;
      int col = c - (row << 3);
      int sx = col * fontCellWidths[fontId];
      int sy = row * fontCellHeights[fontId];
      this.drawSprite(fontSources[fontId], x, y, fontCellWidths[fontId], fontCellHeights[fontId], sx, sy, 0);
   }

   private int drawBytes(byte[] text, int offset, int len, int x, int y, short fontId) {
      int idx = 0;

      for(; len > 0; --len) {
         // fontKinds selects the font kind: 0 for rectangle glyphs, 1 for a bitmap sheet. Any
         // other value draws nothing and leaves x unchanged.
         if(fontKinds[fontId] == 0) {
            x += this.drawGlyph((char)text[offset + idx], x, y, fontId, 0) + 1;
         } else if(fontKinds[fontId] == 1) {
            this.drawChar((char)text[offset + idx], x, y, fontId);
            x += fontCellWidths[fontId];
         }

         ++idx;
      }

      return x;
   }

   private int drawCharsAligned(char[] chars, int x, int y, short fontId, int flags) {
      int len = chars.length;

      // len ends at the first NUL in the array.
      for(int i = 0; i < len; ++i) {
         if(chars[i] == 0) {
            len = i;
         }
      }

      int glyphFlags;
      if((flags & 4) != 0) {
         glyphFlags = 4;
      } else {
         glyphFlags = 0;
      }

      // 32 centres the text on x, 64 right-aligns it
      if((flags & 32) != 0) {
         if(fontKinds[fontId] == 0) {
            x -= this.measureText(chars, len, fontId, flags) / 2;
         } else if(fontKinds[fontId] == 1) {
            x -= len * fontCellWidths[fontId] / 2 - 1;
         }
      }

      if((flags & 64) != 0) {
         if(fontKinds[fontId] == 0) {
            x -= this.measureText(chars, len, fontId, flags);
         } else if(fontKinds[fontId] == 1) {
            x -= len * fontCellWidths[fontId] - 1;
         }
      }

      int idx = 0;

      for(; len > 0; --len) {
         if(fontKinds[fontId] == 0) {
            x += this.drawGlyph(chars[idx], x, y, fontId, glyphFlags) + 1;
         } else if(fontKinds[fontId] == 1) {
            this.drawChar(chars[idx], x, y, fontId);
            x += fontCellWidths[fontId];
         }

         ++idx;
      }

      return x;
   }

   private int drawString(String text, int x, int y, short fontId, int flags) {
      return this.drawCharsAligned(text.trim().toCharArray(), x, y, fontId, flags);
   }

   private int drawWrappedText(String text, int x, int y, int left, int top, int right, int bottom, short fontId, int flags) {
      return this.wrapText(text.trim().getBytes(), 0, x, y, left, top, right, bottom, fontId, TEXT_ALIGN_LEFT);
   }

   /**
    * Wraps text at spaces inside the box and returns the height used, one cell height plus 1 per
    * line. With a 7-pixel cell height, three lines return 24. '~' forces a break, and a NUL or the
    * end of the array ends the text. Flag 8 measures without drawing or clipping.
    */
   private int wrapText(byte[] text, int offset, int x, int y, int left, int top, int right, int bottom, short fontId, int flags) {
      if((flags & 8) == 0) {
         this.intersectClip(left, top, right - left, bottom - top);
      }

      int lineY = y;
      int lineLen = 0;
      int end = offset + text.length;

      for(int pos = 0; ; ++pos) {
         char ch = (char)(offset + pos < end ? text[offset + pos] : (byte)0);
         if(ch == ' ' || ch == '~' || ch == '\0') {
            int wordEnd = pos;
            boolean overflow;
            if((flags & 32) != 0) {
               // Widths here use the fixed cell width even for proportional fonts. Flag 32 checks
               // only half the run, matching centred text.
               overflow = x + (measureFixedWidth(wordEnd, fontId) >> 1) >= right;
            } else {
               overflow = x + measureFixedWidth(wordEnd, fontId) >= right;
            }

            if(overflow || ch == '\0' || ch == '~') {
               // The first word of a line is always kept, even when it alone overflows, so
               // wrapping always advances.
               if(lineLen == 0 || (ch == '\0' || ch == '~') && !overflow) {
                  lineLen = wordEnd;
               }

               // flag 2 stops once the lines run below the box
               boolean belowBox = false;
               if(lineY < bottom && lineY + fontCellHeights[fontId] >= top && wordEnd != 0 && (flags & 8) == 0) {
                  this.drawBytes(text, offset, lineLen, x, lineY, fontId);
               } else if(lineY >= bottom && (flags & 2) != 0) {
                  belowBox = true;
               }

               if(!belowBox) {
                  lineY += fontCellHeights[fontId] + 1;
                  offset += lineLen + 1;
                  int rest = wordEnd - (lineLen + 1);
                  pos -= lineLen + 1;
                  lineLen = rest;
                  if((ch == '~' || ch == '\0') && rest > 0) {
                     if(lineY < bottom && lineY + fontCellHeights[fontId] >= top && (flags & 8) == 0) {
                        this.drawBytes(text, offset, rest, x, lineY, fontId);
                     }

                     offset += rest + 1;
                     pos -= rest + 1;
                     lineLen = 0;
                     lineY += fontCellHeights[fontId] + 1;
                  }

                  if(ch != '\0') {
                     continue;
                  }
               }

               if((flags & 8) == 0) {
                  // The clip is reset to the whole canvas, not restored to any earlier clip.
                  this.setClipRect(0, 0, this.screenWidth, this.screenHeight);
               }

               return lineY - y;
            }

            lineLen = wordEnd;
         }
      }
   }

   private boolean createRecordStore(String name) {
      try {
         this.recordStore = RecordStore.openRecordStore(name, true);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   private boolean openRecordStore(String name) {
      try {
         this.recordStore = RecordStore.openRecordStore(name, false);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   private boolean closeStore() {
      try {
         this.recordStore.closeRecordStore();
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Always writes the fixed 58-byte layout. A new store receives it through addRecord, which in a
    * fresh store gets record ID 1, the ID that later rewrites and loads use.
    */
   private boolean saveRecord(String name, byte[] data, int length) {
      try {
         if(!this.openRecordStore(name)) {
            this.createRecordStore(name);
            this.recordStore.addRecord(data, 0, 58);
         } else {
            this.recordStore.setRecord(1, data, 0, 58);
         }
      } catch (Exception e) {
         this.closeStore();
         return false;
      }

      this.closeStore();
      return true;
   }

   private boolean loadRecord(String name, byte[] data, int length) {
      if(!this.openRecordStore(name)) {
         return false;
      } else {
         byte[] record;

         try {
            // The copy happens before the length check, so data may be overwritten even when false
            // is returned.
            System.arraycopy(record = this.recordStore.getRecord(1), 0, data, 0, record.length);
         } catch (Exception e) {
            this.closeStore();
            return false;
         }

         this.closeStore();
         if(record == null) {
            return false;
         } else if(record.length != 58) {
            return false;
         } else {
            return true;
         }
      }
   }

   public final void playerUpdate(Player player, String event, Object data) {
      // "started" moves the requested track into playingTrack, the one now playing; 17 marks the
      // request slot free.
      if(event == "started") {
         this.playingTrack = this.requestedTrack;
         this.requestedTrack = 17;
      } else if(event == "endOfMedia") {
         // The track loops while state bit 0x80 is set or gameState is 1 or 3; otherwise it stops
         // at its end.
         if((this.state & 0x80) == 0 && this.gameState != 1 && this.gameState != 3) {
            this.stopMusic();
         } else {
            try {
               this.requestedTrack = this.playingTrack;
               player.start();
            } catch (Exception e) {
               // A failed restart is kept in pendingTrack so pauseGame can still pick it up.
               this.musicRestartFailed = true;
               this.setPendingMusic(this.playingTrack);
            }

         }
      } else if(event != "stopped" && event != "closed" && event != "deviceUnavailable" && event == "deviceAvailable") {
         this.stopMusic();
      }

   }

   private void playMusic(byte track) {
      InputStream input = null;
      // Any nonzero value in the third option entry keeps music off.
      if(this.menus[MENU_SETTINGS].items[2].selectedValue != 0) {
         return;
      }
      // Requesting the track already in requestedTrack does not restart it.
      if(this.requestedTrack == track) {
         return;
      }
      this.stopMusic();
      // requestedTrack is set before start so the "started" callback can promote it.
      this.requestedTrack = track;
      this.musicRestartFailed = false;
      try {
         input = this.getClass().getResourceAsStream("/01/" + musicTrackNames[track] + ".mid");
         this.audioPlayer = Manager.createPlayer(input, "audio/midi");
         this.audioPlayer.realize();
         this.audioPlayer.prefetch();
         this.audioPlayer.addPlayerListener(this);
         this.audioPlayer.start();
      } catch (Exception e) {
         this.stopMusic();
      } finally {
         try {
            if(input != null) {
               input.close();
            }
         } catch (IOException e) {
         }
      }
   }

   private void stopMusic() {
      // 17 means no track. The fields are reset even when no player exists.
      playingTrack = 17;
      requestedTrack = 17;
      aiActive = false;
      if(audioPlayer == null) {
         return;
      }
      try {
         audioPlayer.stop();
         audioPlayer.deallocate();
         audioPlayer.close();
      } catch (Exception e) {
      }
      audioPlayer = null;
   }

   private boolean hasMusic() {
      return this.playingTrack != 17 || this.requestedTrack != 17;
   }

   private void setPendingMusic(byte track) {
      this.pendingTrack = track;
      this.stopMusic();
   }

   // save layout: 12 defeat flags, score, five high scores, five 3-letter names, options, both fighterIndex
   private boolean saveProgress() {
      // Nothing is saved until saveBuffer exists.
      if(this.saveBuffer == null) {
         return false;
      } else {
         this.saveBuffer[0] = (byte)(this.defeated[0]?1:0);
         this.saveBuffer[1] = (byte)(this.defeated[1]?1:0);
         this.saveBuffer[2] = (byte)(this.defeated[2]?1:0);
         this.saveBuffer[3] = (byte)(this.defeated[3]?1:0);
         this.saveBuffer[4] = (byte)(this.defeated[4]?1:0);
         this.saveBuffer[5] = (byte)(this.defeated[5]?1:0);
         this.saveBuffer[6] = (byte)(this.defeated[6]?1:0);
         this.saveBuffer[7] = (byte)(this.defeated[7]?1:0);
         this.saveBuffer[8] = (byte)(this.defeated[8]?1:0);
         this.saveBuffer[9] = (byte)(this.defeated[9]?1:0);
         this.saveBuffer[10] = (byte)(this.defeated[10]?1:0);
         this.saveBuffer[11] = (byte)(this.defeated[11]?1:0);
         // Ints are stored big-endian, so a score of 300 becomes 0, 0, 1, 44.
         this.saveBuffer[12] = (byte)(this.totalScore >>> 24);
         this.saveBuffer[13] = (byte)(this.totalScore >> 16);
         this.saveBuffer[14] = (byte)(this.totalScore >> 8);
         this.saveBuffer[15] = (byte)this.totalScore;
         // High score i starts at byte 16 + 4*i, so score 2 fills bytes 24 to 27.
         this.saveBuffer[16] = (byte)(this.highScores[0] >>> 24);
         this.saveBuffer[17] = (byte)(this.highScores[0] >> 16);
         this.saveBuffer[18] = (byte)(this.highScores[0] >> 8);
         this.saveBuffer[19] = (byte)this.highScores[0];
         this.saveBuffer[20] = (byte)(this.highScores[1] >>> 24);
         this.saveBuffer[21] = (byte)(this.highScores[1] >> 16);
         this.saveBuffer[22] = (byte)(this.highScores[1] >> 8);
         this.saveBuffer[23] = (byte)this.highScores[1];
         this.saveBuffer[24] = (byte)(this.highScores[2] >>> 24);
         this.saveBuffer[25] = (byte)(this.highScores[2] >> 16);
         this.saveBuffer[26] = (byte)(this.highScores[2] >> 8);
         this.saveBuffer[27] = (byte)this.highScores[2];
         this.saveBuffer[28] = (byte)(this.highScores[3] >>> 24);
         this.saveBuffer[29] = (byte)(this.highScores[3] >> 16);
         this.saveBuffer[30] = (byte)(this.highScores[3] >> 8);
         this.saveBuffer[31] = (byte)this.highScores[3];
         this.saveBuffer[32] = (byte)(this.highScores[4] >>> 24);
         this.saveBuffer[33] = (byte)(this.highScores[4] >> 16);
         this.saveBuffer[34] = (byte)(this.highScores[4] >> 8);
         this.saveBuffer[35] = (byte)this.highScores[4];
         // Name i takes three bytes at 36 + 3*i; the fourth char of each name is not stored.
         this.saveBuffer[36] = (byte)this.highScoreNames[0][0];
         this.saveBuffer[37] = (byte)this.highScoreNames[0][1];
         this.saveBuffer[38] = (byte)this.highScoreNames[0][2];
         this.saveBuffer[39] = (byte)this.highScoreNames[1][0];
         this.saveBuffer[40] = (byte)this.highScoreNames[1][1];
         this.saveBuffer[41] = (byte)this.highScoreNames[1][2];
         this.saveBuffer[42] = (byte)this.highScoreNames[2][0];
         this.saveBuffer[43] = (byte)this.highScoreNames[2][1];
         this.saveBuffer[44] = (byte)this.highScoreNames[2][2];
         this.saveBuffer[45] = (byte)this.highScoreNames[3][0];
         this.saveBuffer[46] = (byte)this.highScoreNames[3][1];
         this.saveBuffer[47] = (byte)this.highScoreNames[3][2];
         this.saveBuffer[48] = (byte)this.highScoreNames[4][0];
         this.saveBuffer[49] = (byte)this.highScoreNames[4][1];
         this.saveBuffer[50] = (byte)this.highScoreNames[4][2];
         // Bytes 51 to 53 hold the three option values from menus[MENU_SETTINGS].
         this.saveBuffer[51] = this.menus[MENU_SETTINGS].items[0].selectedValue;
         this.saveBuffer[52] = this.menus[MENU_SETTINGS].items[1].selectedValue;
         this.saveBuffer[53] = this.menus[MENU_SETTINGS].items[2].selectedValue;
         this.saveBuffer[54] = 0;
         this.saveBuffer[55] = (byte)(this.showControlsNotice?1:0);
         this.saveBuffer[56] = this.player1.fighterIndex;
         this.saveBuffer[57] = this.player2.fighterIndex;
         return this.saveRecord("STREETFIGHTER", this.saveBuffer, 58);
      }
   }

    private void resetProgress() {
        for (int i = 0; i < 12; i++)
            defeated[i] = false;
        totalScore = 0;
    }

    private void invertTransitionOffset() {
        // Mirrors the band offset around centerY while keeping the scale of 20, and the remainder
        // of the division is dropped. With centerY 160 and transitionOffset 1000, offset 50 becomes 110
        // and transitionOffset becomes 2200.
        int i = transitionOffset / 20;
        transitionOffset = (centerY - i) * 20;
    }

    /**
     * Sets the clip to a horizontal band driven by transitionOffset, which holds the band offset scaled
     * by 20; a transitionOffset of 1000 means offset 50. While transitionOpening is false the band
     * narrows from top and bottom; while it is true, the band grows outward from centerY.
     */
    private void applyTransitionClip(boolean stageWidthOnly) {
        int offset = transitionOffset / 20;

        // When bit 0x8000 of state is set and transitionOpening is true, the offset stops at 48 and
        // transitionOffset at 960. Since 960 is 48 * 20, the two stay consistent.
        if ((state & 0x8000) != 0 && transitionOpening) {
            offset = minOf(offset, 48);
            transitionOffset = minOf(transitionOffset, 960);
        }

        boolean noScroll;
        // A zero-size clip is used where the band would be empty or negative. Without
        // transitionOpening that is once offset reaches centerY; with it, while offset is still 0.
        if (!transitionOpening && offset >= centerY || transitionOpening && offset == 0)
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
            // Example with screenHeight 320, centerY 160 and offset 40: with transitionOpening the
            // band starts at y 120 with height 80. Without it, the band starts at y 40 with height 240.
            clipY = transitionOpening ? centerY - offset : offset;
            clipW = screenWidth;
            clipH = transitionOpening ? offset << 1 : screenHeight - (offset << 1);
        }

        // On screens wider than 256, the stageWidthOnly variant centres a 256-wide band, so a 320-wide
        // screen gives clipX 32.
        if (stageWidthOnly && screenWidth > 256) {
            clipX = (screenWidth - 256) >> 1;
            clipW = 256;
        }

        setClipRect(clipX, clipY, clipW, clipH);

        // This method only sets transitionDone, never clears it. In the capped case that happens at
        // offset 48, otherwise at half the screen height.
        if ((state & 0x8000) != 0 && transitionOpening) {
            if (offset >= 48)
                transitionDone = true;
        } else if (offset >= screenHeight / 2)
            transitionDone = true;
    }

    private void resetClip() {
        clipX = 0;
        clipY = 0;
        clipW = screenWidth;
        clipH = screenHeight;
        setClipRect(clipX, clipY, clipW, clipH);
    }

    private boolean loadResources() {
        InputStream fontStream = null;
        DataInputStream fontDataStream = null;
        running = true;
        suspended = false;
        pauseMenuOpen = false;
        // Full-screen mode is set before getWidth and getHeight are read, because a GameCanvas can
        // report a larger area once full screen is on.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();

        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        sleepMillis = 20;
        frameMillis = 20L;
        resetFrameDelta = false;
        drawGame = false;
        skipMusicOnce = false;
        gameTime = System.currentTimeMillis();
        gameState = 0;
        recordingInput = false;
        currentKeyAction = 0;
        pressedKeyAction = 0;
        aiTimer = 0;
        aiActive = false;
        musicRestartFailed = false;
        aiMode = 0;
        playingTrack = 17;
        requestedTrack = 17;
        resumeTrack = 17;
        pendingTrack = 17;
        playAreaX = 0;
        playAreaY = 0;
        playAreaWidth = screenWidth;
        playAreaHeight = screenHeight;
        inputHistory = new TimerState[4];
        for (int i = 0; i < 4; i++) {
            inputHistory[i] = new TimerState(this);
            inputHistory[i].input = 0;
            inputHistory[i].holdDuration = 127;
            inputHistory[i].pressTime = 0;
        }
        inputHistoryIndex = 0;
        hitFreezeStart = 0;
        graphics = getGraphics();
        // stageBuffer is a fixed 256x192. Its width matches the 256 that applyTransitionClip
        // centres its clip to on wider screens.
        stageBuffer = Image.createImage(256, 192);
        stageGraphics = stageBuffer.getGraphics();
        drawingToStageBuffer = false;
        images = new Image[17];
        for (int i = 0; i < 17; i++)
            images[i] = null;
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
            fontStream = getClass().getResourceAsStream("/01/font.bin");
            fontDataStream = new DataInputStream(fontStream);
            for (int i = 0; i < 716; i++) {
                fontData[i] = fontDataStream.readByte();
            }
        } catch (Exception e) {
            return true;
        } finally {
            // Both streams are closed, so closing the DataInputStream closes the wrapped stream a
            // second time. Errors from close are ignored.
            try {
                if (fontStream != null) {
                    fontStream.close();
                }
                if (fontDataStream != null) {
                    fontDataStream.close();
                }
            } catch (IOException e) {
            }
        }

        player1.actions = new short[52][9];
        player1.frameParts = new byte[55][5];
        player1.parts = new short[96][7];
        player1.winQuotes = new byte[2][70];
        player1.endingText = new byte[800];
        player1.aiMoves = new byte[34][4];

        player2.actions = new short[52][9];
        player2.frameParts = new byte[55][5];
        player2.parts = new short[96][7];
        player2.aiMoves = new byte[34][4];
        player2.winQuotes = new byte[2][70];

        menus = new EntityPool[16];
        for (int i = 0; i < 16; i++)
            menus[i] = new EntityPool(this);
        menus[MENU_MAIN].entryCount = 7;
        menus[MENU_MAIN].currentIndex = 0;
        menus[MENU_MAIN].firstVisibleRow = 0;
        menus[MENU_MAIN].pageSize = -1;
        menus[MENU_SETTINGS].entryCount = 4;
        menus[MENU_SETTINGS].currentIndex = 0;
        menus[MENU_SETTINGS].firstVisibleRow = 0;
        menus[MENU_SETTINGS].pageSize = -1;
        menus[2].entryCount = 13;
        menus[2].currentIndex = 0;
        menus[2].firstVisibleRow = 0;
        menus[2].pageSize = -1;

        menus[4].entryCount = 1;
        menus[4].currentIndex = 0;
        menus[4].firstVisibleRow = 0;
        menus[4].pageSize = -1;
        menus[5].entryCount = 1;
        menus[5].currentIndex = 0;
        menus[5].firstVisibleRow = 0;
        menus[5].pageSize = -1;
        menus[6].entryCount = 1;
        menus[6].currentIndex = 0;
        menus[6].firstVisibleRow = 0;
        menus[6].pageSize = -1;
        menus[7].entryCount = 1;
        menus[7].currentIndex = 0;
        menus[7].firstVisibleRow = 0;
        menus[7].pageSize = -1;

        menus[8].entryCount = 1;
        menus[8].currentIndex = 0;
        menus[8].firstVisibleRow = 0;
        menus[8].pageSize = -1;
        menus[9].entryCount = 1;
        menus[9].currentIndex = 0;
        menus[9].firstVisibleRow = 0;
        menus[9].pageSize = -1;
        menus[10].entryCount = 1;
        menus[10].currentIndex = 0;
        menus[10].firstVisibleRow = 0;
        menus[10].pageSize = -1;
        menus[11].entryCount = 1;
        menus[11].currentIndex = 0;
        menus[11].firstVisibleRow = 0;
        menus[11].pageSize = -1;
        menus[12].entryCount = 1;
        menus[12].currentIndex = 0;
        menus[12].firstVisibleRow = 0;
        menus[12].pageSize = -1;
        menus[13].entryCount = 1;
        menus[13].currentIndex = 0;
        menus[13].firstVisibleRow = 0;
        menus[13].pageSize = -1;
        menus[14].entryCount = 1;
        menus[14].currentIndex = 0;
        menus[14].firstVisibleRow = 0;
        menus[14].pageSize = -1;
        menus[15].entryCount = 1;
        menus[15].currentIndex = 0;
        menus[15].firstVisibleRow = 0;
        menus[15].pageSize = -1;

        menus[3].entryCount = 1;
        menus[3].currentIndex = 0;
        menus[3].firstVisibleRow = 0;
        menus[3].pageSize = -1;

        for (int i = 0; i < 16; i++) {
            // Each menu gets exactly entryCount items, so the counts set above bound every items
            // index used below.
            menus[i].items = new TextBuffer[menus[i].entryCount];
            for (int j = 0; j < menus[i].entryCount; j++) {
                menus[i].items[j] = new TextBuffer(this);
            }
        }

        copyPadded(menus[0].items[0].label, "PLAY GAME");
        menus[0].items[0].targetMenu = NO_TARGET_MENU;
        menus[0].items[0].valueCount = 0;
        copyPadded(menus[0].items[1].label, "BUY GAME");
        menus[0].items[1].targetMenu = NO_TARGET_MENU;
        menus[0].items[1].valueCount = 0;
        copyPadded(menus[0].items[2].label, "OPTIONS");
        menus[0].items[2].targetMenu = MENU_SETTINGS;
        menus[0].items[2].valueCount = 0;
        copyPadded(menus[0].items[3].label, "RANKING");
        menus[0].items[3].targetMenu = NO_TARGET_MENU;
        menus[0].items[3].valueCount = 0;
        copyPadded(menus[0].items[4].label, "HELP");
        menus[0].items[4].targetMenu = 2;
        menus[0].items[4].valueCount = 0;
        copyPadded(menus[0].items[5].label, "ABOUT");
        menus[0].items[5].targetMenu = 3;
        menus[0].items[5].valueCount = 0;
        copyPadded(menus[0].items[6].label, "EXIT");
        menus[0].items[6].targetMenu = NO_TARGET_MENU;
        menus[0].items[6].valueCount = 0;
        // options menu
        copyPadded(menus[1].items[0].label, "DIFFICULTY");
        menus[1].items[0].targetMenu = NO_TARGET_MENU;
        menus[1].items[0].valueCount = 7;
        menus[1].items[0].selectedValue = 2;
        copyPadded(menus[1].items[1].label, "TIME LIMIT");
        menus[1].items[1].targetMenu = NO_TARGET_MENU;
        menus[1].items[1].valueCount = 2;
        menus[1].items[1].selectedValue = 0;
        copyPadded(menus[1].items[2].label, "SOUND");
        menus[1].items[2].targetMenu = NO_TARGET_MENU;
        menus[1].items[2].valueCount = 2;
        menus[1].items[2].selectedValue = 0;
        copyPadded(menus[1].items[3].label, "BACK");
        menus[1].items[3].targetMenu = MENU_MAIN;
        menus[1].items[3].valueCount = 0;
        // help menu
        copyPadded(menus[2].items[0].label, "INTRO");
        menus[2].items[0].targetMenu = 4;
        menus[2].items[0].valueCount = 0;
        copyPadded(menus[2].items[1].label, "CONTROLS");
        menus[2].items[1].targetMenu = 5;
        menus[2].items[1].valueCount = 0;
        copyPadded(menus[2].items[2].label, "ADVANCED");
        menus[2].items[2].targetMenu = 6;
        menus[2].items[2].valueCount = 0;
        copyPadded(menus[2].items[3].label, "LEGEND");
        menus[2].items[3].targetMenu = 7;
        menus[2].items[3].valueCount = 0;
        copyPadded(menus[2].items[4].label, "RYU");
        menus[2].items[4].targetMenu = 8;
        menus[2].items[4].valueCount = 0;
        copyPadded(menus[2].items[5].label, "KEN");
        menus[2].items[5].targetMenu = 9;
        menus[2].items[5].valueCount = 0;
        copyPadded(menus[2].items[6].label, "E.HONDA");
        menus[2].items[6].targetMenu = 10;
        menus[2].items[6].valueCount = 0;
        copyPadded(menus[2].items[7].label, "CHUN LI");
        menus[2].items[7].targetMenu = 11;
        menus[2].items[7].valueCount = 0;
        copyPadded(menus[2].items[8].label, "BLANKA");
        menus[2].items[8].targetMenu = 12;
        menus[2].items[8].valueCount = 0;
        copyPadded(menus[2].items[9].label, "ZANGIEF");
        menus[2].items[9].targetMenu = 13;
        menus[2].items[9].valueCount = 0;
        copyPadded(menus[2].items[10].label, "GUILE");
        menus[2].items[10].targetMenu = 14;
        menus[2].items[10].valueCount = 0;
        copyPadded(menus[2].items[11].label, "DHALSIM");
        menus[2].items[11].targetMenu = 15;
        menus[2].items[11].valueCount = 0;
        copyPadded(menus[2].items[12].label, "BACK");
        menus[2].items[12].targetMenu = MENU_MAIN;
        menus[2].items[12].valueCount = 0;

        copyPadded(menus[4].items[0].label, "BACK");
        menus[4].items[0].targetMenu = 2;
        menus[4].items[0].valueCount = 0;

        copyPadded(menus[5].items[0].label, "BACK");
        menus[5].items[0].targetMenu = 2;
        menus[5].items[0].valueCount = 0;

        copyPadded(menus[6].items[0].label, "BACK");
        menus[6].items[0].targetMenu = 2;
        menus[6].items[0].valueCount = 0;

        copyPadded(menus[7].items[0].label, "BACK");
        menus[7].items[0].targetMenu = 2;
        menus[7].items[0].valueCount = 0;
        copyPadded(menus[8].items[0].label, "BACK");
        menus[8].items[0].targetMenu = 2;
        menus[8].items[0].valueCount = 0;
        copyPadded(menus[9].items[0].label, "BACK");
        menus[9].items[0].targetMenu = 2;
        menus[9].items[0].valueCount = 0;
        copyPadded(menus[10].items[0].label, "BACK");
        menus[10].items[0].targetMenu = 2;
        menus[10].items[0].valueCount = 0;
        copyPadded(menus[11].items[0].label, "BACK");
        menus[11].items[0].targetMenu = 2;
        menus[11].items[0].valueCount = 0;
        copyPadded(menus[12].items[0].label, "BACK");
        menus[12].items[0].targetMenu = 2;
        menus[12].items[0].valueCount = 0;
        copyPadded(menus[13].items[0].label, "BACK");
        menus[13].items[0].targetMenu = 2;
        menus[13].items[0].valueCount = 0;
        copyPadded(menus[14].items[0].label, "BACK");
        menus[14].items[0].targetMenu = 2;
        menus[14].items[0].valueCount = 0;
        copyPadded(menus[15].items[0].label, "BACK");
        menus[15].items[0].targetMenu = 2;
        menus[15].items[0].valueCount = 0;

        copyPadded(menus[3].items[0].label, "BACK");
        menus[3].items[0].targetMenu = MENU_MAIN;
        menus[3].items[0].valueCount = 0;

        // entries with selectable values get one text line per value
        for (int i = 0; i < 16; i++) {
            // valueCount gives the number of value lines, each 16 chars: 7 for difficulty and 2
            // each for time limit and sound. Entries with valueCount 0 get no valueTexts array.
            for (int j = 0; j < menus[i].entryCount; j++) {
                if (menus[i].items[j].valueCount != 0)
                    menus[i].items[j].valueTexts = new char[menus[i].items[j].valueCount][16];
            }
        }

        copyPadded(menus[MENU_SETTINGS].items[0].valueTexts[0], "1");
        copyPadded(menus[MENU_SETTINGS].items[0].valueTexts[1], "2");
        copyPadded(menus[MENU_SETTINGS].items[0].valueTexts[2], "3");
        copyPadded(menus[MENU_SETTINGS].items[0].valueTexts[3], "4");
        copyPadded(menus[MENU_SETTINGS].items[0].valueTexts[4], "5");
        copyPadded(menus[MENU_SETTINGS].items[0].valueTexts[5], "6");
        copyPadded(menus[MENU_SETTINGS].items[0].valueTexts[6], "7");
        copyPadded(menus[MENU_SETTINGS].items[1].valueTexts[0], "ON");
        copyPadded(menus[MENU_SETTINGS].items[1].valueTexts[1], "OFF");
        copyPadded(menus[MENU_SETTINGS].items[2].valueTexts[0], "ON");
        copyPadded(menus[MENU_SETTINGS].items[2].valueTexts[1], "OFF");
        currentMenu = MENU_MAIN;
        textFont = 1;
        bannerFont = 1;
        // With textFont and bannerFont both 1, these read index 1 of the tables. textCharWidth and
        // bannerCharWidth become 9, and textCharHeight and bannerCharHeight become 8.
        textCharWidth = fontCellWidths[textFont];
        textCharHeight = fontCellHeights[textFont];
        bannerCharWidth = fontCellWidths[bannerFont];
        bannerCharHeight = fontCellHeights[bannerFont];
        hudFont = 2;

        if (bannerFont == 1) {
            winIconSourceX = 0;
            winIconSourceY = 20;
            winIconWidth = 11;
            winIconHeight = 12;
        }

        blinking = false;
        for (int i = 0; i < 3; i++) {
            player1.debris[i] = new FrameInfo(this);
            player2.debris[i] = new FrameInfo(this);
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
        // This must run after defeated is allocated. It also zeroes totalScore, so a fresh start
        // begins from the defaults below.
        resetProgress();
        highScores[0] = 50000;
        highScores[1] = 40000;
        highScores[2] = 30000;
        highScores[3] = 20000;
        highScores[4] = 10000;
        copyPadded(highScoreNames[0], "CAP");
        copyPadded(highScoreNames[1], "COM");
        copyPadded(highScoreNames[2], "XYZ");
        copyPadded(highScoreNames[3], "QRS");
        copyPadded(highScoreNames[4], "TUV");
        showControlsNotice = true;
        player1.fighterIndex = 0;
        player2.fighterIndex = 0;

        boolean loaded;
        // With no stored record, the defaults set above are written out as a new record, and
        // loaded follows the result of that write.
        if (!loadRecord("STREETFIGHTER", saveBuffer, SAVE_SIZE)) {
            loaded = saveProgress();
        } else {
            // Save record layout, 58 bytes: 0-11 are the defeated flags, where only 1 means set.
            // 12-15 hold totalScore and 16-35 the five table scores. 36-50 hold three name
            // characters per entry and 51-53 the option entries' selectedValue. 55 is
            // showControlsNotice and 56-57 are the two fighterIndex values. Byte 54 is not read here.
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
            totalScore = (saveBuffer[12] << 24) & 0xFF000000 | (saveBuffer[13] << 16) & 0x00FF0000
                    | (saveBuffer[14] << 8) & 0x00000000FF00 | saveBuffer[15] & 0x00000000000FF;

            // The masks are needed because Java bytes are signed and widen with sign extension.
            // Without & 0xFF, a byte such as 0xC3 would set every higher bit. The bytes 00 00 C3
            // 50 give 50000, and each score takes four bytes from offset 16 to 35.
            highScores[0] = (saveBuffer[16] << 24) & 0xFF000000 | (saveBuffer[17] << 16) & 0x00FF0000
                    | (saveBuffer[18] << 8) & 0x00000000FF00 | saveBuffer[19] & 0x00000000000FF;

            highScores[1] = (saveBuffer[20] << 24) & 0xFF000000 | (saveBuffer[21] << 16) & 0x00FF0000
                    | (saveBuffer[22] << 8) & 0x00000000FF00 | saveBuffer[23] & 0x00000000000FF;

            highScores[2] = (saveBuffer[24] << 24) & 0xFF000000 | (saveBuffer[25] << 16) & 0x00FF0000
                    | (saveBuffer[26] << 8) & 0x00000000FF00 | saveBuffer[27] & 0x00000000000FF;

            highScores[3] = (saveBuffer[28] << 24) & 0xFF000000 | (saveBuffer[29] << 16) & 0x00FF0000
                    | (saveBuffer[30] << 8) & 0x00000000FF00 | saveBuffer[31] & 0x00000000000FF;

            highScores[4] = (saveBuffer[32] << 24) & 0xFF000000 | (saveBuffer[33] << 16) & 0x00FF0000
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
            menus[MENU_SETTINGS].items[0].selectedValue = saveBuffer[51];
            menus[MENU_SETTINGS].items[1].selectedValue = saveBuffer[52];
            menus[MENU_SETTINGS].items[2].selectedValue = saveBuffer[53];

            showControlsNotice = saveBuffer[55] == 1;
            player1.fighterIndex = saveBuffer[56];
            player2.fighterIndex = saveBuffer[57];
            loaded = true;
        }
        if (!loaded)
            return true;
        if (!saveProgress())
            return true;

        setState((byte) 4, 42);
        loadPendingState();

        return true;
    }

    /**
     * Loads "/01/<name>.png" into images[slot]. Any exception, or a null image, gives
     * false.
     */
    private boolean loadImage(int slot, String name) {
        try {
            images[slot] = Image.createImage(new StringBuffer("/01/")
                    .append(name).append(".png").toString());
        } catch (Exception e) {
            return false;
        }
        if (images[slot] == null)
            return false;
        else
            return true;
    }

    /**
     * Drops the slot's reference and requests a collection so the image memory can be reclaimed.
     * An empty slot is left alone with no gc call.
     */
    private void releaseImage(int slot) {
        if (images[slot] != null) {
            images[slot] = null;
            runtime.gc();
        }
    }

    /**
     * Draws the width x height region at (srcX, srcY) of images[slot] to (destX, destY).
     */
    private void drawSprite(int slot, int destX, int destY, int width, int height, int srcX, int srcY, int flip) {
        // Both branches save the current clip into the clipX to clipH fields and restore it
        // afterwards. As a result, each call overwrites the values left there by applyTransitionClip
        // or resetClip.
        if (drawingToStageBuffer) {
            clipX = stageGraphics.getClipX();
            clipY = stageGraphics.getClipY();
            clipW = stageGraphics.getClipWidth();
            clipH = stageGraphics.getClipHeight();
            stageGraphics.clipRect(destX, destY, width, height);
            // Offsetting the whole image by (srcX, srcY) and clipping to the destination box shows
            // only the region. This stageBuffer path ignores flip and skips the on-screen test.
            // Anchor 20 is TOP | LEFT.
            stageGraphics.drawImage(images[slot], destX - srcX, destY - srcY, 20);
            stageGraphics.setClip(clipX, clipY, clipW, clipH);
        } else {
            // Regions wholly off screen return before the clip is touched.
            if (!boxesOverlap(destX, destY, width, height, 0, 0, screenWidth, screenHeight))
                return;
            clipX = graphics.getClipX();
            clipY = graphics.getClipY();
            clipW = graphics.getClipWidth();
            clipH = graphics.getClipHeight();
            graphics.clipRect(destX, destY, width, height);
            if ((flip & 1) != 0) {
                // Transform 2 is Sprite.TRANS_MIRROR, a horizontal mirror of the region, chosen by
                // bit 0 of flip.
                graphics.drawRegion(images[slot], srcX, srcY,
                        width, height, 2, destX, destY, 20);
            } else {
                graphics.drawImage(images[slot], destX - srcX, destY - srcY, 20);
            }
            graphics.setClip(clipX, clipY, clipW, clipH);
        }
    }

    /**
     * Returns true only while blinking, once more than blinkDuration milliseconds of gameTime have
     * passed since stateStartTime. It reads gameTime rather than the system clock, so it changes only
     * when gameTime is updated.
     */
    private boolean isBlinkOver() {
        if (blinking) {
            if (gameTime - stateStartTime > blinkDuration) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loops while running. With suspended set it only sleeps, without updating or flushing.
     */
    public final void run() {
        stateStartTime = System.currentTimeMillis();
        while (running) {
            if (!suspended) {
                // A value held unchanged from the previous frame, and matching releasedKeyAction, is
                // dropped, so one key press is read once.
                if (pressedKeyAction == releasedKeyAction && pressedKeyAction == currentKeyAction) {
                    pressedKeyAction = 0;
                }
                if (pressedKeyAction != releasedKeyAction) {
                    releasedKeyAction = 0;
                }
                // Runs only on a frame where the input value changed. First it closes the open
                // ring entry by storing its duration, now minus pressTime, in holdDuration. Then, for a new
                // value of 1..12, it opens the next of the 4 entries (3 wraps to 0).
                // actionInputs therefore needs at least 12 bytes.
                if (recordingInput && currentKeyAction != pressedKeyAction) {
                    if (pressedKeyAction == 0 || currentKeyAction != 0) {
                        inputHistory[inputHistoryIndex].holdDuration = (int) (System.currentTimeMillis() - inputHistory[inputHistoryIndex].pressTime);
                        if (player1.posture != 2) {
                            player1.inputLocked = false;
                        }
                    }
                    if (pressedKeyAction >= 1 && pressedKeyAction <= 12) {
                        inputHistoryIndex = (byte) (inputHistoryIndex + 1 == 4 ? 0 : inputHistoryIndex + 1);
                        inputHistory[inputHistoryIndex].input = actionInputs[pressedKeyAction - 1];
                        inputHistory[inputHistoryIndex].pressTime = System.currentTimeMillis();
                        inputHistory[inputHistoryIndex].pressedInAir = player1.posture == 2;
                    }
                }
                // Keeps this frame's value so the next frame can spot a change.
                currentKeyAction = pressedKeyAction;
                // The value is cleared every frame unless input recording is on, or up/down is
                // held on a single-item menu, which keeps repeating.
                if (!recordingInput
                        && !(gameState == 1 && menus[currentMenu].entryCount == 1 && (isActionHeld(ACTION_UP) || isActionHeld(ACTION_DOWN)))) {
                    pressedKeyAction = 0;
                }
                // elapsedMillis becomes the time since the previous frame and gameTime moves up
                // to now. For example, gameTime 1000 and a clock of 1033 give a delta of 33 and a
                // gameTime of 1033.
                elapsedMillis = System.currentTimeMillis() - gameTime;
                gameTime += elapsedMillis;
                // Frame pacing. resetFrameDelta sets frameMillis to 0 once. While slowMotion is 1,
                // frameMillis is left alone and the sleep is twice that delta, so a held delta of
                // 33 sleeps 66 ms, and a value just reset to 0 sleeps 0. Otherwise the delta is
                // recorded and the sleep is 20 ms.
                if (resetFrameDelta) {
                    frameMillis = 0L;
                    sleepMillis = 20;
                    resetFrameDelta = false;
                } else if (slowMotion == 1) {
                    sleepMillis = (int) (frameMillis << 1);
                } else {
                    frameMillis = elapsedMillis;
                    sleepMillis = 20;
                }

                if (screenWidth > screenHeight) {
                    drawDialog(7);
                }
                // pendingGameState 5 means no screen change is pending: loadPendingState stores it after
                // each load and the low-memory screen sets it, so loadPendingState runs only after setState.
                if (pendingGameState != 5) {
                    loadPendingState();
                }
                // gameState 0 is the low-memory screen. Keys 20, 13, 18 or 19 quit, and the first
                // 5 chars of textBuffer are shown under the message.
                if (gameState == 0) {
                    if (isActionHeld(ACTION_BACK) || isActionHeld(ACTION_SELECT) || isActionHeld(ACTION_SOFT_KEY_B) || isActionHeld(ACTION_SOFT_KEY_A)) {
                        shutdown(true);
                    }
                    pendingGameState = 5;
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
                    // skipMusicOnce skips music handling for exactly one frame.
                    if (skipMusicOnce) {
                        skipMusicOnce = false;
                    } else {
                        // 17 marks an empty music request. resumeTrack is served before pendingTrack, and both
                        // are cleared once played; requestedTrack is not cleared here.
                        if (resumeTrack != 17) {
                            playMusic(resumeTrack);
                            resumeTrack = 17;
                        } else if (pendingTrack != 17) {
                            playMusic(pendingTrack);
                            pendingTrack = 17;
                        } else if (requestedTrack != 17) {
                            playMusic(requestedTrack);
                        }
                        // menus[MENU_SETTINGS].items[2].selectedValue is the sound setting, with 0
                        // meaning on. With nothing playing, the default track follows the screen: 1
                        // in the menu, 2 in select, 5 + stageFighter in fight states with bit 0x80.
                        if (!hasMusic()) {
                            if (menus[MENU_SETTINGS].items[2].selectedValue == 0) {
                                if (gameState == 1) {
                                    playMusic((byte) 1);
                                } else if (gameState == 3) {
                                    playMusic((byte) 2);
                                } else if ((state & 0x80) != 0) {
                                    playMusic((byte) (5 + stageFighter));
                                }
                            }
                        } else if (playingTrack != 17) {
                            if (menus[MENU_SETTINGS].items[2].selectedValue != 0) {
                                stopMusic();
                            } else if ((gameState != 1 || currentMenu != 1)
                                    && (state == 31 || state == 4103 || state == 6154)
                                    && gameTime - stateStartTime > 10000L) {
                                stopMusic();
                            }
                        }
                    }
                    // gradient frame around the play area
                    if (drawPlayAreaFrame) {
                        int left = playAreaX;
                        int top = playAreaY;
                        int width = playAreaWidth;
                        int height = playAreaHeight;
                        int steps = left < top ? top + 2 : left + 2;
                        for (int step = 0; step < steps; step++) {
                            setDrawColor((short) (240 + step * -240 / steps), (short) (96 + step * -96 / steps),
                                    0, false);
                            drawLine(left - step, top - step, left + width + step, top - step);
                            drawLine(left - step, top - step, left - step, top + height + step);
                            drawLine(left + width + step, top - step, left + width + step, top + height + step);
                            drawLine(left - step, top + height + step, left + width + step, top + height + step);
                        }
                        drawFramedBox(playAreaX, playAreaY, playAreaWidth, playAreaHeight, false);
                        drawPlayAreaFrame = false;
                    }
                    if (gameState == 2) {
                        // hitFreezeStart is the hit freeze. 0 means no freeze. A hit stamps gameTime,
                        // which stops the simulation block. After 250 ms it is set to 1, and 1 is
                        // cleared at the end of the same frame, so fighters resume on the next
                        // one.
                        if (gameTime - hitFreezeStart >= 250L && hitFreezeStart != 0L) {
                            hitFreezeStart = 1L;
                        }
                        aiActive = false;
                        // confirm counts only 500 ms after the last state change, so a key held
                        // over from the previous screen does not skip the next one.
                        boolean confirm = (isActionHeld(ACTION_SELECT) || isActionHeld(ACTION_SOFT_KEY_B) || isActionHeld(ACTION_SOFT_KEY_A)
                                || isActionHeld(ACTION_KEY_1) || isActionHeld(ACTION_KEY_3)) && gameTime - stateStartTime > 500L;
                        boolean back = isActionHeld(ACTION_BACK);
                        boolean menuKey = isActionHeld(ACTION_SOFT_KEY_B) || isActionHeld(ACTION_SOFT_KEY_A);
                        // Starting a pause stamps stateStartTime as the pause start and stops input
                        // recording. It also clears back and confirm, so the same key press does
                        // not pick a pause item in this frame.
                        if ((back || menuKey) && (state & 0x4000) == 0 && !pauseMenuOpen) {
                            pauseMenuOpen = true;
                            stateStartTime = gameTime;
                            recordingInput = false;
                            menuCursor = 0;
                            back = false;
                            confirm = false;
                            pressedKeyAction = 0;
                        }
                        boolean leaveFrame;
                        // leaveFrame is true when setState has moved to another gameState or the pause
                        // menu has just closed; the rest of the fight update and drawing is then skipped
                        // for this frame.
                        update: {
                            if (pauseMenuOpen) {
                                // pause menu
                                if (!confirm && !back) {
                                    if (isActionHeld(ACTION_DOWN)) {
                                        // The pause menu has three items, 0..2, with wrap. Item 1
                                        // cycles the sound setting through 0..valueCount-1.
                                        menuCursor = menuCursor + 1 > 2 ? 0 : menuCursor + 1;
                                    } else if (isActionHeld(ACTION_UP)) {
                                        menuCursor = menuCursor - 1 < 0 ? 2 : menuCursor - 1;
                                    } else if (isActionHeld(ACTION_LEFT)) {
                                        if (menuCursor == 1) {
                                            menus[MENU_SETTINGS].items[2].selectedValue--;
                                            if (menus[MENU_SETTINGS].items[2].selectedValue < 0) {
                                                menus[MENU_SETTINGS].items[2].selectedValue = (byte) (menus[MENU_SETTINGS].items[2].valueCount - 1);
                                            }
                                        }
                                    } else if (isActionHeld(ACTION_RIGHT) && menuCursor == 1) {
                                        menus[MENU_SETTINGS].items[2].selectedValue++;
                                        if (menus[MENU_SETTINGS].items[2].selectedValue >= menus[MENU_SETTINGS].items[2].valueCount) {
                                            menus[MENU_SETTINGS].items[2].selectedValue = 0;
                                        }
                                    }
                                    aiActive = true;
                                    leaveFrame = false;
                                } else if (menuCursor == 0 || back) {
                                    clearInputHistory();
                                    pauseMenuOpen = false;
                                    if (player1.dizzyStartTime > 1L) {
                                        player1.dizzyStartTime += gameTime - stateStartTime;
                                    }
                                    if (player2.dizzyStartTime > 1L) {
                                        player2.dizzyStartTime += gameTime - stateStartTime;
                                    }
                                    player1.lastDamageTime += gameTime - stateStartTime;
                                    player2.lastDamageTime += gameTime - stateStartTime;
                                    stateStartTime = gameTime;
                                    recordingInput = true;
                                    leaveFrame = true;
                                } else if (menuCursor == 1) {
                                    menus[MENU_SETTINGS].items[2].selectedValue++;
                                    if (menus[MENU_SETTINGS].items[2].selectedValue >= menus[MENU_SETTINGS].items[2].valueCount) {
                                        menus[MENU_SETTINGS].items[2].selectedValue = 0;
                                    }
                                    aiActive = true;
                                    leaveFrame = false;
                                } else if (menuCursor == 2) {
                                    pauseMenuOpen = false;
                                    setState((byte) 1, STATE_MENU);
                                    leaveFrame = true;
                                } else {
                                    aiActive = true;
                                    leaveFrame = false;
                                }
                            } else {
                                switch (state) {
                                case 3:
                                    // Timed result screens move on after 3 s or on confirm.
                                    if (gameTime - stateStartTime > 3000L || confirm) {
                                        state = 12;
                                        stateStartTime = gameTime;
                                    }
                                    aiActive = true;
                                    break;
                                case 5:
                                    if (gameTime - stateStartTime > 3000L || confirm) {
                                        state = 6;
                                        stateStartTime = gameTime;
                                    }
                                    aiActive = true;
                                    break;
                                case 6:
                                    if (gameTime - stateStartTime > 3000L || confirm) {
                                        // A win with hitPoints 96, the full bar, is a perfect round
                                        // and gets a flat 30000 vital bonus. The time bonus is
                                        // whole seconds left times 100 (37450 ms gives 3700), and
                                        // only when the round timer is on,
                                        // menus[MENU_SETTINGS].items[1].selectedValue == 0.
                                        if (roundResult == 0 && player1.hitPoints == 96) {
                                            state = 11;
                                            stateStartTime = gameTime;
                                            if (menus[MENU_SETTINGS].items[1].selectedValue == 0) {
                                                timeBonus = (int) (roundTimeLeft / 1000L * 100L);
                                            } else {
                                                timeBonus = 0;
                                            }
                                            vitalBonus = 30000;
                                            totalScore += timeBonus + vitalBonus;
                                            totalScore = minOf(totalScore, 9999999);
                                        } else if (roundResult == 0) {
                                            state = 3;
                                            stateStartTime = gameTime;
                                            if (menus[MENU_SETTINGS].items[1].selectedValue == 0) {
                                                timeBonus = (int) (roundTimeLeft / 1000L * 100L);
                                            } else {
                                                timeBonus = 0;
                                            }
                                            // A normal win's vital bonus is hitPoints * 200, so 50
                                            // hit points give 10000. The running total is capped at
                                            // 9999999.
                                            vitalBonus = player1.hitPoints * 200;
                                            totalScore += timeBonus + vitalBonus;
                                            totalScore = minOf(totalScore, 9999999);
                                        } else {
                                            // A loss or draw skips the bonus screens and goes to
                                            // the outro animation in state 270.
                                            transitionOffset = 0;
                                            transitionDone = false;
                                            transitionOpening = false;
                                            state = 270;
                                        }
                                    }
                                    aiActive = true;
                                    break;
                                case 8:
                                    if (transitionDone) {
                                        // After the VS animation come "ROUND n" (128) and "FIGHT!"
                                        // (132), 1.5 s each, then the live round (1153).
                                        state = 128;
                                        stateStartTime = gameTime;
                                        setPendingMusic((byte) (5 + stageFighter));
                                    } else {
                                        transitionOffset += phaseStep(centerY, 1);
                                    }
                                    break;
                                case 11:
                                    if (gameTime - stateStartTime > 3000L || confirm) {
                                        state = 3;
                                        stateStartTime = gameTime;
                                    }
                                    aiActive = true;
                                    break;
                                case 12:
                                    if (gameTime - stateStartTime > 3000L || confirm) {
                                        state = 269;
                                        transitionOffset = 0;
                                        transitionDone = false;
                                        transitionOpening = false;
                                    }
                                    aiActive = true;
                                    break;
                                case 128:
                                    if (gameTime - stateStartTime > 1500L) {
                                        state = 132;
                                        stateStartTime = gameTime;
                                    }
                                    break;
                                case 132:
                                    if (gameTime - stateStartTime > 1500L) {
                                        state = 1153;
                                    }
                                    break;
                                case 269:
                                case 270:
                                    if (!transitionDone && !back) {
                                        transitionOffset += phaseStep(centerY, 1);
                                    } else {
                                        state = 6409;
                                        transitionOffset = 0;
                                        transitionDone = false;
                                        transitionOpening = true;
                                        winQuote = null;
                                        resetFrameDelta = true;
                                        // Centres the 256-wide stage: a 176-pixel screen gives
                                        // cameraX -40.
                                        cameraX = screenWidth - 256 >> 1;
                                        if (roundResult == 0) {
                                            // X positions carry 8 fraction bits, so pixelX is
                                            // positionX >> 8: 21248 is x 83 and 44288 is x 173. The
                                            // loser is moved in by closeUpLoserOffsets; the winner is
                                            // centred by half its bodySizes width.
                                            player1.positionX = 21248 - bodySizes[player1.fighterIndex][0] / 2;
                                            player2.positionX = 44288 - bodySizes[player2.fighterIndex][0]
                                                    + closeUpLoserOffsets[player2.fighterIndex];
                                        } else {
                                            player1.positionX = 21248 - closeUpLoserOffsets[player1.fighterIndex];
                                            player2.positionX = 44288 - bodySizes[player2.fighterIndex][0] / 2;
                                        }
                                        // On screens under 148 px only the winner is framed; the
                                        // other fighter goes to 65536, x 256, the right edge of
                                        // the stage.
                                        if (screenWidth < 148) {
                                            if (roundResult == 0) {
                                                player1.positionX = 28000 - bodySizes[player1.fighterIndex][0] / 2;
                                                player2.positionX = 65536;
                                            } else {
                                                player1.positionX = 65536;
                                                player2.positionX = 36000 - bodySizes[player2.fighterIndex][0] / 2;
                                            }
                                        }
                                        // height is zeroed first, so the height term below is
                                        // 0 and pixelY is cameraY + 182.
                                        player1.height = 0;
                                        player2.height = 0;
                                        player1.pixelY = cameraY + 192 - 10 - (player1.height * 90 >> 16);
                                        player1.pixelX = player1.positionX << 8 >> 16;
                                        player2.pixelY = cameraY + 192 - 10 - (player2.height * 90 >> 16);
                                        player2.pixelX = player2.positionX << 8 >> 16;
                                        // player1 is toggled when its facing is 1, player2
                                        // when it is 0.
                                        if (player1.facing == 1) {
                                            flipFacing(player1);
                                        }
                                        if (player2.facing == 0) {
                                            flipFacing(player2);
                                        }
                                        setPendingMusic((byte) 4);
                                    }
                                    aiActive = true;
                                    break;
                                case 271:
                                    if (!transitionDone && !back) {
                                        transitionOffset += phaseStep(centerY, 1);
                                        aiActive = true;
                                        break;
                                    }
                                    setState((byte) 2, 400);
                                    leaveFrame = true;
                                    break update;
                                case 400:
                                    if (!transitionDone && !back) {
                                        transitionOffset += phaseStep(centerY, 1);
                                        break;
                                    }
                                    state = 128;
                                    stateStartTime = gameTime;
                                    break;
                                case 1153:
                                    if (menus[MENU_SETTINGS].items[1].selectedValue == 0) {
                                        // The round clock counts down by this frame's delta and
                                        // stops at 0.
                                        roundTimeLeft = maxOf((int) (roundTimeLeft - elapsedMillis), 0);
                                    }
                                    // The round ends only on a knockout (posture 7) or when the
                                    // timer reaches 0.
                                    if (player1.posture != 7 && player2.posture != 7 && roundTimeLeft != 0L) {
                                        break;
                                    }
                                    // roundResult 0 means player1 won and 1 means player2 won, by
                                    // remaining hit points. With equal hit points, 3 means both were
                                    // knocked out and 2 is a draw.
                                    if (player1.hitPoints > player2.hitPoints) {
                                        roundResult = 0;
                                    } else if (player1.hitPoints < player2.hitPoints) {
                                        roundResult = 1;
                                    } else if (player1.posture == 7 && player2.posture == 7) {
                                        roundResult = 3;
                                    } else {
                                        roundResult = 2;
                                    }
                                    state = 1154;
                                    stateStartTime = gameTime;
                                    // roundsPlayed counts rounds played; the "ROUND n" banner
                                    // shows roundsPlayed + 1.
                                    roundsPlayed++;
                                    player1.dizzyStartTime = 0L;
                                    player2.dizzyStartTime = 0L;
                                    break;
                                case 1154:
                                    // Waits until both fighters are at rest: no hit stun, no
                                    // forwardSpeed, height 0, no live projectile (frame 127), no
                                    // pending recentDamage, and an idle action and posture. It moves
                                    // on only once a fighter is in action 30 or the clock has run out.
                                    if ((player1.action == 30 || player2.action == 30 || roundTimeLeft == 0L)
                                            && player1.forwardSpeed == 0 && player1.height == 0
                                            && player1.projectile.frame == 127 && player1.recentDamage == 0
                                            && player2.forwardSpeed == 0 && player2.height == 0
                                            && player2.projectile.frame == 127 && player2.recentDamage == 0
                                            && (player1.action == 30 || player1.action == 0 || player1.action == 1
                                                    || player1.action == 5)
                                            && (player2.action == 30 || player2.action == 0 || player2.action == 1
                                                    || player2.action == 5)
                                            && (player1.posture == 0 || player1.posture == 1 || player1.posture == 7)
                                            && (player2.posture == 0 || player2.posture == 1 || player2.posture == 7)) {
                                        if (roundResult == 0) {
                                            player1.roundsWon++;
                                            setAnimation(player1, (byte) 48);
                                            if (player2.posture != 7) {
                                                setAnimation(player2, (byte) 50);
                                            }
                                        } else if (roundResult == 1) {
                                            player2.roundsWon++;
                                            setAnimation(player2, (byte) 48);
                                            if (player1.posture != 7) {
                                                setAnimation(player1, (byte) 50);
                                            }
                                        } else if (roundResult == 2) {
                                            if (player1.posture != 0) {
                                                setAnimation(player1, (byte) 10);
                                            }
                                            if (player2.posture != 0) {
                                                setAnimation(player2, (byte) 10);
                                            }
                                        }
                                        slowMotion = 0;
                                        stateStartTime = gameTime;
                                        // A timeout shows "TIME OVER" first (state 5); otherwise
                                        // it goes straight to the result in state 6.
                                        if (roundTimeLeft == 0L) {
                                            state = 5;
                                        } else {
                                            state = 6;
                                        }
                                    } else if (roundTimeLeft != 0L) {
                                        slowMotion = 1;
                                    }
                                    break;
                                case 4103:
                                    // The VS screen waits 3 s or for confirm, and in both cases
                                    // until the track has finished.
                                    if (gameTime - stateStartTime <= 3000L && !confirm || hasMusic()) {
                                        break;
                                    }
                                    state = 8;
                                    stateStartTime = gameTime;
                                    transitionOffset = 0;
                                    transitionDone = false;
                                    transitionOpening = true;
                                    break;
                                case 6154:
                                    // The win quote stays 5 s or until confirm and the end of the
                                    // music; back skips straight away.
                                    if ((gameTime - stateStartTime <= 5000L && !confirm || hasMusic()) && !back) {
                                        break;
                                    }
                                    state = 6423;
                                    transitionOffset = 0;
                                    transitionDone = false;
                                    transitionOpening = false;
                                    break;
                                case 6409:
                                    if (!transitionDone && !back) {
                                        transitionOffset += phaseStep(centerY, 1);
                                        break;
                                    }
                                    state = 6154;
                                    stateStartTime = gameTime;
                                    break;
                                case 6423:
                                    if (!transitionDone && !back) {
                                        transitionOffset += phaseStep(centerY, 1);
                                        break;
                                    }
                                    setState((byte) 2, 50604);
                                    leaveFrame = true;
                                    break update;
                                case 26658:
                                    // The ranking stays 10 s or until confirm; back returns to the
                                    // menu at once.
                                    if (gameTime - stateStartTime <= 10000L && !confirm) {
                                        if (back) {
                                            setState((byte) 1, STATE_MENU);
                                            leaveFrame = true;
                                            break update;
                                        }
                                        break;
                                    }
                                    state = 26915;
                                    transitionOffset = 0;
                                    transitionDone = false;
                                    transitionOpening = false;
                                    break;
                                case 26913:
                                    if (transitionDone) {
                                        state = 26658;
                                        stateStartTime = gameTime;
                                        break;
                                    }
                                    if (back) {
                                        setState((byte) 1, STATE_MENU);
                                        leaveFrame = true;
                                        break update;
                                    }
                                    transitionOffset += phaseStep(centerY, 1);
                                    break;
                                case 26915:
                                    if (!transitionDone && !back) {
                                        transitionOffset += phaseStep(centerY, 1);
                                        break;
                                    }
                                    setState((byte) 1, STATE_MENU);
                                    leaveFrame = true;
                                    break update;
                                case 34715:
                                    if (transitionDone) {
                                        state = 34716;
                                        textScroll = 0;
                                        textHeight = 0;
                                        stateStartTime = gameTime;
                                        roundTimeLeft = gameTime;
                                    } else {
                                        transitionOffset += phaseStep(centerY, 1);
                                    }
                                    break;
                                case 34716:
                                    // The text scrolls until textScroll passes its height
                                    // (textHeight) plus (textCharHeight + 1) * 4, which lets the last
                                    // lines clear the window.
                                    if (textScroll > textHeight + (textCharHeight + 1 << 2)) {
                                        // roundResult 5 means no ranking place was reached, so scores
                                        // are saved without name entry. Otherwise the new row
                                        // starts as "A  " followed by a '\0' terminator.
                                        if (roundResult == 5) {
                                            state = 51102;
                                            transitionDone = false;
                                            transitionOpening = false;
                                            invertTransitionOffset();
                                            saveProgress();
                                            loadHighScores();
                                            break;
                                        }
                                        state = 51101;
                                        recordingInput = false;
                                        menuCursor = 0;
                                        stateStartTime = gameTime;
                                        highScoreNames[roundResult][0] = 'A';
                                        highScoreNames[roundResult][1] = ' ';
                                        highScoreNames[roundResult][2] = ' ';
                                        highScoreNames[roundResult][3] = '\0';
                                        break;
                                    }
                                    // Scrolling starts 3 s after the screen opens and then moves
                                    // one step every 200 ms; confirm steps immediately.
                                    if (textScroll == 0 && (gameTime - stateStartTime > 3000L || confirm)) {
                                        roundTimeLeft = gameTime;
                                        textScroll++;
                                        break;
                                    }
                                    if (textScroll > 0 && (gameTime - roundTimeLeft > 200L || confirm)) {
                                        roundTimeLeft = gameTime;
                                        textScroll++;
                                    }
                                    break;
                                case 50604:
                                    if (transitionDone) {
                                        state = 50605;
                                        textScroll = 0;
                                        textHeight = 0;
                                        stateStartTime = gameTime;
                                        roundTimeLeft = gameTime;
                                    } else {
                                        transitionOffset += phaseStep(centerY, 1);
                                    }
                                    break;
                                case 50605:
                                    // In this screen action 20 returns to the menu and actions 11
                                    // or 12 open the purchase link. Auto-scroll steps every 100 ms
                                    // here.
                                    if (isActionHeld(ACTION_BACK)) {
                                        state = STATE_MENU;
                                        setState((byte) 1, STATE_MENU);
                                        leaveFrame = true;
                                        break update;
                                    }
                                    if (isActionHeld(11) || isActionHeld(12)) {
                                        midlet.openPurchaseLink();
                                    }
                                    if (textScroll > textHeight + (textCharHeight + 1 << 2)) {
                                        state = 50606;
                                        transitionDone = false;
                                        transitionOpening = false;
                                        invertTransitionOffset();
                                        saveProgress();
                                        loadHighScores();
                                        break;
                                    }
                                    if (textScroll == 0 && gameTime - stateStartTime > 3000L) {
                                        roundTimeLeft = gameTime;
                                        textScroll++;
                                        break;
                                    }
                                    if (textScroll > 0 && confirm) {
                                        roundTimeLeft = gameTime;
                                        textScroll++;
                                        break;
                                    }
                                    if (textScroll > 0 && gameTime - roundTimeLeft > 100L) {
                                        roundTimeLeft = gameTime;
                                        textScroll++;
                                    }
                                    break;
                                case 50606:
                                    if (transitionDone) {
                                        setState((byte) 4, 31);
                                        leaveFrame = true;
                                        break update;
                                    }
                                    transitionOffset += phaseStep(centerY, 1);
                                    break;
                                case 51101:
                                    if (confirm) {
                                        // Cursor 0-2 edits the three letters; 3 is the done mark
                                        // ']', and confirming there saves.
                                        if (menuCursor == 3) {
                                            state = 51102;
                                            transitionDone = false;
                                            transitionOpening = false;
                                            invertTransitionOffset();
                                            saveProgress();
                                            loadHighScores();
                                        } else {
                                            menuCursor = minOf(menuCursor + 1, 3);
                                            if (highScoreNames[roundResult][menuCursor] == ' ') {
                                                highScoreNames[roundResult][menuCursor] = 'A';
                                            }
                                        }
                                    }
                                    if (menuCursor < 3) {
                                        if (isActionHeld(ACTION_DOWN)) {
                                            // Up and down cycle A-Z with wrap; any non-letter,
                                            // such as the blank ' ', becomes 'A' with ACTION_DOWN or
                                            // 'Z' with ACTION_UP.
                                            if (highScoreNames[roundResult][menuCursor] < 'Z'
                                                    && highScoreNames[roundResult][menuCursor] >= 'A') {
                                                highScoreNames[roundResult][menuCursor]++;
                                            } else {
                                                highScoreNames[roundResult][menuCursor] = 'A';
                                            }
                                        }
                                        if (isActionHeld(ACTION_UP)) {
                                            if (highScoreNames[roundResult][menuCursor] > 'A'
                                                    && highScoreNames[roundResult][menuCursor] <= 'Z') {
                                                highScoreNames[roundResult][menuCursor]--;
                                            } else {
                                                highScoreNames[roundResult][menuCursor] = 'Z';
                                            }
                                        }
                                    }
                                    if (isActionHeld(ACTION_RIGHT)) {
                                        menuCursor = minOf(menuCursor + 1, 3);
                                        if (highScoreNames[roundResult][menuCursor] == ' ') {
                                            highScoreNames[roundResult][menuCursor] = 'A';
                                        }
                                    }
                                    if (isActionHeld(ACTION_LEFT)) {
                                        menuCursor = maxOf(menuCursor - 1, 0);
                                    }
                                    // Back blanks only letters 1 and 2 (the first letter always
                                    // stays) and steps left.
                                    if (back) {
                                        if (menuCursor == 1 || menuCursor == 2) {
                                            highScoreNames[roundResult][menuCursor] = ' ';
                                        }
                                        menuCursor = maxOf(menuCursor - 1, 0);
                                    }
                                    break;
                                case 51102:
                                    if (transitionDone) {
                                        setState((byte) 4, 32);
                                        leaveFrame = true;
                                        break update;
                                    }
                                    transitionOffset += phaseStep(centerY, 1);
                                    break;
                                default:
                                    break;
                                }
                                leaveFrame = false;
                            }
                        }
                        if (!leaveFrame) {
                            if ((state & 0x400) != 0 && hitFreezeStart == 0L && !pauseMenuOpen) {
                                updateFacing(player1, true);
                                updateFacing(player2, true);
                                handleFighterInput(player1);
                                handleFighterInput(player2);
                                updateFighter(player1);
                                updateFighter(player2);
                                LevelData first = player1;
                                LevelData second = player2;
                                int overlap;
                                // push overlapping fighters apart
                                if ((state & 0x200) == 0
                                        && first.collidesWithOpponent && second.collidesWithOpponent
                                        && first.posture != 7 && second.posture != 7
                                        && absValue(first.height - second.height) < 32768
                                        && (first.posture != 1 && second.posture != 1
                                                || absValue(first.height - second.height) < 16384
                                                        && first.crouchPushAllowed && second.crouchPushAllowed)
                                        && (overlap = -computeFighterDistance()) > 0) {
                                    // Each fighter moves half the overlap plus 1, so the gap
                                    // always closes; an overlap of 9 pushes each by 5, 10 in all.
                                    // The direction depends on which fighter is left of the other
                                    // (leftOfOpponent) and, at equal x, on first.facing.
                                    int push = (overlap >> 1) + 1;
                                    if (first.leftOfOpponent) {
                                        first.positionX -= push;
                                        second.positionX += push;
                                    } else if (!second.leftOfOpponent && first.facing == 0) {
                                        first.positionX -= push;
                                        second.positionX += push;
                                    } else {
                                        first.positionX += push;
                                        second.positionX -= push;
                                    }
                                }
                                // Clamped to the stage after the push so the push cannot move a
                                // fighter past the bounds, then the positions are applied.
                                keepInBounds(player1);
                                keepInBounds(player2);
                                updateScreenPositions(player1);
                                updateScreenPositions(player2);
                                // No attack checks while either fighter is in any of the listed
                                // postures or actions, or in posture 5 with a height above 0.
                                if ((state & 0x200) == 0
                                        && first.posture != 6 && second.posture != 6
                                        && first.posture != 7 && second.posture != 7
                                        && first.posture != 8 && second.posture != 8
                                        && first.action != 29 && second.action != 29
                                        && first.action != 30 && second.action != 30
                                        && first.action != 31 && second.action != 31
                                        && first.action != 44 && second.action != 44
                                        && (first.posture != 5 || first.height <= 0)
                                        && (second.posture != 5 || second.height <= 0)) {
                                    // checkAttackHit writes into the one-element arrays, and
                                    // receiveHit reads the results the other way round: what
                                    // player2 dealt is passed to player1 and the reverse. A
                                    // nonzero player2AttackResult[0] or player1AttackResult[0]
                                    // marks a landed hit and starts the freeze.
                                    checkAttackHit(first, second, player1AttackResult, player1AttackCode, player1ImpactX, player1ImpactY);
                                    checkAttackHit(second, first, player2AttackResult, player2AttackCode, player2ImpactX, player2ImpactY);
                                    receiveHit(first, player2AttackResult[0], player2AttackCode[0], player2ImpactX[0], player2ImpactY[0]);
                                    receiveHit(second, player1AttackResult[0], player1AttackCode[0], player1ImpactX[0], player1ImpactY[0]);
                                    if (player2AttackResult[0] != 0 || player1AttackResult[0] != 0) {
                                        hitFreezeStart = gameTime;
                                    }
                                }
                                checkProjectileHit(player1, player2);
                                checkProjectileHit(player2, player1);
                                // colliding projectiles cancel each other
                                if ((state & 0x200) == 0
                                        && first.projectile.frame != 127 && second.projectile.frame != 127
                                        && (effectSettings[first.projectile.animation][3] & 1) != 0
                                        && (effectSettings[second.projectile.animation][3] & 1) != 0) {
                                    int firstX;
                                    // Column 4 of the frame is the x offset when direction is 0 and
                                    // column 6 otherwise; column 2 is the width.
                                    if (first.projectile.direction == 0) {
                                        firstX = first.projectile.x
                                                + effectFrames[first.projectile.animation][first.projectile.frame][4];
                                    } else {
                                        firstX = first.projectile.x
                                                + effectFrames[first.projectile.animation][first.projectile.frame][6];
                                    }
                                    short firstWidth = effectFrames[first.projectile.animation][first.projectile.frame][2];
                                    int secondX;
                                    if (second.projectile.direction == 0) {
                                        secondX = second.projectile.x
                                                + effectFrames[second.projectile.animation][second.projectile.frame][4];
                                    } else {
                                        secondX = second.projectile.x
                                                + effectFrames[second.projectile.animation][second.projectile.frame][6];
                                    }
                                    if (boxesOverlap(firstX, 0, firstWidth, 0, secondX, 0,
                                            effectFrames[second.projectile.animation][second.projectile.frame][2], 0)) {
                                        // On a clash both projectiles move to the next animation
                                        // index and restart at frame 0.
                                        first.projectile.frame = 0;
                                        first.projectile.phase = 0;
                                        first.projectile.speed = 0;
                                        first.projectile.animation++;
                                        second.projectile.frame = 0;
                                        second.projectile.phase = 0;
                                        second.projectile.speed = 0;
                                        second.projectile.animation++;
                                    }
                                }
                                updateFacing(player1, true);
                                updateFacing(player2, true);
                                updateCamera(player2);
                                updateCamera(player1);
                            }
                            // During the hit freeze only positions are refreshed; no movement or
                            // hit logic runs.
                            if (hitFreezeStart != 0L) {
                                updateScreenPositions(player1);
                                updateScreenPositions(player2);
                            }
                            if (hitFreezeStart == 1L) {
                                hitFreezeStart = 0L;
                            }
                            setDrawColor(0, 0, 0, true);
                            drawBox(playAreaX, playAreaY, playAreaWidth, playAreaHeight);
                            if ((state & 0x100) != 0) {
                                applyTransitionClip(true);
                            }
                            // Screens 256 px or wider clip drawing to the centred stage, so a
                            // width of 320 gives clipX 32; narrower screens use the whole play
                            // area.
                            if (screenWidth >= 256) {
                                clipX = screenWidth - 256 >> 1;
                                clipW = 256;
                            } else {
                                clipX = playAreaX;
                                clipW = playAreaWidth;
                            }
                            setClipRect(clipX, getLayoutY((short) 2), clipW, 192);
                            paintStage(player2);
                            drawShadow(player1);
                            drawShadow(player2);
                            boolean player1First;
                            // Picks which fighter's drawAndAnimateFighter runs first. player2 with
                            // drawBehindOpponent always goes first; otherwise player1 goes first when
                            // its drawBehindOpponent is set or it is in action 27, 29, 30 or 44.
                            if (!player2.drawBehindOpponent) {
                                player1First = player1.drawBehindOpponent || player1.action == 27 || player1.action == 29
                                        || player1.action == 44 || player1.action == 30;
                            } else {
                                player1First = false;
                            }
                            if (player1First) {
                                drawAndAnimateFighter(player1);
                                drawAndAnimateFighter(player2);
                            } else {
                                drawAndAnimateFighter(player2);
                                drawAndAnimateFighter(player1);
                            }
                            drawAndAdvanceEffects(player1);
                            drawAndAdvanceEffects(player2);
                            resetClip();
                            if ((state & 0x100) != 0) {
                                applyTransitionClip(false);
                            }
                            int hudY = 0;
                            if (state == 4103 || state == 8) {
                                drawString("VS", centerX, player1.pixelY - (grabbedAnchors[0][2] * 90 >> 16),
                                        bannerFont, 32);
                                applyTransitionClip(true);
                            }
                            if ((state & 0x800) == 0 && (state & 0x8000) == 0) {
                                hudY = getLayoutY((short) 0);
                                // With winIconWidth 11 the margin is 24 px, and the bar width is the
                                // smaller of ((screenWidth - 22) >> 1) - 24 and 93. A width of 176
                                // gives 53, and 240 gives 85.
                                int barWidth = minOf((screenWidth - 6 - 16 >> 1) - (winIconWidth + 1 << 1),
                                        117 - (winIconWidth + 1 << 1));
                                short leftEdge = (short) (centerX - 8);
                                short rightEdge = (short) (centerX + 8);
                                drawSprite(4, leftEdge, hudY, 16, 14, 0, 36, 0);
                                // Names sit at the stage edges on wide screens. They are centred
                                // at the quarter points when the bar is narrower than
                                // (fontCellWidths[hudFont] + 1) * 7, and otherwise line up with
                                // the outer bar ends.
                                if (256 <= screenWidth) {
                                    drawCharsAligned(characterNames[player1.fighterIndex], cameraX + 1, hudY + 14 + 1,
                                            hudFont, TEXT_ALIGN_LEFT);
                                    drawCharsAligned(characterNames[player2.fighterIndex], cameraX + 256 - 1,
                                            hudY + 14 + 1, hudFont, TEXT_ALIGN_RIGHT);
                                } else if (barWidth < (fontCellWidths[hudFont] + 1) * 7) {
                                    drawCharsAligned(characterNames[player1.fighterIndex], screenWidth / 4,
                                            hudY + 14 + 1, hudFont, 32);
                                    drawCharsAligned(characterNames[player2.fighterIndex], screenWidth * 3 / 4,
                                            hudY + 14 + 1, hudFont, 32);
                                } else {
                                    drawCharsAligned(characterNames[player1.fighterIndex], leftEdge - barWidth,
                                            hudY + 14 + 1, hudFont, TEXT_ALIGN_LEFT);
                                    drawCharsAligned(characterNames[player2.fighterIndex], rightEdge + barWidth,
                                            hudY + 14 + 1, hudFont, TEXT_ALIGN_RIGHT);
                                }
                                if (menus[MENU_SETTINGS].items[1].selectedValue == 0) {
                                    // The clock shows two digits: tens is roundTimeLeft / 10000 and
                                    // units is (roundTimeLeft % 10000) / 1000, so 37450 ms reads
                                    // "37". The tens digit stays 0-9 only below 100000 ms. '|' is
                                    // shown when the timer is off.
                                    drawChar((char) (int) (48L + roundTimeLeft / 10000L), centerX - textCharWidth,
                                            hudY + 14 + 3, textFont);
                                    drawChar((char) (int) (48L + roundTimeLeft % 10000L / 1000L), centerX,
                                            hudY + 14 + 3, textFont);
                                } else {
                                    drawChar('|', centerX - textCharWidth / 2, hudY + 14 + 3, textFont);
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
                                // The yellow fill scales by (hitPoints + recentDamage) / 96: a 53-px
                                // bar at 48 hit points is 26 px. player1's fill grows left from
                                // leftEdge, player2's right from rightEdge.
                                int healthWidth = barWidth * (player1.hitPoints + player1.recentDamage) / 96;
                                drawBox(leftEdge - healthWidth, hudY + 3, healthWidth, 8);
                                drawBox(rightEdge, hudY + 3, barWidth * (player2.hitPoints + player2.recentDamage) / 96, 8);
                                // One icon per round won, up to two per side, spaced winIconWidth + 1
                                // = 12 px apart.
                                if (player1.roundsWon >= 1) {
                                    drawSprite(4, leftEdge - barWidth - 1 - 2 * (winIconWidth + 1), hudY + 1, winIconWidth,
                                            winIconHeight, 0, winIconSourceY, 0);
                                }
                                if (player1.roundsWon >= 2) {
                                    drawSprite(4, leftEdge - barWidth - 1 - 1 * (winIconWidth + 1), hudY + 1, winIconWidth,
                                            winIconHeight, 0, winIconSourceY, 0);
                                }
                                if (player2.roundsWon >= 1) {
                                    drawSprite(4, rightEdge + barWidth + 2 + (winIconWidth + 1), hudY + 1, winIconWidth,
                                            winIconHeight, 0, winIconSourceY, 0);
                                }
                                if (player2.roundsWon >= 2) {
                                    drawSprite(4, rightEdge + barWidth + 2, hudY + 1, winIconWidth, winIconHeight, 0,
                                            winIconSourceY, 0);
                                }
                                if (getLayoutY((short) 3) > 0) {
                                    drawString(String.valueOf(totalScore), centerX, getLayoutY((short) 3),
                                            textFont, 32);
                                }
                            }
                            if (state == 128) {
                                drawString("ROUND " + (roundsPlayed + 1), centerX, centerY - 10, bannerFont, 32);
                            }
                            if (state == 132) {
                                drawString("FIGHT!", centerX, centerY - 10, bannerFont, 32);
                            }
                            if (state == 5) {
                                drawString("TIME OVER", centerX, hudY + 14 + 33, bannerFont, 32);
                            }
                            if (state == 6 || roundResult != 0 && (state == 271 || state == 270)) {
                                if (roundResult == 0) {
                                    drawString(new String(characterNames[player1.fighterIndex]) + " WINS", centerX,
                                            hudY + 14 + 33, bannerFont, 32);
                                } else if (roundResult == 1) {
                                    drawString("YOU LOSE", centerX, hudY + 14 + 33, bannerFont, 32);
                                } else if (roundResult == 2) {
                                    drawString("DRAW", centerX, hudY + 14 + 33, bannerFont, 32);
                                } else if (roundResult == 3) {
                                    drawString("DOUBLE KO", centerX, hudY + 14 + 33, bannerFont, 32);
                                }
                            }
                            if (state == 11) {
                                drawString("PERFECT!", centerX, hudY + 14 + 33, bannerFont, 32);
                            }
                            if (roundResult == 0) {
                                if (state == 3 || state == 12 || state == 269 || state == 271) {
                                    if (menus[MENU_SETTINGS].items[1].selectedValue == 0) {
                                        drawString("TIME", centerX - bannerCharWidth, hudY + 14 + 23, bannerFont, TEXT_ALIGN_RIGHT);
                                        drawString(String.valueOf(timeBonus), centerX + bannerCharWidth, hudY + 14 + 23,
                                                bannerFont, TEXT_ALIGN_LEFT);
                                    }
                                    drawString("VITAL", centerX - bannerCharWidth, hudY + 14 + 33, bannerFont, TEXT_ALIGN_RIGHT);
                                    drawString(String.valueOf(vitalBonus), centerX + bannerCharWidth, hudY + 14 + 33,
                                            bannerFont, TEXT_ALIGN_LEFT);
                                }
                                if (state == 12 || state == 269 || state == 271) {
                                    drawString("BONUS", centerX - bannerCharWidth, hudY + 14 + 53, bannerFont, TEXT_ALIGN_RIGHT);
                                    drawString(String.valueOf(timeBonus + vitalBonus), centerX + bannerCharWidth,
                                            hudY + 14 + 53, bannerFont, TEXT_ALIGN_LEFT);
                                }
                            }
                            if (state == 6409 || state == 6154 || state == 6423) {
                                // The win quote is chosen once, on the first frame after
                                // winQuote was set to null, as entry randomByte() % 2 of
                                // player1's winQuotes when roundResult is 0, else player2's.
                                if (winQuote == null) {
                                    if (roundResult == 0) {
                                        winQuote = player1.winQuotes[randomByte() % 2];
                                    } else {
                                        winQuote = player2.winQuotes[randomByte() % 2];
                                    }
                                    int textLeft = maxOf(cameraX + 2, 10);
                                    int textRight = minOf(cameraX + 256 - 4, screenWidth - 10);
                                    // The first call's return value is kept in textHeight. The
                                    // visible draw uses it to place the text so it ends near
                                    // cameraY + 64, but never above y 5.
                                    textHeight = wrapText(winQuote, 0, textLeft, 0, textLeft, 0, textRight,
                                            screenHeight, bannerFont, 8);
                                }
                                int textLeft = maxOf(cameraX + 2, 10);
                                int textRight = minOf(cameraX + 256 - 4, screenWidth - 10);
                                int textTop = maxOf(cameraY + 64 - textHeight, 5);
                                wrapText(winQuote, 0, textLeft, textTop, textLeft, textTop, textRight,
                                        screenHeight, bannerFont, TEXT_ALIGN_LEFT);
                            }
                            if (state == 26658 || state == 26913 || state == 26915) {
                                int top = cameraY;
                                drawString("RANKING", centerX, top + 27 - bannerCharHeight / 2, bannerFont, 32);
                                drawString("1ST", centerX - (bannerCharWidth + 1) * 6, top + 54 - bannerCharHeight / 2, bannerFont, TEXT_ALIGN_LEFT);
                                drawString("2ND", centerX - (bannerCharWidth + 1) * 6, top + 81 - bannerCharHeight / 2, bannerFont, TEXT_ALIGN_LEFT);
                                drawString("3RD", centerX - (bannerCharWidth + 1) * 6, top + 108 - bannerCharHeight / 2, bannerFont, TEXT_ALIGN_LEFT);
                                drawString("4TH", centerX - (bannerCharWidth + 1) * 6, top + 135 - bannerCharHeight / 2, bannerFont, TEXT_ALIGN_LEFT);
                                drawString("5TH", centerX - (bannerCharWidth + 1) * 6, top + 162 - bannerCharHeight / 2, bannerFont, TEXT_ALIGN_LEFT);
                                drawCharsAligned(highScoreNames[0], centerX - (bannerCharWidth + 1 << 1), top + 54 - bannerCharHeight / 2, bannerFont, TEXT_ALIGN_LEFT);
                                drawCharsAligned(highScoreNames[1], centerX - (bannerCharWidth + 1 << 1), top + 81 - bannerCharHeight / 2, bannerFont, TEXT_ALIGN_LEFT);
                                drawCharsAligned(highScoreNames[2], centerX - (bannerCharWidth + 1 << 1), top + 108 - bannerCharHeight / 2, bannerFont, TEXT_ALIGN_LEFT);
                                drawCharsAligned(highScoreNames[3], centerX - (bannerCharWidth + 1 << 1), top + 135 - bannerCharHeight / 2, bannerFont, TEXT_ALIGN_LEFT);
                                drawCharsAligned(highScoreNames[4], centerX - (bannerCharWidth + 1 << 1), top + 162 - bannerCharHeight / 2, bannerFont, TEXT_ALIGN_LEFT);
                                drawString(String.valueOf(highScores[0]), centerX + (bannerCharWidth + 1 << 1), top + 54 - bannerCharHeight / 2, bannerFont, TEXT_ALIGN_LEFT);
                                drawString(String.valueOf(highScores[1]), centerX + (bannerCharWidth + 1 << 1), top + 81 - bannerCharHeight / 2, bannerFont, TEXT_ALIGN_LEFT);
                                drawString(String.valueOf(highScores[2]), centerX + (bannerCharWidth + 1 << 1), top + 108 - bannerCharHeight / 2, bannerFont, TEXT_ALIGN_LEFT);
                                drawString(String.valueOf(highScores[3]), centerX + (bannerCharWidth + 1 << 1), top + 135 - bannerCharHeight / 2, bannerFont, TEXT_ALIGN_LEFT);
                                drawString(String.valueOf(highScores[4]), centerX + (bannerCharWidth + 1 << 1), top + 162 - bannerCharHeight / 2, bannerFont, TEXT_ALIGN_LEFT);
                            }
                            resetClip();
                            if (state == 34716 || state == 51101) {
                                drawString("HIGH SCORE", centerX, getLayoutY((short) 3) - textCharHeight - 2,
                                        textFont, 32);
                                drawString(String.valueOf(totalScore), centerX, getLayoutY((short) 3),
                                        textFont, 32);
                            }
                            if (state == 34716) {
                                int textTop = getLayoutY((short) 5);
                                // The scroll window runs from textTop to at most 10 px above the
                                // bottom; the text starts textScroll pixels above textBottom.
                                int textBottom = minOf(screenHeight - 10, textTop + (textCharHeight + 1) * 3 + 1);
                                textHeight = wrapText(player1.endingText, 0, playAreaX + 10, textBottom - textScroll,
                                        playAreaX + 10, textTop, playAreaX + playAreaWidth - 10, textBottom,
                                        textFont, TEXT_ALIGN_LEFT);
                            }
                            if (state == 50605) {
                                drawString("PRESS * OR # TO", centerX,
                                        getLayoutY((short) 3) - (textCharHeight + 2 << 1) - 10, textFont, 32);
                                drawString("BUY THE GAME", centerX,
                                        getLayoutY((short) 3) - (textCharHeight + 2) - 10, textFont, 32);
                                drawString("PRESS CLEAR TO", centerX,
                                        getLayoutY((short) 3) - (textCharHeight + 2) + 2, textFont, 32);
                                drawString("RETURN TO MENU", centerX, getLayoutY((short) 3) + 2, textFont, 32);
                                int textTop = getLayoutY((short) 5);
                                int textBottom = minOf(screenHeight - 10, textTop + (textCharHeight + 1) * 3 + 1);
                                textHeight = wrapText(demoMessageText, 0, playAreaX + 10, textBottom - textScroll,
                                        playAreaX + 10, textTop, playAreaX + playAreaWidth - 10, textBottom,
                                        textFont, TEXT_ALIGN_LEFT);
                            }
                            if (state == 51101) {
                                int rowY = getLayoutY((short) 5);
                                switch (roundResult) {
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
                                drawCharsAligned(textBuffer, playAreaX + 10, rowY, textFont, TEXT_ALIGN_LEFT);
                                // The edited character blinks at 100 ms on and 100 ms off.
                                if (menuCursor != 0 || gameTime % 200L < 100L) {
                                    drawChar(highScoreNames[roundResult][0], playAreaX + 10 + (textCharWidth + 1 << 2), rowY, textFont);
                                }
                                if (menuCursor != 1 || gameTime % 200L < 100L) {
                                    drawChar(highScoreNames[roundResult][1], playAreaX + 10 + (textCharWidth + 1) * 5, rowY, textFont);
                                }
                                if (menuCursor != 2 || gameTime % 200L < 100L) {
                                    drawChar(highScoreNames[roundResult][2], playAreaX + 10 + (textCharWidth + 1) * 6, rowY, textFont);
                                }
                                if (menuCursor == 3 && gameTime % 200L < 100L) {
                                    drawChar(']', playAreaX + 10 + (textCharWidth + 1) * 7, rowY, textFont);
                                }
                            }
                            if (pauseMenuOpen) {
                                drawDialog(0);
                            }
                        }
                    } else if (gameState == 1) {
                        updateMenu();
                    } else if (gameState == 3) {
                        updateSelectScreen();
                    } else if (gameState == 4) {
                        aiActive = false;
                        boolean confirm = isActionHeld(ACTION_SELECT) || isActionHeld(ACTION_SOFT_KEY_B) || isActionHeld(ACTION_SOFT_KEY_A)
                                || isActionHeld(ACTION_KEY_1) || isActionHeld(ACTION_KEY_3);
                        switch (state) {
                        case 31:
                            // The splash lasts 5 s or until confirm, and always until the music
                            // ends; back quits. Between 2350 and 2700 ms the logo band grows and
                            // shrinks in 50 ms steps.
                            if (!confirm && gameTime - stateStartTime <= 5000L || hasMusic()) {
                                if (isActionHeld(ACTION_BACK)) {
                                    shutdown(true);
                                }
                                setDrawColor(0, 0, 0, true);
                                drawBox(playAreaX, playAreaY, playAreaWidth, playAreaHeight);
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 10, 95, 20, 0, 0, 0);
                                drawString("(C) 2007 Example", centerX, playAreaY + playAreaHeight - (textCharHeight + 2 << 1), textFont, 32);
                                drawString("Games Co., Ltd.", centerX, playAreaY + playAreaHeight - (textCharHeight + 2), textFont, 32);
                                drawString("v1.2.4 DEMO", centerX, playAreaY + playAreaHeight - (textCharHeight + 2) * 3, textFont, 32);
                                if (gameTime - stateStartTime > 2350L) {
                                    if (gameTime - stateStartTime < 2400L) {
                                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 + 5, 95, 5, 0, 35, 0);
                                    } else if (gameTime - stateStartTime < 2450L) {
                                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2, 95, 10, 0, 30, 0);
                                    } else if (gameTime - stateStartTime < 2500L) {
                                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 5, 95, 15, 0, 25, 0);
                                    } else if (gameTime - stateStartTime < 2550L) {
                                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 10, 95, 20, 0, 20, 0);
                                    } else if (gameTime - stateStartTime < 2600L) {
                                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 5, 95, 15, 0, 25, 0);
                                    } else if (gameTime - stateStartTime < 2650L) {
                                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2, 95, 10, 0, 30, 0);
                                    } else if (gameTime - stateStartTime < 2700L) {
                                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 + 5, 95, 5, 0, 35, 0);
                                    }
                                }
                            } else {
                                setState((byte) 1, STATE_MENU);
                            }
                            break;
                        case 32:
                            if (!confirm && !isActionHeld(ACTION_BACK)) {
                                setDrawColor(0, 0, 0, true);
                                drawBox(playAreaX, playAreaY, playAreaWidth, playAreaHeight);
                                drawString("PRESENTED BY", centerX, playAreaY + playAreaHeight / 4 - textCharHeight / 2, textFont, 32);
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 10, 95, 20, 0, 0, 0);
                                drawString("THANK YOU", centerX, playAreaY + playAreaHeight * 3 / 4, textFont, 32);
                                drawString("FOR PLAYING", centerX, playAreaY + playAreaHeight * 3 / 4 + textCharHeight + 1, textFont, 32);
                            } else {
                                setState((byte) 1, STATE_MENU);
                            }
                            break;
                        case 38:
                            // roundResult 5 here means no name to enter: the screen only waits for a
                            // key.
                            if (roundResult != 5) {
                                if (confirm) {
                                    if (menuCursor == 3) {
                                        saveProgress();
                                        loadHighScores();
                                        setState((byte) 1, STATE_MENU);
                                        break;
                                    }
                                    menuCursor = minOf(menuCursor + 1, 3);
                                    if (highScoreNames[roundResult][menuCursor] == ' ') {
                                        highScoreNames[roundResult][menuCursor] = 'A';
                                    }
                                }
                                if (menuCursor < 3) {
                                    if (isActionHeld(ACTION_DOWN)) {
                                        if (highScoreNames[roundResult][menuCursor] < 'Z'
                                                && highScoreNames[roundResult][menuCursor] >= 'A') {
                                            highScoreNames[roundResult][menuCursor]++;
                                        } else {
                                            highScoreNames[roundResult][menuCursor] = 'A';
                                        }
                                    }
                                    if (isActionHeld(ACTION_UP)) {
                                        if (highScoreNames[roundResult][menuCursor] > 'A'
                                                && highScoreNames[roundResult][menuCursor] <= 'Z') {
                                            highScoreNames[roundResult][menuCursor]--;
                                        } else {
                                            highScoreNames[roundResult][menuCursor] = 'Z';
                                        }
                                    }
                                }
                                if (isActionHeld(ACTION_RIGHT)) {
                                    menuCursor = minOf(menuCursor + 1, 3);
                                    if (highScoreNames[roundResult][menuCursor] == ' ') {
                                        highScoreNames[roundResult][menuCursor] = 'A';
                                    }
                                }
                                if (isActionHeld(ACTION_LEFT)) {
                                    menuCursor = maxOf(menuCursor - 1, 0);
                                }
                                if (isActionHeld(ACTION_BACK)) {
                                    if (menuCursor == 1 || menuCursor == 2) {
                                        highScoreNames[roundResult][menuCursor] = ' ';
                                    }
                                    menuCursor = maxOf(menuCursor - 1, 0);
                                }
                                setDrawColor(0, 0, 0, true);
                                drawBox(playAreaX, playAreaY, playAreaWidth, playAreaHeight);
                                switch (roundResult) {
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
                                drawCharsAligned(textBuffer, playAreaX + 10, playAreaY + 10, textFont, TEXT_ALIGN_LEFT);
                                if (menuCursor != 0 || gameTime % 200L < 100L) {
                                    drawChar(highScoreNames[roundResult][0], playAreaX + 10 + (textCharWidth + 1 << 2), playAreaY + 10, textFont);
                                }
                                if (menuCursor != 1 || gameTime % 200L < 100L) {
                                    drawChar(highScoreNames[roundResult][1], playAreaX + 10 + (textCharWidth + 1) * 5, playAreaY + 10, textFont);
                                }
                                if (menuCursor != 2 || gameTime % 200L < 100L) {
                                    drawChar(highScoreNames[roundResult][2], playAreaX + 10 + (textCharWidth + 1) * 6, playAreaY + 10, textFont);
                                }
                                if (menuCursor == 3 && gameTime % 200L < 100L) {
                                    drawChar(']', playAreaX + 10 + (textCharWidth + 1) * 7, playAreaY + 10, textFont);
                                }
                            } else {
                                if (confirm || isActionHeld(ACTION_BACK)) {
                                    setState((byte) 1, STATE_MENU);
                                    break;
                                }
                                setDrawColor(0, 0, 0, true);
                                drawBox(playAreaX, playAreaY, playAreaWidth, playAreaHeight);
                            }
                            drawString("CONGRATULATIONS!", centerX, playAreaY + playAreaHeight / 4 - textCharHeight / 2, textFont, 32);
                            drawString("PRESENTED BY", centerX, screenHeight / 2 - textCharHeight - 1, textFont, 32);
                            drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 + 1, 95, 20, 0, 0, 0);
                            drawWrappedText("WHY DON'T YOU TRY A HARDER DIFFICULTY LEVEL?", playAreaX + 10,
                                    playAreaY + playAreaHeight * 3 / 4, playAreaX + 10, 0, playAreaX + playAreaWidth - 10,
                                    screenHeight, textFont, TEXT_ALIGN_LEFT);
                            break;
                        case 42:
                            if (confirm) {
                                // Cursor 0 or 1 becomes the sound setting (0 is on) before the
                                // splash screen.
                                menus[MENU_SETTINGS].items[2].selectedValue = (byte) menuCursor;
                                setState((byte) 4, 31);
                                break;
                            }
                            if (isActionHeld(ACTION_BACK)) {
                                shutdown(true);
                            }
                            if (isActionHeld(ACTION_DOWN) || isActionHeld(ACTION_UP)) {
                                menuCursor = (menuCursor + 1) % 2;
                            }
                            setDrawColor(0, 0, 0, true);
                            drawBox(playAreaX, playAreaY, playAreaWidth, playAreaHeight);
                            drawDialog(5);
                            break;
                        default:
                            break;
                        }
                    }
                    if (isBlinkOver()) {
                        blinking = false;
                    }
                }
                flushGraphics();
            }
            // Sleep time comes from the pacing step above; an interrupt just ends the sleep early.
            try {
                Thread.sleep(sleepMillis);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Scales speed by the frame time in 64ths of a millisecond, in long so the product cannot
     * overflow int, then clamps to [1, 0x10000 / frameCount + 1]. Example: speed = 10 and
     * frameMillis = 64 give 10; frameCount = 256 caps it at 257. A frameCount of 0 throws
     * ArithmeticException.
     */
    private int phaseStep(int speed, int frameCount) {
        int scaledStep = (int) ((long) speed * frameMillis >> 6);
        int maxStep = 0x10000 / frameCount + 1;
        return 1 > scaledStep ? 1 : scaledStep > maxStep ? maxStep : scaledStep;
    }

    private int countActiveRivals() {
        if (player1.cpuControlled) {
            return 4;
        }
        if (!player1.cpuControlled) {
            return 8;
        }
        int rivalCount = 0;
        for (int characterIndex = 0; characterIndex < 12; characterIndex++) {
            if (available[characterIndex] && !defeated[characterIndex] && characterIndex != player1.fighterIndex) {
                rivalCount++;
            }
        }

        return rivalCount;
    }

    private int countMapSlots() {
        for (int i = 0; i < 8; i++) {
            if (available[i] && !defeated[i] && i != player1.fighterIndex) {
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

    private boolean setState(byte nextGameState, int nextState) {
        // screens with heavy loading show a loading box first
        switch (nextGameState) {
            case 3: // '\003'
            case 1: // '\001'
            case 2: // '\002'
                setDrawColor(0, 0, 0, true);
                drawBox(playAreaX, playAreaY, playAreaWidth, playAreaHeight);
                drawString("LOADING...", playAreaX + 2, (playAreaY + playAreaHeight) - textCharHeight - 2, textFont, TEXT_ALIGN_LEFT);
                break;

            default:
                break;
        }
        // Music keeps playing only if bit 0x2000 is set in either the new state or the current one.
        if ((nextState & 0x2000) == 0 && (state & 0x2000) == 0) {
            stopMusic();
        }
        // Only records the request. loadPendingState later takes the screen from pendingGameState and
        // the state from pendingState. This always returns true.
        pendingGameState = nextGameState;
        pendingState = nextState;
        sleepMillis = 500;
        resetFrameDelta = true;
        return true;

    }

    private boolean setGuileOpponent() {
        // Index 6 of fighterNames is "guile". This always returns false.
        player2.playerSlot = 1;
        player2.fighterIndex = 6;
        return false;
    }

    private int portraitX(int slot) {
        // (8 + 1 >> 1) * 24 + 1 >> 1 is 48, so pairs of slot share a 24 px column starting at
        // centerX - 46. Example: slot = 3 gives centerX - 22.
        return centerX - ((8 + 1 >> 1) * 24 + 1 >> 1) + ((slot >> 1) * 24 + 2);
    }

    private int portraitRowOffset(int slot) {
        // Even slot gives 0 and odd slot gives 32.
        return (slot & 1) << 5;
    }

    /**
     * Switches to the screen stored by setState. Any failed load returns false and leaves
     * gameState at 0.
     */
    private boolean loadPendingState() {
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
            helpFileText = null;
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
            recordingInput = false;
            slowMotion = 0;
        }
        // gameState stays 0 for the whole load and only gets the new screen at the very end.
        gameState = 0;
        state = pendingState;
        resetFrameDelta = true;

        currentKeyAction = 0;
        pressedKeyAction = 0;
        drawPlayAreaFrame = false;
        playAreaX = 0;
        playAreaY = 0;
        playAreaWidth = screenWidth;
        playAreaHeight = screenHeight;
        // On large screens the drawing area becomes a centered 276 x 244 box: x from centerX -
        // 138, y from centerY - 122. drawPlayAreaFrame marks that the box is smaller than the screen.
        if (screenWidth >= 280) {
            playAreaX = centerX - 128 - 10;
            playAreaWidth = 276;
            drawPlayAreaFrame = true;
        }
        if (screenHeight >= 248) {
            playAreaY = centerY - 96 - 26;
            playAreaHeight = 244;
            drawPlayAreaFrame = true;
        }

        if (pendingGameState == 3) // Character Select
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
            transitionOffset = 0;
            transitionDone = false;
            transitionOpening = true;
            setPendingMusic((byte) 2);
        } else if (pendingGameState == 1) // Title
        {
            if (!loadImage(5, "title")) {
                return false;
            }
            roundResult = 0;
            {
                // Exactly 3136 bytes of help.bin are requested into helpFileText. Any exception aborts
                // the title screen, and the finally block closes both streams either way.
                helpFileText = new byte[3136];
                try {
                    inputstream = getClass().getResourceAsStream("/01/help.bin");
                    datainputstream = new DataInputStream(inputstream);
                    datainputstream.read(helpFileText, 0, 3136);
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
        } else if (pendingGameState == 4) // Logo screen
        {
            if (!loadImage(14, "capcom")) {
                return false;
            }
            stateStartTime = System.currentTimeMillis();
            menuCursor = 0;
            if (state == 31) {
                setPendingMusic((byte) 0);
            }
        } else if (pendingGameState == 2) {
            // The stage, its background and its music are chosen by the opponent's fighter index.
            stageFighter = player2.fighterIndex;

            // section sizes of each fighter's data file come from fighterFileSectionSizes
            try {
                inputstream = getClass().getResourceAsStream((new StringBuffer("/01/")).append(fighterNames[player1.fighterIndex])
                        .append("/").append(fighterNames[player1.fighterIndex]).append(".bin").toString());
                datainputstream = new DataInputStream(inputstream);
                datainputstream.read(player1.winQuotes[0], 0, fighterFileSectionSizes[player1.fighterIndex][6]);

                datainputstream.read(player1.winQuotes[1], 0, fighterFileSectionSizes[player1.fighterIndex][7]);
                datainputstream.read(player1.endingText, 0, fighterFileSectionSizes[player1.fighterIndex][8]);

                for (int row = 0; row < fighterFileSectionSizes[player1.fighterIndex][0]; row++) {
                    for (int col = 0; col < 9; col++) {
                        player1.actions[row][col] = datainputstream.readShort();

                    }

                }

                for (int row = 0; row < fighterFileSectionSizes[player1.fighterIndex][1]; row++) {
                    for (int col = 0; col < 5; col++) {
                        player1.frameParts[row][col] = datainputstream.readByte();

                    }

                }

                for (int row = 0; row < fighterFileSectionSizes[player1.fighterIndex][2]; row++) {
                    for (int col = 0; col < 7; col++) {
                        player1.parts[row][col] = datainputstream.readShort();

                    }

                }

                // Player 1 does not keep the [3] and [4] sections, so it skips them: rows * 5
                // shorts is rows * 10 bytes, and rows * 3 shorts is rows * 6 bytes.
                datainputstream.skip((fighterFileSectionSizes[player1.fighterIndex][3] * 5) << 1);

                datainputstream.skip((fighterFileSectionSizes[player1.fighterIndex][4] * 3) << 1);
                for (int row = 0; row < fighterFileSectionSizes[player1.fighterIndex][5]; row++) {
                    for (int col = 0; col < 4; col++) {
                        player1.aiMoves[row][col] = datainputstream.readByte();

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
            player2.stageTileDefinitions = new short[28][5];
            player2.stageTileList = new short[79][3];
            try {
                inputstream = getClass().getResourceAsStream((new StringBuffer("/01/")).append(fighterNames[player2.fighterIndex])
                        .append("/").append(fighterNames[player2.fighterIndex]).append(".bin").toString());
                datainputstream = new DataInputStream(inputstream);
                datainputstream.read(player2.winQuotes[0], 0, fighterFileSectionSizes[player2.fighterIndex][6]);

                datainputstream.read(player2.winQuotes[1], 0, fighterFileSectionSizes[player2.fighterIndex][7]);
                // Player 2's endingText section is skipped, not read.
                datainputstream.skip(fighterFileSectionSizes[player2.fighterIndex][8]);
                for (int row = 0; row < fighterFileSectionSizes[player2.fighterIndex][0]; row++) {
                    for (int col = 0; col < 9; col++) {
                        player2.actions[row][col] = datainputstream.readShort();

                    }

                }

                for (int row = 0; row < fighterFileSectionSizes[player2.fighterIndex][1]; row++) {
                    for (int col = 0; col < 5; col++) {
                        player2.frameParts[row][col] = datainputstream.readByte();

                    }

                }

                for (int row = 0; row < fighterFileSectionSizes[player2.fighterIndex][2]; row++) {
                    for (int col = 0; col < 7; col++) {
                        player2.parts[row][col] = datainputstream.readShort();

                    }

                }

                for (int row = 0; row < fighterFileSectionSizes[player2.fighterIndex][3]; row++) {
                    for (int col = 0; col < 5; col++) {
                        player2.stageTileDefinitions[row][col] = datainputstream.readShort();

                    }

                }

                for (int row = 0; row < fighterFileSectionSizes[player2.fighterIndex][4]; row++) {
                    for (int col = 0; col < 3; col++) {
                        player2.stageTileList[row][col] = datainputstream.readShort();

                    }

                }

                for (int row = 0; row < fighterFileSectionSizes[player2.fighterIndex][5]; row++) {
                    for (int col = 0; col < 4; col++) {
                        player2.aiMoves[row][col] = datainputstream.readByte();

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
            // demoTaunts 0 and 1 overwrite player 1's winQuotes, and 2 and 3 player 2's.
            copyPaddedBytes(player1.winQuotes[0], demoTaunts[0]);

            copyPaddedBytes(player1.winQuotes[1], demoTaunts[1]);

            copyPaddedBytes(player2.winQuotes[0], demoTaunts[2]);

            copyPaddedBytes(player2.winQuotes[1], demoTaunts[3]);

            if (!loadImage(11, (new StringBuffer(String.valueOf(fighterNames[stageFighter]))).append("/")
                    .append("bg_").append(fighterNames[stageFighter]).toString())) {
                return false;
            }
            // The stage background image and player 2's stageTileList and stageTileDefinitions are
            // needed only for this one paintStage call. They are dropped right after it to free memory
            // before the fighter images load.
            drawingToStageBuffer = true;
            paintStage(player2);
            drawingToStageBuffer = false;
            releaseImage(11);
            player2.stageTileList = null;
            player2.stageTileDefinitions = null;
            if (!loadImage(6, "gn_common")) {
                return false;
            }
            if (!loadImage(12, "shadows")) {
                return false;
            }
            if (!loadImage(7, (new StringBuffer(String.valueOf(fighterNames[player1.fighterIndex]))).append("/")
                    .append("ch_").append(fighterNames[player1.fighterIndex]).toString())) {
                return false;
            }
            if (!loadImage(8, (new StringBuffer(String.valueOf(fighterNames[player2.fighterIndex]))).append("/")
                    .append("ch_").append(fighterNames[player2.fighterIndex]).toString())) {
                return false;
            }
            // Column 0 of effectImageSources turns on an extra gn_ image, taken from the fighter
            // named in column 1 (image slot 9 for player 1, slot 10 for player 2). Column 2 turns
            // on the fighter's own ex_ image (slots 15 and 16).
            if (effectImageSources[player1.fighterIndex][0] != 0 && !loadImage(9,
                    (new StringBuffer(String.valueOf(fighterNames[effectImageSources[player1.fighterIndex][1]])))
                    .append("/").append("gn_").append(fighterNames[effectImageSources[player1.fighterIndex][1]])
                    .toString())) {
                return false;
            }
            if (effectImageSources[player2.fighterIndex][0] != 0 && !loadImage(10,
                    (new StringBuffer(String.valueOf(fighterNames[effectImageSources[player2.fighterIndex][1]])))
                    .append("/").append("gn_").append(fighterNames[effectImageSources[player2.fighterIndex][1]])
                    .toString())) {
                return false;
            }
            if (effectImageSources[player1.fighterIndex][2] != 0 && !loadImage(15,
                    (new StringBuffer(String.valueOf(fighterNames[player1.fighterIndex]))).append("/").append("ex_")
                    .append(fighterNames[player1.fighterIndex]).toString())) {
                return false;
            }
            if (effectImageSources[player2.fighterIndex][2] != 0 && !loadImage(16,
                    (new StringBuffer(String.valueOf(fighterNames[player2.fighterIndex]))).append("/").append("ex_")
                    .append(fighterNames[player2.fighterIndex]).toString())) {
                return false;
            }
            // Centers the 256 px wide stage. Example: a 240 px screen gives -8.
            cameraX = screenWidth - 256 >> 1;
            cameraY = getLayoutY((short) 2);
            // When the stage starts above getLayoutY(0), drawing is clipped to the 256 x 192
            // stage where it overlaps the screen.
            if (cameraY < getLayoutY((short) 0)) {
                playAreaY = maxOf(cameraY, 0);
                playAreaHeight = minOf(screenHeight, 192);
                playAreaX = maxOf(cameraX, 0);
                playAreaWidth = minOf(screenWidth, 256);
                drawPlayAreaFrame = true;
            }
            slowMotion = 0;
            // State 4103 resets roundsPlayed and both roundsWon and plays track 3. States 400,
            // 34715 and 50604 play the stage owner's track (5 + stageFighter). State 26913 sets no
            // music.
            if (state == 4103) {
                roundsPlayed = 0;
                player1.roundsWon = 0;
                player2.roundsWon = 0;
                setPendingMusic((byte) 3);
            } else if (state == 400 || state == 34715) {
                transitionOffset = 0;
                transitionDone = false;
                transitionOpening = true;
                setPendingMusic((byte) (5 + stageFighter));
            } else if (state == 26913) {
                transitionOffset = 0;
                transitionDone = false;
                transitionOpening = true;
            } else if (state == 50604) {
                transitionOffset = 0;
                transitionDone = false;
                transitionOpening = true;
                setPendingMusic((byte) (5 + stageFighter));
            }

            // roundTimeLeft is 99999 when this menu entry's flag is 0, and -1 otherwise.
            if (menus[MENU_SETTINGS].items[1].selectedValue == 0) {
                roundTimeLeft = 99999L;
            } else {
                roundTimeLeft = -1L;
            }
            vitalBonus = 0;
            timeBonus = 0;
            player1.action = 0;
            player1.frame = 0;
            player1.phase = 0;
            player1.playDirection = 0;
            player1.posture = 0;
            player1.height = 0;
            // Start position in fixed point: 21248 minus 128 times the fighter's shadowRegions[2].
            // Example: a size of 20 gives 18688. positionX << 8 >> 16 then gives 73.
            player1.positionX = 21248 - (shadowRegions[player1.fighterIndex][2] << 15) / 256;
            // height was just set to 0, so this is cameraY + 182.
            player1.pixelY = cameraY + 192 - 10 - (player1.height * 90 >> 16);
            player1.pixelX = player1.positionX << 8 >> 16;
            player1.verticalSpeed = 0;
            player1.forwardSpeed = 0;
            player1.facing = 0;
            player1.loopCount = 0;
            player1.loopTarget = 0;
            player1.guardInput = 0;
            player1.hitPoints = 96;
            player1.recentDamage = 0;
            player1.hitSpark.x = 0;
            player1.hitSpark.y = 0;
            player1.hitSpark.fixedX = 0;
            player1.hitSpark.heightAboveGround = 0;
            player1.hitSpark.frame = 127;
            player1.hitSpark.animation = 0;
            player1.hitSpark.frameCount = 0;
            player1.hitSpark.positionPending = false;
            player1.projectile.x = 0;
            player1.projectile.y = 0;
            player1.projectile.direction = 0;
            player1.projectile.frame = 127;
            player1.projectile.animation = 0;
            player1.projectile.speed = 0;
            player1.projectile.phase = 0;
            player1.projectile.fixedX = 0;
            // All three debris slots start empty: frame 127 means inactive, as it does for
            // hitSpark.frame and projectile.frame.
            for (int slot = 0; slot < 3; slot++) {
                player1.debris[slot].x = 0;
                player1.debris[slot].y = 0;
                player1.debris[slot].frame = 127;
                player1.debris[slot].riseSpeed = 0;
                player1.debris[slot].heightAboveGround = 0;
                player1.debris[slot].startTime = 0L;
            }

            player1.committedFacing = player1.facing;
            // The two players point at each other through opponent.
            player1.opponent = player2;
            player1.lastDamageTime = 0L;
            player1.dizzyDamage = 0;
            player1.dizzyStartTime = 0L;
            player1.dizzyStarSteps[0] = 0;
            // dizzyStarSteps starts at 0, 7 and 14.
            player1.dizzyStarSteps[1] = 7;
            player1.dizzyStarSteps[2] = 14;
            player1.aiChoiceTime = 0L;
            player1.aiCommand = 127;
            player1.cpuControlled = false;
            player1.inputLocked = false;
            player1.attackConnected = false;
            player1.airHitLanded = false;
            player1.groundHitLanded = false;
            player1.otherPostureHitLanded = false;
            player1.showsEffectRow17 = false;
            player1.leftOfOpponent = false;
            player1.collidesWithOpponent = true;
            player1.crouchPushAllowed = true;
            player1.showsEffectRow14 = false;
            player1.verticalMotionFrozen = false;
            player1.letsOpponentTurn = false;
            player1.showsEffectRow13 = false;
            player1.knockdownBounced = false;
            player1.actionJustStarted = false;
            player1.drawBehindOpponent = false;
            player1.moveInput = 0;
            player2.action = 0;
            player2.frame = 0;
            player2.phase = 0;
            player2.playDirection = 0;
            player2.posture = 0;
            player2.height = 0;
            // Player 2 starts from 44288 minus 128 times shadowRegions[6]. 44288 alone would give
            // pixelX 173.
            player2.positionX = 44288 - (shadowRegions[player2.fighterIndex][6] << 15) / 256;
            player2.pixelY = cameraY + 192 - 10 - (player2.height * 90 >> 16);
            player2.pixelX = player2.positionX << 8 >> 16;
            player2.verticalSpeed = 0;
            player2.forwardSpeed = 0;
            // facing is 0 for player 1 and 1 for player 2, and committedFacing copies it.
            player2.facing = 1;
            player2.loopCount = 0;
            player2.loopTarget = 0;
            player2.guardInput = 0;
            player2.hitPoints = 96;
            player2.recentDamage = 0;
            player2.hitSpark.x = 0;
            player2.hitSpark.y = 0;
            player2.hitSpark.fixedX = 0;
            player2.hitSpark.heightAboveGround = 0;
            player2.hitSpark.frame = 127;
            player2.hitSpark.animation = 0;
            player2.hitSpark.frameCount = 0;
            player2.hitSpark.positionPending = false;
            player2.projectile.x = 0;
            player2.projectile.y = 0;
            player2.projectile.frame = 127;
            player2.projectile.direction = 1;
            player2.projectile.animation = 0;
            player2.projectile.speed = 0;
            player2.projectile.phase = 0;
            player2.projectile.fixedX = 0;
            for (int slot = 0; slot < 3; slot++) {
                player2.debris[slot].x = 0;
                player2.debris[slot].y = 0;
                player2.debris[slot].frame = 127;
                player2.debris[slot].riseSpeed = 0;
                player2.debris[slot].heightAboveGround = 0;
                player2.debris[slot].startTime = 0L;
            }

            player2.committedFacing = player2.facing;
            player2.opponent = player1;
            player2.lastDamageTime = 0L;
            player2.dizzyDamage = 0;
            player2.dizzyStartTime = 0L;
            player2.dizzyStarSteps[0] = 0;
            player2.dizzyStarSteps[1] = 7;
            player2.dizzyStarSteps[2] = 14;
            player2.aiChoiceTime = 0L;
            player2.aiCommand = 127;
            // Player 2 starts with cpuControlled set. Player 1 gets it only in state 50604.
            player2.cpuControlled = true;
            player2.inputLocked = false;
            player2.attackConnected = false;
            player2.airHitLanded = false;
            player2.groundHitLanded = false;
            player2.otherPostureHitLanded = false;
            player2.showsEffectRow17 = false;
            player2.leftOfOpponent = false;
            player2.collidesWithOpponent = true;
            player2.crouchPushAllowed = true;
            player2.showsEffectRow14 = false;
            player2.verticalMotionFrozen = false;
            player2.letsOpponentTurn = false;
            player2.showsEffectRow13 = false;
            player2.knockdownBounced = false;
            player2.actionJustStarted = false;
            player2.drawBehindOpponent = false;
            player2.moveInput = 0;
            recordingInput = true;

            stateStartTime = System.currentTimeMillis();
            // State 34715 moves player 2 to 15000, which gives pixelX 58, and sets its facing to 0.
            if (state == 34715) {
                player2.positionX = 15000;
                player2.pixelX = player2.positionX << 8 >> 16;

                player2.facing = 0;
            }
            if (state == 50604) {
                player1.cpuControlled = true;
            }
            // The requested screen becomes current, and 5 is stored in pendingGameState once the
            // request has been consumed.
            gameState = pendingGameState;
            pendingGameState = 5;
            return true;
        }
        gameState = pendingGameState;
        pendingGameState = 5;
        return true;
    }

    private void updateSelectScreen() {
        int selected = 0;
        byte opponent = 0;
        aiActive = false;
        int confirm = !isActionHeld(ACTION_SELECT) && !isActionHeld(ACTION_SOFT_KEY_B) && !isActionHeld(ACTION_SOFT_KEY_A) && !isActionHeld(ACTION_KEY_1) && !isActionHeld(ACTION_KEY_3) ? 0 : 1;
        if (isActionHeld(ACTION_BACK)) {
            // Leaving with ACTION_BACK (20) during the post-win states 24 and 278 still records and
            // saves the win, so it is not lost.
            if (state == 24 || state == 278) {
                defeated[player2.fighterIndex] = true;
                saveProgress();
            }
            setState((byte) 1, STATE_MENU);
            return;
        }
        switch (state) {
            case 17:
                {
                    int cursor = menuCursor;
                    if (isActionHeld(ACTION_LEFT)) {
                        if (cursor != 0 && cursor != 1) {
                            cursor -= 2;
                        } else {
                            // Moving left from the leftmost column wraps to the rightmost column of the
                            // 4 x 2 grid of 8, keeping the row: 0 becomes 6 and 1 becomes 7.
                            cursor = 8 - (8 % 2 == cursor ? 2 : 1);
                        }
                    } else if (isActionHeld(ACTION_RIGHT)) {
                        if (cursor != 8 - 1) {
                            if (cursor != 8 - 2) {
                                cursor += 2;
                            } else {
                                // Moving right from the rightmost column (6 or 7) wraps to the leftmost
                                // column in the same row: 6 % 2 = 0 and 7 % 2 = 1.
                                cursor %= 2;
                            }
                        } else {
                            cursor %= 2;
                        }
                    } else if (isActionHeld(ACTION_UP) || isActionHeld(ACTION_DOWN)) {
                        // Odd slots are the bottom row and step up; even slots step down only
                        // while a slot below them exists.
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
                        // countMapSlots() is exactly 8.
                        if (countMapSlots() != 8) {
                            defeated[player1.fighterIndex] = true;
                        }
                        player1.fighterIndex = (byte) menuCursor;
                        player1.playerSlot = 0;
                        if (defeated[player1.fighterIndex]) {
                            defeated[player1.fighterIndex] = false;
                            saveProgress();
                        }
                        // Both paths go to state 19; only this one skips setGuileOpponent, so player2
                        // is kept.
                        if (roundResult == 1 && player1.fighterIndex != player2.fighterIndex) {
                            state = 19;
                            stateStartTime = gameTime;
                            return;
                        }
                        setGuileOpponent();
                        state = 19;
                        stateStartTime = gameTime;
                        return;
                    }
                    selected = menuCursor;
                    opponent = -1;
                    break;
                }
            case 19:
                // The chosen pair is held for 1 s before the transition starts, and the transition
                // fields are reset for it.
                if (gameTime - stateStartTime > 1000L) {
                    state = 276;
                    transitionOffset = 0;
                    transitionDone = false;
                    transitionOpening = false;
                    return;
                }
                selected = player1.fighterIndex;
                opponent = player2.fighterIndex;
                break;
            case 24:
                if (gameTime - stateStartTime > 5000L) {
                    defeated[player2.fighterIndex] = true;
                    saveProgress();
                    setGuileOpponent();
                    state = 19;
                    stateStartTime = gameTime;
                    return;
                }
                // The opponent blinks, shown 200 ms of every 400 ms, for 3 s, then stays hidden
                // and is flagged defeated. It is saved only at the 5 s mark or when ACTION_BACK
                // leaves from this state.
                if (gameTime - stateStartTime > 3000L) {
                    if (!defeated[player2.fighterIndex]) {
                        defeated[player2.fighterIndex] = true;
                    }
                    opponent = -1;
                } else if ((gameTime - stateStartTime) % 400L < 200L) {
                    opponent = player2.fighterIndex;
                } else {
                    opponent = -1;
                }
                selected = player1.fighterIndex;
                break;
            case 39:
                if (gameTime - stateStartTime > 2000L) {
                    state = 19;
                    stateStartTime = gameTime;
                    return;
                }
                selected = player1.fighterIndex;
                opponent = player2.fighterIndex;
                break;
            case 276:
                if (transitionDone) {
                    if (showControlsNotice) {
                        menuCursor = 0;
                        state = 296;
                        return;
                    }
                    setState((byte) 2, 4103);
                    return;
                }
                // transitionOffset keeps growing each frame until transitionDone is set.
                transitionOffset += phaseStep(centerY, 1);
                selected = player1.fighterIndex;
                opponent = player2.fighterIndex;
                aiActive = true;
                break;
            case 277:
                if (transitionDone) {
                    state = 17;
                    return;
                }
                transitionOffset += phaseStep(centerY, 1);
                selected = menuCursor;
                opponent = -1;
                break;
            case 278:
                if (transitionDone) {
                    state = 24;
                    stateStartTime = gameTime;
                } else {
                    transitionOffset += phaseStep(centerY, 1);
                }
                selected = player1.fighterIndex;
                opponent = player2.fighterIndex;
                break;
            case 296:
                aiActive = true;
                if (confirm != 0) {
                    showControlsNotice = false;
                    saveProgress();
                    setState((byte) 2, 4103);
                    return;
                }
                break;
            default:
                break;
        }
        // states with bit 0x100 set draw a screen transition
        if ((state & 0x100) != 0) {
            // The play area is first filled black so space outside the transition clip stays
            // black.
            setDrawColor(0, 0, 0, true);
            drawBox(playAreaX, playAreaY, playAreaWidth, playAreaHeight);
            applyTransitionClip(false);
        }
        int extraGap;
        // The gap grows with screen height: 0 below 124, 2 below 160, 4 otherwise. It is added
        // below the box and again below the portrait row.
        if (screenHeight < 124) {
            extraGap = 0;
        } else if (screenHeight < 160) {
            extraGap = 2;
        } else {
            extraGap = 4;
        }
        setDrawColor(0, 0, 104, true);
        drawBox(playAreaX, playAreaY, playAreaWidth, playAreaHeight);
        // The 159 px wide box image is centred on centerX (159 >> 1 = 79).
        int boxX = centerX - 79;
        // The whole sum is halved, since + binds tighter than >>; with bannerCharHeight 8 and
        // extraGap 2 that is (152 + 8 + 6 + 4) >> 1 = 85, so boxY = centerY - 85.
        int boxY = centerY - (152 + bannerCharHeight + 6 + extraGap + extraGap >> 1);
        drawSprite(1, boxX, boxY, 159, 92, 0, 0, 0);
        for (int index = 0; index < countMapSlots(); index++) {
            // While the opponent is 11, slot 10 is not drawn.
            if (available[index] && (opponent != 11 || index != 10)) {
                int frame;
                if (index != selected && index != opponent) {
                    frame = 0;
                } else {
                    frame = 15;
                }
                int srcY = fighterCountries[index] * 11;
                drawSprite(2, boxX + mapFlagPositions[index][0], boxY + mapFlagPositions[index][1], 15, 11, frame, srcY, 0);
                setDrawColor(0, 0, 0, true);
                // The label is drawn black at +2,+2 and then white at +1,+1 on top, which gives it
                // a drop shadow.
                drawCharsAligned(countryNames[fighterCountries[index]], boxX + mapFlagPositions[index][0] + 2 + 7, boxY + mapFlagPositions[index][1] + 11 + 2, (short) 0, 36);
                setDrawColor(255, 255, 255, true);
                drawCharsAligned(countryNames[fighterCountries[index]], boxX + mapFlagPositions[index][0] + 1 + 7, boxY + mapFlagPositions[index][1] + 11 + 1, (short) 0, 36);
                if (defeated[index] && index != selected && index != 10) {
                    drawSprite(4, boxX + mapFlagPositions[index][0] + 1, boxY + mapFlagPositions[index][1] - 2, 13, 20, 0, 0, 0);
                }
            }
        }
        if (state != 277 && state != 17) {
            drawSprite(4, boxX + mapFlagPositions[selected][0] - 4, boxY + mapFlagPositions[selected][1] - 4 - 5, 24, 36, 13, 0, 0);
        }
        if (state == 39) {
            // opponent is player2.fighterIndex here, never -1, so indexing mapFlagPositions is in
            // range.
            drawSprite(3, boxX + mapFlagPositions[opponent][0] - 4 + 1, boxY + mapFlagPositions[opponent][1] - 4, 22, 30, opponent * 22, 0, 0);
            setDrawColor(128, 128, 128, false);
            drawBox(boxX + mapFlagPositions[opponent][0] - 4, boxY + mapFlagPositions[opponent][1] - 5, 24, 32);
        }
        if (opponent != -1) {
            drawSprite(4, boxX + mapFlagPositions[opponent][0] - 4, boxY + mapFlagPositions[opponent][1] - 4 - 5, 24, 36, 61, 0, 0);
        }
        // The portrait row starts just under the 92 px tall box image, plus the gap.
        int rowY = boxY + (extraGap + 93);
        setDrawColor(128, 128, 128, false);
        for (int index = 0; index < 8; index++) {
            int px = portraitX(index);
            int py = portraitRowOffset(index);
            int srcRow;
            // Portraits use the lower 30 px row of the strip, at source y 30, when defeated and
            // not selected, or when unavailable.
            if (defeated[index] && index != selected || !available[index]) {
                srcRow = 30;
            } else {
                srcRow = 0;
            }
            // A grey 24x32 outline is drawn 1 px around each 22x30 portrait.
            drawBox(px - 1, rowY + py - 1, 24, 32);
            drawSprite(3, px, rowY + py, 22, 30, index * 22, srcRow, 0);
            if (!available[index]) {
                drawSprite(4, px + 4, rowY + py + 5, 13, 20, 0, 0, 0);
            }
            if (index == selected && index == 6) {
                drawSprite(4, px + 4, rowY + py + 5, 13, 20, 0, 0, 0);
            }
        }
        if (selected == 0) {
            drawCharsAligned(characterNames[selected], centerX, rowY + 64 + 1 + extraGap, bannerFont, 32);
        } else {
            drawString("BUY FULL VERSION", centerX, rowY + 64 + 1 + extraGap, bannerFont, 32);
        }
        int cursorX = portraitX(selected) - 1;
        int cursorY = portraitRowOffset(selected) - 5;
        int blink;
        // In states 17 and 277 the cursor switches between source x 13 and 37 every 100 ms; in all
        // other states it stays at 13.
        if (state != 17 && state != 277 || (gameTime - stateStartTime) % 200L >= 100L) {
            blink = 0;
        } else {
            blink = 24;
        }
        drawSprite(4, cursorX, rowY + cursorY, 24, 36, blink + 13, 0, 0);
        // The opponent marker is drawn in the portrait row only for indices 0 to 7, the slots that
        // row has.
        if (opponent >= 0 && opponent < 8) {
            drawSprite(4, portraitX(opponent) - 1, rowY + (portraitRowOffset(opponent) - 5), 24, 36, 61, 0, 0);
        }
        if ((state & 0x100) != 0) {
            resetClip();
        }
        if (state == 296) {
            drawDialog(4);
        }
    }

    private void attachGrabbedOpponent(LevelData holder, LevelData held, int offsetX, int offsetY) {
        if (holder.facing == 0) {
            // When holder faces 1 the x offset is measured back from its right edge (x plus bounds
            // width). The held fighter then subtracts its own anchor, column 0 or 1 depending on its own
            // facing.
            held.positionX = holder.positionX + offsetX - (held.facing == 0 ? grabbedAnchors[held.fighterIndex][0] : grabbedAnchors[held.fighterIndex][1]);
        } else {
            held.positionX = holder.positionX + bodySizes[holder.fighterIndex][0] - offsetX - (held.facing == 0 ? grabbedAnchors[held.fighterIndex][0] : grabbedAnchors[held.fighterIndex][1]);
        }
        // A negative offsetY leaves held.height unchanged, but it is still passed through maxOf.
        if (offsetY >= 0) {
            held.height = holder.height + offsetY - grabbedAnchors[held.fighterIndex][2];
        }
        held.height = maxOf(held.height, 0);
    }

    private void attachThrownOpponent(LevelData holder, LevelData held, int offsetX, int offsetY) {
        if (holder.facing == 0) {
            // This does the same placement as attachGrabbedOpponent, but takes the held fighter's anchors
            // from thrownAnchors instead.
            held.positionX = holder.positionX + offsetX - (held.facing == 0 ? thrownAnchors[held.fighterIndex][0] : thrownAnchors[held.fighterIndex][1]);
        } else {
            held.positionX = holder.positionX + bodySizes[holder.fighterIndex][0] - offsetX - (held.facing == 0 ? thrownAnchors[held.fighterIndex][0] : thrownAnchors[held.fighterIndex][1]);
        }
        if (offsetY >= 0) {
            held.height = holder.height + offsetY - thrownAnchors[held.fighterIndex][2];
        }
        held.height = maxOf(held.height, 0);
    }

    private static boolean isAttackAction(LevelData fighter) {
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

    private static boolean isJumpAttack(LevelData fighter) {
        // Actions 21 to 26 are also in isAttackAction, so every jump attack is also an attack action.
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
        fighter.debris[0].frame = 0;
        fighter.debris[0].startTime = gameTime;
        // Every piece starts at the fighter's horizontal centre, pixelX plus half the width in
        // parts[0][2], and 20 px above cameraY + 192.
        fighter.debris[0].x = fighter.pixelX + (fighter.parts[0][2] >> 1);
        fighter.debris[0].y = cameraY + 192 - 10 - 10;
        fighter.debris[0].heightAboveGround = 7281;
        fighter.debris[0].riseSpeed = 10000;
        fighter.debris[1].frame = 0;
        fighter.debris[1].startTime = gameTime + 100L;
        fighter.debris[1].x = fighter.pixelX + (fighter.parts[0][2] >> 1);
        if (fighter.facing == 0) {
            // x & 7 is always 0 to 7, so pieces 1 and 2 land 10 to 17 px from the centre. They go
            // to opposite sides, and the sides swap with facing.
            fighter.debris[1].x -= 10 + (randomByte() & 7);
        } else {
            fighter.debris[1].x += 10 + (randomByte() & 7);
        }
        fighter.debris[1].y = cameraY + 192 - 10 - 10;
        fighter.debris[1].heightAboveGround = 7281;
        // All pieces start at the same heightAboveGround (7281); only the riseSpeed values differ
        // (10000, 13000, 8000), so they separate in flight.
        fighter.debris[1].riseSpeed = 13000;
        fighter.debris[2].frame = 0;
        fighter.debris[2].startTime = gameTime + 200L;
        fighter.debris[2].x = fighter.pixelX + (fighter.parts[0][2] >> 1);
        if (fighter.facing == 0) {
            fighter.debris[2].x += 10 + (randomByte() & 7);
        } else {
            fighter.debris[2].x -= 10 + (randomByte() & 7);
        }
        fighter.debris[2].y = cameraY + 192 - 10 - 10;
        fighter.debris[2].heightAboveGround = 7281;
        fighter.debris[2].riseSpeed = 8000;
    }

    // Per-frame update of one fighter: move scripts, vertical motion, landing and horizontal movement.
    private void updateFighter(LevelData fighter) {

        // With bit 512 of state set, only fighters marked cpuControlled are updated. The rest are frozen
        // and keep their attackConnected and actionJustStarted flags.
        if (((state & 512) != 0) && !fighter.cpuControlled) {
            return;
        }

        // recentDamage drops by at least 1, or by 2 while above 25, or by frameMillis >> 6 when that
        // is larger, and is then clamped at 0. Example: recentDamage 30 with frameMillis 200 drops by
        // max(2, 3) = 3, to 27.
        if (fighter.recentDamage > 0) {
            fighter.recentDamage -= maxOf((fighter.recentDamage > 25) ? 2 : 1, (int) (this.frameMillis >> 6));
            fighter.recentDamage = maxOf(fighter.recentDamage, 0);
        }

        // posture 3 stops the rest of the update: no scripts, no motion and no flag reset.
        if (fighter.posture == 3) {

            return;
        } else if (fighter.posture == 4) {

            // posture 4 zeroes dizzyStartTime every frame, so the dizzy start stamped on landing, which
            // needs dizzyStartTime == 1, cannot fire while it holds.
            fighter.dizzyStartTime = 0;
        }

        // Move scripts are keyed by fighterIndex, then by action, with frame picking the
        // step that triggers each effect. The recurring test loopCount == loopTarget ends the current
        // action. Setting loopCount to 0 and giving loopTarget a new value restarts that count with
        // another target.
        switch (fighter.fighterIndex) {

            case 0:
            case 1:

                if (fighter.action == 33) {

                    // projectile.frame 127 marks that no projectile is out. Every setup writes
                    // frame 0, so a setup runs once until 127 is written again when the projectile
                    // ends (action 35 of fighter 7 also writes it).
                    if (fighter.projectile.frame == 127 && fighter.loopCount == 0 && fighter.actionJustStarted) {
                        if (fighter.facing == 0) {
                            // Positions carry 8 fractional bits, so 12000 is about 46.9 whole
                            // units. The `<< 8 >> 16` step drops the fraction and keeps a signed
                            // 16-bit whole part. Example: fixedX 37600 gives x 146.
                            fighter.projectile.fixedX = fighter.positionX + 12000;

                            fighter.projectile.previousCenterX = (fighter.positionX + bodyFrontOffsets[fighter.fighterIndex]) << 8 >> 16;
                        } else {
                            fighter.projectile.fixedX = fighter.positionX - 12000;

                            // Facing 1 mirrors the facing-0 centre, measured from
                            // bodySizes[fighterIndex][0].
                            fighter.projectile.previousCenterX = (fighter.positionX + bodySizes[fighter.fighterIndex][0] - bodyFrontOffsets[fighter.fighterIndex]) << 8 >> 16;
                        }

                        fighter.projectile.direction = fighter.facing;

                        fighter.projectile.x = fighter.projectile.fixedX << 8 >> 16;

                        // y is cut to short, so pixelY minus the offset must fit in 16 bits.
                        fighter.projectile.y = (short) (fighter.pixelY - 67);

                        fighter.projectile.animation = 0;
                        fighter.projectile.frame = 0;
                        fighter.projectile.phase = 0;

                    }

                    if (fighter.loopCount == fighter.loopTarget) {

                        setAnimation(fighter, (byte) 10);
                    }

                } else if (fighter.action == 20 && fighter.posture == 4) {

                    // Action 20 under posture 4 rises until height reaches 14000. It is then
                    // held at exactly that height in action 35, because verticalMotionFrozen true stops
                    // vertical motion.
                    if (fighter.height >= 14000) {

                        setAnimation(fighter, (byte) 35);

                        fighter.height = 14000;

                        fighter.verticalMotionFrozen = true;
                        fighter.letsOpponentTurn = false;
                    }
                } else if (fighter.action == 35 && fighter.loopCount == fighter.loopTarget) {

                    // When action 35 completes, the fighter drops. verticalSpeed is set to minus the
                    // character's gravity so height starts falling at once, and verticalMotionFrozen is
                    // cleared so motion resumes.
                    setAnimation(fighter, (byte) 20);

                    fighter.height = 14000;

                    fighter.verticalSpeed = -movementSpeeds[fighter.fighterIndex][5];
                    fighter.letsOpponentTurn = true;
                    fighter.verticalMotionFrozen = false;
                } else if (fighter.action == 37 && fighter.forwardSpeed != 0) {

                    // forwardSpeed decays toward zero by 391 per 64 units of frameMillis and is clamped
                    // so it never changes sign. Example: forwardSpeed -500 with frameMillis 64 becomes
                    // -109, then 0 on the next frame.
                    if (fighter.forwardSpeed < 0) {

                        fighter.forwardSpeed += (391 * this.frameMillis) >> 6;
                        if (fighter.forwardSpeed > 0) {
                            fighter.forwardSpeed = 0;
                        }

                    } else if (fighter.forwardSpeed > 0) {

                        fighter.forwardSpeed -= (391 * this.frameMillis) >> 6;
                        if (fighter.forwardSpeed < 0) {
                            fighter.forwardSpeed = 0;
                        }
                    }
                } else if (fighter.action == 37 && fighter.verticalSpeed <= 0) {

                    // Reached only once forwardSpeed is already 0, since the branch above takes any
                    // nonzero forwardSpeed.
                    setAnimation(fighter, (byte) 38);
                } else if (fighter.action == 45 && fighter.frame == 1
                        && fighter.opponent.action != 29) {

                    // The grab at step 1 puts the opponent in action 29 once. The check on
                    // opponent.action keeps it from repeating on every frame of that step.
                    setAnimation(fighter.opponent, (byte) 29);

                    flipFacing(fighter.opponent);

                    attachThrownOpponent(fighter, fighter.opponent, 256 * 18, 27664 * 2);

                } else if (fighter.action == 46 && fighter.opponent.posture != 8 && fighter.opponent.posture != 7) {

                    // The hit lands once: the posture 8 and 7 checks on opponent exclude repeats and
                    // an opponent already at 7.
                    fighter.loopTarget = 1;

                    fighter.opponent.posture = 8;
                    fighter.opponent.verticalSpeed = 8000;
                    fighter.opponent.forwardSpeed = -3000;

                    applyDamage(fighter.opponent, fighter.actions[fighter.action][8]);

                    // Checked after the damage is applied, so an opponent with hitPoints 0 takes posture
                    // 7 in place of the 8 set above. The same check follows every hit below.
                    if (fighter.opponent.hitPoints == 0) {
                        fighter.opponent.posture = 7;
                    }

                    fighter.opponent.verticalMotionFrozen = false;

                } else if (fighter.action == 46 && fighter.loopCount == fighter.loopTarget) {

                    setAnimation(fighter, (byte) 0);
                    fighter.posture = 0;
                }

                break;

            case 2:

                switch (fighter.action) {

                    case 33:
                    case 35:
                        if (fighter.loopCount == fighter.loopTarget) {

                            // Commands are tried in order with last argument 500, then 350, then
                            // 250. The first match restarts the count with loopTarget 2, 3 or 4. If
                            // none matches, the action ends in action 36.
                            if (matchCommand((byte) 6, (byte) 6, (byte) 6, (byte) 6, fighter.facing, 0, 500)) {

                                fighter.loopCount = 0;
                                fighter.loopTarget = 2;

                                setAnimation(fighter, (byte) 33);

                            } else if (matchCommand((byte) 7, (byte) 7, (byte) 7, (byte) 7, fighter.facing, 0, 350)) {

                                fighter.loopCount = 0;
                                fighter.loopTarget = 3;

                                setAnimation(fighter, (byte) 33);

                            } else if (matchCommand((byte) 8, (byte) 8, (byte) 8, (byte) 8, fighter.facing, 0, 250)) {

                                fighter.loopCount = 0;
                                fighter.loopTarget = 4;

                                setAnimation(fighter, (byte) 35);

                            } else {

                                setAnimation(fighter, (byte) 36);
                            }
                        }

                        break;

                    case 38:

                        // attackConnected also ends action 38 early.
                        if (fighter.loopCount == fighter.loopTarget
                                || fighter.attackConnected) {

                            updateFacing(fighter, false);
                            setAnimation(fighter, (byte) 20);

                            fighter.forwardSpeed = -500;
                            fighter.verticalSpeed = 8000;

                            fighter.height = 0;
                            fighter.verticalMotionFrozen = false;

                        } else if (fighter.actionJustStarted) {

                            // height 1 with verticalMotionFrozen true holds the fighter just off the
                            // ground, so landing cannot fire until verticalMotionFrozen is cleared.
                            fighter.height = 1;
                            fighter.verticalMotionFrozen = true;
                        }

                        break;

                    case 40:
                        // Finishing, or the opponent reaching posture 7, releases the opponent
                        // into action 29 with knockback (verticalSpeed 13000, forwardSpeed -2000).
                        // posture 5 is written only when it is not already 7.
                        if (fighter.loopCount == fighter.loopTarget
                                || fighter.opponent.posture == 7) {

                            setAnimation(fighter, (byte) 0);
                            fighter.posture = 0;

                            setAnimation(fighter.opponent, (byte) 29);
                            fighter.opponent.verticalSpeed = 13000;
                            fighter.opponent.forwardSpeed = -2000;
                            fighter.opponent.collidesWithOpponent = true;
                            fighter.opponent.showsEffectRow14 = true;
                            fighter.opponent.verticalMotionFrozen = false;

                            if (fighter.opponent.posture != 7) {
                                fighter.opponent.posture = 5;
                            }

                        } else if (fighter.actionJustStarted) {

                            attachGrabbedOpponent(fighter, fighter.opponent, 16896, 74256);

                            applyDamage(fighter.opponent, fighter.actions[fighter.action][8]);

                            // Resets the hitSpark sub-record. fixedX is positionX plus an offset
                            // that depends on facing, heightAboveGround is fixed per move,
                            // animation is 10 and frameCount is 4. The same shape recurs in the
                            // hit branches below, on either this fighter or opponent.
                            fighter.hitSpark.frame = 0;
                            fighter.hitSpark.fixedX = fighter.positionX;
                            fighter.hitSpark.fixedX += ((fighter.facing == 0) ? 11500 : 2000);
                            fighter.hitSpark.heightAboveGround = 64000;
                            fighter.hitSpark.animation = 10;
                            fighter.hitSpark.frameCount = 4;
                            fighter.hitSpark.positionPending = true;

                            if (fighter.opponent.hitPoints == 0) {
                                fighter.opponent.posture = 7;
                            }

                        } else if (fighter.frame != 0) {

                            attachGrabbedOpponent(fighter, fighter.opponent, 16896, 71184);
                        }

                        break;

                    case 46:
                        if (fighter.loopCount == fighter.loopTarget) {

                            flipFacing(fighter);

                            setAnimation(fighter, (byte) 0);
                            fighter.posture = 0;

                            fighter.opponent.collidesWithOpponent = true;

                        } else if (fighter.actionJustStarted) {

                            setAnimation(fighter.opponent, (byte) 29);

                            fighter.opponent.posture = 8;
                            fighter.opponent.verticalSpeed = 8000;
                            fighter.opponent.forwardSpeed = -2500;
                            fighter.opponent.verticalMotionFrozen = false;

                            attachThrownOpponent(fighter, fighter.opponent, 256 * 8, -1);

                            applyDamage(fighter.opponent, fighter.actions[fighter.action][8]);

                            if (fighter.opponent.hitPoints == 0) {
                                fighter.opponent.posture = 7;
                            }
                        }
                }

                break;

            case 3:
                switch (fighter.action) {

                    case 33:
                    case 35:
                        if (fighter.loopCount == fighter.loopTarget) {

                            if (matchCommand((byte) 9, (byte) 9, (byte) 9, (byte) 9, fighter.facing, 0, 500)) {

                                fighter.loopCount = 0;
                                fighter.loopTarget = 2;

                                setAnimation(fighter, (byte) 33);

                            } else if (matchCommand((byte) 10, (byte) 10, (byte) 10, (byte) 10, fighter.facing, 0, 350)) {

                                fighter.loopCount = 0;
                                fighter.loopTarget = 3;

                                setAnimation(fighter, (byte) 33);

                            } else if (matchCommand((byte) 11, (byte) 11, (byte) 11, (byte) 11, fighter.facing, 0, 250)) {

                                fighter.loopCount = 0;
                                fighter.loopTarget = 4;

                                setAnimation(fighter, (byte) 35);

                            } else {

                                setAnimation(fighter, (byte) 36);
                            }
                        }

                        break;

                    case 38:
                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 39);

                            fighter.forwardSpeed = 0;
                            fighter.verticalSpeed = 0;

                            fighter.height = 0;
                            fighter.verticalMotionFrozen = false;
                            fighter.letsOpponentTurn = true;

                        } else if (fighter.actionJustStarted) {
                            fighter.height = 1;
                            fighter.verticalMotionFrozen = true;
                            fighter.letsOpponentTurn = false;
                        }

                        break;

                    case 40:
                        if (fighter.attackConnected) {
                            setAnimation(fighter, (byte) 20);

                            fighter.posture = 2;
                            fighter.verticalSpeed = 10000;

                            // forwardSpeed becomes +2000 only when opponent sits at least 3 units
                            // inside both screen edges. The left distance is pixelX + cameraX; the
                            // right is screenWidth - cameraX - pixelX -
                            // shadowRegions[opponent.fighterIndex][2]. Otherwise forwardSpeed is -2000.
                            // Example: screenWidth 176, cameraX 0, pixelX 50 and extent 40 give 50
                            // and 86, so +2000.
                            if (fighter.opponent.pixelX + cameraX >= 3
                                    && screenWidth - cameraX
                                    - fighter.opponent.pixelX
                                    - shadowRegions[fighter.opponent.fighterIndex][2] >= 3) {

                                fighter.forwardSpeed = 2000;

                            } else {

                                fighter.forwardSpeed = -2000;
                            }
                        }

                        break;

                    case 46:
                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 42);

                        } else if (fighter.actionJustStarted) {
                            setAnimation(fighter.opponent, (byte) 29);
                            attachThrownOpponent(fighter, fighter.opponent, 256 * 60, 21840);

                        } else if (fighter.frame == 1 && fighter.opponent.verticalMotionFrozen) {
                            setAnimation(fighter.opponent, (byte) 44);

                            fighter.opponent.posture = 8;
                            fighter.opponent.height = 0;
                            fighter.opponent.forwardSpeed = 0;
                            fighter.opponent.verticalSpeed = 0;
                            fighter.opponent.verticalMotionFrozen = false;
                            fighter.opponent.collidesWithOpponent = true;
                            fighter.opponent.hardKnockdown = true;

                            attachThrownOpponent(fighter, fighter.opponent, 65 * 256, -1);

                            spawnDebris(fighter.opponent);

                            applyDamage(fighter.opponent, fighter.actions[fighter.action][8]);

                            fighter.opponent.hitSpark.frame = 0;
                            fighter.opponent.hitSpark.fixedX = fighter.positionX;
                            fighter.opponent.hitSpark.fixedX += ((fighter.facing == 0) ? 65 * 256 : -256 * 16);
                            fighter.opponent.hitSpark.heightAboveGround = 8000;
                            fighter.opponent.hitSpark.animation = 10;
                            fighter.opponent.hitSpark.frameCount = 4;
                            fighter.opponent.hitSpark.positionPending = true;

                            if (fighter.opponent.hitPoints == 0) {
                                fighter.opponent.posture = 7;
                            }
                        }

                        break;
                }

                break;

            case 4:

                switch (fighter.action) {

                    case 32:
                    case 33:
                    case 34:
                        updateFacing(fighter, false);
                        if (fighter.loopCount == fighter.loopTarget) {

                            if (matchCommand((byte) 6, (byte) 6, (byte) 6, (byte) 6, fighter.facing, 0, 500)) {

                                fighter.loopCount = 0;
                                fighter.loopTarget = 6;

                                setAnimation(fighter, (byte) 32);

                            } else if (matchCommand((byte) 7, (byte) 7, (byte) 7, (byte) 7, fighter.facing, 0, 350)) {

                                fighter.loopCount = 0;
                                fighter.loopTarget = 8;

                                setAnimation(fighter, (byte) 33);

                            } else if (matchCommand((byte) 8, (byte) 8, (byte) 8, (byte) 8, fighter.facing, 0, 250)) {

                                fighter.loopCount = 0;
                                fighter.loopTarget = 10;

                                setAnimation(fighter, (byte) 34);

                            } else {

                                setAnimation(fighter, (byte) 10);
                            }

                        }

                        break;

                    case 35:
                    case 36:
                    case 37:
                        // attackConnected stops the move. loopTarget -1 marks the slide-out that the last
                        // branch handles by braking forwardSpeed toward zero.
                        if (fighter.attackConnected && fighter.loopTarget > 0) {

                            updateFacing(fighter, false);
                            fighter.forwardSpeed = -2000;
                            fighter.verticalSpeed = 18000;
                            fighter.height = 0;
                            fighter.verticalMotionFrozen = false;
                            fighter.collidesWithOpponent = true;
                            fighter.groundHitLanded = true;
                            fighter.loopTarget = -1;

                        } else if (fighter.loopCount == fighter.loopTarget) {

                            fighter.forwardSpeed = 0;
                            fighter.height = 0;
                            fighter.verticalMotionFrozen = false;
                            fighter.collidesWithOpponent = true;

                            setAnimation(fighter, (byte) 10);

                        } else if (fighter.loopTarget < 0 && fighter.forwardSpeed != 0) {

                            // minOf with 0 keeps the braking from passing zero. Example: forwardSpeed
                            // -2000 with frameMillis 64 becomes -1936.
                            fighter.forwardSpeed = minOf((int) (fighter.forwardSpeed + ((64 * this.frameMillis) >> 6)), 0);
                            fighter.groundHitLanded = true;
                        }

                        break;

                    case 39:
                        if (fighter.loopCount == fighter.loopTarget
                                || fighter.opponent.posture == 7) {

                            setAnimation(fighter, (byte) 0);
                            fighter.posture = 0;
                            fighter.verticalMotionFrozen = false;

                            setAnimation(fighter.opponent, (byte) 29);
                            fighter.opponent.verticalSpeed = 15000;
                            fighter.opponent.forwardSpeed = -1000;
                            fighter.opponent.collidesWithOpponent = true;
                            fighter.opponent.showsEffectRow14 = true;

                            if (fighter.opponent.posture != 7) {

                                fighter.opponent.posture = 5;
                            }

                        } else if (fighter.actionJustStarted) {

                            // On the first count (loopCount 0), the damage of the previous row is
                            // applied after this one, so actions must have a row action - 1.
                            applyDamage(fighter.opponent, fighter.actions[fighter.action][8]);

                            if (fighter.loopCount == 0) {

                                applyDamage(fighter.opponent, fighter.actions[(fighter.action - 1)][8]);
                            }

                            fighter.hitSpark.frame = 0;
                            fighter.hitSpark.fixedX = fighter.positionX;
                            fighter.hitSpark.fixedX += ((fighter.facing == 0) ? 15000 : -2000);
                            // heightAboveGround is at least 55000, or
                            // grabbedAnchors[opponent.fighterIndex][2] when that is larger.
                            fighter.hitSpark.heightAboveGround = maxOf(grabbedAnchors[fighter.opponent.fighterIndex][2], 55000);
                            fighter.hitSpark.animation = 10;
                            fighter.hitSpark.frameCount = 4;
                            fighter.hitSpark.positionPending = true;

                            if (fighter.opponent.hitPoints == 0) {
                                fighter.opponent.posture = 7;
                            }
                        }

                        break;

                    case 40:
                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 0);
                            fighter.posture = 0;
                        }

                        break;
                }

                break;

            case 5:
                switch (fighter.action) {

                    case 32:
                        if (fighter.loopCount == fighter.loopTarget) {
                            setAnimation(fighter, (byte) 0);
                            fighter.posture = 0;
                        }
                        break;

                    case 33:
                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 0);
                            fighter.posture = 0;

                            fighter.opponent.collidesWithOpponent = true;

                        } else if (fighter.frame == 0) {

                            setAnimation(fighter.opponent, (byte) 27);

                            fighter.opponent.posture = 4;

                            fighter.opponent.collidesWithOpponent = false;

                            fighter.opponent.verticalMotionFrozen = true;

                            attachGrabbedOpponent(fighter, fighter.opponent, 256 * 85, -1);

                        } else if (fighter.frame == 2) {
                            setAnimation(fighter.opponent, (byte) 29);

                            attachThrownOpponent(fighter, fighter.opponent, 256 * 39, 64792);
                        } else if (fighter.frame == 3) {

                            attachThrownOpponent(fighter, fighter.opponent, -2560, 55328);

                        } else if (fighter.frame == 4 && fighter.opponent.verticalMotionFrozen) {

                            flipFacing(fighter.opponent);

                            setAnimation(fighter.opponent, (byte) 44);

                            fighter.opponent.posture = 8;
                            fighter.opponent.height = 0;
                            fighter.opponent.forwardSpeed = 0;
                            fighter.opponent.verticalSpeed = 0;
                            fighter.opponent.verticalMotionFrozen = false;
                            fighter.opponent.hardKnockdown = true;

                            attachThrownOpponent(fighter, fighter.opponent, 256 * (-28), -1);

                            spawnDebris(fighter.opponent);

                            applyDamage(fighter.opponent, fighter.actions[fighter.action][8]);

                            hitFreezeStart = this.gameTime;

                            fighter.opponent.hitSpark.frame = 0;
                            fighter.opponent.hitSpark.fixedX = fighter.positionX;
                            fighter.opponent.hitSpark.fixedX += ((fighter.facing == 0) ? -9000 : 23000);
                            fighter.opponent.hitSpark.heightAboveGround = 8000;
                            fighter.opponent.hitSpark.animation = 10;
                            fighter.opponent.hitSpark.frameCount = 4;
                            fighter.opponent.hitSpark.positionPending = true;

                            if (fighter.opponent.hitPoints == 0) {
                                fighter.opponent.posture = 7;
                            }
                        }

                        break;

                    case 34:
                        if (fighter.frame == 0) {

                            setAnimation(fighter.opponent, (byte) 27);

                            fighter.opponent.posture = 4;

                            fighter.opponent.collidesWithOpponent = false;

                            attachGrabbedOpponent(fighter, fighter.opponent, 256 * 85, -1);

                        } else if (fighter.frame == 2 && !fighter.opponent.verticalMotionFrozen) {

                            // Launch at step 2 only while opponent.verticalMotionFrozen is false; opponent is then
                            // frozen with verticalMotionFrozen true. forwardSpeed is +500 when loopTarget is 1 and -500
                            // otherwise.
                            fighter.height = 24000;
                            fighter.verticalSpeed = 12000;

                            setAnimation(fighter.opponent, (byte) 29);

                            fighter.opponent.verticalMotionFrozen = true;

                            if (fighter.loopTarget == 1) {
                                fighter.forwardSpeed = 500;
                            } else {
                                fighter.forwardSpeed = -500;
                            }
                        }

                        break;

                    case 36:
                        if (fighter.loopCount == fighter.loopTarget) {

                            fighter.posture = 2;

                            setAnimation(fighter, (byte) 20);
                        }
                        break;

                    case 37:
                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 10);
                            fighter.posture = 0;

                            fighter.opponent.collidesWithOpponent = true;

                        } else if (fighter.frame == 0) {

                            setAnimation(fighter.opponent, (byte) 27);

                            fighter.opponent.posture = 4;

                            fighter.opponent.collidesWithOpponent = false;

                            fighter.opponent.verticalMotionFrozen = true;

                            attachGrabbedOpponent(fighter, fighter.opponent, 85 * 256, -1);

                        } else if (fighter.frame == 2) {

                            setAnimation(fighter.opponent, (byte) 29);

                            attachThrownOpponent(fighter, fighter.opponent, 39 * 256, 64792);

                        } else if (fighter.frame == 3) {

                            attachThrownOpponent(fighter, fighter.opponent, 20480, 46592);

                        } else if (fighter.frame == 4 && fighter.opponent.verticalMotionFrozen) {

                            setAnimation(fighter.opponent, (byte) 44);

                            fighter.opponent.posture = 8;
                            fighter.opponent.height = 0;
                            fighter.opponent.forwardSpeed = 0;
                            fighter.opponent.verticalSpeed = 0;
                            fighter.opponent.verticalMotionFrozen = false;
                            fighter.opponent.hardKnockdown = true;

                            attachThrownOpponent(fighter, fighter.opponent, 256 * 82, -1);

                            spawnDebris(fighter.opponent);

                            applyDamage(fighter.opponent, fighter.actions[fighter.action][8]);

                            hitFreezeStart = this.gameTime;

                            fighter.opponent.hitSpark.frame = 0;
                            fighter.opponent.hitSpark.fixedX = fighter.positionX;
                            fighter.opponent.hitSpark.fixedX += ((fighter.facing == 0) ? 23000 : -9000);
                            fighter.opponent.hitSpark.heightAboveGround = 8000;
                            fighter.opponent.hitSpark.animation = 10;
                            fighter.opponent.hitSpark.frameCount = 4;
                            fighter.opponent.hitSpark.positionPending = true;

                            if (fighter.opponent.hitPoints == 0) {
                                fighter.opponent.posture = 7;
                            }
                        }
                        break;

                    case 39:
                    case 43:
                        if (fighter.loopCount == fighter.loopTarget
                                || fighter.opponent.posture == 7) {

                            setAnimation(fighter, (byte) 0);
                            fighter.posture = 0;

                            setAnimation(fighter.opponent, (byte) 29);
                            fighter.opponent.verticalSpeed = 15000;
                            fighter.opponent.forwardSpeed = -1000;
                            fighter.opponent.collidesWithOpponent = true;
                            fighter.opponent.showsEffectRow14 = true;
                            fighter.opponent.verticalMotionFrozen = false;

                            if (fighter.opponent.posture != 7) {

                                fighter.opponent.posture = 5;
                            }

                        } else if (fighter.actionJustStarted) {

                            if (fighter.action == 43) {
                                attachGrabbedOpponent(fighter, fighter.opponent, 256 * 81, 60424);
                            } else {
                                attachGrabbedOpponent(fighter, fighter.opponent, 75 * 256, 56784);
                            }

                            if (fighter.loopCount == 0) {
                                applyDamage(fighter.opponent, fighter.actions[fighter.action - 1][8]);
                            }

                            applyDamage(fighter.opponent, fighter.actions[fighter.action][8]);

                            fighter.hitSpark.frame = 0;
                            fighter.hitSpark.fixedX = fighter.positionX;
                            fighter.hitSpark.heightAboveGround = (fighter.action == 39) ? 62000 : 58000;
                            fighter.hitSpark.animation = 10;
                            fighter.hitSpark.frameCount = 4;
                            fighter.hitSpark.positionPending = true;
                            fighter.hitSpark.fixedX += ((fighter.facing == 0) ? 18000 : -2000);

                            if (fighter.opponent.hitPoints == 0) {
                                fighter.opponent.posture = 7;
                            }

                        } else if (fighter.frame == 2) {

                            if (fighter.action == 43) {
                                attachGrabbedOpponent(fighter, fighter.opponent, 85 * 256, 60424);
                            } else {
                                attachGrabbedOpponent(fighter, fighter.opponent, 79 * 256, 56784);
                            }
                        }

                        break;

                    case 40:
                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 41);

                            fighter.loopTarget = 1;

                            setAnimation(fighter.opponent, (byte) 29);

                        } else if (fighter.actionJustStarted) {

                            setAnimation(fighter.opponent, (byte) 27);

                            fighter.opponent.posture = 4;
                            fighter.opponent.collidesWithOpponent = false;
                            fighter.opponent.verticalMotionFrozen = true;

                        } else if (fighter.frame == 3 && fighter.verticalSpeed <= 0) {
                            fighter.verticalSpeed = 22000;
                            fighter.forwardSpeed = 400;
                        }

                        break;

                    case 41:
                        if (fighter.loopCount == fighter.loopTarget) {
                            // At the end of each pass both facings flip and forwardSpeed reverses.
                            // loopCount restarts so the action repeats without a new setAnimation.
                            flipFacing(fighter);
                            flipFacing(fighter.opponent);

                            fighter.loopCount = 0;
                            fighter.forwardSpeed = -fighter.forwardSpeed;
                        }

                        // drawBehindOpponent is set at step 1 only for facing 1.
                        if (fighter.frame == 1 && fighter.facing == 1) {

                            fighter.drawBehindOpponent = true;
                        }

                        break;

                    case 46:
                        if (fighter.loopCount == fighter.loopTarget) {

                            fighter.opponent.collidesWithOpponent = true;

                            applyDamage(fighter.opponent, fighter.actions[fighter.action][8]);

                            if (fighter.opponent.hitPoints == 0) {
                                fighter.opponent.posture = 7;
                            }

                            setAnimation(fighter, (byte) 10);
                            fighter.posture = 0;

                        } else if (fighter.actionJustStarted) {

                            flipFacing(fighter.opponent);

                            setAnimation(fighter.opponent, (byte) 29);

                            fighter.opponent.posture = 8;
                            fighter.opponent.verticalSpeed = 15000;
                            fighter.opponent.forwardSpeed = -2000;

                            attachThrownOpponent(fighter, fighter.opponent, 38 * 256, 40768);
                        }
                        break;
                }

                break;

            case 6:
                switch (fighter.action) {

                    case 19:
                        // showsEffectRow17 is cleared at step 2.
                        if (fighter.showsEffectRow17 && fighter.frame == 2) {
                            fighter.showsEffectRow17 = false;
                        }

                        break;

                    case 32:
                        if (fighter.projectile.frame == 127 && fighter.loopCount == fighter.loopTarget) {
                            if (fighter.facing == 0) {
                                fighter.projectile.fixedX = fighter.positionX + 45 * 256;

                                fighter.projectile.previousCenterX = (fighter.positionX + bodyFrontOffsets[fighter.fighterIndex]) << 8 >> 16;
                            } else {
                                fighter.projectile.fixedX = fighter.positionX - 45 * 256;

                                fighter.projectile.previousCenterX = (fighter.positionX + bodySizes[fighter.fighterIndex][0] - bodyFrontOffsets[fighter.fighterIndex]) << 8 >> 16;
                            }

                            fighter.projectile.direction = fighter.facing;

                            fighter.projectile.x = fighter.projectile.fixedX << 8 >> 16;
                            fighter.projectile.y = (short) (fighter.pixelY - 56);

                            fighter.projectile.animation = 2;
                            fighter.projectile.frame = 0;
                            fighter.projectile.phase = 0;

                            setAnimation(fighter, (byte) 0);
                            fighter.posture = 0;
                        }
                        break;

                    case 33:
                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 20);

                            fighter.posture = 2;

                            fighter.inputLocked = true;
                        }
                        break;

                    case 45:
                        if (fighter.frame == 0) {

                            setAnimation(fighter.opponent, (byte) 27);

                            fighter.opponent.verticalMotionFrozen = true;
                            fighter.opponent.collidesWithOpponent = false;

                            attachGrabbedOpponent(fighter, fighter.opponent, 10 * 256, 66976);

                        } else if (fighter.frame == 1) {

                            setAnimation(fighter.opponent, (byte) 29);

                            attachThrownOpponent(fighter, fighter.opponent, -13 * 256, 47320);

                        }

                        break;

                    case 46:
                        if (fighter.loopCount == fighter.loopTarget) {

                            flipFacing(fighter);

                            setAnimation(fighter, (byte) 0);
                            fighter.posture = 0;

                        } else if (fighter.actionJustStarted && fighter.opponent.posture != 8) {
                            setAnimation(fighter.opponent, (byte) 44);

                            fighter.opponent.posture = 8;
                            fighter.opponent.height = 0;
                            fighter.opponent.forwardSpeed = 0;
                            fighter.opponent.verticalSpeed = 0;

                            attachThrownOpponent(fighter, fighter.opponent, -26 * 256, -1);

                            spawnDebris(fighter.opponent);

                            fighter.opponent.hitSpark.frame = 0;
                            fighter.opponent.hitSpark.fixedX = fighter.positionX;
                            fighter.opponent.hitSpark.fixedX += ((fighter.facing == 0) ? -9000 : 23000);
                            fighter.opponent.hitSpark.heightAboveGround = 8000;
                            fighter.opponent.hitSpark.animation = 10;
                            fighter.opponent.hitSpark.frameCount = 4;
                            fighter.opponent.hitSpark.positionPending = true;

                            applyDamage(fighter.opponent, fighter.actions[fighter.action][8]);

                            hitFreezeStart = this.gameTime;

                            if (fighter.opponent.hitPoints == 0) {
                                fighter.opponent.posture = 7;
                            }

                            fighter.opponent.collidesWithOpponent = true;

                            fighter.opponent.verticalMotionFrozen = false;
                            fighter.opponent.hardKnockdown = true;
                        }
                        break;

                }

                break;

            case 7:
                switch (fighter.action) {

                    case 17:
                        // Horizontal speed by step: steps 0 and 4 stop, 1 and 3 use the lower
                        // speed, and 2 uses the higher. Any other step leaves forwardSpeed as it was.
                        // Actions 18 and 19 repeat this with higher pairs.
                        if (fighter.frame != 0 && fighter.frame != 4) {
                            if (fighter.frame != 1 && fighter.frame != 3) {
                                if (fighter.frame == 2) {
                                    fighter.forwardSpeed = 2000;
                                }

                            } else {
                                fighter.forwardSpeed = 1500;
                            }

                        } else {
                            fighter.forwardSpeed = 0;
                        }

                        break;
                    case 18:
                        if (fighter.frame != 0 && fighter.frame != 4) {
                            if (fighter.frame != 1 && fighter.frame != 3) {
                                if (fighter.frame == 2) {
                                    fighter.forwardSpeed = 2500;
                                }

                            } else {
                                fighter.forwardSpeed = 2000;
                            }

                        } else {
                            fighter.forwardSpeed = 0;
                        }

                        break;

                    case 19:
                        if (fighter.frame != 0 && fighter.frame != 4) {
                            if (fighter.frame != 1 && fighter.frame != 3) {
                                if (fighter.frame == 2) {
                                    fighter.forwardSpeed = 3000;
                                }

                            } else {
                                fighter.forwardSpeed = 2500;
                            }

                        } else {
                            fighter.forwardSpeed = 0;
                        }

                        break;
                    case 33:
                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 10);

                        } else if (fighter.actionJustStarted) {
                            if (fighter.facing == 0) {
                                fighter.projectile.fixedX = fighter.positionX + 16000;

                                fighter.projectile.previousCenterX = (fighter.positionX + bodyFrontOffsets[fighter.fighterIndex]) << 8 >> 16;
                            } else {
                                fighter.projectile.fixedX = fighter.positionX - 11000;

                                fighter.projectile.previousCenterX = (fighter.positionX + bodySizes[fighter.fighterIndex][0] - bodyFrontOffsets[fighter.fighterIndex]) << 8 >> 16;
                            }

                            fighter.projectile.direction = fighter.facing;

                            fighter.projectile.x = fighter.projectile.fixedX << 8 >> 16;
                            fighter.projectile.y = (short) (fighter.pixelY - 59);

                            fighter.projectile.animation = 4;
                            fighter.projectile.frame = 0;
                            fighter.projectile.phase = 0;
                        }

                        break;

                    case 35:
                        if (fighter.loopCount == fighter.loopTarget
                                || fighter.attackConnected) {

                            setAnimation(fighter, (byte) 10);

                            // Writes frame 127, freeing the projectile for the next setup.
                            fighter.projectile.frame = 127;
                        } else if (fighter.loopCount == (fighter.loopTarget - 1)
                                && fighter.projectile.animation != 8) {
                            // One count before the end, the projectile switches to animation 8, once.
                            fighter.projectile.animation = 8;
                            fighter.projectile.frame = 0;
                            fighter.projectile.phase = 0;
                        } else if (fighter.loopCount == 0 && fighter.actionJustStarted) {

                            fighter.projectile.animation = 6;
                            fighter.projectile.frame = 0;
                            fighter.projectile.phase = 0;
                        }

                        break;

                    case 36:
                    case 40:
                        // verticalSpeed is reset on every frame here, so the motion step always starts
                        // from -4000 instead of accumulating gravity.
                        fighter.verticalSpeed = -4000;
                        break;

                    case 38:
                        if (fighter.loopCount == fighter.loopTarget
                                || fighter.opponent.posture == 7) {

                            setAnimation(fighter, (byte) 39);

                            fighter.loopTarget = 1;
                        }

                        if (fighter.actionJustStarted) {

                            // The first count of a loopTarget-5 move adds 18 damage, and every
                            // actionJustStarted frame adds 2, so that frame deals 20 in all.
                            if (fighter.loopCount == 0 && fighter.loopTarget == 5) {
                                applyDamage(fighter.opponent, (short) 18);
                            }

                            applyDamage(fighter.opponent, (short) 2);

                            fighter.hitSpark.frame = 0;
                            fighter.hitSpark.fixedX = fighter.positionX;
                            fighter.hitSpark.fixedX += ((fighter.facing == 0) ? 11000 : 2000);
                            fighter.hitSpark.heightAboveGround = 60000;
                            fighter.hitSpark.animation = 10;
                            fighter.hitSpark.frameCount = 4;
                            fighter.hitSpark.positionPending = true;

                            if (fighter.opponent.hitPoints == 0) {
                                fighter.opponent.posture = 7;
                            }
                        }

                        break;

                    case 39:
                        if (fighter.loopCount == fighter.loopTarget
                                || fighter.opponent.posture == 7) {

                            setAnimation(fighter, (byte) 10);

                            setAnimation(fighter.opponent, (byte) 29);
                            fighter.opponent.verticalSpeed = 13000;
                            fighter.opponent.forwardSpeed = -2000;
                            fighter.opponent.collidesWithOpponent = true;
                            fighter.opponent.showsEffectRow14 = true;

                            // Pushes opponent to at least 100 units past this fighter on the facing
                            // side; it is never pulled back. Example for facing 0: positionX 20000
                            // and opponent at 20050 give 20100.
                            if (fighter.facing == 0) {
                                fighter.opponent.positionX = maxOf(fighter.positionX + 100, fighter.opponent.positionX);
                            } else {
                                fighter.opponent.positionX = minOf(fighter.positionX - 100, fighter.opponent.positionX);
                            }

                            if (fighter.opponent.posture != 7) {

                                fighter.opponent.posture = 5;
                            }
                        }

                        break;

                    case 45:
                        if (fighter.frame == 0) {

                            setAnimation(fighter.opponent, (byte) 27);

                            fighter.opponent.verticalMotionFrozen = true;
                            fighter.opponent.collidesWithOpponent = false;

                            attachGrabbedOpponent(fighter, fighter.opponent, 76 * 256, -1);

                        } else if (fighter.frame == 1 && fighter.opponent.action == 27) {
                            flipFacing(fighter.opponent);

                            setAnimation(fighter.opponent, (byte) 29);

                            attachThrownOpponent(fighter, fighter.opponent, 16 * 256, 59696);

                        }

                        break;

                    case 46:
                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 10);

                        } else if (fighter.actionJustStarted && fighter.opponent.posture != 8) {

                            fighter.opponent.posture = 8;
                            fighter.opponent.forwardSpeed = -3000;
                            fighter.opponent.verticalSpeed = 8000;

                            applyDamage(fighter.opponent, fighter.actions[fighter.action][8]);

                            if (fighter.opponent.hitPoints == 0) {
                                fighter.opponent.posture = 7;
                            }

                            fighter.opponent.verticalMotionFrozen = false;
                        }
                        break;

                }

                break;

            case 8:
                switch (fighter.action) {

                    case 32:
                        // Also ends early when computeFighterDistance() drops below 10000, or
                        // below 8000 for action 34.
                        if (fighter.loopCount == fighter.loopTarget
                                || computeFighterDistance() < 10000) {

                            setAnimation(fighter, (byte) 33);

                            fighter.loopTarget = 1;
                            fighter.forwardSpeed = 0;
                        }
                        break;

                    case 33:
                        if (fighter.loopCount == fighter.loopTarget) {
                            setAnimation(fighter, (byte) 10);
                        }
                        break;

                    case 34:
                        if (fighter.loopCount == fighter.loopTarget
                                || computeFighterDistance() < 8000) {

                            setAnimation(fighter, (byte) 35);

                            fighter.loopTarget = 1;
                            fighter.forwardSpeed = 0;
                        }
                        break;

                    case 35:

                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 10);
                        }
                        break;

                    case 36:
                    case 37:
                    case 38:
                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 10);

                        } else if (fighter.frame == 2 && fighter.forwardSpeed <= 0) {

                            // spawnDebris runs only while forwardSpeed is not positive. forwardSpeed is then
                            // 3000, so later step-2 frames skip it.
                            spawnDebris(fighter);
                            fighter.forwardSpeed = 3000;

                        } else if (fighter.frame == 4) {
                            fighter.forwardSpeed = 0;
                        }

                        break;

                    case 39:
                        fighter.drawBehindOpponent = true;
                        break;

                    case 40:
                        if (fighter.loopCount == fighter.loopTarget
                                || fighter.opponent.posture == 7) {

                            setAnimation(fighter, (byte) 41);

                            fighter.loopTarget = 1;
                        }

                        if (fighter.actionJustStarted) {

                            if (fighter.loopCount == 0 && fighter.loopTarget == 7) {
                                applyDamage(fighter.opponent, (short) 18);
                            }

                            applyDamage(fighter.opponent, (short) 2);

                            fighter.hitSpark.frame = 0;
                            fighter.hitSpark.fixedX = fighter.positionX;
                            fighter.hitSpark.fixedX += ((fighter.facing == 0) ? 11000 : 2000);
                            fighter.hitSpark.heightAboveGround = 60000;
                            fighter.hitSpark.animation = 10;
                            fighter.hitSpark.frameCount = 4;
                            fighter.hitSpark.positionPending = true;

                            if (fighter.opponent.hitPoints == 0) {
                                fighter.opponent.posture = 7;
                            }
                        }

                        if (fighter.frame == 0) {

                            attachGrabbedOpponent(fighter, fighter.opponent, 56 * 256, 50960);

                        } else {

                            attachGrabbedOpponent(fighter, fighter.opponent, 50 * 256, 59696);
                        }

                        fighter.drawBehindOpponent = true;

                        break;

                    case 41:
                        if (fighter.loopCount == fighter.loopTarget
                                || fighter.opponent.posture == 7) {

                            setAnimation(fighter, (byte) 10);

                            setAnimation(fighter.opponent, (byte) 29);
                            fighter.opponent.verticalSpeed = 13000;
                            fighter.opponent.forwardSpeed = -2000;
                            fighter.opponent.collidesWithOpponent = true;
                            fighter.opponent.showsEffectRow14 = true;
                            fighter.opponent.verticalMotionFrozen = false;

                            if (fighter.facing == 0) {
                                fighter.opponent.positionX = maxOf(fighter.positionX + 100, fighter.opponent.positionX);
                            } else {
                                fighter.opponent.positionX = minOf(fighter.positionX - 100, fighter.opponent.positionX);
                            }

                            if (fighter.opponent.posture != 7) {

                                fighter.opponent.posture = 5;
                            }
                        }

                        attachGrabbedOpponent(fighter, fighter.opponent, 56 * 256, 50960);

                        fighter.drawBehindOpponent = true;
                        break;
                }

                break;

            case 9:
                switch (fighter.action) {

                    case 19:
                        if (fighter.frame == 1) {

                            // spawnDebris runs once per pass: the first step-1 frame sees forwardSpeed
                            // 0, and later ones see 3000.
                            if (fighter.forwardSpeed == 0) {

                                spawnDebris(fighter);
                            }

                            fighter.forwardSpeed = 3000;

                        } else if (fighter.frame == 2) {
                            fighter.forwardSpeed = 2000;
                        } else if (fighter.frame == 3) {
                            fighter.forwardSpeed = 1000;
                        } else {
                            fighter.forwardSpeed = 0;
                        }
                        break;

                    case 33:
                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 34);
                            fighter.loopTarget = 1;

                            fighter.verticalMotionFrozen = false;
                            fighter.collidesWithOpponent = true;

                            fighter.height = 0;
                            fighter.forwardSpeed = 0;

                        } else if (fighter.attackConnected) {

                            fighter.collidesWithOpponent = true;

                        } else if (fighter.actionJustStarted) {

                            spawnDebris(fighter);

                            fighter.collidesWithOpponent = false;

                        } else {

                            fighter.forwardSpeed = 2000;
                        }

                        break;

                    case 34:
                        if (fighter.loopCount == fighter.loopTarget) {
                            setAnimation(fighter, (byte) 10);
                        }

                        break;

                    case 36:
                        // Action 36 continues into 37 once verticalSpeed is at or below 0. A fighter
                        // that is not cpuControlled also needs button 6, 7 or 8 reported by
                        // isButtonHeld. A cpuControlled one goes when height is below 75000.
                        if ((fighter.verticalSpeed <= 0)
                                && ((!fighter.cpuControlled
                                && (isButtonHeld(6)
                                || isButtonHeld(7)
                                || isButtonHeld(8)))
                                || (fighter.cpuControlled
                                && fighter.height < 75000))) {

                            setAnimation(fighter, (byte) 37);
                            fighter.loopTarget = 1;
                        }
                        break;

                    case 37:
                        if (fighter.loopCount == fighter.loopTarget) {
                            setAnimation(fighter, (byte) 20);
                        }
                        break;

                    case 45:
                        if (fighter.frame == 0) {

                            setAnimation(fighter.opponent, (byte) 27);

                            fighter.opponent.verticalMotionFrozen = true;
                            fighter.opponent.collidesWithOpponent = false;

                            attachGrabbedOpponent(fighter, fighter.opponent, 256 * 50, 56784);

                        } else if (fighter.frame == 1) {

                            setAnimation(fighter.opponent, (byte) 29);

                            attachThrownOpponent(fighter, fighter.opponent, 12 * 128, 64064);

                        }

                        break;

                    case 46:
                        if (fighter.loopCount == fighter.loopTarget) {

                            flipFacing(fighter);

                            setAnimation(fighter, (byte) 0);
                            fighter.posture = 0;

                        } else if (fighter.actionJustStarted && fighter.opponent.posture != 8) {

                            setAnimation(fighter.opponent, (byte) 44);

                            fighter.opponent.posture = 8;
                            fighter.opponent.height = 0;
                            fighter.opponent.forwardSpeed = 0;
                            fighter.opponent.verticalSpeed = 0;

                            attachThrownOpponent(fighter, fighter.opponent, -26 * 256, -1);

                            spawnDebris(fighter.opponent);

                            fighter.opponent.hitSpark.frame = 0;
                            fighter.opponent.hitSpark.fixedX = fighter.positionX;
                            fighter.opponent.hitSpark.fixedX += ((fighter.facing == 0) ? -8000 : 20000);
                            fighter.opponent.hitSpark.heightAboveGround = 8000;
                            fighter.opponent.hitSpark.animation = 10;
                            fighter.opponent.hitSpark.frameCount = 4;
                            fighter.opponent.hitSpark.positionPending = true;

                            applyDamage(fighter.opponent, fighter.actions[fighter.action][8]);

                            hitFreezeStart = this.gameTime;

                            if (fighter.opponent.hitPoints == 0) {
                                fighter.opponent.posture = 7;
                            }

                            fighter.opponent.collidesWithOpponent = true;

                            fighter.opponent.verticalMotionFrozen = false;
                            fighter.opponent.hardKnockdown = true;
                        }
                        break;
                }
                break;

            case 10:
                switch (fighter.action) {

                    case 33:
                    case 35:
                        if (fighter.projectile.frame == 127 && fighter.loopCount == 0 && fighter.actionJustStarted) {
                            if (fighter.facing == 0) {
                                fighter.projectile.fixedX = fighter.positionX + 76 * 256;

                                fighter.projectile.previousCenterX = (fighter.positionX + bodyFrontOffsets[fighter.fighterIndex]) << 8 >> 16;
                            } else {
                                fighter.projectile.fixedX = fighter.positionX - 12288;

                                fighter.projectile.previousCenterX = (fighter.positionX + bodySizes[fighter.fighterIndex][0] - bodyFrontOffsets[fighter.fighterIndex]) << 8 >> 16;
                            }

                            fighter.projectile.direction = fighter.facing;

                            fighter.projectile.x = fighter.projectile.fixedX << 8 >> 16;

                            if (fighter.action == 33) {

                                fighter.projectile.y = (short) (fighter.pixelY - 71);
                            } else {

                                fighter.projectile.y = (short) (fighter.pixelY - 37);
                            }

                            fighter.projectile.animation = 15;
                            fighter.projectile.frame = 0;
                            fighter.projectile.phase = 0;
                        }

                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 10);
                        }

                        break;

                    case 36:

                        if (fighter.attackConnected) {

                            setAnimation(fighter, (byte) 20);
                            fighter.posture = 2;
                            fighter.collidesWithOpponent = true;
                            fighter.inputLocked = true;
                            fighter.forwardSpeed = 0;
                            fighter.verticalSpeed = 1000;

                        } else {
                            fighter.forwardSpeed = 2750;
                            fighter.verticalSpeed = 5000;
                        }

                        break;

                    case 37:
                        if (fighter.loopCount == fighter.loopTarget
                                || fighter.attackConnected) {

                            setAnimation(fighter, (byte) 20);

                            fighter.posture = 2;
                            fighter.collidesWithOpponent = true;
                            fighter.inputLocked = true;
                            fighter.forwardSpeed = 0;
                            fighter.verticalSpeed = 1000;

                        } else {

                            fighter.forwardSpeed = 2750;
                            fighter.verticalSpeed = 5000;
                        }

                        break;

                    case 39:
                        if (fighter.forwardSpeed < 0) {

                            fighter.forwardSpeed += (391 * this.frameMillis) >> 6;
                            if (fighter.forwardSpeed > 0) {
                                fighter.forwardSpeed = 0;
                            }
                        } else if (fighter.forwardSpeed > 0) {

                            fighter.forwardSpeed -= (391 * this.frameMillis) >> 6;
                            if (fighter.forwardSpeed < 0) {
                                fighter.forwardSpeed = 0;
                            }
                        }

                        if (fighter.verticalSpeed <= 0) {

                            setAnimation(fighter, (byte) 20);

                            fighter.posture = 2;
                            fighter.inputLocked = true;
                        }
                        break;

                    case 45:
                        if (fighter.frame == 1
                                && fighter.opponent.action != 29) {

                            setAnimation(fighter.opponent, (byte) 29);

                            flipFacing(fighter.opponent);

                            attachThrownOpponent(fighter, fighter.opponent, 256 * 44, 75712);

                            fighter.loopTarget = 1;
                        }
                        break;

                    case 46:
                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 0);
                            fighter.posture = 0;

                        } else if (fighter.actionJustStarted) {

                            flipFacing(fighter);

                            fighter.opponent.posture = 8;
                            fighter.opponent.verticalSpeed = 8000;
                            fighter.opponent.forwardSpeed = -3000;

                            attachThrownOpponent(fighter, fighter.opponent, 60 * 256, 75712);

                            applyDamage(fighter.opponent, fighter.actions[fighter.action][8]);

                            if (fighter.opponent.hitPoints == 0) {
                                fighter.opponent.posture = 7;
                            }

                            fighter.opponent.verticalMotionFrozen = false;
                        }
                        break;

                }

                break;

            case 11:
                switch (fighter.action) {

                    case 19:
                        if (fighter.frame == 0) {

                            if (fighter.forwardSpeed == 0) {

                                spawnDebris(fighter);

                            }

                            fighter.forwardSpeed = 4000;

                        } else if (fighter.frame == 1) {
                            fighter.forwardSpeed = 3000;
                        } else if (fighter.frame == 2) {
                            fighter.forwardSpeed = 2000;
                        } else if (fighter.frame == 3) {
                            fighter.forwardSpeed = 1000;
                        } else {
                            fighter.forwardSpeed = 0;
                        }
                        break;

                    case 33:
                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 34);

                            fighter.height = 0;
                            fighter.verticalMotionFrozen = false;
                            fighter.collidesWithOpponent = true;
                            fighter.loopTarget = 1;

                        } else {

                            fighter.collidesWithOpponent = false;
                        }

                        break;

                    case 34:
                        if (fighter.loopCount == fighter.loopTarget) {
                            setAnimation(fighter, (byte) 10);
                        }

                        break;

                    case 36:

                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 10);

                            fighter.height = 0;
                            fighter.verticalMotionFrozen = false;
                            fighter.collidesWithOpponent = true;
                        }

                        break;

                    case 37:
                        if (fighter.attackConnected) {

                            updateFacing(fighter, false);
                            setAnimation(fighter, (byte) 38);

                            fighter.posture = 4;

                            fighter.verticalSpeed = 10000;
                            fighter.forwardSpeed = -5000;

                            fighter.groundHitLanded = false;
                        }
                        break;

                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                        // forwardSpeed and verticalSpeed both grow on every frame, by 1024 and 512 per
                        // 64 units.
                        // Example: frameMillis 32 adds 512 and 256.
                        fighter.forwardSpeed += (1024 * this.frameMillis) >> 6;
                        fighter.verticalSpeed += (512 * this.frameMillis) >> 6;

                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 42);

                            fighter.posture = 4;

                            fighter.inputLocked = true;
                        }

                        break;

                    case 45:
                        // Runs only when the two fighters' facing values differ.
                        if (fighter.frame == 1
                                && fighter.facing != fighter.opponent.facing) {

                            flipFacing(fighter.opponent);

                            attachGrabbedOpponent(fighter, fighter.opponent, 58 * 256, 62608);

                            fighter.loopTarget = 1;
                        }
                        break;

                    case 46:
                        if (fighter.loopCount == fighter.loopTarget) {

                            setAnimation(fighter, (byte) 0);
                            fighter.posture = 0;

                        } else if (fighter.actionJustStarted) {

                            setAnimation(fighter.opponent, (byte) 29);

                            fighter.opponent.posture = 8;
                            fighter.opponent.verticalSpeed = 8000;
                            fighter.opponent.forwardSpeed = -3000;

                            attachThrownOpponent(fighter, fighter.opponent, 42 * 256, 53872);

                            applyDamage(fighter.opponent, fighter.actions[fighter.action][8]);

                            if (fighter.opponent.hitPoints == 0) {
                                fighter.opponent.posture = 7;
                            }

                            fighter.opponent.verticalMotionFrozen = false;
                        }
                        break;
                }

                break;
        }

        // Ground contact during action 44 at step 1 makes the fighter bounce. A hard knockdown
        // gets the larger bounce (forwardSpeed -1500, verticalSpeed 8000) and clears both flags.
        // Otherwise a smaller bounce (-750, 6000) sets knockdownBounced, so the next landing takes
        // the knockdownBounced branches below. A negative forwardSpeed moves the fighter against
        // its facing direction.
        if (fighter.action == 44 && fighter.frame == 1
                && fighter.height == 0) {

            if (fighter.hardKnockdown) {

                fighter.forwardSpeed = -1500;
                fighter.verticalSpeed = 8000;

                fighter.knockdownBounced = false;
                fighter.hardKnockdown = false;

            } else {

                fighter.forwardSpeed = -750;
                fighter.verticalSpeed = 6000;

                fighter.knockdownBounced = true;
                fighter.collidesWithOpponent = true;
                fighter.letsOpponentTurn = true;
            }
        }

        // Vertical motion runs only while verticalMotionFrozen is false. Setting
        // verticalMotionFrozen true freezes height and verticalSpeed where they are, and the move
        // scripts above use this to hold a fighter at a fixed height. The block is entered while
        // verticalSpeed is positive or height is above zero.
        if (fighter.verticalSpeed > 0 || fighter.height > 0) {
            if (!fighter.verticalMotionFrozen) {

                // verticalSpeed is the rate applied to height, and gravity drains verticalSpeed.
                // Example: with verticalSpeed 8000, a gravity of 1000 in movementSpeeds and
                // frameMillis 32, height gains 4000 and verticalSpeed loses 500.
                fighter.height += (fighter.verticalSpeed * this.frameMillis) >> 6;

                // Actions 29 and 44 use a fixed gravity of 2000 instead of the per-character value
                // in movementSpeeds[fighterIndex][5].
                if (fighter.action != 29 && fighter.action != 44) {

                    fighter.verticalSpeed -= (movementSpeeds[fighter.fighterIndex][5] * this.frameMillis) >> 6;

                } else {
                    fighter.verticalSpeed -= (2000 * this.frameMillis) >> 6;
                }

                // Landing. Height is clamped to zero and forwardSpeed is zeroed before the landing action
                // is chosen, so the position update further down adds nothing on this frame unless a
                // landing branch sets a new forwardSpeed (fighter 5's sets -500).
                if (fighter.height <= 0) {

                    fighter.height = 0;
                    fighter.forwardSpeed = 0;

                    // posture is written back after setAnimation so that it stays 6 through the
                    // landing.
                    if (fighter.posture == 6) {
                        setAnimation(fighter, (byte) 31);
                        fighter.posture = 6;
                    } else if (fighter.action == 29 && (fighter.posture == 7
                            || fighter.posture == 8) && !fighter.knockdownBounced) {
                        // Kept across setAnimation so the 7 or 8 stays on action 44. knockdownBounced being
                        // false means this is the first touchdown of the fall.
                        byte savedPosture = fighter.posture;

                        setAnimation(fighter, (byte) 44);
                        fighter.posture = savedPosture;

                        spawnDebris(fighter);
                    } else if (fighter.action == 29 && fighter.posture == 7 && fighter.knockdownBounced) {
                        // Second touchdown (knockdownBounced was set by the small bounce above) ends the
                        // fall. posture 7 goes to action 30; posture 8 goes to action 31 and
                        // becomes 6.
                        setAnimation(fighter, (byte) 30);
                        fighter.knockdownBounced = false;
                    } else if (fighter.action == 29 && fighter.posture == 8 && fighter.knockdownBounced) {
                        setAnimation(fighter, (byte) 31);
                        fighter.posture = 6;
                        fighter.knockdownBounced = false;

                        // dizzyStartTime is stamped only while it still holds 1. posture 4 zeroes it at
                        // the top of every update.
                        if (fighter.dizzyStartTime == 1) {
                            fighter.dizzyStartTime = this.gameTime;
                        }
                    } else if (fighter.fighterIndex == 5
                            && (fighter.action == 35
                            || fighter.action == 41)) {

                        // Landing from action 35 or 41 of fighter 5 finishes a move that carried the
                        // opponent. The move's damage is applied to opponent, opponent is dropped
                        // into action 44 with a hard knockdown, and this fighter recovers through
                        // action 36.
                        applyDamage(fighter.opponent, fighter.actions[fighter.action][8]);

                        hitFreezeStart = this.gameTime;

                        setAnimation(fighter, (byte) 36);

                        fighter.posture = 2;
                        fighter.loopTarget = 1;
                        fighter.forwardSpeed = -500;
                        fighter.verticalSpeed = 10000;

                        setAnimation(fighter.opponent, (byte) 44);

                        fighter.opponent.posture = 8;
                        fighter.opponent.height = 0;
                        fighter.opponent.forwardSpeed = 0;
                        fighter.opponent.verticalSpeed = 0;
                        fighter.opponent.verticalMotionFrozen = false;
                        fighter.opponent.hardKnockdown = true;

                        spawnDebris(fighter.opponent);

                        fighter.opponent.hitSpark.frame = 0;
                        fighter.opponent.hitSpark.fixedX = fighter.positionX + 8000;
                        fighter.opponent.hitSpark.heightAboveGround = 8000;
                        fighter.opponent.hitSpark.animation = 10;
                        fighter.opponent.hitSpark.frameCount = 4;
                        fighter.opponent.hitSpark.positionPending = true;

                        if (fighter.opponent.hitPoints == 0) {
                            fighter.opponent.posture = 7;
                        }
                    } else if (fighter.posture == 5) {

                        setAnimation(fighter, (byte) 10);

                        fighter.posture = 6;

                    } else {

                        setAnimation(fighter, (byte) 10);
                    }

                    // Per-airtime flags are cleared on every landing. inputLocked is cleared only
                    // when the key indexed by moveInput is not reported by isButtonHeld.
                    fighter.otherPostureHitLanded = false;

                    fighter.groundHitLanded = false;
                    fighter.showsEffectRow14 = false;

                    fighter.crouchPushAllowed = false;
                    fighter.airHitLanded = false;
                    fighter.showsEffectRow13 = false;

                    if (!isButtonHeld(fighter.moveInput)) {
                        fighter.inputLocked = false;
                    }
                }

            }

        }

        // Recovery from posture 5. Action 29 waits until verticalSpeed turns negative before switching to
        // action 20. Actions 28, 6, 27 and 7 instead slide forwardSpeed back toward zero.
        if (fighter.posture == 5) {
            if (fighter.action == 29) {
                if (fighter.verticalSpeed < 0) {
                    setAnimation(fighter, (byte) 20);
                }
            } else if (fighter.action == 28 || fighter.action == 6 || fighter.action == 27 || fighter.action == 7) {
                // This only adds, so forwardSpeed is expected to be negative here; receiveHit
                // sets -1800, -2400 or -3000 alongside posture 5. A positive value is zeroed on the
                // first frame. Once forwardSpeed reaches zero, 28 or 6 go to action 5 with posture 1, and
                // 27 or 7 go to action 0 with posture 0.
                fighter.forwardSpeed += (391 * this.frameMillis) >> 6;
                if (fighter.forwardSpeed >= 0) {

                    fighter.forwardSpeed = 0;

                    if (fighter.action == 28 || fighter.action == 6) {
                        fighter.posture = 1;
                        setAnimation(fighter, (byte) 5);
                    } else {
                        if (fighter.action == 27 || fighter.action == 7) {
                            fighter.posture = 0;

                            setAnimation(fighter, (byte) 0);
                        }
                    }

                    fighter.showsEffectRow14 = false;
                }
            }

        }

        // Horizontal position. facing selects the sign: positive forwardSpeed moves a facing-0 fighter
        // toward larger positionX and facing 1 toward smaller. Example: forwardSpeed 2000 and
        // frameMillis 48 move it by 1500.
        if (fighter.facing == 0) {

            fighter.positionX += (fighter.forwardSpeed * this.frameMillis) >> 6;
        } else {
            fighter.positionX -= (fighter.forwardSpeed * this.frameMillis) >> 6;
        }

        // Runs after the position update, so held opponents are placed against this frame's
        // position.
        switch (fighter.fighterIndex) {

            case 5:
                switch (fighter.action) {

                    case 34:
                    case 35:

                        if (fighter.opponent.verticalMotionFrozen) {

                            attachThrownOpponent(fighter, fighter.opponent, 8192, 91 * 256);
                        }
                        break;

                    case 36:

                        fighter.inputLocked = true;

                        break;

                    case 40:

                        if (fighter.opponent.verticalMotionFrozen) {

                            attachGrabbedOpponent(fighter, fighter.opponent, 85 * 256, 45136);
                        }
                        break;

                    case 41:

                        if (fighter.opponent.verticalMotionFrozen) {

                            if (fighter.frame == 0) {

                                attachThrownOpponent(fighter, fighter.opponent, 8192, 91 * 256);
                            } else {

                                attachThrownOpponent(fighter, fighter.opponent, 24 * 256, 91 * 256);
                            }
                        }

                        break;
                }

                break;
            case 7:
                switch (fighter.action) {

                    case 35:

                        // During action 35 of fighter 7 the projectile follows the fighter on every
                        // frame, offset by +17000 for facing 0 or -12000 otherwise.
                        fighter.projectile.fixedX = fighter.positionX;
                        fighter.projectile.fixedX += ((fighter.facing == 0) ? 17000 : -12000);

                        fighter.projectile.direction = fighter.facing;

                        fighter.projectile.x = fighter.projectile.fixedX << 8 >> 16;
                        fighter.projectile.y = (short) (fighter.pixelY - 59);
                        break;
                }
        }

        // For a cpuControlled opponent, guardDecision comes from a random roll. For a fighter that is not cpuControlled,
        // it follows guardInput directly (below).
        if (fighter.opponent.cpuControlled) {

            // A pending block choice is dropped when the current action has no attack code
            // (actions entry 8 is 0) or the fighter was attackConnected this frame. This happens only
            // while projectile.frame is 127.
            if (fighter.opponent.guardDecision != 0
                    && (fighter.actions[fighter.action][8] == 0
                    || fighter.attackConnected)
                    && fighter.projectile.frame == 127) {
                fighter.opponent.guardDecision = 0;
            }

            // A new roll happens only when no type is set, so one choice holds until it is
            // cleared. Type 2 is picked when the roll falls under 75 while attackConnected, and otherwise
            // under aiBlockChances[countActiveRivals()]. That index must stay within the aiBlockChances array.
            if (fighter.opponent.guardInput == 1 && fighter.opponent.guardDecision == 0) {
                if (fighter.attackConnected) {
                    fighter.opponent.guardDecision = (randomByte() % 100 < 75) ? (byte) 2 : (byte) 3;

                } else {
                    fighter.opponent.guardDecision = (randomByte() % 100 < aiBlockChances[countActiveRivals()]) ? (byte) 2 : (byte) 3;
                }
            } else if (fighter.opponent.guardInput == 0) {
                fighter.opponent.guardDecision = 0;
            }
        }

        // Not cpuControlled: guardInput 1 always gives 2, and anything else gives 3.
        if (!fighter.cpuControlled) {
            fighter.guardDecision = (byte) ((fighter.guardInput == 1) ? 2 : 3);
        }

        // attackConnected and actionJustStarted last for one update: they are read throughout the
        // switch above and cleared here. The early returns at the top skip this step, so a fighter
        // that returns early keeps both flags set.
        fighter.attackConnected = false;
        fighter.actionJustStarted = false;
    }

    // Draws the fighter's shadow on the ground line
    private void drawShadow(final LevelData fighter) {
        // Skipped when state bit 0x2000 is set, or when bit 0x200 is set for the non-cpuControlled
        // fighter.
        if ((this.state & 0x2000) != 0) {
            return;
        }

        if ((this.state & 0x200) != 0) {
            if (!fighter.cpuControlled) {
                return;
            }
        }
        if (fighter.facing == 0) {
            // Columns 0 to 3 of the shadowRegions row are used facing one way, 4 to 7 the other. The
            // shadow's bottom edge sits at cameraY+182.
            this.drawSprite(12, this.cameraX + fighter.pixelX, this.cameraY + 182 - shadowRegions[fighter.fighterIndex][3], shadowRegions[fighter.fighterIndex][2], shadowRegions[fighter.fighterIndex][3], shadowRegions[fighter.fighterIndex][0], shadowRegions[fighter.fighterIndex][1], 0);
        }
        else {
            this.drawSprite(12, this.cameraX + fighter.pixelX, this.cameraY + 182 - shadowRegions[fighter.fighterIndex][7], shadowRegions[fighter.fighterIndex][6], shadowRegions[fighter.fighterIndex][7], shadowRegions[fighter.fighterIndex][4], shadowRegions[fighter.fighterIndex][5], 0);
        }
    }

    /**
     * Draws the current frame's boxes and advances the animation phase by one tick.
     */
    private void drawAndAnimateFighter(final LevelData fighter) {
        int effectType = 0;
        if ((this.state & 0x2000) != 0) {
            return;
        }
        if ((this.state & 0x200) != 0) {
            if (!fighter.cpuControlled) {
                return;
            }
        }
        // These three flags take priority over the normal animation. They play fixed rows 14, 13
        // and 17, and the phase wraps to 0 instead of using an end mode.
        if (fighter.showsEffectRow14 || fighter.showsEffectRow13 || fighter.showsEffectRow17) {
            if (fighter.showsEffectRow14) {
                effectType = 14;
            }
            else if (fighter.showsEffectRow13) {
                effectType = 13;
            }
            else if (fighter.showsEffectRow17) {
                effectType = 17;
            }
            if (fighter.opponent.committedFacing == 0) {
                this.drawSprite(9 + fighter.opponent.playerSlot, this.cameraX + fighter.pixelX + effectFrames[effectType][fighter.frame][4], fighter.pixelY - effectFrames[effectType][fighter.frame][3] + effectFrames[effectType][fighter.frame][5], effectFrames[effectType][fighter.frame][2], effectFrames[effectType][fighter.frame][3], effectFrames[effectType][fighter.frame][0], effectFrames[effectType][fighter.frame][1], 0);
            }
            else {
                this.drawSprite(9 + fighter.opponent.playerSlot, this.cameraX + fighter.pixelX + effectFrames[effectType][fighter.frame][6], fighter.pixelY - effectFrames[effectType][fighter.frame][3] + effectFrames[effectType][fighter.frame][5], effectFrames[effectType][fighter.frame][2], effectFrames[effectType][fighter.frame][3], effectFrames[effectType][fighter.frame][0], effectFrames[effectType][fighter.frame][1], 1);
            }
            final byte effectFrameCount = (byte)effectSettings[effectType][0];
            final int effectSpeed = effectSettings[effectType][1];
            fighter.phase += this.phaseStep(effectSpeed, effectFrameCount);
            if (fighter.phase < 65534) {
                fighter.frame = fighter.phase * effectFrameCount >> 16;
                return;
            }
            fighter.frame = 0;
            fighter.phase = 0;
            return;
        }
        else {
            // Animation row layout: column 6 is the frame count, 7 the speed, 5 the end mode, 3
            // and 4 the follow-on posture and animation, and the low columns are the frame ids
            // indexed by frame.
            final short frameCount = fighter.actions[fighter.action][6];
            final int phaseSpeed = 100 * fighter.actions[fighter.action][7];
            final short endMode = fighter.actions[fighter.action][5];
            final short frameId = fighter.actions[fighter.action][fighter.frame];
            // Box type is column 6. Types 6, 10 and 11 are never drawn. Types 12 to 14 use the
            // image at 15+playerSlot, and every other type uses 7+playerSlot.
            for (int i = 0; i < fighter.frameParts[frameId][4]; ++i) {
                final byte partId = fighter.frameParts[frameId][i];
                final short partType = fighter.parts[partId][6];
                if (partType == 6 || partType == 10 || partType == 11) {}
                else {
                    if (partType == 12 || partType == 13 || partType == 14) {
                        if (fighter.facing == 0) {
                            this.drawSprite(15 + fighter.playerSlot, this.cameraX + fighter.pixelX + fighter.parts[partId][4], fighter.pixelY - fighter.parts[partId][3] + fighter.parts[partId][5], fighter.parts[partId][2], fighter.parts[partId][3], fighter.parts[partId][0], fighter.parts[partId][1], 0);
                        }
                        else {
                            // Mirroring reflects the box across the fighter's width from
                            // shadowRegions. With width 60, offset 10 and box width 20, the box lands
                            // at pixelX+30 instead of pixelX+10. checkAttackHit uses the same
                            // formula, so drawn and tested boxes line up.
                            this.drawSprite(15 + fighter.playerSlot, this.cameraX + fighter.pixelX - fighter.parts[partId][4] + shadowRegions[fighter.fighterIndex][2] - fighter.parts[partId][2], fighter.pixelY - fighter.parts[partId][3] + fighter.parts[partId][5], fighter.parts[partId][2], fighter.parts[partId][3], fighter.parts[partId][0], fighter.parts[partId][1], 1);
                        }
                    }
                    else if (fighter.facing == 0) {
                        this.drawSprite(7 + fighter.playerSlot, this.cameraX + fighter.pixelX + fighter.parts[partId][4], fighter.pixelY - fighter.parts[partId][3] + fighter.parts[partId][5], fighter.parts[partId][2], fighter.parts[partId][3], fighter.parts[partId][0], fighter.parts[partId][1], 0);
                    }
                    else {
                        this.drawSprite(7 + fighter.playerSlot, this.cameraX + fighter.pixelX - fighter.parts[partId][4] + shadowRegions[fighter.fighterIndex][2] - fighter.parts[partId][2], fighter.pixelY - fighter.parts[partId][3] + fighter.parts[partId][5], fighter.parts[partId][2], fighter.parts[partId][3], fighter.parts[partId][0], fighter.parts[partId][1], 1);
                    }
                }
            }
            // A speed of zero holds the current frame. A pending hit pause or pauseMenuOpen also freezes
            // the phase for this tick.
            if (phaseSpeed == 0) {
                return;
            }
            if (this.hitFreezeStart != 0L) {
                return;
            }
            if (this.pauseMenuOpen) {
                return;
            }
            if (fighter.playDirection == 0) {
                if (fighter.posture == 4 && fighter.forwardSpeed != 0) {
                    // posture 4 with nonzero forwardSpeed advances by elapsed frame time directly, not
                    // through phaseStep. phaseSpeed is 100 times the table's speed column.
                    fighter.phase += (int)(phaseSpeed * this.frameMillis >> 6);
                }
                else {
                    fighter.phase += this.phaseStep(phaseSpeed, frameCount);
                }
                if (fighter.phase >= 65534) {
                    // End mode 0 repeats forward, 1 plays back and forth, and 3 switches to the
                    // animation named in column 4.
                    if (endMode == 0) {
                        if (!fighter.cpuControlled && fighter.inputLocked && fighter.posture != 4) {
                            if (fighter.posture == 1) {
                                setAnimation(fighter, (byte)5);
                                // The non-cpuControlled side stays inputLocked while its action is still held.
                                // The cpuControlled side clears inputLocked below without that check.
                                if (!this.isButtonHeld(fighter.moveInput)) {
                                    fighter.inputLocked = false;
                                }
                            }
                            else if (fighter.posture == 2) {
                                setAnimation(fighter, (byte)20);
                            }
                            else {
                                // setAnimation returns false when the fighter is already in
                                // animation 0. Then the phase has not been reset, so the loop is
                                // wrapped here by hand.
                                if (!setAnimation(fighter, (byte)0)) {
                                    fighter.phase = 0;
                                    ++fighter.loopCount;
                                    fighter.actionJustStarted = true;
                                }
                                if (!this.isButtonHeld(fighter.moveInput)) {
                                    fighter.inputLocked = false;
                                }
                            }
                        }
                        else if (fighter.cpuControlled && fighter.inputLocked && fighter.posture != 4) {
                            if (fighter.posture == 1) {
                                setAnimation(fighter, (byte)5);
                                fighter.inputLocked = false;
                            }
                            else if (fighter.posture == 2) {
                                setAnimation(fighter, (byte)20);
                            }
                            else {
                                setAnimation(fighter, (byte)0);
                                fighter.inputLocked = false;
                            }
                        }
                        else {
                            // Subtracting 65534 instead of zeroing keeps the overshoot, so a
                            // looping animation does not lose time at the wrap.
                            fighter.phase -= 65534;
                            ++fighter.loopCount;
                            fighter.actionJustStarted = true;
                            fighter.otherPostureHitLanded = false;
                        }
                    }
                    else if (endMode == 1) {
                        fighter.playDirection = 1;
                        // Ping-pong turnaround. The phase is set to the end of the
                        // second-to-last frame, so the last frame is not shown twice. With frameCount = 4:
                        // 16383*3 = 49149, which gives frame 49149*4>>16 = 2.
                        fighter.phase = (65536 / frameCount - 1) * (frameCount - 1);
                    }
                    else if (endMode == 3) {
                        // 255 in column 3 means keep the current posture.
                        if (fighter.actions[fighter.action][3] != 255) {
                            fighter.posture = (byte)fighter.actions[fighter.action][3];
                        }
                        setAnimation(fighter, (byte)fighter.actions[fighter.action][4]);
                    }
                }
            }
            else if (fighter.playDirection == 1) {
                if (fighter.posture == 4 && fighter.forwardSpeed != 0) {
                    fighter.phase -= (int)(phaseSpeed * this.frameMillis >> 6);
                }
                else {
                    fighter.phase -= this.phaseStep(phaseSpeed, frameCount);
                }
                if (fighter.phase <= 0) {
                    if (endMode == 0) {
                        fighter.phase = 65534;
                        ++fighter.loopCount;
                    }
                    else if (endMode == 1) {
                        if (!fighter.cpuControlled && fighter.inputLocked && fighter.posture != 4) {
                            if (fighter.posture == 1) {
                                setAnimation(fighter, (byte)5);
                                if (!this.isButtonHeld(fighter.moveInput)) {
                                    fighter.inputLocked = false;
                                }
                            }
                            else if (fighter.posture == 2) {
                                setAnimation(fighter, (byte)20);
                            }
                            else {
                                if (!setAnimation(fighter, (byte)0)) {
                                    fighter.playDirection = 0;
                                    // The backward run ends by restarting forward at the start of
                                    // frame 1, so frame 0 is not repeated. With frameCount = 4:
                                    // 16385*4>>16 = 1.
                                    fighter.phase = 65536 / frameCount + 1;
                                    ++fighter.loopCount;
                                }
                                if (!this.isButtonHeld(fighter.moveInput)) {
                                    fighter.inputLocked = false;
                                }
                            }
                        }
                        else if (fighter.cpuControlled && fighter.inputLocked && fighter.posture != 4) {
                            if (fighter.posture == 1) {
                                setAnimation(fighter, (byte)5);
                                fighter.inputLocked = false;
                            }
                            else if (fighter.posture == 2) {
                                setAnimation(fighter, (byte)20);
                            }
                            else {
                                if (!setAnimation(fighter, (byte)0)) {
                                    fighter.playDirection = 0;
                                    fighter.phase = 65536 / frameCount + 1;
                                    ++fighter.loopCount;
                                }
                                fighter.inputLocked = false;
                            }
                        }
                        else {
                            fighter.playDirection = 0;
                            fighter.phase = 65536 / frameCount + 1;
                            ++fighter.loopCount;
                            fighter.otherPostureHitLanded = false;
                        }
                    }
                    else if (endMode == 3) {
                        if (fighter.actions[fighter.action][3] != 255) {
                            fighter.posture = (byte)fighter.actions[fighter.action][3];
                        }
                        setAnimation(fighter, (byte)fighter.actions[fighter.action][4]);
                    }
                }
            }
            // Clamp the phase so the frame index at the end of this method never reaches frameCount or
            // goes below zero.
            if (fighter.phase < 0) {
                fighter.phase = 0;
            }
            else if (fighter.phase > 65534) {
                fighter.phase = 65534;
            }
            // The phase runs from 0 to 65534 as a 16-bit fraction of the cycle, so
            // this picks a frame from 0 to frameCount-1. With frameCount = 4: 32768*4>>16 = 2, and 65534*4>>16 =
            // 3.
            fighter.frame = fighter.phase * frameCount >> 16;
            return;
        }
    }

    // Switches to another animation; returns false if it is already running
    private static boolean setAnimation(final LevelData fighter, final byte action) {
        if (fighter.action == action) {
            return false;
        }
        fighter.action = action;
        fighter.playDirection = 0;
        fighter.frame = 0;
        fighter.phase = 0;
        fighter.loopCount = 0;
        fighter.actionJustStarted = true;
        // action already holds the new id here, so this exempts only animation 42 of fighter 4.
        if (fighter.actions[action][5] == 3 && (fighter.fighterIndex != 4 || fighter.action != 42)) {
            fighter.posture = 3;
        }
        if (fighter.cpuControlled && fighter.posture != 2) {
            fighter.inputLocked = false;
        }
        if (fighter.action == 0 || fighter.action == 5) {
            fighter.groundHitLanded = false;
        }
        return true;
    }

    /**
     * Edges are inclusive, so boxes that only touch count as overlapping. x1=0 with width 10
     * against x2=10 is a hit.
     */
    private static boolean boxesOverlap(int x1, int y1, final int width1, final int height1, int x2, int y2, final int width2, final int height2) {
        if ((x2 >= x1 && x2 <= x1 + width1 || (x2 < x1 && x2 + width2 >= x1)) && (y2 >= y1 && y2 <= y1 + height1 || (y2 < y1 && y2 + height2 >= y1))) {
            return true;
        }
        return false;
    }

    // Tests the attacker's hit boxes against the defender's; results go to result (outcome),
    // attackCode (attack code), impactX and impactY (impact point)
    private void checkAttackHit(final LevelData attacker, final LevelData defender, final int[] result, final int[] attackCode, final int[] impactX, final int[] impactY) {
        result[0] = 0;
        impactX[0] = 0;
        impactY[0] = 0;
        short attackerPartType = 0;
        attackCode[0] = attacker.actions[attacker.action][8];
        // Attack code 0 means the current action carries no attack.
        if (attackCode[0] == 0) {
            return;
        }
        // These three flags are set at the end of this method once a hit lands. They stop the same
        // attack from landing more than once.
        if (attacker.airHitLanded) {
            return;
        }
        if (attacker.groundHitLanded) {
            return;
        }
        if (attacker.otherPostureHitLanded) {
            return;
        }
        if (isAttackAction(attacker)) {
            if (attacker.fighterIndex == 7 && attacker.actions[attacker.action][6] == attacker.frame + 1) {
                return;
            }
            if (attacker.playDirection == 1) {
                return;
            }
        }
        // A defender whose guardDecision is 2 is put into guard action 7 or 6 before the box test,
        // so its guard boxes are the ones tested.
        if (defender.guardDecision == 2) {
            if (defender.cpuControlled && (attacker.posture == 1 || (attackCode[0] > 200 && attackCode[0] < 300))) {
                defender.posture = 1;
            }
            if (defender.posture == 0 || (defender.posture == 5 && defender.action == 27)) {
                setAnimation(defender, (byte)7);
                defender.forwardSpeed = 0;
            }
            else if (defender.posture == 1 || (defender.posture == 5 && defender.action == 28)) {
                setAnimation(defender, (byte)6);
                defender.forwardSpeed = 0;
            }
        }
        final short attackerFrameId = attacker.actions[attacker.action][attacker.frame];
        final short defenderFrameId = defender.actions[defender.action][defender.frame];
        for (int i = 0; i < attacker.frameParts[attackerFrameId][4]; ++i) {
            final byte attackerPartId = attacker.frameParts[attackerFrameId][i];
            // attackerPartType keeps the type of the last attacker box tested. Because of the break below, after
            // a contact it is the box that connected, and the checks further down use it.
            if ((attackerPartType = attacker.parts[attackerPartId][6]) == 1 || attackerPartType == 4 || attackerPartType == 7 || attackerPartType == 8 || attackerPartType == 9 || attackerPartType == 11 || attackerPartType == 12 || attackerPartType == 14) {
                for (int j = 0; j < defender.frameParts[defenderFrameId][4]; ++j) {
                    final byte defenderPartId = defender.frameParts[defenderFrameId][j];
                    // Defender boxes of type 3 can never be struck.
                    if (defender.parts[defenderPartId][6] != 3) {
                        final short attackerBoxWidth = attacker.parts[attackerPartId][2];
                        final short attackerBoxHeight = attacker.parts[attackerPartId][3];
                        final short defenderBoxWidth = defender.parts[defenderPartId][2];
                        final short defenderBoxHeight = defender.parts[defenderPartId][3];
                        int attackerBoxX;
                        int attackerBoxY;
                        if (attacker.facing == 0) {
                            attackerBoxX = attacker.pixelX + attacker.parts[attackerPartId][4];
                            attackerBoxY = attacker.pixelY - attacker.parts[attackerPartId][3] + attacker.parts[attackerPartId][5];
                        }
                        else {
                            attackerBoxX = attacker.pixelX - attacker.parts[attackerPartId][4] + shadowRegions[attacker.fighterIndex][2] - attacker.parts[attackerPartId][2];
                            attackerBoxY = attacker.pixelY - attacker.parts[attackerPartId][3] + attacker.parts[attackerPartId][5];
                        }
                        int defenderBoxX;
                        int defenderBoxY;
                        if (defender.facing == 0) {
                            defenderBoxX = defender.pixelX + defender.parts[defenderPartId][4];
                            defenderBoxY = defender.pixelY - defender.parts[defenderPartId][3] + defender.parts[defenderPartId][5];
                        }
                        else {
                            defenderBoxX = defender.pixelX - defender.parts[defenderPartId][4] + shadowRegions[defender.fighterIndex][2] - defender.parts[defenderPartId][2];
                            defenderBoxY = defender.pixelY - defender.parts[defenderPartId][3] + defender.parts[defenderPartId][5];
                        }
                        if (boxesOverlap(attackerBoxX, attackerBoxY, attackerBoxWidth, attackerBoxHeight, defenderBoxX, defenderBoxY, defenderBoxWidth, defenderBoxHeight)) {
                            // The impact point is the defender box's edge on the side it faces, at
                            // half the attacker box's height.
                            impactX[0] = defenderBoxX + ((defender.facing == 0) ? defenderBoxWidth : 0);
                            impactY[0] = attackerBoxY + (attacker.parts[attackerPartId][3] >> 1);
                            // A contact on defender box type 2 or 10 counts as blocked, and a
                            // later contact on another box cannot turn -1 back into a hit.
                            if (defender.parts[defenderPartId][6] == 2 || defender.parts[defenderPartId][6] == 10) {
                                result[0] = -1;
                            }
                            else if (result[0] != -1) {
                                result[0] = 1;
                            }
                        }
                    }
                }
                if (result[0] != 0) {
                    break;
                }
            }
        }
        if (result[0] == 0) {
            return;
        }
        // Codes below 100 are resolved by attacker and defender action ids. Codes 201 to 299
        // are blocked here only by action 6.
        if (attackCode[0] < 100) {
            byte standingAttack = 0;
            switch (attacker.action) {
                case 2:
                case 3:
                case 4:
                case 14:
                case 15:
                case 16: {
                    standingAttack = 1;
                    break;
                }
                default: {
                    standingAttack = 0;
                    break;
                }
            }
            if (standingAttack != 0) {
                if (defender.action == 7 || defender.action == 6) {
                    result[0] = -1;
                }
            }
            else if (isJumpAttack(attacker)) {
                if (defender.action == 7) {
                    result[0] = -1;
                }
                else {
                    result[0] = 1;
                }
            }
            else {
                byte crouchingAttack = 0;
                switch (attacker.action) {
                    case 11:
                    case 12:
                    case 13:
                    case 17:
                    case 18:
                    case 19: {
                        crouchingAttack = 1;
                        break;
                    }
                    default: {
                        crouchingAttack = 0;
                        break;
                    }
                }
                if (crouchingAttack != 0) {
                    if (defender.action == 6) {
                        result[0] = -1;
                    }
                    if (defender.action == 7) {
                        if (attacker.action == 11 || attacker.action == 12 || attacker.action == 13) {
                            result[0] = -1;
                        }
                        if (attacker.action == 17 || attacker.action == 18 || attacker.action == 19) {
                            result[0] = 1;
                        }
                    }
                }
                else if (defender.action == 6 && attacker.height > 0) {
                    result[0] = 1;
                }
            }
        }
        else if (attackCode[0] <= 100 || attackCode[0] >= 200) {
            if (attackCode[0] > 200 && attackCode[0] < 300) {
                if (defender.action == 6) {
                    result[0] = -1;
                }
                else {
                    result[0] = 1;
                }
            }
            else if (attackCode[0] > 400 && attackCode[0] < 500 && defender.action == 19) {
                result[0] = 0;
                return;
            }
        }
        if (attackerPartType == 7 || attackerPartType == 14) {
            if (defender.action == 7 || defender.action == 6) {
                result[0] = -1;
            }
        }
        else if (attackerPartType == 8) {
            if (defender.action == 7) {
                result[0] = -1;
            }
        }
        else if (attackerPartType == 9) {
            if (defender.action == 6) {
                result[0] = -1;
            }
        }
        else if (attackerPartType == 10) {
            result[0] = 1;
        }
        if (result[0] == -1) {
            if ((attackCode[0] > 100 && attackCode[0] < 200) || attackCode[0] > 300) {
                result[0] = -2;
            }
        }
        else if (result[0] == 1) {
            // Above 100 the damage is the last two digits, so code 215 deals 15.
            if (attackCode[0] > 100) {
                result[0] = attackCode[0] % 100;
            }
            else {
                result[0] = attackCode[0];
            }
        }
        attacker.attackConnected = true;
        defender.leftOfOpponent = false;
        if (attacker.posture == 2) {
            attacker.airHitLanded = true;
        }
        else if (attacker.posture == 0 || attacker.posture == 1) {
            attacker.groundHitLanded = true;
        }
        else {
            attacker.otherPostureHitLanded = true;
        }
        // Fighter 7 in action 36 or 40 always ends with airHitLanded, whatever the posture.
        if (attacker.fighterIndex == 7 && (attacker.action == 36 || attacker.action == 40)) {
            attacker.airHitLanded = true;
        }
        if (attackCode[0] > 400 && attackCode[0] < 500) {
            switch (attacker.fighterIndex) {
                case 4: {
                    defender.showsEffectRow13 = true;
                    break;
                }
                case 11: {
                    defender.showsEffectRow17 = true;
                    break;
                }
            }
        }
    }

    private void applyDamage(final LevelData defender, final short hitResult) {
        int damage = 0;
        // Damage applies only when state equals exactly 1153, not just when those bits are set.
        if (this.state != 1153) {
            return;
        }
        // Only a hit on the cpuControlled side adds to totalScore, scaled by damage: 13 damage gives
        // 300. The total is capped at 9999999.
        if (defender.cpuControlled && hitResult > 0) {
            if (hitResult < 10) {
                this.totalScore += 100;
            }
            else if (hitResult < 12) {
                this.totalScore += 200;
            }
            else if (hitResult < 14) {
                this.totalScore += 300;
            }
            else if (hitResult < 16) {
                this.totalScore += 400;
            }
            else if (hitResult < 18) {
                this.totalScore += 500;
            }
            else {
                this.totalScore += 1000;
            }
            this.totalScore = minOf(this.totalScore, 9999999);
        }
        if (hitResult > 0) {
            damage = hitResult;
        }
        else if (hitResult == -2) {
            damage = 4;
        }
        else if (hitResult == -1) {
            defender.dizzyDamage = 0;
            return;
        }
        if (!defender.cpuControlled) {
            // The non-cpuControlled side's damage is scaled by a table value over 256, so 128 halves 10 to
            // 5.
            damage = damage * difficultyDamageScales[this.menus[MENU_SETTINGS].items[0].selectedValue] / 256;
        }
        defender.recentDamage += damage;
        defender.hitPoints -= damage;
        if (this.gameTime - defender.dizzyStartTime < 2000L) {
            defender.dizzyDamage = 0;
            defender.dizzyStartTime = 0L;
        }
        // dizzyDamage builds up hits above 2 damage that land within 1500 ms of each other. It uses
        // the unscaled hitResult.
        if (hitResult > 2 && this.gameTime - defender.lastDamageTime <= 1500L) {
            defender.dizzyDamage += hitResult;
        }
        else {
            defender.dizzyDamage = hitResult;
        }
        defender.lastDamageTime = this.gameTime;
        // recentDamage gets back the part that hitPoints could not lose. With hitPoints 3 and damage 5,
        // recentDamage rises by 3 overall.
        if (defender.hitPoints < 0) {
            defender.recentDamage += defender.hitPoints;
            defender.hitPoints = 0;
        }
    }

    private void receiveHit(final LevelData defender, final int hitResult, final int attackCode, final int impactX, final int impactY) {
        if (hitResult == 0) {
            return;
        }
        defender.crouchPushAllowed = false;
        defender.letsOpponentTurn = true;
        defender.collidesWithOpponent = true;
        // Damage is applied first, so the hitPoints tests below already see the reduced value.
        this.applyDamage(defender, (short)hitResult);
        int nominalDamage = attackCode;
        if (attackCode > 100) {
            nominalDamage %= 100;
        }
        switch (defender.fighterIndex) {
            case 7: {
                if (defender.projectile.frame != 127) {
                    if (defender.projectile.animation == 7 || defender.projectile.animation == 6) {
                        defender.projectile.animation = 8;
                        defender.projectile.frame = 0;
                        defender.projectile.phase = 0;
                        defender.projectile.speed = 0;
                    }
                    break;
                }
                break;
            }
        }
        if (impactX != -1) {
            defender.hitSpark.frame = 0;
            defender.hitSpark.x = impactX;
            defender.hitSpark.y = impactY;
            if (hitResult < 0) {
                defender.hitSpark.animation = 9;
                defender.hitSpark.frameCount = 4;
            }
            else {
                defender.hitSpark.animation = 10;
                // The spark's frameCount follows the last two digits of the code: up to 8 gives 2,
                // up to 12 gives 3, and above that 4. Blocked hits always use 4.
                if (nominalDamage <= 8) {
                    defender.hitSpark.frameCount = 2;
                }
                else if (nominalDamage <= 12) {
                    defender.hitSpark.frameCount = 3;
                }
                else {
                    defender.hitSpark.frameCount = 4;
                }
            }
        }
        // While one of these flags is set, a hit or a zero hitPoints sends the fighter into
        // action 29. A blocked hit with hitPoints left clears the flag and carries on as normal.
        if (defender.showsEffectRow14) {
            if (hitResult >= 0 || defender.hitPoints <= 0) {
                setAnimation(defender, (byte)29);
                defender.verticalSpeed = 12000;
                defender.forwardSpeed = -1172;
                if (defender.hitPoints <= 0) {
                    defender.posture = 7;
                }
                else {
                    defender.posture = 8;
                }
                return;
            }
            defender.showsEffectRow14 = false;
        }
        if (defender.showsEffectRow13) {
            if (hitResult >= 0 || defender.hitPoints <= 0) {
                setAnimation(defender, (byte)29);
                defender.verticalSpeed = 12000;
                defender.forwardSpeed = -1172;
                if (defender.hitPoints <= 0) {
                    defender.posture = 7;
                }
                else {
                    defender.posture = 8;
                }
                return;
            }
            defender.showsEffectRow13 = false;
        }
        if (defender.showsEffectRow17) {
            if (hitResult >= 0 || defender.hitPoints <= 0) {
                setAnimation(defender, (byte)29);
                defender.verticalSpeed = 12000;
                defender.forwardSpeed = -1172;
                if (defender.hitPoints <= 0) {
                    defender.posture = 7;
                }
                else {
                    defender.posture = 8;
                }
                return;
            }
            defender.showsEffectRow17 = false;
        }
        if (defender.hitPoints == 0) {
            defender.forwardSpeed = -1562;
            defender.verticalSpeed = 14000;
            defender.posture = 7;
            setAnimation(defender, (byte)29);
        }
        else if (defender.height > 0) {
            if (attackCode > 300) {
                defender.forwardSpeed = -1172;
                defender.verticalSpeed = 12000;
                setAnimation(defender, (byte)29);
                defender.posture = 8;
            }
            else {
                defender.forwardSpeed = -1172;
                defender.verticalSpeed = 14000;
                setAnimation(defender, (byte)29);
                defender.posture = 5;
            }
        }
        else if (defender.dizzyDamage >= 32 && hitResult > 2) {
            defender.forwardSpeed = -1172;
            defender.verticalSpeed = 12000;
            setAnimation(defender, (byte)29);
            defender.posture = 8;
            defender.dizzyDamage = 0;
            defender.dizzyStartTime = 1L;
        }
        else if (hitResult > 0 && attackCode > 500 && attackCode < 600) {
            defender.forwardSpeed = -1172;
            defender.verticalSpeed = 12000;
            setAnimation(defender, (byte)29);
            defender.posture = 8;
        }
        else if (hitResult > 0 && attackCode > 200 && attackCode < 300) {
            defender.forwardSpeed = -1719;
            defender.verticalSpeed = 10000;
            defender.posture = 6;
            setAnimation(defender, (byte)29);
        }
        else {
            if (isJumpAttack(defender.opponent)) {
                defender.forwardSpeed = -1800;
            }
            else if (nominalDamage < 12) {
                defender.forwardSpeed = -1800;
            }
            else if (nominalDamage < 16) {
                defender.forwardSpeed = -2400;
            }
            else {
                defender.forwardSpeed = -3000;
            }
            defender.verticalSpeed = 0;
            defender.debris[0].frame = 0;
            defender.debris[0].startTime = this.gameTime;
            defender.debris[0].x = defender.pixelX + (defender.parts[0][2] >> 1);
            defender.debris[0].y = this.cameraY + 192 - 10 - 10;
            defender.debris[0].heightAboveGround = 7281;
            defender.debris[0].riseSpeed = 0;
            defender.debris[1].frame = 0;
            defender.debris[1].startTime = this.gameTime + 100L;
            defender.debris[1].x = defender.pixelX + (defender.parts[0][2] >> 1);
            if (defender.facing == 0) {
                // & 0x7 gives 0 to 7, so the second effect shifts up to 7 px away from the side
                // the fighter faces.
                defender.debris[1].x -= (this.randomByte() & 0x7);
            }
            else {
                defender.debris[1].x += (this.randomByte() & 0x7);
            }
            defender.debris[1].y = this.cameraY + 192 - 10 - 10;
            defender.debris[1].heightAboveGround = 7281;
            defender.debris[1].riseSpeed = 0;
            // Only a real hit changes the action. A blocked hit keeps the current pose and just
            // sets posture 5.
            if (hitResult > 0) {
                if (defender.posture == 1) {
                    setAnimation(defender, (byte)28);
                }
                else {
                    setAnimation(defender, (byte)27);
                }
            }
            defender.posture = 5;
            if (!this.isButtonHeld(defender.moveInput)) {
                defender.inputLocked = false;
            }
        }
    }

    /**
     * Returns at the first rule that rules out a hit: the state flag 512, an inactive projectile,
     * state 1154, a horizontal gap over 32768, postures 6 to 8, actions 29, 30, 31 and 44, posture
     * 5 while height is positive, or attack code 0.
     */
    private void checkProjectileHit(LevelData owner, LevelData defender) {
        if ((this.state & 512) != 0) {
            return;
        }
        // 127 marks an inactive projectile
        if (owner.projectile.frame == 127) {
            return;
        }
        if (this.state == 1154) {
            return;
        }
        if (absValue(owner.projectile.fixedX - defender.positionX) > 32768) {
            return;
        }
        if (defender.posture == 6 || defender.posture == 7 || defender.posture == 8) {
            return;
        }
        if (defender.action == 29 || defender.action == 30 || defender.action == 31 || defender.action == 44) {
            return;
        }
        if (defender.posture == 5 && defender.height > 0) {
            return;
        }
        int attackCode = effectSettings[owner.projectile.animation][2];
        if (attackCode == 0) {
            return;
        }
        if (defender.guardDecision == 2) {
            if (defender.posture != 0 && (defender.posture != 5 || defender.action != 27)) {
                if (defender.posture == 1 || defender.posture == 5 && defender.action == 28) {
                    setAnimation(defender, (byte) 6);
                    defender.forwardSpeed = 0;
                }
            } else {
                setAnimation(defender, (byte) 7);
                defender.forwardSpeed = 0;
            }
        }
        int hitResult = 0;
        int top = owner.projectile.y + effectFrames[owner.projectile.animation][owner.projectile.frame][5];
        short height = effectFrames[owner.projectile.animation][owner.projectile.frame][3];
        int width;
        int left;
        // Type 7 covers its own frame from the left edge, while other types cover the span between
        // the stored previousCenterX and the frame's current center.
        if (owner.projectile.animation != 7) {
            int frameCenterX = owner.projectile.x + (owner.projectile.direction == 0
                    ? effectFrames[owner.projectile.animation][owner.projectile.frame][4]
                    : effectFrames[owner.projectile.animation][owner.projectile.frame][6])
                    + effectFrames[owner.projectile.animation][owner.projectile.frame][2] / 2;
            width = absValue(owner.projectile.previousCenterX - frameCenterX);
            left = minOf(owner.projectile.previousCenterX, frameCenterX);
        } else {
            left = owner.projectile.x + (owner.projectile.direction == 0
                    ? effectFrames[owner.projectile.animation][owner.projectile.frame][4]
                    : effectFrames[owner.projectile.animation][owner.projectile.frame][6]);
            width = effectFrames[owner.projectile.animation][owner.projectile.frame][2];
        }
        // Only hurt boxes of the defender's current action frame are tested, and box types 3, 4 and
        // 5 are skipped.
        short frameId = defender.actions[defender.action][defender.frame];
        for (int j = 0; j < defender.frameParts[frameId][4]; j++) {
            byte partId = defender.frameParts[frameId][j];
            if (defender.parts[partId][6] != 3 && defender.parts[partId][6] != 4 && defender.parts[partId][6] != 5) {
                short boxWidth = defender.parts[partId][2];
                short boxHeight = defender.parts[partId][3];
                int boxX;
                int boxY;
                if (defender.facing == 0) {
                    boxX = defender.pixelX + defender.parts[partId][4];
                    boxY = defender.pixelY - defender.parts[partId][3] + defender.parts[partId][5];
                } else {
                    // mirrored box when the fighter faces the other way
                    boxX = defender.pixelX - defender.parts[partId][4] + shadowRegions[defender.fighterIndex][2] - defender.parts[partId][2];
                    boxY = defender.pixelY - defender.parts[partId][3] + defender.parts[partId][5];
                }
                if (boxesOverlap(left, top, width, height, boxX, boxY, boxWidth, boxHeight)) {
                    // box types 2 and 10 block the projectile
                    if (defender.parts[partId][6] != 2 && defender.parts[partId][6] != 10) {
                        // Once a blocking box has set -2, a later overlap with an ordinary box
                        // cannot turn it back into a hit.
                        if (hitResult != -2) {
                            hitResult = 1;
                        }
                    } else {
                        hitResult = -2;
                    }
                    if (owner.projectile.animation == 4 || owner.projectile.animation == 7) {
                        defender.showsEffectRow14 = true;
                    }
                }
            }
        }
        if (hitResult == 0) {
            return;
        }
        if (defender.action == 7 || defender.action == 6) {
            hitResult = -2;
        }
        // Large attackCode values carry the hit result in their low part, so 350 gives 50 and 150
        // gives 50, while 100 or less leaves the result at 1.
        if (hitResult == 1) {
            if (attackCode > 300) {
                hitResult = attackCode - 300;
            } else if (attackCode > 100) {
                hitResult = attackCode - 100;
            }
        }
        receiveHit(defender, hitResult, attackCode, -1, -1);
        // A blocked hit (-2) does not update hitFreezeStart.
        if (hitResult > 0) {
            hitFreezeStart = gameTime;
        }
        defender.drawBehindOpponent = true;
        owner.attackConnected = true;
        // Type 7 is not used up by a hit, and a block only sets the owner's loopCount to one below
        // loopTarget.
        if (owner.projectile.animation == 7) {
            if (hitResult == -2) {
                owner.loopCount = owner.loopTarget - 1;
            }
            return;
        }
        // Other projectiles restart at frame 0 and move on to the next type index.
        owner.projectile.frame = 0;
        owner.projectile.phase = 0;
        owner.projectile.speed = 0;
        owner.projectile.animation++;
    }

    private void chooseMove(LevelData fighter) {
        fighter.aiChoiceTime = gameTime;
        // While flag 512 is set, the decision time is cleared and fixed outcomes are chosen first.
        if ((this.state & 512) != 0) {
            fighter.aiChoiceTime = 0L;
            if (this.state == 34715) {
                fighter.aiCommand = 127;
                return;
            }
            if (this.state == 50604) {
                fighter.aiCommand = 127;
                return;
            }
            if (fighter.positionX > 15000 && fighter.height == 0) {
                fighter.aiCommand = 30;
                return;
            }
            if (fighter.positionX < 10000 && fighter.height == 0) {
                fighter.aiCommand = 31;
                return;
            }
        }
        // react to an incoming projectile of the opponent
        if (fighter.opponent.projectile.frame != 127) {
            // Picks 32 or 33 only when the opponent's projectile is 15000 to 40000 units away on
            // the side it travels toward.
            if (fighter.opponent.projectile.direction == 0) {
                int gap = fighter.positionX - fighter.opponent.projectile.fixedX;
                if (gap > 15000 && gap < 40000) {
                    fighter.aiCommand = 32;
                    return;
                }
            } else {
                int gap;
                if (fighter.opponent.projectile.direction == 1 && (gap = fighter.opponent.projectile.fixedX - fighter.positionX) > 15000 && gap < 40000) {
                    fighter.aiCommand = 33;
                    return;
                }
            }
        }
        int totalWeight = 0;
        int candidateCount = 0;
        int distance = absValue(fighter.positionX - fighter.opponent.positionX);
        for (int move = 0; move < 30; move++) {
            // A move qualifies when its range times 1000 reaches the distance, and in posture 2
            // only moves whose column 1 is 2 qualify. At most 30 moves, which matches the size of
            // candidateMoves.
            if (fighter.aiMoves[move][0] * 1000 >= distance && (fighter.posture != 2 || fighter.aiMoves[move][1] == 2)) {
                // The weight is tripled when the opponent's posture matches the move's column 3,
                // so a weight of 4 counts as 12.
                if (fighter.opponent.posture == fighter.aiMoves[move][3]) {
                    totalWeight += fighter.aiMoves[move][2] * 3;
                } else {
                    totalWeight += fighter.aiMoves[move][2];
                }
                candidateMoves[candidateCount] = (byte) move;
                candidateCount++;
            }
        }
        int roll = randomByte();
        int attackChance;
        // Closer fighters attack more often, with thresholds of 10, 64 and 192 on the random byte.
        if (distance > 40000) {
            attackChance = 10;
        } else if (distance > 15000) {
            attackChance = 64;
        } else {
            attackChance = 192;
        }
        if (totalWeight > 0 && roll < attackChance) {
            // weighted pick among the moves in range
            int pick = absValue(randomByte() << 24 | randomByte() << 16 | randomByte() << 8 | randomByte()) % totalWeight;
            int runningWeight = 0;
            // This repeats the weighting of the first pass, so the running sum ends at totalWeight
            // and lines up with the range of pick.
            for (int j = 0; j < candidateCount; j++) {
                if (fighter.opponent.posture == fighter.aiMoves[candidateMoves[j]][3]) {
                    runningWeight += fighter.aiMoves[candidateMoves[j]][2] * 3;
                } else {
                    runningWeight += fighter.aiMoves[candidateMoves[j]][2];
                }
                if (pick < runningWeight) {
                    fighter.aiCommand = candidateMoves[j];
                    break;
                }
            }
        } else {
            int walkWeight;
            if (fighter.opponent.posture == fighter.aiMoves[30][3]) {
                walkWeight = fighter.aiMoves[30][2] * 3;
            } else {
                walkWeight = fighter.aiMoves[30][2];
            }
            int walkOrJumpWeight;
            if (fighter.opponent.posture == fighter.aiMoves[30][3]) {
                walkOrJumpWeight = walkWeight + fighter.aiMoves[32][2] * 3;
            } else {
                walkOrJumpWeight = walkWeight + fighter.aiMoves[32][2];
            }
            int moveRoll = randomByte() % walkOrJumpWeight;
            int threshold;
            if (fighter.opponent.posture == fighter.aiMoves[30][3]) {
                threshold = fighter.aiMoves[30][2] * 3;
            } else {
                threshold = fighter.aiMoves[30][2];
            }
            // Rows 30 and 32 weigh the two movement choices. 30 and 31 are chosen by which side
            // fighter.positionX lies on, and 32 and 33 likewise.
            if (moveRoll < threshold) {
                if (fighter.positionX > fighter.opponent.positionX) {
                    fighter.aiCommand = 30;
                } else {
                    fighter.aiCommand = 31;
                }
            } else if (fighter.positionX > fighter.opponent.positionX) {
                fighter.aiCommand = 32;
            } else {
                fighter.aiCommand = 33;
            }
            int reverseChance;
            if (distance > 40000) {
                reverseChance = 0;
            } else if (distance > 15000) {
                reverseChance = 64;
            } else {
                reverseChance = 192;
            }
            // sometimes move in the opposite direction
            if (randomByte() < reverseChance) {
                if (fighter.aiCommand == 30) {
                    fighter.aiCommand = 31;
                } else if (fighter.aiCommand == 31) {
                    fighter.aiCommand = 30;
                } else if (fighter.aiCommand == 32) {
                    fighter.aiCommand = 33;
                } else if (fighter.aiCommand == 33) {
                    fighter.aiCommand = 32;
                }
            }
        }
        // With flag 512 set, a result of 30 or 31 becomes 127.
        if ((this.state & 512) != 0 && (fighter.aiCommand == 30 || fighter.aiCommand == 31)) {
            fighter.aiCommand = 127;
        }
    }

    /** Reads input (or the AI's chosen command) for one fighter and starts the matching action. */
    private void handleFighterInput(LevelData fighter) {
        // Every path depends on who drives the fighter. A human fighter (cpuControlled false) is read
        // through isButtonHeld and matchCommand. An AI fighter (cpuControlled true) is read only through
        // the command code in fighter.aiCommand. Code 127 means no command: the method stores it
        // once a command has been acted on, and every aiMoves lookup checks aiCommand != 127
        // first, so that index is never used. The codes used here are: 0–5 standing buttons, 6–11
        // buttons while posture is 1, 12–17 buttons while posture is 2, 18–29 per-character
        // specials and throws, 30/31 the two walk directions, and 32/33 the two angled jumps (also
        // the wall jumps).
        int chargeTime = 0;
        // guardInput and drawBehindOpponent are cleared before any early return, so a fighter
        // skipped this tick never carries the previous tick's values.
        fighter.guardInput = 0;
        fighter.drawBehindOpponent = false;
        // While bit 0x200 is set, a human fighter stops here with guardInput and drawBehindOpponent
        // already cleared. An AI fighter carries on, and closeFlag and nearFlag are zeroed further
        // down, so every branch that tests them stays shut for the AI in that state.
        if ((state & 0x200) != 0 && !fighter.cpuControlled) {
            return;
        }
        // Still within the 2000 ms dizzy period since dizzyStartTime
        if (gameTime - fighter.dizzyStartTime < 2000L) {
            // A posture of 9 reached during the dizzy period is consumed here: it resets to 0 and
            // plays action 47. No input of any kind is read until 2000 has passed since dizzyStartTime.
            if (fighter.posture == 9) {
                fighter.posture = 0;
                setAnimation(fighter, (byte) 47);
            }
            return;
        }
        // AI picks a new command once its reaction delay has passed
        if (fighter.cpuControlled && gameTime - fighter.aiChoiceTime >= aiMoveDelays[countActiveRivals()]) {
            chooseMove(fighter);
        }
        // While either fighter's posture is 7, an AI fighter's pending command is dropped (127 is
        // the no-command code). The grab in case 2 sets this posture on its victim when the
        // victim's hitPoints is 0.
        if (fighter.cpuControlled && (player1.posture == 7 || player2.posture == 7)) {
            fighter.aiCommand = 127;
        }
        // When isAttackAction is true the fighter is marked inputLocked, and the inputLocked check that follows
        // returns, so no new input is taken this tick. Otherwise a fighter with posture 2 whose
        // action lies outside 32..41 is put back to action 20, the same correction the generic
        // posture 2 handling applies.
        if (isAttackAction(fighter)) {
            fighter.inputLocked = true;
        } else if (fighter.posture == 2 && (fighter.action < 32 || fighter.action > 41)) {
            setAnimation(fighter, (byte) 20);
        }
        // inputLocked is never cleared in this method, so a fighter still locked from an earlier action
        // also stops here, with guardInput left at 0.
        if (fighter.inputLocked) {
            return;
        }
        // posture 3 returns before any distance check or move lookup.
        if (fighter.posture == 3) {
            return;
        }
        // closeFlag and nearFlag are exclusive bands of computeFighterDistance(): close is below
        // 4096, near is 4096 up to 8191. Both stay 0 while the opponent (fighter.opponent) is in an
        // attack action (isAttackAction), so the throw branches that test them cannot start on such
        // an opponent.
        // Example: a distance of 5000 gives closeFlag 0 and nearFlag 1; 9000 gives both 0.
        int closeFlag = computeFighterDistance() < 4096 && !isAttackAction(fighter.opponent) ? 1 : 0;
        int nearFlag = closeFlag == 0 && computeFighterDistance() < 8192 && !isAttackAction(fighter.opponent) ? 1 : 0;
        // clearFlag decides whether a human's buffered command input is flushed once a move leaves
        // the fighter inputLocked. Branches that must keep the buffer set it to 0. It is never read for
        // an AI fighter.
        int clearFlag = 1;
        // A pending posture 9 is always reset to 0 here. Before that, an AI whose command is
        // already spent (127) picks again if the opponent is close or near. This bypasses the
        // aiMoveDelays reaction delay checked above.
        if (fighter.posture == 9) {
            if (fighter.cpuControlled && fighter.aiCommand == 127 && (closeFlag != 0 || nearFlag != 0)) {
                chooseMove(fighter);
            }
            fighter.posture = 0;
        }
        // Only a human fighter samples inputHistory[inputHistoryIndex].input. The value is stored in moveInput
        // when a move leaves the fighter inputLocked; for an AI, chargeTime stays 0 and is never
        // stored.
        if (!fighter.cpuControlled) {
            chargeTime = inputHistory[inputHistoryIndex].input;
        }
        // This zeroing happens after the posture 9 re-choose above, so that re-choose still sees
        // the real distance while bit 0x200 is set.
        if ((state & 0x200) != 0) {
            closeFlag = 0;
            nearFlag = 0;
        }
        // fighter.fighterIndex is the character index; the same index selects the per-character
        // movementSpeeds and shadowRegions rows. Each case lists one character's specials and throws, and
        // 0 and 1 share one set. Every chain is written inverted: each if holds the negation of
        // "this move is allowed and was entered", so the outermost test is tried first. The move
        // it guards is carried out by the statements after that if's closing brace. The first
        // match wins and leaves the switch with break. If nothing matches, the innermost block
        // breaks out to the generic posture handling after the switch.
        switch (fighter.fighterIndex) {
            case 0:
            case 1:
                {
                    // The pattern used in every chain: the move is allowed only with posture 0 or
                    // 1, and in this chain only while projectile.frame is 127. A human must match
                    // the four-slot sequence in matchCommand, where 127 fills unused slots; an AI
                    // must hold the listed code (20 here). The last matchCommand argument shrinks
                    // 500/350/250 as the button rises 6/7/8. The three strengths (codes 20/21/22)
                    // land, from the outermost closing brace inward, on action 32 with
                    // projectile.speed 1526/2344/3125.
                    if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                            || !matchCommand((byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 0, 500)) && (!fighter.cpuControlled || fighter.aiCommand != 20)) {
                        if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                                || !matchCommand((byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 0, 350)) && (!fighter.cpuControlled || fighter.aiCommand != 21)) {
                            if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                                    || !matchCommand((byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 0, 250))
                                    && (!fighter.cpuControlled || fighter.aiCommand != 22)) {
                                // Codes 23–25 use buttons 9/10/11 with the same windows and skip
                                // the frame check. They end in action 34 with forwardSpeed
                                // 1250/1526/1875 and loopTarget 3/4/5.
                                if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                        || !matchCommand((byte) 3, (byte) 0, (byte) 9, (byte) 127, fighter.facing, 0, 500))
                                        && (!fighter.cpuControlled || fighter.aiCommand != 23)) {
                                    if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                            || !matchCommand((byte) 3, (byte) 0, (byte) 10, (byte) 127, fighter.facing, 0, 350))
                                            && (!fighter.cpuControlled || fighter.aiCommand != 24)) {
                                        if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                                || !matchCommand((byte) 3, (byte) 0, (byte) 11, (byte) 127, fighter.facing, 0, 250))
                                                && (!fighter.cpuControlled || fighter.aiCommand != 25)) {
                                            // Codes 26–28 reverse the first two slots (1,3 instead
                                            // of 3,1) and end in action 36 with verticalSpeed
                                            // 8000/11000/14000 and forwardSpeed 1172/1953/2734.
                                            if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                                    || !matchCommand((byte) 1, (byte) 3, (byte) 6, (byte) 127, fighter.facing, 0, 500))
                                                    && (!fighter.cpuControlled || fighter.aiCommand != 26)) {
                                                if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                                        || !matchCommand((byte) 1, (byte) 3, (byte) 7, (byte) 127, fighter.facing, 0, 350))
                                                        && (!fighter.cpuControlled || fighter.aiCommand != 27)) {
                                                    if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled || !matchCommand((byte) 1, (byte) 3,
                                                            (byte) 8, (byte) 127, fighter.facing, 0, 250))
                                                            && (!fighter.cpuControlled || fighter.aiCommand != 28)) {
                                                        // Throws need posture exactly 0 (not 1), closeFlag,
                                                        // and an opponent in posture 0 or 1. The sixth
                                                        // matchCommand argument is 1 here, where the
                                                        // specials pass 0. This one is taken with slot 0 and
                                                        // button 7 or 8, or code 19.
                                                        if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1)
                                                                && (!fighter.cpuControlled && (matchCommand((byte) 0, (byte) 7, (byte) 127,
                                                                (byte) 127, fighter.facing, 1, 350) || matchCommand((byte) 0, (byte) 8,
                                                                (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                                                || fighter.cpuControlled && fighter.aiCommand == 19)) {
                                                            // Throw forward
                                                            updateFacing(fighter.opponent, false);
                                                            setAnimation(fighter, (byte) 45);
                                                            fighter.posture = 4;
                                                            fighter.inputLocked = true;
                                                            fighter.forwardSpeed = 0;
                                                            setAnimation(fighter.opponent, (byte) 27);
                                                            fighter.opponent.posture = 4;
                                                            fighter.opponent.forwardSpeed = 0;
                                                            fighter.opponent.collidesWithOpponent = false;
                                                            fighter.opponent.verticalMotionFrozen = true;
                                                            // attachGrabbedOpponent runs only after both fighters'
                                                            // actions, posture 4 and forwardSpeed 0 are in place. This
                                                            // throw passes -1 as the last argument where several
                                                            // other throws give an explicit value.
                                                            attachGrabbedOpponent(fighter, fighter.opponent, 14336, -1);
                                                            break;
                                                        }
                                                        // The backward throw uses slot 1 instead of 0, or
                                                        // code 18. Both fighters turn around, and then
                                                        // positionX is exchanged between them.
                                                        if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1)
                                                                && (!fighter.cpuControlled && (matchCommand((byte) 1, (byte) 7, (byte) 127,
                                                                (byte) 127, fighter.facing, 1, 350) || matchCommand((byte) 1, (byte) 8,
                                                                (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                                                || fighter.cpuControlled && fighter.aiCommand == 18)) {
                                                            // Throw back: both turn around and swap positions
                                                            updateFacing(fighter.opponent, false);
                                                            flipFacing(fighter);
                                                            flipFacing(fighter.opponent);
                                                            // Only positionX is exchanged. Every other
                                                            // per-fighter value stays with its own fighter.
                                                            int velTemp = fighter.opponent.positionX;
                                                            fighter.opponent.positionX = fighter.positionX;
                                                            fighter.positionX = velTemp;
                                                            setAnimation(fighter, (byte) 45);
                                                            fighter.posture = 4;
                                                            fighter.inputLocked = true;
                                                            fighter.forwardSpeed = 0;
                                                            setAnimation(fighter.opponent, (byte) 27);
                                                            fighter.opponent.posture = 4;
                                                            fighter.opponent.forwardSpeed = 0;
                                                            fighter.opponent.collidesWithOpponent = false;
                                                            fighter.opponent.verticalMotionFrozen = true;
                                                            attachGrabbedOpponent(fighter, fighter.opponent, 14336, -1);
                                                        }
                                                        break;
                                                    }
                                                    setAnimation(fighter, (byte) 36);
                                                    fighter.inputLocked = true;
                                                    fighter.verticalSpeed = 14000;
                                                    fighter.forwardSpeed = 2734;
                                                    break;
                                                }
                                                setAnimation(fighter, (byte) 36);
                                                fighter.inputLocked = true;
                                                fighter.verticalSpeed = 11000;
                                                fighter.forwardSpeed = 1953;
                                                break;
                                            }
                                            setAnimation(fighter, (byte) 36);
                                            fighter.inputLocked = true;
                                            fighter.verticalSpeed = 8000;
                                            fighter.forwardSpeed = 1172;
                                            break;
                                        }
                                        setAnimation(fighter, (byte) 34);
                                        fighter.inputLocked = true;
                                        fighter.verticalSpeed = 8000;
                                        fighter.forwardSpeed = 1875;
                                        fighter.loopTarget = 5;
                                        break;
                                    }
                                    setAnimation(fighter, (byte) 34);
                                    fighter.inputLocked = true;
                                    fighter.verticalSpeed = 8000;
                                    fighter.forwardSpeed = 1526;
                                    fighter.loopTarget = 4;
                                    break;
                                }
                                setAnimation(fighter, (byte) 34);
                                fighter.inputLocked = true;
                                fighter.verticalSpeed = 8000;
                                fighter.forwardSpeed = 1250;
                                fighter.loopTarget = 3;
                                break;
                            }
                            setAnimation(fighter, (byte) 32);
                            fighter.inputLocked = true;
                            fighter.loopTarget = 5;
                            fighter.forwardSpeed = 0;
                            fighter.projectile.speed = 3125;
                            break;
                        }
                        setAnimation(fighter, (byte) 32);
                        fighter.inputLocked = true;
                        fighter.loopTarget = 5;
                        fighter.forwardSpeed = 0;
                        fighter.projectile.speed = 2344;
                        break;
                    }
                    setAnimation(fighter, (byte) 32);
                    fighter.inputLocked = true;
                    fighter.loopTarget = 5;
                    fighter.forwardSpeed = 0;
                    fighter.projectile.speed = 1526;
                    break;
                }
            case 2:
                {
                    // Codes 20–22 here are one button pressed four times (6, 7 or 8) within
                    // 500/350/250. They end in actions 32, 32 and 34 with loopTarget 2/3/4 and set
                    // clearFlag to 0, so the input buffer that produced them is not flushed.
                    if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled || !matchCommand((byte) 6, (byte) 6, (byte) 6, (byte) 6, fighter.facing, 0, 500))
                            && (!fighter.cpuControlled || fighter.aiCommand != 20)) {
                        if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled || !matchCommand((byte) 7, (byte) 7, (byte) 7, (byte) 7, fighter.facing, 0, 350))
                                && (!fighter.cpuControlled || fighter.aiCommand != 21)) {
                            if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                    || !matchCommand((byte) 8, (byte) 8, (byte) 8, (byte) 8, fighter.facing, 0, 250))
                                    && (!fighter.cpuControlled || fighter.aiCommand != 22)) {
                                // Codes 23–25 pass 1000 as the sixth matchCommand argument and end
                                // in action 37 with loopTarget 4 and forwardSpeed 2500/3000/3500.
                                if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                        || !matchCommand((byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1000, 500))
                                        && (!fighter.cpuControlled || fighter.aiCommand != 23)) {
                                    if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                            || !matchCommand((byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1000, 350))
                                            && (!fighter.cpuControlled || fighter.aiCommand != 24)) {
                                        if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                                || !matchCommand((byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1000, 250))
                                                && (!fighter.cpuControlled || fighter.aiCommand != 25)) {
                                            // Grab, code 26: slot 1 or 0 followed by button 8 or
                                            // 11, in close range.
                                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled
                                                    && (matchCommand((byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                                    || matchCommand((byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                                    || matchCommand((byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                                    || matchCommand((byte) 0, (byte) 11, (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                                    || fighter.cpuControlled && fighter.aiCommand == 26)) {
                                                // Grab
                                                updateFacing(fighter.opponent, false);
                                                setAnimation(fighter, (byte) 39);
                                                fighter.posture = 4;
                                                fighter.inputLocked = true;
                                                fighter.loopTarget = 8;
                                                fighter.forwardSpeed = 0;
                                                setAnimation(fighter.opponent, (byte) 27);
                                                fighter.opponent.posture = 4;
                                                fighter.opponent.collidesWithOpponent = false;
                                                fighter.opponent.verticalMotionFrozen = true;
                                                fighter.opponent.forwardSpeed = 0;
                                                attachGrabbedOpponent(fighter, fighter.opponent, 16896, 74256);
                                                // The victim takes the damage in the grabber's actions
                                                // row for its current action, column 8, after
                                                // setAnimation has put it in action 27 and
                                                // attachGrabbedOpponent has placed it.
                                                applyDamage(fighter.opponent, fighter.actions[fighter.action][8]);
                                                fighter.hitSpark.frame = 0;
                                                fighter.hitSpark.fixedX = fighter.positionX;
                                                // hitSpark.fixedX is the grabber's positionX plus
                                                // a side-dependent offset. With positionX 40000,
                                                // facing 0 gives 51500 and facing 1 gives 42000.
                                                fighter.hitSpark.fixedX += fighter.facing == 0 ? 11500 : 2000;
                                                fighter.hitSpark.heightAboveGround = 64000;
                                                fighter.hitSpark.animation = 10;
                                                fighter.hitSpark.frameCount = 4;
                                                fighter.hitSpark.positionPending = true;
                                                // A victim with hitPoints 0 is given posture 7, which
                                                // makes handleFighterInput reset an AI fighter's command
                                                // to 127 while it lasts.
                                                if (fighter.opponent.hitPoints == 0) {
                                                    fighter.opponent.posture = 7;
                                                }
                                                break;
                                            }
                                            // Code 19, or slot 0 with button 7: only the victim
                                            // turns around. The thrower keeps its facing and no
                                            // positionX is exchanged.
                                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled
                                                    && matchCommand((byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                                    || fighter.cpuControlled && fighter.aiCommand == 19)) {
                                                updateFacing(fighter.opponent, false);
                                                flipFacing(fighter.opponent);
                                                setAnimation(fighter, (byte) 45);
                                                fighter.posture = 4;
                                                fighter.inputLocked = true;
                                                fighter.loopTarget = 1;
                                                fighter.forwardSpeed = 0;
                                                setAnimation(fighter.opponent, (byte) 27);
                                                fighter.opponent.posture = 4;
                                                fighter.opponent.forwardSpeed = 0;
                                                fighter.opponent.collidesWithOpponent = false;
                                                fighter.opponent.verticalMotionFrozen = true;
                                                attachGrabbedOpponent(fighter, fighter.opponent, 13824, 59696);
                                                break;
                                            }
                                            // Code 18, or slot 1 with button 7: the thrower turns
                                            // around and the two exchange positionX. The victim's
                                            // facing is only updated, not flipped.
                                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled
                                                    && matchCommand((byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                                    || fighter.cpuControlled && fighter.aiCommand == 18)) {
                                                updateFacing(fighter.opponent, false);
                                                flipFacing(fighter);
                                                int velTemp = fighter.opponent.positionX;
                                                fighter.opponent.positionX = fighter.positionX;
                                                fighter.positionX = velTemp;
                                                setAnimation(fighter, (byte) 45);
                                                fighter.posture = 4;
                                                fighter.inputLocked = true;
                                                fighter.loopTarget = 1;
                                                fighter.forwardSpeed = 0;
                                                setAnimation(fighter.opponent, (byte) 27);
                                                fighter.opponent.posture = 4;
                                                fighter.opponent.forwardSpeed = 0;
                                                fighter.opponent.collidesWithOpponent = false;
                                                fighter.opponent.verticalMotionFrozen = true;
                                                attachGrabbedOpponent(fighter, fighter.opponent, 13824, 59696);
                                            }
                                            break;
                                        }
                                        setAnimation(fighter, (byte) 37);
                                        fighter.inputLocked = true;
                                        fighter.loopTarget = 4;
                                        fighter.forwardSpeed = 3500;
                                        break;
                                    }
                                    setAnimation(fighter, (byte) 37);
                                    fighter.inputLocked = true;
                                    fighter.loopTarget = 4;
                                    fighter.forwardSpeed = 3000;
                                    break;
                                }
                                setAnimation(fighter, (byte) 37);
                                fighter.inputLocked = true;
                                fighter.loopTarget = 4;
                                fighter.forwardSpeed = 2500;
                                break;
                            }
                            setAnimation(fighter, (byte) 34);
                            fighter.inputLocked = true;
                            fighter.loopTarget = 4;
                            fighter.forwardSpeed = 0;
                            clearFlag = 0;
                            break;
                        }
                        setAnimation(fighter, (byte) 32);
                        fighter.inputLocked = true;
                        fighter.loopTarget = 3;
                        fighter.forwardSpeed = 0;
                        clearFlag = 0;
                        break;
                    }
                    setAnimation(fighter, (byte) 32);
                    fighter.inputLocked = true;
                    fighter.loopTarget = 2;
                    fighter.forwardSpeed = 0;
                    clearFlag = 0;
                    break;
                }
            case 3:
                {
                    // This uses the same repeated-button scheme as the previous character, with
                    // buttons 9/10/11: actions 32, 32, 34 with loopTarget 2/3/4, and clearFlag is
                    // kept at 0.
                    if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled || !matchCommand((byte) 9, (byte) 9, (byte) 9, (byte) 9, fighter.facing, 0, 500))
                            && (!fighter.cpuControlled || fighter.aiCommand != 20)) {
                        if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                || !matchCommand((byte) 10, (byte) 10, (byte) 10, (byte) 10, fighter.facing, 0, 350))
                                && (!fighter.cpuControlled || fighter.aiCommand != 21)) {
                            if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                    || !matchCommand((byte) 11, (byte) 11, (byte) 11, (byte) 11, fighter.facing, 0, 250))
                                    && (!fighter.cpuControlled || fighter.aiCommand != 22)) {
                                // Codes 23–25 also accept posture 2, but only while height is
                                // below 12000. Each clears verticalSpeed and height, sets forwardSpeed 1800,
                                // and uses action 37 with loopTarget 3/5/7.
                                if (fighter.posture != 0 && fighter.posture != 1 && fighter.posture != 2 || fighter.height >= 12000 || (fighter.cpuControlled
                                        || !matchCommand((byte) 3, (byte) 2, (byte) 9, (byte) 127, fighter.facing, 1000, 500))
                                        && (!fighter.cpuControlled || fighter.aiCommand != 23)) {
                                    if (fighter.posture != 0 && fighter.posture != 1 && fighter.posture != 2 || fighter.height >= 12000 || (fighter.cpuControlled
                                            || !matchCommand((byte) 3, (byte) 2, (byte) 10, (byte) 127, fighter.facing, 1000, 350))
                                            && (!fighter.cpuControlled || fighter.aiCommand != 24)) {
                                        if (fighter.posture != 0 && fighter.posture != 1 && fighter.posture != 2 || fighter.height >= 12000 || (fighter.cpuControlled
                                                || !matchCommand((byte) 3, (byte) 2, (byte) 11, (byte) 127, fighter.facing, 1000, 250))
                                                && (!fighter.cpuControlled || fighter.aiCommand != 25)) {
                                            // Code 26 uses the same verticalSpeed < 0 or height >
                                            // 25000 test that enables attacks with posture 2 in
                                            // the generic handling. It needs slot 3 and button 10,
                                            // and takes no facing or opponent changes.
                                            if (fighter.posture == 2 && !fighter.inputLocked && (fighter.verticalSpeed < 0 || fighter.height > 25000) && (!fighter.cpuControlled
                                                    && matchCommand((byte) 3, (byte) 10, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                                    || fighter.cpuControlled && fighter.aiCommand == 26)) {
                                                setAnimation(fighter, (byte) 40);
                                                fighter.posture = 4;
                                                fighter.inputLocked = true;
                                                break;
                                            }
                                            // Code 19 here turns both fighters around before the
                                            // throw. Code 18, just below, turns neither.
                                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled
                                                    && (matchCommand((byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                                    || matchCommand((byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                                    || fighter.cpuControlled && fighter.aiCommand == 19)) {
                                                updateFacing(fighter.opponent, false);
                                                flipFacing(fighter);
                                                flipFacing(fighter.opponent);
                                                setAnimation(fighter, (byte) 45);
                                                fighter.posture = 4;
                                                fighter.inputLocked = true;
                                                fighter.loopTarget = 1;
                                                fighter.forwardSpeed = 0;
                                                setAnimation(fighter.opponent, (byte) 27);
                                                fighter.opponent.posture = 4;
                                                fighter.opponent.forwardSpeed = 0;
                                                fighter.opponent.collidesWithOpponent = false;
                                                fighter.opponent.verticalMotionFrozen = true;
                                                attachGrabbedOpponent(fighter, fighter.opponent, 8960, 50960);
                                                break;
                                            }
                                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled
                                                    && (matchCommand((byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                                    || matchCommand((byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                                    || fighter.cpuControlled && fighter.aiCommand == 18)) {
                                                updateFacing(fighter.opponent, false);
                                                setAnimation(fighter, (byte) 45);
                                                fighter.posture = 4;
                                                fighter.inputLocked = true;
                                                fighter.loopTarget = 1;
                                                fighter.forwardSpeed = 0;
                                                setAnimation(fighter.opponent, (byte) 27);
                                                fighter.opponent.posture = 4;
                                                fighter.opponent.forwardSpeed = 0;
                                                fighter.opponent.collidesWithOpponent = false;
                                                fighter.opponent.verticalMotionFrozen = true;
                                                attachGrabbedOpponent(fighter, fighter.opponent, 8960, 50960);
                                                break;
                                            }
                                            // Wall jump off the left or right screen edge
                                            if (fighter.posture == 2 && fighter.height > 30000 && fighter.verticalSpeed < 0 && fighter.pixelX + minOf(cameraX, 0) < 2
                                                    && (fighter.forwardSpeed < 0 && fighter.facing == 0 || fighter.forwardSpeed > 0 && fighter.facing == 1)
                                                    && (!fighter.cpuControlled && (isButtonHeld(5) || isButtonHeld(1)) || fighter.cpuControlled && fighter.aiCommand == 33)) {
                                                if (fighter.facing == 1) {
                                                    flipFacing(fighter);
                                                }
                                                // This path leaves inputLocked false, so after the
                                                // break the generic posture 2 button handling still
                                                // runs in the same tick. The new verticalSpeed and
                                                // forwardSpeed come from the jump vertical and
                                                // horizontal speeds in movementSpeeds.
                                                setAnimation(fighter, (byte) 41);
                                                fighter.verticalSpeed = movementSpeeds[fighter.fighterIndex][4];
                                                fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][2];
                                                fighter.groundHitLanded = false;
                                                break;
                                            }
                                            // Right edge: the visible width is capped at 256, and
                                            // the width shadowRegions[fighterIndex][2] is subtracted.
                                            // Example: screenWidth 300, cameraX 10, pixelX 230
                                            // and width 25 give 256 - 0 - 230 - 25 = 1, which
                                            // qualifies. The forwardSpeed sign and the input are
                                            // mirrored: keys 4 or 0, or code 32.
                                            if (fighter.posture == 2 && fighter.height > 30000 && fighter.verticalSpeed < 0
                                                    && minOf(screenWidth, 256) - minOf(cameraX, 0) - fighter.pixelX - shadowRegions[fighter.fighterIndex][2] < 2
                                                    && (fighter.forwardSpeed < 0 && fighter.facing == 1 || fighter.forwardSpeed > 0 && fighter.facing == 0)
                                                    && (!fighter.cpuControlled && (isButtonHeld(4) || isButtonHeld(0)) || fighter.cpuControlled && fighter.aiCommand == 32)) {
                                                if (fighter.facing == 0) {
                                                    flipFacing(fighter);
                                                }
                                                setAnimation(fighter, (byte) 41);
                                                fighter.verticalSpeed = movementSpeeds[fighter.fighterIndex][4];
                                                fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][2];
                                                fighter.groundHitLanded = false;
                                            }
                                            break;
                                        }
                                        setAnimation(fighter, (byte) 37);
                                        fighter.inputLocked = true;
                                        fighter.loopTarget = 7;
                                        fighter.forwardSpeed = 1800;
                                        fighter.verticalSpeed = 0;
                                        fighter.height = 0;
                                        break;
                                    }
                                    setAnimation(fighter, (byte) 37);
                                    fighter.inputLocked = true;
                                    fighter.loopTarget = 5;
                                    fighter.forwardSpeed = 1800;
                                    fighter.verticalSpeed = 0;
                                    fighter.height = 0;
                                    break;
                                }
                                setAnimation(fighter, (byte) 37);
                                fighter.inputLocked = true;
                                fighter.loopTarget = 3;
                                fighter.forwardSpeed = 1800;
                                fighter.verticalSpeed = 0;
                                fighter.height = 0;
                                break;
                            }
                            setAnimation(fighter, (byte) 34);
                            fighter.inputLocked = true;
                            fighter.loopTarget = 4;
                            fighter.forwardSpeed = 0;
                            clearFlag = 0;
                            break;
                        }
                        setAnimation(fighter, (byte) 32);
                        fighter.inputLocked = true;
                        fighter.loopTarget = 3;
                        fighter.forwardSpeed = 0;
                        clearFlag = 0;
                        break;
                    }
                    setAnimation(fighter, (byte) 32);
                    fighter.inputLocked = true;
                    fighter.loopTarget = 2;
                    fighter.forwardSpeed = 0;
                    clearFlag = 0;
                    break;
                }
            case 4:
                {
                    // Repeated buttons 6/7/8 again, but here all six special end states set
                    // posture 4. Codes 20–22 end in actions 32/33/34 with loopTarget 6/8/10 and
                    // clearFlag 0.
                    if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled || !matchCommand((byte) 6, (byte) 6, (byte) 6, (byte) 6, fighter.facing, 0, 500))
                            && (!fighter.cpuControlled || fighter.aiCommand != 20)) {
                        if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled || !matchCommand((byte) 7, (byte) 7, (byte) 7, (byte) 7, fighter.facing, 0, 350))
                                && (!fighter.cpuControlled || fighter.aiCommand != 21)) {
                            if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                    || !matchCommand((byte) 8, (byte) 8, (byte) 8, (byte) 8, fighter.facing, 0, 250))
                                    && (!fighter.cpuControlled || fighter.aiCommand != 22)) {
                                // Codes 23–25 end in actions 35/36/37 with forwardSpeed 2500/3000/3500
                                // and loopTarget 4/8/12. They also clear collidesWithOpponent, set height
                                // to 1 and set verticalMotionFrozen on the fighter itself.
                                if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                        || !matchCommand((byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1000, 500))
                                        && (!fighter.cpuControlled || fighter.aiCommand != 23)) {
                                    if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                            || !matchCommand((byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1000, 350))
                                            && (!fighter.cpuControlled || fighter.aiCommand != 24)) {
                                        if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                                || !matchCommand((byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1000, 250))
                                                && (!fighter.cpuControlled || fighter.aiCommand != 25)) {
                                            // Code 18 marks the thrower itself verticalMotionFrozen, and its
                                            // height is recomputed after attachGrabbedOpponent.
                                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled
                                                    && matchCommand((byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                                    || fighter.cpuControlled && fighter.aiCommand == 18)) {
                                                updateFacing(fighter.opponent, false);
                                                setAnimation(fighter, (byte) 38);
                                                fighter.posture = 4;
                                                fighter.inputLocked = true;
                                                fighter.verticalMotionFrozen = true;
                                                fighter.loopTarget = 8;
                                                fighter.forwardSpeed = 0;
                                                setAnimation(fighter.opponent, (byte) 27);
                                                fighter.opponent.posture = 4;
                                                fighter.opponent.collidesWithOpponent = false;
                                                fighter.opponent.forwardSpeed = 0;
                                                attachGrabbedOpponent(fighter, fighter.opponent, 17920, -1);
                                                // height becomes the amount by which the victim's
                                                // grabbedAnchors[..][2] exceeds 53872, never
                                                // negative. 60000 gives 6128; anything at or below
                                                // 53872 gives 0.
                                                fighter.height = maxOf(grabbedAnchors[fighter.opponent.fighterIndex][2] - 53872, 0);
                                                break;
                                            }
                                            // Code 19 reads computeFighterDistance() directly
                                            // instead of closeFlag or nearFlag. So the 0x200
                                            // zeroing does not shut it, and neither the opponent's
                                            // posture nor whether it is in an attack action is checked.
                                            if (fighter.posture == 0 && computeFighterDistance() < 8192 && (!fighter.cpuControlled && (matchCommand((byte) 1, (byte) 7, (byte) 127,
                                                    (byte) 127, fighter.facing, 1, 350)
                                                    || matchCommand((byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                                    || fighter.cpuControlled && fighter.aiCommand == 19)) {
                                                setAnimation(fighter, (byte) 40);
                                                fighter.posture = 4;
                                                fighter.inputLocked = true;
                                                fighter.loopTarget = 1;
                                                fighter.forwardSpeed = 0;
                                            }
                                            break;
                                        }
                                        setAnimation(fighter, (byte) 37);
                                        fighter.inputLocked = true;
                                        fighter.loopTarget = 12;
                                        fighter.forwardSpeed = 3500;
                                        fighter.posture = 4;
                                        fighter.collidesWithOpponent = false;
                                        fighter.height = 1;
                                        fighter.verticalMotionFrozen = true;
                                        break;
                                    }
                                    setAnimation(fighter, (byte) 36);
                                    fighter.inputLocked = true;
                                    fighter.loopTarget = 8;
                                    fighter.forwardSpeed = 3000;
                                    fighter.posture = 4;
                                    fighter.collidesWithOpponent = false;
                                    fighter.height = 1;
                                    fighter.verticalMotionFrozen = true;
                                    break;
                                }
                                setAnimation(fighter, (byte) 35);
                                fighter.inputLocked = true;
                                fighter.loopTarget = 4;
                                fighter.forwardSpeed = 2500;
                                fighter.posture = 4;
                                fighter.collidesWithOpponent = false;
                                fighter.height = 1;
                                fighter.verticalMotionFrozen = true;
                                break;
                            }
                            setAnimation(fighter, (byte) 34);
                            fighter.inputLocked = true;
                            fighter.loopTarget = 10;
                            fighter.forwardSpeed = 0;
                            fighter.posture = 4;
                            clearFlag = 0;
                            break;
                        }
                        setAnimation(fighter, (byte) 33);
                        fighter.inputLocked = true;
                        fighter.loopTarget = 8;
                        fighter.forwardSpeed = 0;
                        fighter.posture = 4;
                        clearFlag = 0;
                        break;
                    }
                    setAnimation(fighter, (byte) 32);
                    fighter.inputLocked = true;
                    fighter.loopTarget = 6;
                    fighter.forwardSpeed = 0;
                    fighter.posture = 4;
                    clearFlag = 0;
                    break;
                }
            case 5:
                {
                    // Code 20 accepts any of buttons 8/7/6 after slots 3,3 within 250. It puts the
                    // fighter straight into posture 4 without touching the opponent.
                    if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled || !matchCommand((byte) 3, (byte) 3, (byte) 8, (byte) 127, fighter.facing, 0, 250)
                            && !matchCommand((byte) 3, (byte) 3, (byte) 7, (byte) 127, fighter.facing, 0, 250)
                            && !matchCommand((byte) 3, (byte) 3, (byte) 6, (byte) 127, fighter.facing, 0, 250)) && (!fighter.cpuControlled || fighter.aiCommand != 20)) {
                        // Code 21 needs the opponent close or near and in posture 0 or 1. On
                        // success both fighters go to posture 4 with forwardSpeed 0, but only the thrower
                        // gets a new action (40).
                        if (fighter.posture != 0 && fighter.posture != 1 || closeFlag == 0 && nearFlag == 0 || fighter.opponent.posture != 0 && fighter.opponent.posture != 1 || (fighter.cpuControlled
                                || !matchCommand((byte) 0, (byte) 3, (byte) 1, (byte) 8, fighter.facing, 1, 250)
                                && !matchCommand((byte) 0, (byte) 3, (byte) 1, (byte) 7, fighter.facing, 1, 250)
                                && !matchCommand((byte) 0, (byte) 3, (byte) 1, (byte) 6, fighter.facing, 1, 250)) && (!fighter.cpuControlled || fighter.aiCommand != 21)) {
                            // Codes 22–27 are close-range and leave the victim's action unchanged.
                            // Only 22 and 27 turn both fighters around. Actions are 33 for 22/23,
                            // 34 for 24/25 and 37 for 26/27; loopTarget is 1 except 2 for code 25.
                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled
                                    && matchCommand((byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350) || fighter.cpuControlled && fighter.aiCommand == 22)) {
                                updateFacing(fighter.opponent, false);
                                flipFacing(fighter);
                                flipFacing(fighter.opponent);
                                setAnimation(fighter, (byte) 33);
                                fighter.posture = 4;
                                fighter.inputLocked = true;
                                fighter.loopTarget = 1;
                                fighter.forwardSpeed = 0;
                                fighter.opponent.forwardSpeed = 0;
                                fighter.opponent.posture = 4;
                                break;
                            }
                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled
                                    && matchCommand((byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350) || fighter.cpuControlled && fighter.aiCommand == 23)) {
                                updateFacing(fighter.opponent, false);
                                setAnimation(fighter, (byte) 33);
                                fighter.posture = 4;
                                fighter.inputLocked = true;
                                fighter.loopTarget = 1;
                                fighter.forwardSpeed = 0;
                                fighter.opponent.forwardSpeed = 0;
                                fighter.opponent.posture = 4;
                                break;
                            }
                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled
                                    && matchCommand((byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350) || fighter.cpuControlled && fighter.aiCommand == 24)) {
                                updateFacing(fighter.opponent, false);
                                setAnimation(fighter, (byte) 34);
                                fighter.posture = 4;
                                fighter.inputLocked = true;
                                fighter.loopTarget = 1;
                                fighter.forwardSpeed = 0;
                                fighter.opponent.forwardSpeed = 0;
                                fighter.opponent.posture = 4;
                                break;
                            }
                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled
                                    && matchCommand((byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350) || fighter.cpuControlled && fighter.aiCommand == 25)) {
                                updateFacing(fighter.opponent, false);
                                setAnimation(fighter, (byte) 34);
                                fighter.posture = 4;
                                fighter.inputLocked = true;
                                fighter.forwardSpeed = 0;
                                fighter.opponent.forwardSpeed = 0;
                                fighter.opponent.posture = 4;
                                fighter.loopTarget = 2;
                                break;
                            }
                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled && (matchCommand((byte) 1,
                                    (byte) 11, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                    || matchCommand((byte) 1, (byte) 10, (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                    || fighter.cpuControlled && fighter.aiCommand == 26)) {
                                updateFacing(fighter.opponent, false);
                                setAnimation(fighter, (byte) 37);
                                fighter.posture = 4;
                                fighter.inputLocked = true;
                                fighter.loopTarget = 1;
                                fighter.forwardSpeed = 0;
                                fighter.opponent.forwardSpeed = 0;
                                fighter.opponent.posture = 4;
                                break;
                            }
                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled && (matchCommand((byte) 0,
                                    (byte) 11, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                    || matchCommand((byte) 0, (byte) 10, (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                    || fighter.cpuControlled && fighter.aiCommand == 27)) {
                                updateFacing(fighter.opponent, false);
                                flipFacing(fighter);
                                flipFacing(fighter.opponent);
                                setAnimation(fighter, (byte) 37);
                                fighter.posture = 4;
                                fighter.inputLocked = true;
                                fighter.loopTarget = 1;
                                fighter.forwardSpeed = 0;
                                fighter.opponent.forwardSpeed = 0;
                                fighter.opponent.posture = 4;
                                break;
                            }
                            // Code 28 tests nearFlag, which is 0 whenever closeFlag is 1. It
                            // therefore fires only in the 4096–8191 band, after all close-range
                            // branches above have been tried.
                            if (fighter.posture == 0 && nearFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled && (matchCommand((byte) 1, (byte) 8,
                                    (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                    || matchCommand((byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                    || matchCommand((byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                    || matchCommand((byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                    || fighter.cpuControlled && fighter.aiCommand == 28)) {
                                updateFacing(fighter.opponent, false);
                                setAnimation(fighter, (byte) 38);
                                fighter.posture = 4;
                                fighter.inputLocked = true;
                                fighter.loopTarget = 4;
                                fighter.forwardSpeed = 0;
                                setAnimation(fighter.opponent, (byte) 27);
                                fighter.opponent.posture = 4;
                                fighter.opponent.collidesWithOpponent = false;
                                fighter.opponent.verticalMotionFrozen = true;
                                fighter.opponent.forwardSpeed = 0;
                                attachGrabbedOpponent(fighter, fighter.opponent, 20224, 56784);
                                break;
                            }
                            // Codes 18 and 19 need posture 1 rather than 0 and read button 8 or 7
                            // directly, not a sequence. Code 18 needs the near band and code 19
                            // the close band.
                            if (fighter.posture == 1 && nearFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1)
                                    && (!fighter.cpuControlled && (isButtonHeld(8) || isButtonHeld(7)) || fighter.cpuControlled && fighter.aiCommand == 18)) {
                                updateFacing(fighter.opponent, false);
                                setAnimation(fighter, (byte) 42);
                                fighter.posture = 4;
                                fighter.inputLocked = true;
                                fighter.loopTarget = 4;
                                fighter.forwardSpeed = 0;
                                setAnimation(fighter.opponent, (byte) 27);
                                fighter.opponent.posture = 4;
                                fighter.opponent.collidesWithOpponent = false;
                                fighter.opponent.verticalMotionFrozen = true;
                                fighter.opponent.forwardSpeed = 0;
                                attachGrabbedOpponent(fighter, fighter.opponent, 21760, 60424);
                                break;
                            }
                            if (fighter.posture == 1 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1)
                                    && (!fighter.cpuControlled && (isButtonHeld(8) || isButtonHeld(7)) || fighter.cpuControlled && fighter.aiCommand == 19)) {
                                updateFacing(fighter.opponent, false);
                                setAnimation(fighter, (byte) 45);
                                fighter.posture = 4;
                                fighter.inputLocked = true;
                                fighter.loopTarget = 1;
                                fighter.forwardSpeed = 0;
                                setAnimation(fighter.opponent, (byte) 27);
                                fighter.opponent.posture = 4;
                                fighter.opponent.collidesWithOpponent = false;
                                fighter.opponent.forwardSpeed = 0;
                                attachGrabbedOpponent(fighter, fighter.opponent, 23040, -1);
                            }
                            break;
                        }
                        updateFacing(fighter.opponent, false);
                        setAnimation(fighter, (byte) 40);
                        fighter.posture = 4;
                        fighter.inputLocked = true;
                        fighter.loopTarget = 1;
                        fighter.forwardSpeed = 0;
                        fighter.opponent.forwardSpeed = 0;
                        fighter.opponent.posture = 4;
                        break;
                    }
                    setAnimation(fighter, (byte) 32);
                    fighter.inputLocked = true;
                    fighter.loopTarget = 3;
                    fighter.posture = 4;
                    fighter.forwardSpeed = 0;
                    break;
                }
            case 6:
                {
                    // Codes 20–22 use slots 0,1 with sixth argument 1000 plus the frame
                    // check. Every move in this chain sets posture 4. Codes 20–22 end in action 32
                    // with projectile.speed 1526/2344/3125 and loopTarget 1.
                    if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                            || !matchCommand((byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1000, 500)) && (!fighter.cpuControlled || fighter.aiCommand != 20)) {
                        if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                                || !matchCommand((byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1000, 350))
                                && (!fighter.cpuControlled || fighter.aiCommand != 21)) {
                            if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                                    || !matchCommand((byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1000, 250))
                                    && (!fighter.cpuControlled || fighter.aiCommand != 22)) {
                                // Codes 23–25 also allow posture 2 below height 12000. They end
                                // in action 33 with forwardSpeed 300/400/500 and verticalSpeed
                                // 15000/17000/19000.
                                if (fighter.posture != 0 && fighter.posture != 1 && fighter.posture != 2 || fighter.height >= 12000 || (fighter.cpuControlled
                                        || !matchCommand((byte) 3, (byte) 2, (byte) 9, (byte) 127, fighter.facing, 1000, 500))
                                        && (!fighter.cpuControlled || fighter.aiCommand != 23)) {
                                    if (fighter.posture != 0 && fighter.posture != 1 && fighter.posture != 2 || fighter.height >= 12000 || (fighter.cpuControlled
                                            || !matchCommand((byte) 3, (byte) 2, (byte) 10, (byte) 127, fighter.facing, 1000, 350))
                                            && (!fighter.cpuControlled || fighter.aiCommand != 24)) {
                                        if (fighter.posture != 0 && fighter.posture != 1 && fighter.posture != 2 || fighter.height >= 12000 || (fighter.cpuControlled
                                                || !matchCommand((byte) 3, (byte) 2, (byte) 11, (byte) 127, fighter.facing, 1000, 250))
                                                && (!fighter.cpuControlled || fighter.aiCommand != 25)) {
                                            // These two throws call no attachGrabbedOpponent and leave
                                            // the victim's collidesWithOpponent and verticalMotionFrozen unchanged.
                                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled
                                                    && (matchCommand((byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                                    || matchCommand((byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                                    || fighter.cpuControlled && fighter.aiCommand == 19)) {
                                                updateFacing(fighter.opponent, false);
                                                flipFacing(fighter.opponent);
                                                setAnimation(fighter, (byte) 45);
                                                fighter.posture = 4;
                                                fighter.inputLocked = true;
                                                fighter.loopTarget = 1;
                                                fighter.forwardSpeed = 0;
                                                setAnimation(fighter.opponent, (byte) 27);
                                                fighter.opponent.posture = 4;
                                                fighter.opponent.forwardSpeed = 0;
                                                break;
                                            }
                                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled
                                                    && (matchCommand((byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                                    || matchCommand((byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                                    || fighter.cpuControlled && fighter.aiCommand == 18)) {
                                                updateFacing(fighter.opponent, false);
                                                flipFacing(fighter);
                                                setAnimation(fighter, (byte) 45);
                                                fighter.posture = 4;
                                                fighter.inputLocked = true;
                                                fighter.loopTarget = 1;
                                                fighter.forwardSpeed = 0;
                                                setAnimation(fighter.opponent, (byte) 27);
                                                fighter.opponent.posture = 4;
                                                fighter.opponent.forwardSpeed = 0;
                                            }
                                            break;
                                        }
                                        setAnimation(fighter, (byte) 33);
                                        fighter.posture = 4;
                                        fighter.inputLocked = true;
                                        fighter.loopTarget = 1;
                                        fighter.forwardSpeed = 500;
                                        fighter.verticalSpeed = 19000;
                                        break;
                                    }
                                    setAnimation(fighter, (byte) 33);
                                    fighter.posture = 4;
                                    fighter.inputLocked = true;
                                    fighter.loopTarget = 1;
                                    fighter.forwardSpeed = 400;
                                    fighter.verticalSpeed = 17000;
                                    break;
                                }
                                setAnimation(fighter, (byte) 33);
                                fighter.posture = 4;
                                fighter.inputLocked = true;
                                fighter.loopTarget = 1;
                                fighter.forwardSpeed = 300;
                                fighter.verticalSpeed = 15000;
                                break;
                            }
                            setAnimation(fighter, (byte) 32);
                            fighter.posture = 4;
                            fighter.inputLocked = true;
                            fighter.loopTarget = 1;
                            fighter.forwardSpeed = 0;
                            fighter.projectile.speed = 3125;
                            break;
                        }
                        setAnimation(fighter, (byte) 32);
                        fighter.posture = 4;
                        fighter.inputLocked = true;
                        fighter.loopTarget = 1;
                        fighter.forwardSpeed = 0;
                        fighter.projectile.speed = 2344;
                        break;
                    }
                    setAnimation(fighter, (byte) 32);
                    fighter.posture = 4;
                    fighter.inputLocked = true;
                    fighter.loopTarget = 1;
                    fighter.forwardSpeed = 0;
                    fighter.projectile.speed = 1526;
                    break;
                }
            case 7:
                {
                    // Codes 20–22 use slots 0,3,1 plus a button, with 200 as the third window
                    // instead of 250. They end in action 34 with loopTarget 4/5/6 and reset
                    // projectile.speed to 0.
                    if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                            || !matchCommand((byte) 0, (byte) 3, (byte) 1, (byte) 6, fighter.facing, 0, 500)) && (!fighter.cpuControlled || fighter.aiCommand != 20)) {
                        if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                                || !matchCommand((byte) 0, (byte) 3, (byte) 1, (byte) 7, fighter.facing, 0, 350)) && (!fighter.cpuControlled || fighter.aiCommand != 21)) {
                            if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                                    || !matchCommand((byte) 0, (byte) 3, (byte) 1, (byte) 8, fighter.facing, 0, 200))
                                    && (!fighter.cpuControlled || fighter.aiCommand != 22)) {
                                // Codes 23–25 end in action 32 with projectile.speed 1500/2100/2800,
                                // again using 200 for the last window.
                                if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                                        || !matchCommand((byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 0, 500))
                                        && (!fighter.cpuControlled || fighter.aiCommand != 23)) {
                                    if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                                            || !matchCommand((byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 0, 350))
                                            && (!fighter.cpuControlled || fighter.aiCommand != 24)) {
                                        if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                                                || !matchCommand((byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 0, 200))
                                                && (!fighter.cpuControlled || fighter.aiCommand != 25)) {
                                            // Codes 26 and 27 need posture 2 and verticalSpeed strictly
                                            // between -1500 and 1500; a human presses button 8 or
                                            // 11 alone. Code 26 sets forwardSpeed 2000. Code 27 turns
                                            // around first and sets forwardSpeed -1000. Both use loopTarget
                                            // 99.
                                            if (fighter.posture == 2 && !fighter.inputLocked && fighter.verticalSpeed < 1500 && fighter.verticalSpeed > -1500
                                                    && (!fighter.cpuControlled && isButtonHeld(8) || fighter.cpuControlled && fighter.aiCommand == 26)) {
                                                setAnimation(fighter, (byte) 36);
                                                fighter.posture = 4;
                                                fighter.inputLocked = true;
                                                fighter.forwardSpeed = 2000;
                                                fighter.loopTarget = 99;
                                                break;
                                            }
                                            if (fighter.posture == 2 && !fighter.inputLocked && fighter.verticalSpeed < 1500 && fighter.verticalSpeed > -1500
                                                    && (!fighter.cpuControlled && isButtonHeld(11) || fighter.cpuControlled && fighter.aiCommand == 27)) {
                                                flipFacing(fighter);
                                                setAnimation(fighter, (byte) 40);
                                                fighter.posture = 4;
                                                fighter.inputLocked = true;
                                                fighter.forwardSpeed = -1000;
                                                fighter.loopTarget = 99;
                                                break;
                                            }
                                            // Code 28 is a close throw from slot 1 or 0 with
                                            // button 7. It positions the victim with -1 as the
                                            // last attachGrabbedOpponent argument.
                                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled
                                                    && (matchCommand((byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                                    || matchCommand((byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                                    || fighter.cpuControlled && fighter.aiCommand == 28)) {
                                                updateFacing(fighter.opponent, false);
                                                setAnimation(fighter, (byte) 37);
                                                fighter.posture = 4;
                                                fighter.inputLocked = true;
                                                fighter.loopTarget = 5;
                                                fighter.forwardSpeed = 0;
                                                setAnimation(fighter.opponent, (byte) 27);
                                                fighter.opponent.posture = 4;
                                                fighter.opponent.forwardSpeed = 0;
                                                fighter.opponent.collidesWithOpponent = false;
                                                attachGrabbedOpponent(fighter, fighter.opponent, 13312, -1);
                                                break;
                                            }
                                            // Codes 18 and 19 here call no attachGrabbedOpponent; only 18
                                            // turns both fighters around.
                                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled
                                                    && matchCommand((byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                                    || fighter.cpuControlled && fighter.aiCommand == 18)) {
                                                updateFacing(fighter.opponent, false);
                                                flipFacing(fighter);
                                                flipFacing(fighter.opponent);
                                                setAnimation(fighter, (byte) 45);
                                                fighter.posture = 4;
                                                fighter.inputLocked = true;
                                                fighter.loopTarget = 1;
                                                fighter.forwardSpeed = 0;
                                                setAnimation(fighter.opponent, (byte) 27);
                                                fighter.opponent.posture = 4;
                                                fighter.opponent.forwardSpeed = 0;
                                                fighter.opponent.collidesWithOpponent = false;
                                                break;
                                            }
                                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled
                                                    && matchCommand((byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                                    || fighter.cpuControlled && fighter.aiCommand == 19)) {
                                                updateFacing(fighter.opponent, false);
                                                setAnimation(fighter, (byte) 45);
                                                fighter.posture = 4;
                                                fighter.inputLocked = true;
                                                fighter.loopTarget = 1;
                                                fighter.forwardSpeed = 0;
                                                setAnimation(fighter.opponent, (byte) 27);
                                                fighter.opponent.posture = 4;
                                                fighter.opponent.forwardSpeed = 0;
                                                fighter.opponent.collidesWithOpponent = false;
                                            }
                                            break;
                                        }
                                        setAnimation(fighter, (byte) 32);
                                        fighter.inputLocked = true;
                                        fighter.loopTarget = 1;
                                        fighter.forwardSpeed = 0;
                                        fighter.projectile.speed = 2800;
                                        break;
                                    }
                                    setAnimation(fighter, (byte) 32);
                                    fighter.inputLocked = true;
                                    fighter.loopTarget = 1;
                                    fighter.forwardSpeed = 0;
                                    fighter.projectile.speed = 2100;
                                    break;
                                }
                                setAnimation(fighter, (byte) 32);
                                fighter.inputLocked = true;
                                fighter.loopTarget = 1;
                                fighter.forwardSpeed = 0;
                                fighter.projectile.speed = 1500;
                                break;
                            }
                            setAnimation(fighter, (byte) 34);
                            fighter.inputLocked = true;
                            fighter.loopTarget = 6;
                            fighter.forwardSpeed = 0;
                            fighter.projectile.speed = 0;
                            break;
                        }
                        setAnimation(fighter, (byte) 34);
                        fighter.inputLocked = true;
                        fighter.loopTarget = 5;
                        fighter.forwardSpeed = 0;
                        fighter.projectile.speed = 0;
                        break;
                    }
                    setAnimation(fighter, (byte) 34);
                    fighter.inputLocked = true;
                    fighter.loopTarget = 4;
                    fighter.forwardSpeed = 0;
                    fighter.projectile.speed = 0;
                    break;
                }
            case 8:
                {
                    // Codes 20–25 use slots 0,1 with sixth argument 1000 over buttons 6–11. Each
                    // ends with forwardSpeed 3000 and posture 4, and spawnDebris is called only after
                    // the action, forwardSpeed and posture are in place. Codes 20–22 use action 32 and
                    // 23–25 use action 34, with loopTarget 1/2/3 in each group.
                    if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled || !matchCommand((byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1000, 500))
                            && (!fighter.cpuControlled || fighter.aiCommand != 20)) {
                        if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                || !matchCommand((byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1000, 350))
                                && (!fighter.cpuControlled || fighter.aiCommand != 21)) {
                            if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                    || !matchCommand((byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1000, 250))
                                    && (!fighter.cpuControlled || fighter.aiCommand != 22)) {
                                if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                        || !matchCommand((byte) 0, (byte) 1, (byte) 9, (byte) 127, fighter.facing, 1000, 500))
                                        && (!fighter.cpuControlled || fighter.aiCommand != 23)) {
                                    if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                            || !matchCommand((byte) 0, (byte) 1, (byte) 10, (byte) 127, fighter.facing, 1000, 350))
                                            && (!fighter.cpuControlled || fighter.aiCommand != 24)) {
                                        if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                                || !matchCommand((byte) 0, (byte) 1, (byte) 11, (byte) 127, fighter.facing, 1000, 250))
                                                && (!fighter.cpuControlled || fighter.aiCommand != 25)) {
                                            // Codes 26–28 use slots 3,1 with window 350 for all
                                            // three buttons. They end in actions 36/37/38 with
                                            // posture 4 and loopTarget 1, leaving forwardSpeed as it
                                            // was.
                                            if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                                    || !matchCommand((byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 0, 350))
                                                    && (!fighter.cpuControlled || fighter.aiCommand != 26)) {
                                                if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                                        || !matchCommand((byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 0, 350))
                                                        && (!fighter.cpuControlled || fighter.aiCommand != 27)) {
                                                    if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled || !matchCommand((byte) 3, (byte) 1,
                                                            (byte) 8, (byte) 127, fighter.facing, 0, 350))
                                                            && (!fighter.cpuControlled || fighter.aiCommand != 28)) {
                                                        // Code 18 is this character's only throw, taken with
                                                        // either slot and button 8; the victim is marked
                                                        // verticalMotionFrozen.
                                                        if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1)
                                                                && (!fighter.cpuControlled && (matchCommand((byte) 1, (byte) 8, (byte) 127,
                                                                (byte) 127, fighter.facing, 1, 350) || matchCommand((byte) 0, (byte) 8,
                                                                (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                                                || fighter.cpuControlled && fighter.aiCommand == 18)) {
                                                            updateFacing(fighter.opponent, false);
                                                            setAnimation(fighter, (byte) 39);
                                                            fighter.posture = 4;
                                                            fighter.inputLocked = true;
                                                            fighter.loopTarget = 7;
                                                            fighter.forwardSpeed = 0;
                                                            setAnimation(fighter.opponent, (byte) 27);
                                                            fighter.opponent.posture = 4;
                                                            fighter.opponent.verticalMotionFrozen = true;
                                                            fighter.opponent.collidesWithOpponent = false;
                                                            fighter.opponent.forwardSpeed = 0;
                                                            attachGrabbedOpponent(fighter, fighter.opponent, 12800, 59696);
                                                        }
                                                        break;
                                                    }
                                                    setAnimation(fighter, (byte) 38);
                                                    fighter.inputLocked = true;
                                                    fighter.loopTarget = 1;
                                                    fighter.posture = 4;
                                                    break;
                                                }
                                                setAnimation(fighter, (byte) 37);
                                                fighter.inputLocked = true;
                                                fighter.loopTarget = 1;
                                                fighter.posture = 4;
                                                break;
                                            }
                                            setAnimation(fighter, (byte) 36);
                                            fighter.inputLocked = true;
                                            fighter.loopTarget = 1;
                                            fighter.posture = 4;
                                            break;
                                        }
                                        setAnimation(fighter, (byte) 34);
                                        fighter.inputLocked = true;
                                        fighter.loopTarget = 3;
                                        fighter.forwardSpeed = 3000;
                                        fighter.posture = 4;
                                        spawnDebris(fighter);
                                        break;
                                    }
                                    setAnimation(fighter, (byte) 34);
                                    fighter.inputLocked = true;
                                    fighter.loopTarget = 2;
                                    fighter.forwardSpeed = 3000;
                                    fighter.posture = 4;
                                    spawnDebris(fighter);
                                    break;
                                }
                                setAnimation(fighter, (byte) 34);
                                fighter.inputLocked = true;
                                fighter.loopTarget = 1;
                                fighter.forwardSpeed = 3000;
                                fighter.posture = 4;
                                spawnDebris(fighter);
                                break;
                            }
                            setAnimation(fighter, (byte) 32);
                            fighter.inputLocked = true;
                            fighter.loopTarget = 3;
                            fighter.forwardSpeed = 3000;
                            fighter.posture = 4;
                            spawnDebris(fighter);
                            break;
                        }
                        setAnimation(fighter, (byte) 32);
                        fighter.inputLocked = true;
                        fighter.loopTarget = 2;
                        fighter.forwardSpeed = 3000;
                        fighter.posture = 4;
                        spawnDebris(fighter);
                        break;
                    }
                    setAnimation(fighter, (byte) 32);
                    fighter.inputLocked = true;
                    fighter.loopTarget = 1;
                    fighter.forwardSpeed = 3000;
                    fighter.posture = 4;
                    spawnDebris(fighter);
                    break;
                }
            case 9:
                {
                    // Codes 20–22 end in action 32 with loopTarget 1/2/3, verticalSpeed 0,
                    // collidesWithOpponent cleared, verticalMotionFrozen set, and height finally 1.
                    if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled || !matchCommand((byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1000, 500))
                            && (!fighter.cpuControlled || fighter.aiCommand != 20)) {
                        if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                || !matchCommand((byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1000, 350))
                                && (!fighter.cpuControlled || fighter.aiCommand != 21)) {
                            if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                    || !matchCommand((byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1000, 250))
                                    && (!fighter.cpuControlled || fighter.aiCommand != 22)) {
                                // Code 23 takes any of buttons 9–11 within 350, in posture 0–2
                                // while height is below 12000.
                                if (fighter.posture != 0 && fighter.posture != 1 && fighter.posture != 2 || fighter.height >= 12000 || (fighter.cpuControlled || !matchCommand((byte) 3,
                                        (byte) 2, (byte) 9, (byte) 127, fighter.facing, 1000, 350)
                                        && !matchCommand((byte) 3, (byte) 2, (byte) 10, (byte) 127, fighter.facing, 1000, 350)
                                        && !matchCommand((byte) 3, (byte) 2, (byte) 11, (byte) 127, fighter.facing, 1000, 350))
                                        && (!fighter.cpuControlled || fighter.aiCommand != 23)) {
                                    if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled && (matchCommand((byte) 0,
                                            (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                            || matchCommand((byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                            || fighter.cpuControlled && fighter.aiCommand == 19)) {
                                        updateFacing(fighter.opponent, false);
                                        flipFacing(fighter.opponent);
                                        setAnimation(fighter, (byte) 45);
                                        fighter.posture = 4;
                                        fighter.inputLocked = true;
                                        fighter.loopTarget = 1;
                                        fighter.forwardSpeed = 0;
                                        setAnimation(fighter.opponent, (byte) 27);
                                        fighter.opponent.posture = 4;
                                        fighter.opponent.forwardSpeed = 0;
                                        break;
                                    }
                                    if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled && (matchCommand((byte) 1,
                                            (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                            || matchCommand((byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                            || fighter.cpuControlled && fighter.aiCommand == 18)) {
                                        updateFacing(fighter.opponent, false);
                                        flipFacing(fighter);
                                        int velTemp = fighter.opponent.positionX;
                                        fighter.opponent.positionX = fighter.positionX;
                                        fighter.positionX = velTemp;
                                        setAnimation(fighter, (byte) 45);
                                        fighter.posture = 4;
                                        fighter.inputLocked = true;
                                        fighter.loopTarget = 1;
                                        fighter.forwardSpeed = 0;
                                        setAnimation(fighter.opponent, (byte) 27);
                                        fighter.opponent.posture = 4;
                                        fighter.opponent.forwardSpeed = 0;
                                        break;
                                    }
                                    // Wall jump off the left or right screen edge
                                    if (fighter.posture == 2 && fighter.height > 30000 && fighter.verticalSpeed < 0 && fighter.pixelX + minOf(cameraX, 0) < 2
                                            && (fighter.forwardSpeed < 0 && fighter.facing == 0 || fighter.forwardSpeed > 0 && fighter.facing == 1)
                                            && (!fighter.cpuControlled && (isButtonHeld(5) || isButtonHeld(1)) || fighter.cpuControlled && fighter.aiCommand == 33)) {
                                        if (fighter.facing == 1) {
                                            flipFacing(fighter);
                                        }
                                        setAnimation(fighter, (byte) 35);
                                        fighter.verticalSpeed = movementSpeeds[fighter.fighterIndex][4];
                                        fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][2];
                                        break;
                                    }
                                    if (fighter.posture == 2 && fighter.height > 30000 && fighter.verticalSpeed < 0
                                            && minOf(screenWidth, 256) - minOf(cameraX, 0) - fighter.pixelX - shadowRegions[fighter.fighterIndex][2] < 2
                                            && (fighter.forwardSpeed < 0 && fighter.facing == 1 || fighter.forwardSpeed > 0 && fighter.facing == 0)
                                            && (!fighter.cpuControlled && (isButtonHeld(4) || isButtonHeld(0)) || fighter.cpuControlled && fighter.aiCommand == 32)) {
                                        if (fighter.facing == 0) {
                                            flipFacing(fighter);
                                        }
                                        setAnimation(fighter, (byte) 35);
                                        fighter.verticalSpeed = movementSpeeds[fighter.fighterIndex][4];
                                        fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][2];
                                    }
                                    break;
                                }
                                setAnimation(fighter, (byte) 36);
                                fighter.posture = 4;
                                fighter.inputLocked = true;
                                fighter.loopTarget = 1;
                                // forwardSpeed grows with the gap between the two fighters' positionX: a
                                // gap of 32000 gives 2000. verticalSpeed multiplies before dividing, so
                                // only one truncation happens. A jump vertical speed of 9000 gives
                                // 12000; a value of 10 gives 13, not 12.
                                fighter.forwardSpeed = absValue(fighter.positionX - fighter.opponent.positionX) / 16;
                                fighter.verticalSpeed = 4 * movementSpeeds[fighter.fighterIndex][4] / 3;
                                break;
                            }
                            setAnimation(fighter, (byte) 32);
                            fighter.posture = 4;
                            fighter.inputLocked = true;
                            fighter.loopTarget = 3;
                            fighter.forwardSpeed = 0;
                            fighter.verticalSpeed = 0;
                            fighter.height = 0;
                            fighter.collidesWithOpponent = false;
                            fighter.height = 1;
                            fighter.verticalMotionFrozen = true;
                            break;
                        }
                        setAnimation(fighter, (byte) 32);
                        fighter.posture = 4;
                        fighter.inputLocked = true;
                        fighter.loopTarget = 2;
                        fighter.forwardSpeed = 0;
                        fighter.verticalSpeed = 0;
                        fighter.height = 0;
                        fighter.collidesWithOpponent = false;
                        fighter.height = 1;
                        fighter.verticalMotionFrozen = true;
                        break;
                    }
                    setAnimation(fighter, (byte) 32);
                    fighter.posture = 4;
                    fighter.inputLocked = true;
                    fighter.loopTarget = 1;
                    fighter.forwardSpeed = 0;
                    fighter.verticalSpeed = 0;
                    fighter.height = 0;
                    fighter.collidesWithOpponent = false;
                    fighter.height = 1;
                    fighter.verticalMotionFrozen = true;
                    break;
                }
            case 10:
                {
                    // Codes 20–22 end in action 32 and codes 23–25 (buttons 9–11) in action 34.
                    // Both groups use loopTarget 5 and projectile.speed 1526/2344/3125.
                    if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                            || !matchCommand((byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 0, 500)) && (!fighter.cpuControlled || fighter.aiCommand != 20)) {
                        if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                                || !matchCommand((byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 0, 350)) && (!fighter.cpuControlled || fighter.aiCommand != 21)) {
                            if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                                    || !matchCommand((byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 0, 250))
                                    && (!fighter.cpuControlled || fighter.aiCommand != 22)) {
                                if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                                        || !matchCommand((byte) 3, (byte) 1, (byte) 9, (byte) 127, fighter.facing, 0, 500))
                                        && (!fighter.cpuControlled || fighter.aiCommand != 23)) {
                                    if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                                            || !matchCommand((byte) 3, (byte) 1, (byte) 10, (byte) 127, fighter.facing, 0, 350))
                                            && (!fighter.cpuControlled || fighter.aiCommand != 24)) {
                                        if (fighter.posture != 0 && fighter.posture != 1 || fighter.projectile.frame != 127 || (fighter.cpuControlled
                                                || !matchCommand((byte) 3, (byte) 1, (byte) 11, (byte) 127, fighter.facing, 0, 250))
                                                && (!fighter.cpuControlled || fighter.aiCommand != 25)) {
                                            // Code 29 exists only in this chain. It needs posture
                                            // 0–2, projectile.frame 127, and height either exactly 0,
                                            // or below 12000 with verticalSpeed above 0. Slots are 3,5
                                            // plus any of buttons 9–11.
                                            if (fighter.posture != 0 && fighter.posture != 1 && fighter.posture != 2 || fighter.projectile.frame != 127
                                                    || fighter.height != 0 && (fighter.height >= 12000 || fighter.verticalSpeed <= 0) || (fighter.cpuControlled
                                                    || !matchCommand((byte) 3, (byte) 5, (byte) 9, (byte) 127, fighter.facing, 0, 350)
                                                    && !matchCommand((byte) 3, (byte) 5, (byte) 10, (byte) 127, fighter.facing, 0, 350)
                                                    && !matchCommand((byte) 3, (byte) 5, (byte) 11, (byte) 127, fighter.facing, 0, 350))
                                                    && (!fighter.cpuControlled || fighter.aiCommand != 29)) {
                                                // Codes 26–28 use the same verticalSpeed and
                                                // forwardSpeed values as the first chain
                                                // (8000/11000/14000 and 1172/1953/2734),
                                                // but action 38.
                                                if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                                        || !matchCommand((byte) 1, (byte) 3, (byte) 6, (byte) 127, fighter.facing, 0, 500))
                                                        && (!fighter.cpuControlled || fighter.aiCommand != 26)) {
                                                    if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled || !matchCommand((byte) 1, (byte) 3,
                                                            (byte) 7, (byte) 127, fighter.facing, 0, 350))
                                                            && (!fighter.cpuControlled || fighter.aiCommand != 27)) {
                                                        if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled || !matchCommand((byte) 1, (byte) 3,
                                                                (byte) 8, (byte) 127, fighter.facing, 0, 250))
                                                                && (!fighter.cpuControlled || fighter.aiCommand != 28)) {
                                                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1)
                                                                    && (!fighter.cpuControlled && (matchCommand((byte) 0, (byte) 7, (byte) 127,
                                                                    (byte) 127, fighter.facing, 1, 350) || matchCommand((byte) 0, (byte) 8,
                                                                    (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                                                    || fighter.cpuControlled && fighter.aiCommand == 19)) {
                                                                updateFacing(fighter.opponent, false);
                                                                setAnimation(fighter, (byte) 45);
                                                                fighter.posture = 4;
                                                                fighter.inputLocked = true;
                                                                fighter.forwardSpeed = 0;
                                                                setAnimation(fighter.opponent, (byte) 27);
                                                                fighter.opponent.posture = 4;
                                                                fighter.opponent.forwardSpeed = 0;
                                                                fighter.opponent.collidesWithOpponent = false;
                                                                fighter.opponent.verticalMotionFrozen = true;
                                                                attachGrabbedOpponent(fighter, fighter.opponent, 16896, 58240);
                                                                break;
                                                            }
                                                            if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1)
                                                                    && (!fighter.cpuControlled && (matchCommand((byte) 1, (byte) 7, (byte) 127,
                                                                    (byte) 127, fighter.facing, 1, 350) || matchCommand((byte) 1, (byte) 8,
                                                                    (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                                                    || fighter.cpuControlled && fighter.aiCommand == 18)) {
                                                                updateFacing(fighter.opponent, false);
                                                                flipFacing(fighter);
                                                                flipFacing(fighter.opponent);
                                                                int velTemp = fighter.opponent.positionX;
                                                                fighter.opponent.positionX = fighter.positionX;
                                                                fighter.positionX = velTemp;
                                                                setAnimation(fighter, (byte) 45);
                                                                fighter.posture = 4;
                                                                fighter.inputLocked = true;
                                                                fighter.forwardSpeed = 0;
                                                                setAnimation(fighter.opponent, (byte) 27);
                                                                fighter.opponent.posture = 4;
                                                                fighter.opponent.forwardSpeed = 0;
                                                                fighter.opponent.collidesWithOpponent = false;
                                                                fighter.opponent.verticalMotionFrozen = true;
                                                                attachGrabbedOpponent(fighter, fighter.opponent, 16896, 58240);
                                                            }
                                                            break;
                                                        }
                                                        setAnimation(fighter, (byte) 38);
                                                        fighter.inputLocked = true;
                                                        fighter.verticalSpeed = 14000;
                                                        fighter.forwardSpeed = 2734;
                                                        break;
                                                    }
                                                    setAnimation(fighter, (byte) 38);
                                                    fighter.inputLocked = true;
                                                    fighter.verticalSpeed = 11000;
                                                    fighter.forwardSpeed = 1953;
                                                    break;
                                                }
                                                setAnimation(fighter, (byte) 38);
                                                fighter.inputLocked = true;
                                                fighter.verticalSpeed = 8000;
                                                fighter.forwardSpeed = 1172;
                                                break;
                                            }
                                            setAnimation(fighter, (byte) 36);
                                            fighter.posture = 4;
                                            fighter.inputLocked = true;
                                            fighter.collidesWithOpponent = false;
                                            fighter.loopTarget = 1;
                                            break;
                                        }
                                        setAnimation(fighter, (byte) 34);
                                        fighter.inputLocked = true;
                                        fighter.loopTarget = 5;
                                        fighter.forwardSpeed = 0;
                                        fighter.projectile.speed = 3125;
                                        break;
                                    }
                                    setAnimation(fighter, (byte) 34);
                                    fighter.inputLocked = true;
                                    fighter.loopTarget = 5;
                                    fighter.forwardSpeed = 0;
                                    fighter.projectile.speed = 2344;
                                    break;
                                }
                                setAnimation(fighter, (byte) 34);
                                fighter.inputLocked = true;
                                fighter.loopTarget = 5;
                                fighter.forwardSpeed = 0;
                                fighter.projectile.speed = 1526;
                                break;
                            }
                            setAnimation(fighter, (byte) 32);
                            fighter.inputLocked = true;
                            fighter.loopTarget = 5;
                            fighter.forwardSpeed = 0;
                            fighter.projectile.speed = 3125;
                            break;
                        }
                        setAnimation(fighter, (byte) 32);
                        fighter.inputLocked = true;
                        fighter.loopTarget = 5;
                        fighter.forwardSpeed = 0;
                        fighter.projectile.speed = 2344;
                        break;
                    }
                    setAnimation(fighter, (byte) 32);
                    fighter.inputLocked = true;
                    fighter.loopTarget = 5;
                    fighter.forwardSpeed = 0;
                    fighter.projectile.speed = 1526;
                    break;
                }
            case 11:
                {
                    // Codes 20–22 end in action 32 with forwardSpeed 2500 and loopTarget 2/3/4. Codes 23–25
                    // end in action 35 with forwardSpeed 3000/3750/4500 and loopTarget 1. All of them set
                    // posture 4, height 1 and verticalMotionFrozen.
                    if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled || !matchCommand((byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1000, 500))
                            && (!fighter.cpuControlled || fighter.aiCommand != 20)) {
                        if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                || !matchCommand((byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1000, 350))
                                && (!fighter.cpuControlled || fighter.aiCommand != 21)) {
                            if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                    || !matchCommand((byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1000, 250))
                                    && (!fighter.cpuControlled || fighter.aiCommand != 22)) {
                                if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                        || !matchCommand((byte) 0, (byte) 1, (byte) 9, (byte) 127, fighter.facing, 1000, 500))
                                        && (!fighter.cpuControlled || fighter.aiCommand != 23)) {
                                    if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                            || !matchCommand((byte) 0, (byte) 1, (byte) 10, (byte) 127, fighter.facing, 1000, 350))
                                            && (!fighter.cpuControlled || fighter.aiCommand != 24)) {
                                        if (fighter.posture != 0 && fighter.posture != 1 || (fighter.cpuControlled
                                                || !matchCommand((byte) 0, (byte) 1, (byte) 11, (byte) 127, fighter.facing, 1000, 250))
                                                && (!fighter.cpuControlled || fighter.aiCommand != 25)) {
                                            if (fighter.posture != 0 && fighter.posture != 1 && fighter.posture != 2 || fighter.height >= 12000 || (fighter.cpuControlled
                                                    || !matchCommand((byte) 3, (byte) 2, (byte) 9, (byte) 127, fighter.facing, 1000, 350)
                                                    && !matchCommand((byte) 3, (byte) 2, (byte) 10, (byte) 127, fighter.facing, 1000, 350)
                                                    && !matchCommand((byte) 3, (byte) 2, (byte) 11, (byte) 127, fighter.facing, 1000, 350))
                                                    && (!fighter.cpuControlled || fighter.aiCommand != 26)) {
                                                // Follow-ups are open only while action is 38 at
                                                // frame 2 or later; a human picks button 6/7/8
                                                // for action 39/40/41. For an AI the three tests are
                                                // identical, so the first one always wins and it
                                                // always gets action 39.
                                                if (fighter.action == 38 && fighter.frame >= 2 && (!fighter.cpuControlled && isButtonHeld(6) || fighter.cpuControlled && fighter.height < 75000)) {
                                                    setAnimation(fighter, (byte) 39);
                                                    fighter.inputLocked = true;
                                                    fighter.loopTarget = 1;
                                                    fighter.posture = 4;
                                                    break;
                                                }
                                                if (fighter.action == 38 && fighter.frame >= 2 && (!fighter.cpuControlled && isButtonHeld(7) || fighter.cpuControlled && fighter.height < 75000)) {
                                                    setAnimation(fighter, (byte) 40);
                                                    fighter.inputLocked = true;
                                                    fighter.loopTarget = 1;
                                                    fighter.posture = 4;
                                                    break;
                                                }
                                                if (fighter.action == 38 && fighter.frame >= 2 && (!fighter.cpuControlled && isButtonHeld(8) || fighter.cpuControlled && fighter.height < 75000)) {
                                                    setAnimation(fighter, (byte) 41);
                                                    fighter.inputLocked = true;
                                                    fighter.loopTarget = 1;
                                                    fighter.posture = 4;
                                                    break;
                                                }
                                                // Both throws here also zero the victim's height
                                                // before attachGrabbedOpponent.
                                                if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled
                                                        && (matchCommand((byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                                        || matchCommand((byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                                        || fighter.cpuControlled && fighter.aiCommand == 19)) {
                                                    updateFacing(fighter.opponent, false);
                                                    setAnimation(fighter, (byte) 45);
                                                    fighter.posture = 4;
                                                    fighter.inputLocked = true;
                                                    fighter.forwardSpeed = 0;
                                                    setAnimation(fighter.opponent, (byte) 27);
                                                    fighter.opponent.posture = 4;
                                                    fighter.opponent.forwardSpeed = 0;
                                                    fighter.opponent.height = 0;
                                                    fighter.opponent.collidesWithOpponent = false;
                                                    fighter.opponent.verticalMotionFrozen = true;
                                                    attachGrabbedOpponent(fighter, fighter.opponent, 17408, 56784);
                                                    break;
                                                }
                                                if (fighter.posture == 0 && closeFlag != 0 && (fighter.opponent.posture == 0 || fighter.opponent.posture == 1) && (!fighter.cpuControlled
                                                        && (matchCommand((byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350)
                                                        || matchCommand((byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350))
                                                        || fighter.cpuControlled && fighter.aiCommand == 18)) {
                                                    updateFacing(fighter.opponent, false);
                                                    flipFacing(fighter);
                                                    flipFacing(fighter.opponent);
                                                    int velTemp = fighter.opponent.positionX;
                                                    fighter.opponent.positionX = fighter.positionX;
                                                    fighter.positionX = velTemp;
                                                    setAnimation(fighter, (byte) 45);
                                                    fighter.posture = 4;
                                                    fighter.inputLocked = true;
                                                    fighter.forwardSpeed = 0;
                                                    setAnimation(fighter.opponent, (byte) 27);
                                                    fighter.opponent.posture = 4;
                                                    fighter.opponent.forwardSpeed = 0;
                                                    fighter.opponent.height = 0;
                                                    fighter.opponent.collidesWithOpponent = false;
                                                    fighter.opponent.verticalMotionFrozen = true;
                                                    attachGrabbedOpponent(fighter, fighter.opponent, 17408, 56784);
                                                }
                                                break;
                                            }
                                            setAnimation(fighter, (byte) 37);
                                            fighter.posture = 4;
                                            fighter.inputLocked = true;
                                            fighter.loopTarget = 1;
                                            // A positionX gap of 24000 between the fighters gives
                                            // forwardSpeed 2000.
                                            fighter.forwardSpeed = absValue(fighter.positionX - fighter.opponent.positionX) / 12;
                                            fighter.verticalSpeed = movementSpeeds[fighter.fighterIndex][4];
                                            break;
                                        }
                                        setAnimation(fighter, (byte) 35);
                                        fighter.inputLocked = true;
                                        fighter.loopTarget = 1;
                                        fighter.forwardSpeed = 4500;
                                        fighter.posture = 4;
                                        fighter.height = 1;
                                        fighter.verticalMotionFrozen = true;
                                        break;
                                    }
                                    setAnimation(fighter, (byte) 35);
                                    fighter.inputLocked = true;
                                    fighter.loopTarget = 1;
                                    fighter.forwardSpeed = 3750;
                                    fighter.posture = 4;
                                    fighter.height = 1;
                                    fighter.verticalMotionFrozen = true;
                                    break;
                                }
                                setAnimation(fighter, (byte) 35);
                                fighter.inputLocked = true;
                                fighter.loopTarget = 1;
                                fighter.forwardSpeed = 3000;
                                fighter.posture = 4;
                                fighter.height = 1;
                                fighter.verticalMotionFrozen = true;
                                break;
                            }
                            setAnimation(fighter, (byte) 32);
                            fighter.inputLocked = true;
                            fighter.loopTarget = 4;
                            fighter.forwardSpeed = 2500;
                            fighter.posture = 4;
                            fighter.height = 1;
                            fighter.verticalMotionFrozen = true;
                            break;
                        }
                        setAnimation(fighter, (byte) 32);
                        fighter.inputLocked = true;
                        fighter.loopTarget = 3;
                        fighter.forwardSpeed = 2500;
                        fighter.posture = 4;
                        fighter.height = 1;
                        fighter.verticalMotionFrozen = true;
                        break;
                    }
                    setAnimation(fighter, (byte) 32);
                    fighter.inputLocked = true;
                    fighter.loopTarget = 2;
                    fighter.forwardSpeed = 2500;
                    fighter.posture = 4;
                    fighter.height = 1;
                    fighter.verticalMotionFrozen = true;
                    break;
                }
            // fighterIndex values above 11 have no specials or throws and go straight to the generic
            // handling.
            default:
                break;
        }

        // Any move started in the switch or in the branches above ends the tick here. For a human,
        // chargeTime goes into moveInput, and the command buffer is flushed by clearInputHistory() unless
        // the chosen branch set clearFlag to 0. For an AI, the command is marked spent (127), so
        // the same code cannot start the move again on the next tick.
        if (fighter.inputLocked) {
            if (!fighter.cpuControlled) {
                if (clearFlag != 0) {
                    clearInputHistory();
                }
                fighter.moveInput = chargeTime;
                return;
            }
            fighter.aiCommand = 127;
            return;
        }
        // posture 5 with action 27, 28, 7 or 6: an AI always sets guardInput; a human only when
        // holding key 0 with facing 0 or key 1 with facing 1. Key 3, or AI aiMoves column 1,
        // switches action 7 to action 6 (column value 1) and action 6 to action 7 (column value
        // 0).
        if (fighter.posture == 5) {
            if (fighter.action == 27 || fighter.action == 28 || fighter.action == 7 || fighter.action == 6) {
                if (fighter.cpuControlled || !fighter.cpuControlled && (fighter.facing == 0 && isButtonHeld(0) || fighter.facing == 1 && isButtonHeld(1))) {
                    fighter.guardInput = 1;
                }
                if (fighter.action == 7 && (!fighter.cpuControlled && isButtonHeld(3) || fighter.cpuControlled && fighter.aiCommand != 127 && fighter.aiMoves[fighter.aiCommand][1] == 1)) {
                    setAnimation(fighter, (byte) 6);
                    fighter.inputLocked = true;
                } else if (fighter.action == 6 && (!fighter.cpuControlled && isButtonHeld(3) || fighter.cpuControlled && fighter.aiCommand != 127 && fighter.aiMoves[fighter.aiCommand][1] == 0)) {
                    setAnimation(fighter, (byte) 7);
                    fighter.inputLocked = true;
                }
            }
        } else if (fighter.posture == 2) {
            // Attacks with posture 2 need verticalSpeed below 0 or height above 25000. Otherwise the
            // fighter is only put back to action 20 when action is outside 32..41. Buttons 6–11,
            // or AI codes 12–17, start actions 21–26 in order.
            if (fighter.verticalSpeed >= 0 && fighter.height <= 25000) {
                if (fighter.action < 32 || fighter.action > 41) {
                    setAnimation(fighter, (byte) 20);
                }
            } else if (!fighter.cpuControlled && isButtonHeld(6) || fighter.cpuControlled && fighter.aiCommand == 12) {
                setAnimation(fighter, (byte) 21);
                fighter.inputLocked = true;
                fighter.aiCommand = 127;
            } else if (!fighter.cpuControlled && isButtonHeld(7) || fighter.cpuControlled && fighter.aiCommand == 13) {
                setAnimation(fighter, (byte) 22);
                fighter.inputLocked = true;
                fighter.aiCommand = 127;
            } else if (!fighter.cpuControlled && isButtonHeld(8) || fighter.cpuControlled && fighter.aiCommand == 14) {
                setAnimation(fighter, (byte) 23);
                fighter.inputLocked = true;
                fighter.aiCommand = 127;
            } else if (!fighter.cpuControlled && isButtonHeld(9) || fighter.cpuControlled && fighter.aiCommand == 15) {
                setAnimation(fighter, (byte) 24);
                fighter.inputLocked = true;
                fighter.aiCommand = 127;
            } else if (!fighter.cpuControlled && isButtonHeld(10) || fighter.cpuControlled && fighter.aiCommand == 16) {
                setAnimation(fighter, (byte) 25);
                fighter.inputLocked = true;
                fighter.aiCommand = 127;
            } else if (!fighter.cpuControlled && isButtonHeld(11) || fighter.cpuControlled && fighter.aiCommand == 17) {
                setAnimation(fighter, (byte) 26);
                fighter.inputLocked = true;
                fighter.aiCommand = 127;
            }
        } else if (fighter.posture == 1) {
            // From action 5, key 2 sets only the vertical jump speed, leaving forwardSpeed unchanged.
            // Key 5 (code 33) and key 4 (code 32) take the horizontal speed from column 2 or 3,
            // mirrored by facing. AI aiMoves column 1 equal to 2 always takes column 2.
            if (fighter.action == 5 && !fighter.cpuControlled && isButtonHeld(2)) {
                setAnimation(fighter, (byte) 9);
                fighter.verticalSpeed = movementSpeeds[fighter.fighterIndex][4];
            } else if (fighter.action == 5 && (!fighter.cpuControlled && isButtonHeld(5) || fighter.cpuControlled && fighter.aiCommand == 33)) {
                setAnimation(fighter, (byte) 9);
                if (fighter.facing == 0) {
                    fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][2];
                } else {
                    fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][3];
                }
                fighter.verticalSpeed = movementSpeeds[fighter.fighterIndex][4];
            } else if (fighter.action == 5 && (!fighter.cpuControlled && isButtonHeld(4) || fighter.cpuControlled && fighter.aiCommand == 32)) {
                setAnimation(fighter, (byte) 9);
                if (fighter.facing == 0) {
                    fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][3];
                } else {
                    fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][2];
                }
                fighter.verticalSpeed = movementSpeeds[fighter.fighterIndex][4];
            } else if (fighter.cpuControlled && fighter.action == 5 && fighter.aiCommand != 127 && fighter.aiMoves[fighter.aiCommand][1] == 2) {
                setAnimation(fighter, (byte) 9);
                fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][2];
                fighter.verticalSpeed = movementSpeeds[fighter.fighterIndex][4];
            } else if (!fighter.cpuControlled && isButtonHeld(6) || fighter.cpuControlled && fighter.aiCommand == 6) {
                // Buttons 6–11, or AI codes 6–11, start actions 11, 12, 13, 17, 18 and 19 in
                // order.
                setAnimation(fighter, (byte) 11);
                fighter.inputLocked = true;
                fighter.aiCommand = 127;
                fighter.forwardSpeed = 0;
            } else if (!fighter.cpuControlled && isButtonHeld(7) || fighter.cpuControlled && fighter.aiCommand == 7) {
                setAnimation(fighter, (byte) 12);
                fighter.inputLocked = true;
                fighter.aiCommand = 127;
                fighter.forwardSpeed = 0;
            } else if (!fighter.cpuControlled && isButtonHeld(8) || fighter.cpuControlled && fighter.aiCommand == 8) {
                setAnimation(fighter, (byte) 13);
                fighter.inputLocked = true;
                fighter.aiCommand = 127;
                fighter.forwardSpeed = 0;
            } else if (!fighter.cpuControlled && isButtonHeld(9) || fighter.cpuControlled && fighter.aiCommand == 9) {
                setAnimation(fighter, (byte) 17);
                fighter.inputLocked = true;
                fighter.aiCommand = 127;
                fighter.forwardSpeed = 0;
            } else if (!fighter.cpuControlled && isButtonHeld(10) || fighter.cpuControlled && fighter.aiCommand == 10) {
                setAnimation(fighter, (byte) 18);
                fighter.inputLocked = true;
                fighter.aiCommand = 127;
                fighter.forwardSpeed = 0;
            } else if (!fighter.cpuControlled && isButtonHeld(11) || fighter.cpuControlled && fighter.aiCommand == 11) {
                setAnimation(fighter, (byte) 19);
                fighter.inputLocked = true;
                fighter.aiCommand = 127;
                fighter.forwardSpeed = 0;
            } else if (fighter.action == 5 && (!fighter.cpuControlled && (isButtonHeld(3) || fighter.facing == 0 && isButtonHeld(1) || fighter.facing == 1 && isButtonHeld(0))
                    || fighter.cpuControlled && fighter.aiCommand != 127 && fighter.aiMoves[fighter.aiCommand][1] == 0)) {
                // Action 10 starts from action 5 on key 3, on key 1 with facing 0, on key 0 with
                // facing 1, or on AI aiMoves column 1 equal to 0. Only key 3 also sets inputLocked.
                setAnimation(fighter, (byte) 10);
                fighter.forwardSpeed = 0;
                if (isButtonHeld(3)) {
                    fighter.inputLocked = true;
                }
            } else if (!fighter.cpuControlled && isButtonHeld(0)) {
                // Keys 0 and 1 keep action 5 with forwardSpeed 0. guardInput is set for key 0 with facing 0
                // or key 1 with facing 1. An AI with no matching command also stays in action 5 and
                // always sets guardInput.
                fighter.forwardSpeed = 0;
                setAnimation(fighter, (byte) 5);
                if (fighter.facing == 0) {
                    fighter.guardInput = 1;
                }
            } else if (!fighter.cpuControlled && isButtonHeld(1)) {
                fighter.forwardSpeed = 0;
                setAnimation(fighter, (byte) 5);
                if (fighter.facing == 1) {
                    fighter.guardInput = 1;
                }
            } else {
                setAnimation(fighter, (byte) 5);
                fighter.forwardSpeed = 0;
                if (fighter.cpuControlled) {
                    fighter.guardInput = 1;
                }
            }
        } else if (fighter.posture == 0) {
            // With action 0, 1 or 7, key 0 (code 30) and key 1 (code 31) walk. Key 0 with facing 0
            // and key 1 with facing 1 take movementSpeeds[..][1] and always set guardInput; the other
            // pairing takes [0] and sets guardInput only for an AI. action 7 keeps its current
            // forwardSpeed.
            if (fighter.action != 1 && fighter.action != 0 && fighter.action != 7 || (fighter.cpuControlled || !isButtonHeld(0)) && (!fighter.cpuControlled || fighter.aiCommand != 30)) {
                if (fighter.action != 1 && fighter.action != 0 && fighter.action != 7 || (fighter.cpuControlled || !isButtonHeld(1)) && (!fighter.cpuControlled || fighter.aiCommand != 31)) {
                    // Buttons 6–11, or AI codes 0–5, start actions 2, 3, 4, 14, 15 and 16, and are
                    // tested before keys 2–5.
                    if (!fighter.cpuControlled && isButtonHeld(6) || fighter.cpuControlled && fighter.aiCommand == 0) {
                        setAnimation(fighter, (byte) 2);
                        fighter.forwardSpeed = 0;
                        fighter.inputLocked = true;
                        fighter.aiCommand = 127;
                    } else if (!fighter.cpuControlled && isButtonHeld(7) || fighter.cpuControlled && fighter.aiCommand == 1) {
                        setAnimation(fighter, (byte) 3);
                        fighter.forwardSpeed = 0;
                        fighter.inputLocked = true;
                        fighter.aiCommand = 127;
                    } else if (!fighter.cpuControlled && isButtonHeld(8) || fighter.cpuControlled && fighter.aiCommand == 2) {
                        setAnimation(fighter, (byte) 4);
                        fighter.inputLocked = true;
                        fighter.aiCommand = 127;
                        fighter.forwardSpeed = 0;
                    } else if (!fighter.cpuControlled && isButtonHeld(9) || fighter.cpuControlled && fighter.aiCommand == 3) {
                        setAnimation(fighter, (byte) 14);
                        fighter.inputLocked = true;
                        fighter.aiCommand = 127;
                        fighter.forwardSpeed = 0;
                    } else if (!fighter.cpuControlled && isButtonHeld(10) || fighter.cpuControlled && fighter.aiCommand == 4) {
                        setAnimation(fighter, (byte) 15);
                        fighter.inputLocked = true;
                        fighter.aiCommand = 127;
                        fighter.forwardSpeed = 0;
                    } else if (!fighter.cpuControlled && isButtonHeld(11) || fighter.cpuControlled && fighter.aiCommand == 5) {
                        setAnimation(fighter, (byte) 16);
                        fighter.inputLocked = true;
                        fighter.aiCommand = 127;
                        fighter.forwardSpeed = 0;
                    } else if (fighter.action != 0 && fighter.action != 1 || fighter.cpuControlled || !isButtonHeld(2)) {
                        if (fighter.action != 0 && fighter.action != 1 || (fighter.cpuControlled || !isButtonHeld(5)) && (!fighter.cpuControlled || fighter.aiCommand != 33)) {
                            if (fighter.action != 0 && fighter.action != 1 || (fighter.cpuControlled || !isButtonHeld(4)) && (!fighter.cpuControlled || fighter.aiCommand != 32)) {
                                // aiCommand == 127 is tested before aiMoves is indexed, so the
                                // lookup never uses 127.
                                if (fighter.action != 0 && fighter.action != 1
                                        || (fighter.cpuControlled || !isButtonHeld(3)) && (!fighter.cpuControlled || fighter.aiCommand == 127 || fighter.aiMoves[fighter.aiCommand][1] != 1)) {
                                    // An AI jump from aiMoves column 1 equal to 2 needs action
                                    // exactly 0. Anything left over falls to action 0, and an AI
                                    // then sets guardInput.
                                    if (fighter.cpuControlled && fighter.action == 0 && fighter.aiCommand != 127 && fighter.aiMoves[fighter.aiCommand][1] == 2) {
                                        setAnimation(fighter, (byte) 9);
                                        fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][2];
                                        fighter.verticalSpeed = movementSpeeds[fighter.fighterIndex][4];
                                    } else {
                                        fighter.forwardSpeed = 0;
                                        setAnimation(fighter, (byte) 0);
                                        if (fighter.cpuControlled) {
                                            fighter.guardInput = 1;
                                        }
                                    }
                                } else {
                                    setAnimation(fighter, (byte) 8);
                                    fighter.inputLocked = true;
                                    fighter.forwardSpeed = 0;
                                }
                            } else {
                                setAnimation(fighter, (byte) 9);
                                if (fighter.facing == 0) {
                                    fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][3];
                                } else {
                                    fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][2];
                                }
                                fighter.verticalSpeed = movementSpeeds[fighter.fighterIndex][4];
                            }
                        } else {
                            setAnimation(fighter, (byte) 9);
                            if (fighter.facing == 0) {
                                fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][2];
                            } else {
                                fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][3];
                            }
                            fighter.verticalSpeed = movementSpeeds[fighter.fighterIndex][4];
                        }
                    } else {
                        setAnimation(fighter, (byte) 9);
                        fighter.forwardSpeed = 0;
                        fighter.verticalSpeed = movementSpeeds[fighter.fighterIndex][4];
                    }
                } else {
                    if (fighter.facing == 0) {
                        if (fighter.action != 7) {
                            fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][0];
                        }
                        if (fighter.cpuControlled) {
                            fighter.guardInput = 1;
                        }
                    } else {
                        if (fighter.action != 7) {
                            fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][1];
                        }
                        fighter.guardInput = 1;
                    }
                    setAnimation(fighter, (byte) 1);
                }
            } else {
                if (fighter.facing == 0) {
                    if (fighter.action != 7) {
                        fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][1];
                    }
                    fighter.guardInput = 1;
                } else {
                    if (fighter.action != 7) {
                        fighter.forwardSpeed = movementSpeeds[fighter.fighterIndex][0];
                    }
                    if (fighter.cpuControlled) {
                        fighter.guardInput = 1;
                    }
                }
                setAnimation(fighter, (byte) 1);
            }
        }

        // For an AI, guardInput ends as 0 whenever action is outside {0, 1, 5, 6, 7, 27, 28}.
        // Otherwise it is 1, with one exception, when all of these hold: the command is 32 or 33;
        // the opponent's projectile.frame is not 127; the opponent's projectile.fixedX is more than
        // 15000 and less than 40000 from this fighter's positionX; and either projectile.direction is
        // 0 with positionX above fixedX, or direction is 1 with positionX below it. Example: fixedX
        // 20000, positionX 45000 and direction 0 give a gap of 25000 with positionX higher, so
        // guardInput is 0; the same numbers with direction 1 give 1.
        if (fighter.cpuControlled) {
            if (fighter.action != 0 && fighter.action != 1 && fighter.action != 27 && fighter.action != 28 && fighter.action != 5 && fighter.action != 7 && fighter.action != 6) {
                fighter.guardInput = 0;
                return;
            }
            if (fighter.aiCommand != 32 && fighter.aiCommand != 33 || fighter.opponent.projectile.frame == 127
                    || absValue(fighter.opponent.projectile.fixedX - fighter.positionX) <= 15000
                    || absValue(fighter.opponent.projectile.fixedX - fighter.positionX) >= 40000
                    || (fighter.opponent.projectile.direction != 0 || fighter.positionX <= fighter.opponent.projectile.fixedX)
                    && (fighter.opponent.projectile.direction != 1 || fighter.positionX >= fighter.opponent.projectile.fixedX)) {
                fighter.guardInput = 1;
                return;
            }
            fighter.guardInput = 0;
            return;
        }
        // Only a human reaches this point. moveInput receives chargeTime when a generic move set
        // inputLocked during this tick.
        if (fighter.inputLocked) {
            fighter.moveInput = chargeTime;
        }
    }

    /**
     * Returns the y coordinate for a HUD slot; slot 6 ignores layout and state, and -1 means the
     * slot is hidden.
     */
    private int getLayoutY(short slot) {
        if (slot == 6) {
            return playAreaY + playAreaHeight / 4;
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
                    return this.centerY - 48 - 5 - this.textCharHeight;
            }
        }
        // Full layout height is 2 + 14 + 3 header, a text line, 3, the 192-pixel arena, 3, another
        // text line and 2 below; with textCharHeight 8 that is 235. Each fallback below drops content
        // until it fits.
        totalHeight = 19 + this.textCharHeight + 3 + 192 + 3 + this.textCharHeight + 2;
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
                            2 + 14 + 3 + this.textCharHeight + 3;
                case 3:
                    return top +
                            2 + 14 + 3 + this.textCharHeight + 3 + 192 + 3;
                case 4:
                    return top + 2 + 1;
            }

            return 0;
        }


        // Second layout drops the bottom text line, so slot 3 returns -1 (not drawn); with
        // textCharHeight 8 it needs 224 pixels.
        if ((reducedHeight = totalHeight - this.textCharHeight - 3) <= this.screenHeight) {
            int top = this.centerY - (reducedHeight >> 1);
            switch (slot) {
                case 0:
                    return top + 2;
                case 1:
                    return top +
                            2 + 14 + 3;
                case 2:
                    return top +
                            2 + 14 + 3 + this.textCharHeight + 3;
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
    private void drawAndAdvanceEffects(LevelData fighter) {
        if ((this.state & 8192) != 0) {
            return;
        }
        // While state bit 512 is set, only fighters flagged cpuControlled are drawn.
        if ((this.state & 512) != 0 && !fighter.cpuControlled) {
            return;
        }
        if (fighter.hitSpark.frame < 127) {
            drawSprite(
                    6,
                    this.cameraX + fighter.hitSpark.x + effectFrames[fighter.hitSpark.animation][fighter.hitSpark.frame][4],
                    fighter.hitSpark.y + effectFrames[fighter.hitSpark.animation][fighter.hitSpark.frame][5],
                    effectFrames[fighter.hitSpark.animation][fighter.hitSpark.frame][2],
                    effectFrames[fighter.hitSpark.animation][fighter.hitSpark.frame][3],
                    effectFrames[fighter.hitSpark.animation][fighter.hitSpark.frame][0],
                    effectFrames[fighter.hitSpark.animation][fighter.hitSpark.frame][1],
                    0);
        }

        if (fighter.projectile.frame < 127) {
            // phase is a 16-bit fraction of the animation's length: phase 32768 with 8 frames gives
            // frame 4.
            fighter.projectile.frame = fighter.projectile.phase * effectSettings[fighter.projectile.animation][0] >> 16;


            if (fighter.projectile.direction == 0) {

                drawSprite(9 + fighter.playerSlot,

                        this.cameraX + fighter.projectile.x + effectFrames[fighter.projectile.animation][fighter.projectile.frame][4],


                        fighter.projectile.y + effectFrames[fighter.projectile.animation][fighter.projectile.frame][5],


                        effectFrames[fighter.projectile.animation][fighter.projectile.frame][2],


                        effectFrames[fighter.projectile.animation][fighter.projectile.frame][3],


                        effectFrames[fighter.projectile.animation][fighter.projectile.frame][0],
                        effectFrames[fighter.projectile.animation][fighter.projectile.frame][1],


                        0);
            } else {

                drawSprite(9 + fighter.playerSlot,


                        this.cameraX + fighter.projectile.x + effectFrames[fighter.projectile.animation][fighter.projectile.frame][6],


                        fighter.projectile.y + effectFrames[fighter.projectile.animation][fighter.projectile.frame][5],


                        effectFrames[fighter.projectile.animation][fighter.projectile.frame][2],


                        effectFrames[fighter.projectile.animation][fighter.projectile.frame][3],


                        effectFrames[fighter.projectile.animation][fighter.projectile.frame][0],
                        effectFrames[fighter.projectile.animation][fighter.projectile.frame][1],


                        1);
            }
        }

        int i;

        for (i = 0; i < 3; ) {
            // Debris entries with a future startTime stay hidden and frozen until their time is reached.
            if (fighter.debris[i].frame < 127 && this.gameTime > fighter.debris[i].startTime) {
                drawSprite(6,

                        this.cameraX + fighter.debris[i].x + effectFrames[11][fighter.debris[i].frame][4],


                        fighter.debris[i].y + effectFrames[11][fighter.debris[i].frame][5],


                        effectFrames[11][fighter.debris[i].frame][2],


                        effectFrames[11][fighter.debris[i].frame][3],


                        effectFrames[11][fighter.debris[i].frame][0],
                        effectFrames[11][fighter.debris[i].frame][1],


                        0);
            }

            i++;
        }


        // Dizzy stars show only within 2000 ms of dizzyStartTime; dizzyStarSteps cycle 0..19 and the
        // second half of a cycle uses the second sprite frame.
        if (this.gameTime - fighter.dizzyStartTime < 2000L && this.state == 1153) {


            for (i = 0; i < 3; i++) {

                int spriteFrame;
                if (fighter.dizzyStarSteps[i] > 10) {
                    spriteFrame = 1;
                } else {
                    spriteFrame = 0;
                }

                if (fighter.facing == 0) {
                    drawSprite(6,

                            this.cameraX + fighter.pixelX + dizzyStarPath[fighter.dizzyStarSteps[i]][0],


                            fighter.pixelY - (bodySizes[fighter.fighterIndex][1] * 90 >> 16)
                                    + dizzyStarPath[fighter.dizzyStarSteps[i]][1] - 10, effectFrames[12][spriteFrame][2],


                            effectFrames[12][spriteFrame][3],


                            effectFrames[12][spriteFrame][0],
                            effectFrames[12][spriteFrame][1],


                            0);

                    continue;
                }
                // Facing the other way, the star is mirrored from the fighter's right edge,
                // pixelX + shadowRegions[fighterIndex][2].
                drawSprite(6,

                        this.cameraX + fighter.pixelX + shadowRegions[fighter.fighterIndex][2] - dizzyStarPath[fighter.dizzyStarSteps[i]][0] - effectFrames[12][spriteFrame][2],

                        fighter.pixelY - (bodySizes[fighter.fighterIndex][1] * 90 >> 16)
                                + dizzyStarPath[fighter.dizzyStarSteps[i]][1] - 10, effectFrames[12][spriteFrame][2],


                        effectFrames[12][spriteFrame][3],


                        effectFrames[12][spriteFrame][0],
                        effectFrames[12][spriteFrame][1],


                        0);
            }
        }


        // When pauseMenuOpen is set effects are still drawn but frozen.
        if (this.pauseMenuOpen) {
            return;
        }


        if (fighter.hitSpark.frame < 127) {

            fighter.hitSpark.frame++;

            if (fighter.hitSpark.frame >= fighter.hitSpark.frameCount) {
                fighter.hitSpark.frame = 127;
            }
        }

        if (fighter.projectile.frame < 127) {
            fighter.projectile.phase += phaseStep(effectSettings[fighter.projectile.animation][1], effectSettings[fighter.projectile.animation][0]);


            // Hitting the end of a pass restarts the fraction; animation 6 always chains into 7,
            // any other ends unless its effectSettings[animation][2] is non-zero (looping).
            if (fighter.projectile.phase >= 65534) {

                fighter.projectile.phase = 0;

                if (fighter.projectile.animation == 6) {
                    fighter.projectile.animation = 7;
                    fighter.projectile.frame = 0;
                    fighter.projectile.phase = 0;

                } else if (effectSettings[fighter.projectile.animation][2] == 0) {
                    fighter.projectile.frame = 127;
                }
            }
        }


        if (fighter.projectile.frame < 127) {

            if (fighter.projectile.direction == 0) {
                // speed is a speed per 64 ms, so motion scales with frame time; direction picks the
                // sign of the motion and the mirrored draw.
                fighter.projectile.fixedX = (int) (fighter.projectile.fixedX + (fighter.projectile.speed * this.frameMillis >> 6));

            } else {
                fighter.projectile.fixedX = (int) (fighter.projectile.fixedX - (fighter.projectile.speed * this.frameMillis >> 6));
            }


            // The effect ends once it leaves the 256-pixel arena on either side.
            if (fighter.projectile.x >= 256) {
                fighter.projectile.frame = 127;
            } else if (fighter.projectile.x + effectFrames[fighter.projectile.animation][fighter.projectile.frame][2] <= 0) {
                fighter.projectile.frame = 127;
            } else {

                // previousCenterX holds the sprite's horizontal centre, using the same x offset column as the
                // draw for this direction.
                fighter.projectile.previousCenterX = fighter.projectile.x + ((fighter.projectile.direction == 0) ? effectFrames[fighter.projectile.animation][fighter.projectile.frame][4] :

                        effectFrames[fighter.projectile.animation][fighter.projectile.frame][6]) + effectFrames[fighter.projectile.animation][fighter.projectile.frame][2] / 2;
            }
        }


        for (i = 0; i < 3; ) {

            if (fighter.debris[i].frame < 127 && this.gameTime > fighter.debris[i].startTime) {

                fighter.debris[i].frame++;

                // Each delayed debris entry plays animation 11 once, then goes inactive.
                if (fighter.debris[i].frame >= effectSettings[11][0]) {
                    fighter.debris[i].frame = 127;
                }


                fighter.debris[i].heightAboveGround = (int) (fighter.debris[i].heightAboveGround + (fighter.debris[i].riseSpeed * this.frameMillis >> 6));
            }


            i++;
        }


        if (this.gameTime - fighter.dizzyStartTime < 2000L) {


            for (i = 0; i < 3; i++) {
                fighter.dizzyStarSteps[i]++;

                if (fighter.dizzyStarSteps[i] >= 20) {
                    fighter.dizzyStarSteps[i] = 0;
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
                boxX = this.centerX - (this.textCharWidth + 1) * 5;
                textY = getLayoutY((short) 6);
                // Width is derived from boxX so the box stays centred on centerX.
                boxWidth = this.screenWidth - boxX * 2;
                // + binds tighter than <<, so this is 6 + (textCharHeight + 1) * 4.
                boxHeight = 6 + (this.textCharHeight + 1 << 2);
                break;

            case 1:
                boxX = this.centerX - (this.textCharWidth + 1) * 6;
                textY = getLayoutY((short) 6);
                boxWidth = this.screenWidth - boxX * 2;
                boxHeight = 9 + (this.textCharHeight + 1) * 6;
                break;

            case 2:
                boxX = this.centerX - (this.textCharWidth + 1) * 6;
                textY = getLayoutY((short) 6);
                boxWidth = this.screenWidth - boxX * 2;
                boxHeight = 9 + (this.textCharHeight + 1) * 7;
                break;

            case 3:
                boxX = this.centerX - (this.textCharWidth + 1) * 6;
                textY = getLayoutY((short) 6);
                boxWidth = this.screenWidth - boxX * 2;
                boxHeight = 9 + (this.textCharHeight + 1) * 6;
                break;

            case 4:
                boxX = this.centerX - (this.textCharWidth + 1 << 3);
                textY = getLayoutY((short) 6);
                boxWidth = this.screenWidth - boxX * 2;
                boxHeight = 9 + (this.textCharHeight + 1) * 7;
                break;

            case 5:
                boxX = this.centerX - (this.textCharWidth + 1) * 6;
                textY = getLayoutY((short) 6);
                boxWidth = this.screenWidth - boxX * 2;
                boxHeight = 9 + (this.textCharHeight + 1) * 6;
                break;

            case 6:
                boxX = this.centerX - (this.textCharWidth + 1) * 6;
                textY = getLayoutY((short) 6);
                boxWidth = this.screenWidth - boxX * 2;
                boxHeight = 9 + (this.textCharHeight + 1 << 2);
                break;

            case 7:
                boxX = this.centerX - (this.textCharWidth + 1 << 3);
                textY = getLayoutY((short) 6);
                boxWidth = this.screenWidth - boxX * 2;
                boxHeight = 9 + (this.textCharHeight + 1) * 7;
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
                drawString("PAUSED", this.centerX, textY, this.textFont, 32);
                textY += 3 + this.textCharHeight + 1;
                break;

            case 1:
                drawString("ATTENTION", this.centerX, textY, this.textFont, 32);
                textY += 3 + this.textCharHeight + 1;
                drawWrappedText("YOUR PROGRESS WILL BE AUTO-SAVED", boxX, textY, boxX, textY, boxX + boxWidth, textY + boxHeight, this.textFont, TEXT_ALIGN_LEFT);
                textY += 3 + (this.textCharHeight + 1 << 2);
                break;

            case 2:
                drawString("WARNING", this.centerX, textY, this.textFont, 32);
                textY += 3 + this.textCharHeight + 1;
                drawWrappedText("THIS WILL OVERWRITE EXISTING SAVED DATA!", boxX, textY, boxX, textY, boxX + boxWidth, textY + boxHeight, this.textFont, TEXT_ALIGN_LEFT);
                textY += 3 + (this.textCharHeight + 1 << 2);
                break;

            case 3:
                drawString("ATTENTION", this.centerX, textY, this.textFont, 32);
                textY += 3 + this.textCharHeight + 1;
                drawWrappedText("NO GAMES ARE CURRENTLY SAVED", boxX, textY, boxX, textY, boxX + boxWidth, textY + boxHeight, this.textFont, TEXT_ALIGN_LEFT);
                textY += 3 + (this.textCharHeight + 1 << 2);
                break;

            case 4:
                drawString("ATTENTION", this.centerX, textY, this.textFont, 32);
                textY += 3 + this.textCharHeight + 1;
                drawWrappedText("USE THE NUMPAD TO CONTROL YOUR FIGHTER. REVIEW THE HELP TEXT FOR DETAILS!", boxX, textY, boxX, textY, boxX + boxWidth, textY + boxHeight, this.textFont, TEXT_ALIGN_LEFT);
                textY += 3 + (this.textCharHeight + 1) * 5;
                break;

            case 5:
                drawString("ATTENTION", this.centerX, textY, this.textFont, 32);
                textY += 3 + this.textCharHeight + 1;
                drawWrappedText("SELECT YOUR SOUND SETTING", boxX, textY, boxX, textY, boxX + boxWidth, textY + boxHeight, this.textFont, TEXT_ALIGN_LEFT);
                textY += 3 + (this.textCharHeight + 1) * 3;
                break;

            case 6:
                drawString("ATTENTION", this.centerX, textY, this.textFont, 32);
                textY += 3 + this.textCharHeight + 1;
                drawString("EXIT GAME", this.centerX, textY, this.textFont, 32);
                textY += 3 + (this.textCharHeight + 1);
                break;

            case 7:
                drawString("ATTENTION", this.centerX, textY, this.textFont, 32);
                textY += 3 + this.textCharHeight + 1;
                drawWrappedText("SWITCH THE DISPLAY BACK TO PORTRAIT MODE TO CONTINUE GAME.", boxX, textY, boxX, textY, boxX + boxWidth, textY + boxHeight, this.textFont, TEXT_ALIGN_LEFT);
                textY += 3 + (this.textCharHeight + 1) * 5;
                break;
            default:
                break;
        }


        // The pause menu's sound row gets a highlight bar instead of the cursor glyph.
        if (dialog == 0 && this.menuCursor == 1) {

            setDrawColor(64, 64, 64, true);
            drawBox(boxX - 2, textY + (this.textCharHeight + 1) * this.menuCursor - 1, boxWidth + 4, this.textCharHeight + 2);

        } else {
            // The cursor glyph marks row menuCursor, counted from the first option line.
            drawChar('{', this.centerX - 4 * this.textCharWidth - 2, textY + (this.textCharHeight + 1) * this.menuCursor, this.textFont);
        }


        switch (dialog) {

            case 0:

                drawString("RESUME", this.centerX, textY, this.textFont, 32);
                textY += this.textCharHeight + 1;

                drawString("SOUND", boxX + 1 + 1, textY, this.textFont, TEXT_ALIGN_LEFT);
                // The sound row shows the current option text of the sound menu entry, placed at
                // the box's right inner edge.
                drawCharsAligned(this.menus[MENU_SETTINGS].items[2].valueTexts[this.menus[MENU_SETTINGS].items[2].selectedValue], boxX + boxWidth - 4, textY, this.textFont, TEXT_ALIGN_RIGHT);


                textY += this.textCharHeight + 1;
                drawString("QUIT", this.centerX, textY, this.textFont, 32);
                return;

            case 1:
                drawString("OK", this.centerX, textY, this.textFont, 32);
                return;

            case 2:

                drawString("OK", this.centerX, textY, this.textFont, 32);
                textY += this.textCharHeight + 1;
                drawString("CANCEL", this.centerX, textY, this.textFont, 32);
                return;

            case 3:
                drawString("OK", this.centerX, textY, this.textFont, 32);
                break;

            case 4:
                break;

            case 5:
                drawString("ON", this.centerX, textY, this.textFont, 32);
                textY += this.textCharHeight + 1;
                drawString("OFF", this.centerX, textY, this.textFont, 32);
                return;

            case 6:

                drawString("YES", this.centerX, textY, this.textFont, 32);
                textY += this.textCharHeight + 1;
                drawString("NO", this.centerX, textY, this.textFont, 32);
                return;

            default:
                return;
        }

        drawString("OK", this.centerX, textY, this.textFont, 32);
    }

    private void commitFacing(LevelData fighter) {
        // committedFacing follows facing only once the projectile has finished and the opponent's
        // drawBehindOpponent is clear.
        if (fighter.facing != fighter.committedFacing && fighter.projectile.frame == 127 && !fighter.opponent.drawBehindOpponent) {
            fighter.committedFacing = fighter.facing;
        }
    }

    /**
     * Only values 0 and 1 flip; any other facing value is left as is.
     */
    private void flipFacing(LevelData fighter) {
        if (fighter.facing == 1) {
            fighter.facing = 0;
        } else if (fighter.facing == 0) {
            fighter.facing = 1;
        }
        commitFacing(fighter);
    }

    private void updateFacing(LevelData fighter, boolean checkOpponent) {
        if ((this.state & 512) != 0) {
            return;
        }
        commitFacing(fighter);

        if (checkOpponent) {
            // leftOfOpponent records whether this fighter is left of opponent.
            fighter.leftOfOpponent = fighter.positionX < fighter.opponent.positionX;
            // Unless the opponent's letsOpponentTurn is set, turning is allowed only while action is
            // one of these values.
            if (!fighter.opponent.letsOpponentTurn && fighter.action != 1 && fighter.action != 0 && fighter
                    .action != 5 && fighter.action != 10 && fighter.action != 8) {
                return;
            }
        }
        // facing 0 means standing left of opponent; crossing over flips it.
        if ((fighter.positionX > fighter.opponent.positionX && fighter.facing == 0) || (fighter.positionX < fighter.opponent.positionX && fighter.facing == 1)) {

            flipFacing(fighter);
        }
    }

    /**
     * Decides which fighter is on the left from leftOfOpponent first, then from player1's facing; the
     * result is in 1/256-pixel units.
     */
    private int computeFighterDistance() {
        if (this.player1.leftOfOpponent) {
            return this.player2.positionX + bodySizes[this.player2.fighterIndex][0] - bodyFrontOffsets[this.player2.fighterIndex] - (this.player1.positionX + bodyFrontOffsets[this.player1.fighterIndex]);
        }

        if (this.player2.leftOfOpponent) {
            return this.player1.positionX + bodySizes[this.player1.fighterIndex][0] - bodyFrontOffsets[this.player1.fighterIndex] - (this.player2.positionX + bodyFrontOffsets[this.player2.fighterIndex]);
        }

        if (this.player1.facing == 0) {

            return this.player2.positionX + bodySizes[this.player2.fighterIndex][0] - bodyFrontOffsets[this.player2.fighterIndex] - (this.player1.positionX + bodyFrontOffsets[this.player1.fighterIndex]);
        }

        return this.player1.positionX + bodySizes[this.player1.fighterIndex][0] - bodyFrontOffsets[this.player1.fighterIndex] - (this.player2.positionX + bodyFrontOffsets[this.player2.fighterIndex]);
    }

    private void keepInBounds(LevelData fighter) {
        if ((this.state & 0x200) != 0) {
            return;
        }

        // Posture 4 with forwardSpeed 0 is left unclamped.
        if (fighter.posture == 4 && fighter.forwardSpeed == 0) {
            return;
        }

        // Positions are in 1/256 pixel, so 65536 is the right edge of the 256-pixel arena.
        int overshoot = fighter.positionX + bodySizes[fighter.fighterIndex][0] - 65536;
        if (overshoot > 0) {
            fighter.positionX -= overshoot;


            // When a fighter in one of these hit states is pushed against a wall, opponent is moved
            // by the same amount so the spacing between them is kept.
            if ((fighter.posture == 5 || fighter.posture == 8 || fighter.posture == 6 || fighter.posture == 7) && (fighter.verticalSpeed > 0 || fighter.height == 0) && !fighter.showsEffectRow17 &&
                    !fighter.showsEffectRow14 && fighter.opponent.forwardSpeed >= 0) {


                fighter.opponent.positionX -= overshoot;
            }

            return;
        }

        int deficit = fighter.positionX;
        if (deficit < 0) {
            fighter.positionX -= deficit;


            if ((fighter.posture == 5 || fighter.posture == 8 || fighter.posture == 6 || fighter.posture == 7) && (fighter.verticalSpeed > 0 || fighter.height == 0) && !fighter.showsEffectRow17 &&
                    !fighter.showsEffectRow14 && fighter.opponent.forwardSpeed >= 0) {


                fighter.opponent.positionX -= deficit;
            }
        }
    }

    private void paintStage(LevelData stageOwner) {
        short rectY = -255;
        short rectHeight = -255;

        if (this.drawingToStageBuffer) {
            short definition;

            setDrawColor(16, 16, 16, true);
            drawBox(0, 0, 256, 192);


            // Tile list has at most 79 entries and ends early at an entry whose first value is
            // 255.
            for (byte i = 0; i < 79 && (definition = stageOwner.stageTileList[i][0]) != 255; i = (byte) (i + 1)) {

                // Palette marker 255 fills a full-width band at the tile's y with the tile's
                // height.
                if (stageOwner.stageTileDefinitions[definition][0] == 255) {
                    setDrawColor(stageOwner.stageTileDefinitions[definition][1], stageOwner.stageTileDefinitions[definition][2], stageOwner.stageTileDefinitions[definition][3], true);

                    drawBox(0, stageOwner.stageTileList[i][1], 256, stageOwner.stageTileList[i][2]);

                } else if (stageOwner.stageTileDefinitions[definition][0] == 254) {
                    if (rectY == -255) {
                        rectY = stageOwner.stageTileList[i][1];
                        rectHeight = stageOwner.stageTileList[i][2];

                        continue;
                    }
                    setDrawColor(stageOwner.stageTileDefinitions[definition][1], stageOwner.stageTileDefinitions[definition][2], stageOwner.stageTileDefinitions[definition][3], true);

                    drawBox(stageOwner.stageTileList[i][1], rectY, stageOwner.stageTileList[i][2], rectHeight);

                    rectY = -255;
                    rectHeight = -255;
                } else {
                    short tileX = stageOwner.stageTileList[i][1];
                    short tileY = stageOwner.stageTileList[i][2];
                    short tileW = stageOwner.stageTileDefinitions[definition][2];
                    short tileH = stageOwner.stageTileDefinitions[definition][3];
                    short srcX = stageOwner.stageTileDefinitions[definition][0];
                    short srcY = stageOwner.stageTileDefinitions[definition][1];

                    drawSprite(11, tileX, tileY, tileW, tileH, srcX, srcY, 0);
                }
            }
            return;
        }

        if ((this.state & 0x1000) != 0) {
            return;
        }

        if (this.state == 8) {
            applyTransitionClip(true);
        }

        // Draw the stage back buffer clipped to the 256x192 arena, then restore the previous clip.
        this.clipX = this.graphics.getClipX();
        this.clipY = this.graphics.getClipY();
        this.clipW = this.graphics.getClipWidth();
        this.clipH = this.graphics.getClipHeight();
        this.graphics.clipRect(this.cameraX, this.cameraY, 256, 192);
        this.graphics.drawImage(this.stageBuffer, this.cameraX, this.cameraY, 20);
        this.graphics.setClip(this.clipX, this.clipY, this.clipW, this.clipH);

        if (this.state == 8) {
            resetClip();
        }
    }

    private void updateCamera(LevelData fighter) {
        if ((this.state & 512) != 0) {
            return;
        }

        if (this.state != 1153 && fighter.posture == 7) {
            return;
        }

        // An arena narrower than the screen is centred; otherwise the camera scrolls to keep the
        // fighter visible.
        if (this.screenWidth >= 256) {
            this.cameraX = this.screenWidth - 256 >> 1;

            return;
        }

        int overflow = this.cameraX + fighter.pixelX + shadowRegions[fighter.fighterIndex][2] - this.screenWidth;

        if (overflow > 0) {
            this.cameraX -= overflow;
        }

        overflow = fighter.pixelX + this.cameraX;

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

    private void updateScreenPositions(LevelData fighter) {
        fighter.pixelY = this.cameraY + 192 - 10 - (fighter.height * 90 >> 16);
        // Converts 1/256-pixel units to pixels: 32768 becomes 128.
        fighter.pixelX = fighter.positionX << 8 >> 16;
        fighter.projectile.x = fighter.projectile.fixedX << 8 >> 16;

        for (int i = 0; i < 3; ) {
            if (fighter.debris[i].frame < 127 && this.gameTime > fighter.debris[i].startTime) {
                fighter.debris[i].y = this.cameraY + 192 - 10 - (fighter.debris[i].heightAboveGround * 90 >> 16);
            }


            i++;
        }

        // positionPending is consumed here as a one-shot request to reposition the hitSpark.
        if (fighter.hitSpark.positionPending) {
            fighter.hitSpark.y = this.cameraY + 192 - 10 - (fighter.hitSpark.heightAboveGround * 90 >> 16);
            fighter.hitSpark.x = fighter.hitSpark.fixedX << 8 >> 16;
            fighter.hitSpark.positionPending = false;
        }
    }

    private void updateMenu() {
        int highlightedRow = 0;
        aiActive = false;
        int plainList = 1;
        // Any of these five actions counts as selecting: the centre key, both soft keys and the
        // keys 1 and 3. The cursor moves with ACTION_UP and ACTION_DOWN.
        int selectPressed = !isActionHeld(ACTION_SELECT) && !isActionHeld(ACTION_SOFT_KEY_B) && !isActionHeld(ACTION_SOFT_KEY_A) && !isActionHeld(ACTION_KEY_1) && !isActionHeld(ACTION_KEY_3) ? 0 : 1;
        switch (state) {
            case STATE_MENU: {
                if (isActionHeld(ACTION_DOWN)) {
                    if (menus[currentMenu].entryCount == 1) {
                        // A single-entry menu is a scrolling text page, so up/down move textScroll
                        // by 4 pixels. The cap is textHeight minus pageSize: with 200 and 80,
                        // scrolling stops at 120.
                        textScroll = minOf(textScroll + 4, textHeight - menus[currentMenu].pageSize);
                    } else {
                        menus[currentMenu].currentIndex++;
                        if (menus[currentMenu].currentIndex >= menus[currentMenu].entryCount) {
                            menus[currentMenu].currentIndex = 0;
                            menus[currentMenu].firstVisibleRow = 0;
                        } else if (menus[currentMenu].currentIndex >= menus[currentMenu].firstVisibleRow + menus[currentMenu].pageSize) {
                            menus[currentMenu].firstVisibleRow++;
                        }
                    }
                } else if (isActionHeld(ACTION_UP)) {
                    if (menus[currentMenu].entryCount == 1) {
                        textScroll = maxOf(textScroll - 4, 0);
                    } else {
                        menus[currentMenu].currentIndex--;
                        if (menus[currentMenu].currentIndex < 0) {
                            menus[currentMenu].currentIndex = menus[currentMenu].entryCount - 1;
                            // Wrapping to the last entry shows the final full page. With entryCount
                            // 10 and pageSize 4, firstVisibleRow becomes 6. The value is clamped at
                            // 0 for lists shorter than a page.
                            menus[currentMenu].firstVisibleRow = maxOf(menus[currentMenu].entryCount - menus[currentMenu].pageSize, 0);
                        } else if (menus[currentMenu].currentIndex < menus[currentMenu].firstVisibleRow) {
                            menus[currentMenu].firstVisibleRow--;
                        }
                    }
                }
                highlightedRow = menus[currentMenu].currentIndex;
                if (menus[currentMenu].entryCount > 0 && menus[currentMenu].items[highlightedRow].valueCount != 0) {
                    // Option entries (valueCount != 0) cycle selectedValue through 0..valueCount-1
                    // with wraparound. ACTION_RIGHT or any select action steps forward. ACTION_LEFT
                    // steps back only when neither is held.
                    if (!isActionHeld(ACTION_RIGHT) && selectPressed == 0) {
                        if (isActionHeld(ACTION_LEFT)) {
                            menus[currentMenu].items[highlightedRow].selectedValue--;
                            if (menus[currentMenu].items[highlightedRow].selectedValue < 0) {
                                menus[currentMenu].items[highlightedRow].selectedValue = (byte) (menus[currentMenu].items[highlightedRow].valueCount - 1);
                            }
                        }
                    } else {
                        menus[currentMenu].items[highlightedRow].selectedValue++;
                        if (menus[currentMenu].items[highlightedRow].selectedValue >= menus[currentMenu].items[highlightedRow].valueCount) {
                            menus[currentMenu].items[highlightedRow].selectedValue = 0;
                        }
                    }
                }

                // The back key opens the menu that the last entry leads to.
                if (isActionHeld(ACTION_BACK) && menus[currentMenu].items[menus[currentMenu].entryCount - 1].targetMenu != NO_TARGET_MENU) {
                    // Leaving the options menu saves them first.
                    if (currentMenu == MENU_SETTINGS) {
                        saveProgress();
                    }
                    // textScroll is reset so the target menu's text starts unscrolled.
                    currentMenu = menus[currentMenu].items[menus[currentMenu].entryCount - 1].targetMenu;
                    textScroll = 0;
                    return;
                } else if (selectPressed != 0) {
                    if (menus[currentMenu].entryCount == 1) {
                        // A single-entry page leads on through its one entry.
                        currentMenu = menus[currentMenu].items[0].targetMenu;
                        textScroll = 0;
                        return;
                    } else if (menus[currentMenu].items[highlightedRow].targetMenu != NO_TARGET_MENU) {
                        // Leaving the options menu saves them first.
                        if (currentMenu == MENU_SETTINGS) {
                            saveProgress();
                        }
                        currentMenu = menus[currentMenu].items[highlightedRow].targetMenu;
                        textScroll = 0;
                        return;
                    }
                }

                switch (currentMenu) {
                    case MENU_MAIN:
                        if (isBlinkOver()) {
                            switch (highlightedRow) {
                                case 0: {
                                    resetProgress();
                                    saveProgress();
                                    setState((byte) 3, 277);
                                    return;
                                }
                                case 1:
                                    midlet.openPurchaseLink();
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (selectPressed != 0) {
                            switch (highlightedRow) {
                                case 0:
                                case 1: {
                                    // stateStartTime fixes the blink phase so the hidden half
                                    // always comes first.
                                    blinking = true;
                                    stateStartTime = gameTime;
                                    blinkDuration = SELECTION_BLINK_TIME;
                                    break;
                                }
                                case 3: {
                                    // Picks an available fighter at random.
                                    do {
                                        // Only the first eight fighters can be drawn. The loop
                                        // ends only once it hits a slot marked available.
                                        player2.fighterIndex = (byte) (randomByte() % 8);
                                    } while (!available[player2.fighterIndex]);
                                    setState((byte) 2, 26913);
                                    return;
                                }
                                case 6: {
                                    menuCursor = 0;
                                    stageFighter = 6;
                                    state = STATE_CONFIRM_EXIT;
                                    return;
                                }
                                default:
                                    break;
                            }
                        }

                        if (isActionHeld(ACTION_BACK)) {
                            menuCursor = 0;
                            stageFighter = (byte) highlightedRow;
                            state = STATE_CONFIRM_EXIT;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case STATE_AUTOSAVE_NOTICE: {
                // In every dialog state highlightedRow is -1, which removes the list highlight and
                // the scroll marker for this frame.
                highlightedRow = -1;
                aiActive = true;
                if (selectPressed != 0) {
                    resetProgress();
                    saveProgress();
                    setState((byte) 3, 277);
                    return;
                }
                if (isActionHeld(ACTION_BACK)) {
                    state = STATE_MENU;
                    highlightedRow = 0;
                }
                break;
            }
            case STATE_OVERWRITE_WARNING: {
                highlightedRow = -1;
                aiActive = true;
                if (selectPressed != 0) {
                    if (menuCursor == 0) {
                        resetProgress();
                        saveProgress();
                        setState((byte) 3, 277);
                        return;
                    } else if (menuCursor == 1) {
                        state = STATE_MENU;
                        highlightedRow = 0;
                    }
                } else if (isActionHeld(ACTION_DOWN)) {
                    // menuCursor toggles between 0 and 1, the two dialog buttons.
                    menuCursor = menuCursor + 1 > 1 ? 0 : menuCursor + 1;
                } else if (isActionHeld(ACTION_UP)) {
                    menuCursor = menuCursor - 1 < 0 ? 1 : menuCursor - 1;
                }
                if (isActionHeld(ACTION_BACK)) {
                    state = STATE_MENU;
                    highlightedRow = 0;
                }
                break;
            }
            case STATE_NO_SAVE_NOTICE: {
                highlightedRow = -1;
                aiActive = true;
                if (selectPressed != 0 || isActionHeld(ACTION_BACK)) {
                    state = STATE_MENU;
                    highlightedRow = 1;
                }
                break;
            }
            case STATE_CONFIRM_EXIT: {
                highlightedRow = -1;
                aiActive = true;
                if (selectPressed != 0) {
                    if (menuCursor == 0) { // YES ends the game
                        shutdown(true);
                    } else { // NO returns to the menu
                        state = STATE_MENU;
                        // stageFighter holds the row that opened the dialog, so this frame's
                        // highlight returns to it.
                        highlightedRow = stageFighter;
                    }
                }
                if (isActionHeld(ACTION_BACK)) {
                    state = STATE_MENU;
                    highlightedRow = stageFighter;
                }
                // Up and down move between YES and NO.
                if (isActionHeld(ACTION_UP) || isActionHeld(ACTION_DOWN)) {
                    menuCursor = (menuCursor + 1) % 2;
                }
                break;
            }
            default:
                break;
        }
        // An empty menu draws nothing, not even the background box.
        if (menus[currentMenu].entryCount == 0) {
            return;
        }
        setDrawColor(0, 0, 0, true);
        drawBox(playAreaX, playAreaY, playAreaWidth, playAreaHeight);
        // While blinking, the chosen row is hidden every other 100 ms.
        if (blinking && (gameTime - stateStartTime) % 200L < 100L) {
            highlightedRow = -1;
        }
        // The list starts no higher than y 123, leaving room for the 160 x 108 banner drawn 118
        // pixels above it and centred on centerX.
        int listTop = maxOf(centerY + 15, 123);
        drawSprite(5, centerX - 80, listTop - 108 - 10, 160, 108, 0, 0, 0);
        int y = listTop;
        int helpTextOffset = -1;
        switch (currentMenu) {
            case 3: {
                // The returned value is kept in textHeight, which bounds text scrolling and
                // scales the scroll marker.
                textHeight = wrapText(aboutText, 0, playAreaX + 3, y - textScroll, playAreaX + 3, y, playAreaX + playAreaWidth - 15, playAreaY + playAreaHeight - (textCharHeight + 5 << 1), textFont, TEXT_ALIGN_LEFT);
                // The shift binds looser than the addition, so this is (textCharHeight + 5) * 2. With
                // textCharHeight 8, rows start 21 pixels above the view bottom, leaving room for one
                // row under the text block.
                y = playAreaY + playAreaHeight - (textCharHeight + 5 << 1) + 5;
                break;
            }
            case 4: {
                helpTextOffset = 0;
                break;
            }
            case 5: {
                textHeight = wrapText(controlsHelpText, 0, playAreaX + 3, y - textScroll, playAreaX + 3, y, playAreaX + playAreaWidth - 15, playAreaY + playAreaHeight - (textCharHeight + 5 << 1), textFont, TEXT_ALIGN_LEFT);
                y = playAreaY + playAreaHeight - (textCharHeight + 5 << 1) + 5;
                break;
            }
            case 6: {
                helpTextOffset = 674;
                break;
            }
            case 7: {
                helpTextOffset = 1234;
                break;
            }
            case 8: {
                helpTextOffset = 1999;
                break;
            }
            case 9: {
                helpTextOffset = 2091;
                break;
            }
            case 10: {
                helpTextOffset = 2183;
                break;
            }
            case 11: {
                helpTextOffset = 2312;
                break;
            }
            case 12: {
                helpTextOffset = 2506;
                break;
            }
            case 13: {
                helpTextOffset = 2627;
                break;
            }
            case 14: {
                helpTextOffset = 2902;
                break;
            }
            case 15: {
                helpTextOffset = 2997;
                break;
            }
            default:
                break;
        }
        // helpTextOffset is an offset into helpFileText. A value of -1 means this menu has no text block
        // above its rows.
        if (helpTextOffset >= 0) {
            textHeight = wrapText(helpFileText, helpTextOffset, playAreaX + 3, y - textScroll, playAreaX + 3, y, playAreaX + playAreaWidth - 15, playAreaY + playAreaHeight - (textCharHeight + 5 << 1), textFont, TEXT_ALIGN_LEFT);
            y = playAreaY + playAreaHeight - (textCharHeight + 5 << 1) + 5;
        }
        // A negative pageSize means this menu has not been measured yet. firstVisibleRow is forced
        // to 0 so the first draw lays rows out from the top, and the block after the loop then
        // stores the real value.
        if (menus[currentMenu].pageSize < 0) {
            menus[currentMenu].firstVisibleRow = 0;
        }
        int i;
        for (i = menus[currentMenu].firstVisibleRow; i < menus[currentMenu].entryCount; ++i) {
            if (menus[currentMenu].items[i].valueCount > 0) {
                if (i == highlightedRow) {
                    setDrawColor(64, 96, 96, true);
                    drawBox(playAreaX, y - 2, playAreaWidth - 13, textCharHeight + 4);
                }
                drawCharsAligned(menus[currentMenu].items[i].label, playAreaX + 3, y, textFont, TEXT_ALIGN_LEFT);
                drawCharsAligned(menus[currentMenu].items[i].valueTexts[menus[currentMenu].items[i].selectedValue], playAreaX + playAreaWidth - 15, y, textFont, TEXT_ALIGN_RIGHT);
                plainList = 0;
            } else {
                if (i == highlightedRow || menus[currentMenu].entryCount == 1) {
                    drawChar('{', centerX - (textCharWidth + 1 << 2) - 2, y, textFont);
                }
                drawCharsAligned(menus[currentMenu].items[i].label, centerX - (textCharWidth + 1) * 3, y, textFont, TEXT_ALIGN_LEFT);
            }
            // Each row is textCharHeight + 5 pixels tall. Drawing stops once the next row would cross
            // the bottom margin, so i ends on the last row drawn.
            if ((y += textCharHeight + 5) > playAreaY + playAreaHeight - textCharHeight - 5) {
                break;
            }
        }
        // For a list, pageSize becomes the number of rows that fit (i + 1), which the cursor code
        // uses as the page size. For a single-entry menu it becomes the height of the text window,
        // so ACTION_DOWN can scroll no further than textHeight minus that height.
        if (menus[currentMenu].pageSize < 0) {
            if (menus[currentMenu].entryCount == 1) {
                menus[currentMenu].pageSize = playAreaY + playAreaHeight - (textCharHeight + 5 << 1) - listTop;
            } else {
                menus[currentMenu].pageSize = i + 1;
            }
        }
        // A single-entry menu backs y up one row so the scroll bar does not reach into that entry.
        if (menus[currentMenu].entryCount == 1) {
            y = y - textCharHeight - 5;
            plainList = 0;
        }
        y -= 5;
        int barHeight = y - listTop;
        int barY = listTop;
        int barX;
        // plainList stays 1 only when no option entry was drawn. The bar then sits 4 pixels right
        // of the banner, but no closer than 6 pixels to the view's right edge.
        if (plainList != 0) {
            barX = minOf(centerX + 80 + 4, playAreaX + playAreaWidth - 6);
        } else {
            barX = playAreaX + playAreaWidth - 6;
        }
        drawFramedBox(barX, barY, 1, barHeight, true);
        barY++;
        barHeight -= 2;
        if (menus[currentMenu].entryCount == 1) {
            // The marker is 12 pixels tall, so it travels barHeight - 12. Multiplying before
            // dividing keeps integer precision. With barHeight 100 and textScroll halfway through
            // its range, the marker sits 44 pixels down.
            drawSprite(4, barX - 5, barY + textScroll * (barHeight - 12) / (textHeight - menus[currentMenu].pageSize), 11, 12, 0, 20, 0);
        } else if (highlightedRow >= 0) {
            // A cursor on row 2 of 5 with barHeight 100 puts the marker at 2 * 88 / 4 = 44. A
            // negative highlightedRow (dialog open or blink phase) hides the marker.
            drawSprite(4, barX - 5, barY + highlightedRow * (barHeight - 12) / (menus[currentMenu].entryCount - 1), 11, 12, 0, 20, 0);
        }
        // Dialogs are drawn last so they overlay the list.
        if (state == STATE_AUTOSAVE_NOTICE) {
            drawDialog(1);
        } else if (state == STATE_OVERWRITE_WARNING) {
            drawDialog(2);
        } else if (state == STATE_NO_SAVE_NOTICE) {
            drawDialog(3);
        } else if (state == STATE_CONFIRM_EXIT) {
            drawDialog(6);
        }
    }

    /**
     * dest must be at least text.length() long, or the copy throws. Every slot past the text is
     * zeroed so older content never shows through.
     */
    private static void copyPadded(char[] dest, final String text) {
        final char[] ascii = text.toCharArray();
        System.arraycopy(ascii, 0, dest, 0, text.length());
        int i = text.length();
        while (i < dest.length) {
            dest[i] = 0;
            ++i;
        }
    }

    /**
     * dest must be at least src.length long. The rest of dest is zeroed.
     */
    private static void copyPaddedBytes(final byte[] dest, final byte[] src) {
        System.arraycopy(src, 0, dest, 0, src.length);
        int i = src.length;
        while (i < dest.length) {
            dest[i] = 0;
            ++i;
        }
    }

    private boolean loadHighScores() {
        return loadRecord("STREETFIGHTER", saveBuffer, 58);
    }
}
