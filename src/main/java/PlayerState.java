public final class PlayerState {

    int x = 0;
    int y = 0;
    int width = 0;
    int height = 0;
    int health = 0;
    int state = 0;
    int animationFrame = 0;
    boolean facingLeft = false;

    /**
     * The canvas argument is unused; every field starts at zero or false.
     */
    public PlayerState(FightCanvas p) {
    }

}
