/**
 * Plain field holder whose values all start at zero or false; the canvas argument is unused.
 */
public final class PlayerState {

    int x = 0;
    int y = 0;
    int fixedX = 0;
    int heightAboveGround = 0;
    int frame = 0;
    int animation = 0;
    int frameCount = 0;
    boolean positionPending = false;

    public PlayerState(FightCanvas p) {
    }

}
