package net.minecraft;

/**
 * Stand-in for the game's TextRenderer: a plain font, 6 units a character and 8 units high.
 */
public class class_327 {
    public static final int CHAR_WIDTH = 6;

    public int method_1727(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    /**
     * The longest start of the text that fits in the width.
     */
    public String method_27523(String text, int width) {
        int chars = Math.max(0, Math.min(text.codePointCount(0, text.length()), width / CHAR_WIDTH));
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
