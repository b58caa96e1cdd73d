/*
 * Holds one line of text, capped at maxLength, that changes only while focused.
 */
package net.minecraft;

/**
 * Stand-in for the game's TextFieldWidget: one line of text that takes typed characters while it
 * has the focus.
 */
public class class_342 {
    private final class_327 textRenderer;
    private int x;
    private int y;
    private int width;
    private int height;
    private String text = "";
    private int maxLength = 32;
    private boolean drawsBackground = true;
    private boolean focused;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        this.textRenderer = textRenderer;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        method_1852(text);
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String method_1882() {
        return text;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    public void method_53533(int height) {
        this.height = height;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Unlike the game's field, which edits at a movable cursor, this stub has no cursor:
     * characters are always appended and Backspace drops the last one.
     */
    public void charTyped(char c) {
        if (focused && c >= ' ' && c != 127) {
            method_1852(text + c);
        }
    }

    /**
     * Backspace (259) deletes the last character.
     */
    public boolean keyPressed(int key) {
        if (focused && key == 259 && !text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
            return true;
        }
        return false;
    }

    public void render(class_332 context) {
        if (drawsBackground) {
            context.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, 0xFFA0A0A0);
            context.method_25294(x, y, x + width, y + height, 0xFF000000);
        }
        String shown = textRenderer.method_27523(text, width - class_327.CHAR_WIDTH);
        if (focused && System.currentTimeMillis() / 500 % 2 == 0) {
            shown += "_";
        }
        context.method_51433(textRenderer, shown, x, y + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
