package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's ItemStack: an item and its components.
 */
public final class class_1799 {
    private final class_1792 item;
    private final Map<class_9334<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this.item = item;
    }

    public boolean method_7960() {
        return item == null;
    }

    /**
     * Sets a component and gives its former value.
     */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9334<T> type, T value) {
        return (T) components.put(type, value);
    }

    public class_1792 getItem() {
        return item;
    }
}
