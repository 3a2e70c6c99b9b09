public final class TimerState {

    int phase = 0;
    long elapsedTime = 0;
    int maxDuration = 0;
    boolean running = false;

    /**
     * The canvas argument is unused; the timer starts stopped with zero elapsed time.
     */
    public TimerState(FightCanvas p) {
    }

}
