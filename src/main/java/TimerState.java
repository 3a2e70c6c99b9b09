/**
 * Four zeroed fields with no behaviour; the constructor ignores its canvas argument.
 */
public final class TimerState {

    int input = 0;
    long pressTime = 0;
    int holdDuration = 0;
    boolean pressedInAir = false;

    public TimerState(FightCanvas p) {
    }

}
