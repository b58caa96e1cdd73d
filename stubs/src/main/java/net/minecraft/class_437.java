package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's Screen: sized in scaled units, with text field children that get the
 * mouse and keys first. Esc closes it.
 */
public abstract class class_437 {
    private final List<class_342> children = new ArrayList<>();
    private class_342 focused;

    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;

    protected class_437(class_2561 title) {
    }

    /**
     * Called by the client when the screen is set and whenever the window is re-scaled.
     */
    public final void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.getTextRenderer();
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_342 child : children) {
            child.render(context);
        }
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        method_57735(context);
    }

    /**
     * Dims whatever lies behind the screen.
     */
    protected void method_57735(class_332 context) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    /**
     * A press on a child focuses it and is taken.
     */
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        for (class_342 child : children) {
            if (child.isMouseOver(click.comp_4798(), click.comp_4799())) {
                method_48265(child);
                return true;
            }
        }
        return false;
    }

    public boolean method_25406(class_11909 click) {
        return false;
    }

    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25432() {
    }

    protected <T extends class_342> T method_37063(T child) {
        children.add(child);
        return child;
    }

    protected void method_48265(class_342 child) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = child;
        if (child != null) {
            child.setFocused(true);
        }
    }

    /**
     * Esc (256) closes the screen; other keys go to the focused child.
     */
    public boolean keyPressed(int key) {
        if (key == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.keyPressed(key);
    }

    public void charTyped(char c) {
        if (focused != null) {
            focused.charTyped(c);
        }
    }
}
