/**
 * Zero-initialised field holder; direction relies on the Java default of zero, like the others.
 */
public final class ViewState {

    int x = 0;
    int y = 0;
    int frame = 0;
    int animation = 0;
    int speed = 0;
    int phase = 0;
    int fixedX = 0;
    byte direction;
    int previousCenterX = 0;

    public ViewState(FightCanvas p) {
    }

}
