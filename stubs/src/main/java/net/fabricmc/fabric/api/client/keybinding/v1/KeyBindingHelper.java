package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

/**
 * Stand-in for Fabric API's KeyBindingHelper: the key bindings that mods add to the game.
 */
public final class KeyBindingHelper {
    private static final List<class_304> KEY_BINDINGS = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        KEY_BINDINGS.add(keyBinding);
        return keyBinding;
    }

    /**
     * The host hands key presses made in game to these.
     */
    public static List<class_304> getKeyBindings() {
        return KEY_BINDINGS;
    }
}
