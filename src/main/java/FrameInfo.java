public final class FrameInfo {

    int frameVector;
    int renderOrder;
    int scale;
    int rotation;
    int flipMode;
    long delay;

    /**
     * The canvas argument is unused; every field, including delay, starts at zero.
     */
    public FrameInfo(FightCanvas p) {
    }

}
