package net.minecraft;

import java.io.IOException;

/**
 * Stand-in for the game's input supplier: opens a resource when asked.
 */
@FunctionalInterface
public interface class_7367<T> {
    T get() throws IOException;
}
