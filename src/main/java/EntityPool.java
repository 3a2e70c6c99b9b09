public final class EntityPool {

    TextBuffer[] items = null;
    int maxSize = 0;
    int currentIndex = 0;
    int poolSize = 0;
    int freeSlots = 0;

    /**
     * The canvas argument is unused; items stays null until an array is assigned.
     */
    public EntityPool(FightCanvas p) {
    }

}
