package net.minecraft;

/**
 * Stand-in for the game's KeyBinding: counts the presses of its key until method_1436 takes them.
 */
public class class_304 {
    private final int code;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.code = code;
    }

    /**
     * True once per press, until the presses are used up.
     */
    public synchronized boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public int getCode() {
        return code;
    }

    /**
     * Called by the host when the key goes down in game.
     */
    public synchronized void press() {
        timesPressed++;
    }

    /**
     * Stand-in for the game's key binding category; field_62556 is the miscellaneous one.
     */
    public static final class class_11900 {
        public static final class_11900 field_62556 = new class_11900();

        private class_11900() {
        }
    }
}
