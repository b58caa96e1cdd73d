package net.minecraft;

/**
 * Stand-in for the game's shared constants; method_16673 is the current game version.
 */
public final class class_155 {
    private static final class_6489 VERSION = new class_6489();

    private class_155() {
    }

    public static class_6489 method_16673() {
        return VERSION;
    }
}
