public final class FrameInfo {

    int x;
    int y;
    int frame;
    int riseSpeed;
    int heightAboveGround;
    long startTime;

    /**
     * The canvas argument is unused; every field, including startTime, starts at zero.
     */
    public FrameInfo(FightCanvas p) {
    }

}
