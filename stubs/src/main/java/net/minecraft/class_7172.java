package net.minecraft;

/**
 * Stand-in for the game's SimpleOption: one option value.
 */
public class class_7172<T> {
    private volatile T value;

    public class_7172(T value) {
        this.value = value;
    }

    public T method_41753() {
        return value;
    }

    public void method_41748(T value) {
        this.value = value;
    }
}
