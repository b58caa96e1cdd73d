package net.minecraft;

/**
 * Stand-in for the game's InputUtil: whether a key is held, and the keyboard key type.
 */
public final class class_3675 {
    private class_3675() {
    }

    public static boolean method_15987(class_1041 window, int key) {
        return window.isKeyHeld(key);
    }

    public enum class_307 {
        field_1668
    }
}
