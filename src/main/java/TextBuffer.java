public final class TextBuffer {

    /**
     * A fixed 16-character scratch array; lines stays null until assigned.
     */
    char[] workingText = new char[16];
    char[][] lines = null;
    byte firstLineAlignment = 0;
    byte otherLinesAlignment = 0;
    byte nextFont = 0;

    public TextBuffer(FightCanvas p) {
    }

}
