public final class LevelData {

    int projectileSourceX = 0;
    int projectileSourceY = 0;
    byte projectileDirection = 0;
    int projectileTargetX = 0;
    int projectileTargetY = 0;
    int projectileVelocityX = 0;
    int projectileVelocityY = 0;
    int projectileHitboxWidth = 0;
    byte projectileState = 0;
    byte animationFrame = 0;
    byte projectileType = 0;
    int lifetimeTicks = 0;
    /**
     * Fields without initializers still default to zero or false in Java.
     */
    int playerHp;
    byte currentRound;
    int playerScore = 0;
    int roundTimer;
    byte player1Input = 0;
    byte player2Input = 0;
    int cameraX = 0;
    int cameraY = 0;
    PlayerState player1 = null;
    ViewState cameraState = null;
    FrameInfo[] attackFrames = null;
    int stageIndex = 0;
    byte musicTrack = 0;
    /**
     * Same type as the enclosing class; it starts null, so construction does not recurse.
     */
    LevelData soundState = null;
    long musicStartTime = 0;
    int currentTrackId;
    long lastSoundChangeTime = 0;
    int[] keysPressed = null;
    boolean musicOn = false;
    boolean soundOn;
    boolean gamePaused = false;
    boolean roundGameOver = false;
    boolean projectileActive = false;
    boolean player1Blocking = false;
    boolean player1JumpInput = false;
    boolean player1KickInput = false;
    boolean player1PunchInput = false;
    boolean player1Crouching = false;
    boolean airborne = false;
    boolean facingFlipped = false;
    boolean player1Dead = false;
    boolean player1Lost = false;
    boolean fightReady = false;
    boolean stageLoaded = false;
    boolean resultShown = false;
    int energyBarTimer;
    long randomSeed = 0;
    byte difficultyLevel = 0;
    boolean pauseMenuDirty;
    short[][] tileData = null;
    byte[][] levelMap = null;
    short[][] spriteTiles = null;
    short[][] hudTiles = null;
    short[][] attackIndices = null;
    byte[][] stageIndices = null;
    byte[][] stageLayers = null;
    byte[] rawData = null;

    /**
     * Only player1 and cameraState are created here. attackFrames holds three null slots, and
     * every other reference, including soundState and the tile tables, stays null.
     */
    public LevelData(FightCanvas p) {
        this.player1 = new PlayerState(p);
        this.cameraState = new ViewState(p);
        this.attackFrames = new FrameInfo[3];
        this.keysPressed = new int[3];
    }

}
