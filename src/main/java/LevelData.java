/**
 * Groups the position, motion, health, timing and move-table fields of one fighter as
 * package-private fields with no methods, so code elsewhere reads and writes them directly. The
 * opponent field links this record to another LevelData, letting one side read the other's state
 * once it is assigned. Fields without an initializer, such as verticalSpeed, facing, loopTarget
 * and cpuControlled, still start at zero or false under Java defaults, so a new record is zeroed
 * apart from the objects the constructor creates. The two-dimensional table fields and endingText
 * must be assigned before any indexing, and each debris slot needs a FrameInfo stored in it before
 * it is dereferenced.
 */
public final class LevelData {

    int action = 0;
    int frame = 0;
    byte playDirection = 0;
    int pixelX = 0;
    int pixelY = 0;
    int height = 0;
    int positionX = 0;
    int phase = 0;
    byte fighterIndex = 0;
    byte playerSlot = 0;
    byte posture = 0;
    int forwardSpeed = 0;
    int verticalSpeed;
    byte facing;
    int loopCount = 0;
    int loopTarget;
    byte guardInput = 0;
    byte guardDecision = 0;
    int hitPoints = 0;
    int recentDamage = 0;
    PlayerState hitSpark = null;
    ViewState projectile = null;
    FrameInfo[] debris = null;
    int roundsWon = 0;
    byte committedFacing = 0;
    LevelData opponent = null;
    long lastDamageTime = 0;
    int dizzyDamage;
    long dizzyStartTime = 0;
    int[] dizzyStarSteps = null;
    boolean inputLocked = false;
    boolean attackConnected;
    boolean airHitLanded = false;
    boolean groundHitLanded = false;
    boolean otherPostureHitLanded = false;
    boolean showsEffectRow17 = false;
    boolean leftOfOpponent = false;
    boolean collidesWithOpponent = false;
    boolean crouchPushAllowed = false;
    boolean showsEffectRow14 = false;
    boolean verticalMotionFrozen = false;
    boolean letsOpponentTurn = false;
    boolean showsEffectRow13 = false;
    boolean knockdownBounced = false;
    boolean actionJustStarted = false;
    boolean drawBehindOpponent = false;
    boolean hardKnockdown = false;
    int moveInput;
    long aiChoiceTime = 0;
    byte aiCommand = 0;
    boolean cpuControlled;
    short[][] actions = null;
    byte[][] frameParts = null;
    short[][] parts = null;
    short[][] stageTileDefinitions = null;
    short[][] stageTileList = null;
    byte[][] aiMoves = null;
    byte[][] winQuotes = null;
    byte[] endingText = null;

    /**
     * Only hitSpark, projectile and dizzyStarSteps are created here. debris holds three null
     * slots, and every other reference, including opponent and the move tables, stays null.
     */
    public LevelData(FightCanvas p) {
        this.hitSpark = new PlayerState(p);
        this.projectile = new ViewState(p);
        this.debris = new FrameInfo[3];
        this.dizzyStarSteps = new int[3];
    }

}
