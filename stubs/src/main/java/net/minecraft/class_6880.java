/*
 * Only the direct holder kind is stubbed here; the game also has registry reference holders.
 */
package net.minecraft;

/**
 * Stand-in for the game's registry entry holder.
 */
public interface class_6880<T> {
    T comp_349();

    final class class_6883<T> implements class_6880<T> {
        private final T value;

        public class_6883(T value) {
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }
    }
}
