public final class ViewState {

    int cameraX = 0;
    int cameraY = 0;
    int worldWidth = 0;
    int worldHeight = 0;
    int anchorX = 0;
    int anchorY = 0;
    int lastCameraX = 0;
    byte direction;
    int zoom = 0;

    /**
     * The canvas argument is unused; direction defaults to zero like the other fields.
     */
    public ViewState(FightCanvas p) {
    }

}
