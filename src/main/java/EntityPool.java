/**
 * Bundles a null TextBuffer array with four zeroed int fields; the canvas argument is ignored.
 */
public final class EntityPool {

    TextBuffer[] items = null;
    int entryCount = 0;
    int currentIndex = 0;
    int firstVisibleRow = 0;
    int pageSize = 0;

    public EntityPool(FightCanvas p) {
    }

}
