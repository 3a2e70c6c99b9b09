import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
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
   private Graphics backGraphics;
   private Image backBuffer;
   private boolean paused;
   private Runtime runtime = Runtime.getRuntime();
   private Random random = new Random();
   private boolean stateFlag;
   private boolean pauseRequested;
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
    * A fixed capacity of 72 chars, because arrays do not grow; text placed here must fit that
    * length.
    */
   private char[] textBuffer = new char[72];
   private int frameRate;
   private EntityPool[] menus;
   private byte currentMenu;
   private RecordStore recordStore;
   private byte[] saveBuffer;
   private Player audioPlayer;
   private byte animIndex;
   private byte animStep;
   private byte animDelay;
   private byte animLoop;
   private byte aiMode;
   private int aiTimer;
   private boolean aiActive;
   private boolean aiReady;
   private Image[] fighterImages = new Image[17];
   private boolean fillMode;
   private boolean blinking;
   private long blinkStart;
   private boolean[] defeated;
   private boolean[] available;
   private int menuCursor;
   private byte menuState;
   /**
    * Field initializers run in declaration order right after the GameCanvas constructor, so both
    * LevelData objects receive this canvas before the constructor body runs; any field declared
    * below with an initializer (score arrays, HUD arrays, buffers) is still null at that point.
    */
   private LevelData player1 = new LevelData(this);
   private LevelData player2 = new LevelData(this);
   private TimerState[] moves;
   private byte effectCount;
   private byte blockState;
   private int cameraX;
   private int cameraY;
   private long lastHitTime;
   private int fadeTimer;
   private byte knockdownState;
   private int state;
   private int projectileY;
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
   private boolean bonusStage;
   private boolean bonusDone;
   private boolean drawGame;
   private boolean scoreChanged;
   /**
    * Five entries, matching the five rows of highScoreNames.
    */
   private int[] bonusScores = new int[5];
   /**
    * Each of the five names has room for exactly four chars.
    */
   private char[][] highScoreNames = new char[5][4];
   private int bonusScore;
   private int nameLength;
   private int nameSlot;
   private int[] hudScoreX = new int[1];
   private int[] hudScoreY = new int[1];
   private int[] hudTimerX = new int[1];
   private int[] hudTimerY = new int[1];
   private int[] hudHealthX = new int[1];
   private int[] hudHealthY = new int[1];
   private int[] hudNameX = new int[1];
   private int[] hudNameY = new int[1];
   private byte[] inputBuffer = new byte[4];
   private byte[] candidateMoves = new byte[30];
   private int clipX;
   private int clipY;
   private int clipW;
   private int clipH;
   private byte[] fontData;
   private byte[] iconData;
   private byte[] effectBuffer;
   private Thread gameThread;
   /**
    * These static tables start as null and stay null until assigned; all instances share the same
    * arrays.
    */
   private static short[] playerPosX;
   private static short[] blockRates;
   private static short[] delays;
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
   private static short[][] attackData;
   private static byte[][] jumpTrajectory;
   private static int[][] anchorPositions;
   private static int[] stageOffsets;
   private static int[][] attackOffsets;
   private static int[][] frameRanges;
   private static int[] attackRanges;
   private static short[][] frameTable;
   private static int[][] animTimings;
   private static short[][][] animTable;
   private static byte[] spriteData;
   private static short[] fontOffsets;
   private static String[] fighterNames = new String[]{"ryu", "ken", "ehonda", "chunli", "blanka", "zangief", "guile", "dhalsim", "balrog", "vega", "sagat", "bison"};
   private static String[] fighterLabels;
   /**
    * Static, so its value is shared by every FightCanvas instance and is not reset when a new
    * canvas is created.
    */
   private static int roundState = 0;
   private static int ROUND_TIME = 20;
   private static int GROUND_Y = 11;
   private static int roundLimit = 12;
   private static byte[] punchDamage = new byte[]{3, 9, 6};
   /**
    * It holds the same three values as blockFrames but is a separate array, so changing an element
    * of one does not affect the other.
    */
   private static byte[] kickDamage = new byte[]{5, 8, 7};
   private static byte[] blockFrames = new byte[]{5, 8, 7};
}
