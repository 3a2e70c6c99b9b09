public final class TextBuffer {

    /**
     * A fixed 16-character scratch array; valueTexts stays null until assigned.
     */
    char[] label = new char[16];
    char[][] valueTexts = null;
    byte targetMenu = 0;
    byte valueCount = 0;
    byte selectedValue = 0;

    public TextBuffer(FightCanvas p) {
    }

}
