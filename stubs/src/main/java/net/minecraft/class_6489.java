package net.minecraft;

/**
 * Stand-in for the game's version; method_48017 is the pack format it reads for a resource type
 * (the stand-in has only the client resources).
 */
public final class class_6489 {
    public int method_48017(class_3264 type) {
        return 69;
    }
}
