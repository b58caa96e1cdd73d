package net.minecraft;

/**
 * Stand-in for the game's data component types; field_49631 is the custom name.
 */
public final class class_9334<T> {
    public static final class_9334<class_2561> field_49631 = new class_9334<>();

    private class_9334() {
    }
}
