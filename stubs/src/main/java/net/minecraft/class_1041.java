package net.minecraft;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's Window: its size in pixels, the GUI scale it is drawn at, and the keys
 * held down. The host's GameFrame shows it on screen.
 */
public class class_1041 {
    private final Set<Integer> heldKeys = ConcurrentHashMap.newKeySet();
    private int framebufferWidth;
    private int framebufferHeight;
    private int scaleFactor = 1;

    public class_1041(int width, int height) {
        this.framebufferWidth = width;
        this.framebufferHeight = height;
    }

    public int method_4489() {
        return framebufferWidth;
    }

    public int method_4506() {
        return framebufferHeight;
    }

    public void setFramebufferSize(int width, int height) {
        this.framebufferWidth = width;
        this.framebufferHeight = height;
    }

    /**
     * Scale 0 picks the largest one that leaves at least 320x240 scaled units.
     */
    public void applyGuiScale(int guiScale) {
        int scale = guiScale;
        if (scale <= 0) {
            scale = 1;
            while (framebufferWidth / (scale + 1) >= 320 && framebufferHeight / (scale + 1) >= 240) {
                scale++;
            }
        }
        this.scaleFactor = scale;
    }

    public int getScaleFactor() {
        return scaleFactor;
    }

    public int getScaledWidth() {
        return (framebufferWidth + scaleFactor - 1) / scaleFactor;
    }

    public int getScaledHeight() {
        return (framebufferHeight + scaleFactor - 1) / scaleFactor;
    }

    public boolean isKeyHeld(int key) {
        return heldKeys.contains(key);
    }

    public void setKeyHeld(int key, boolean held) {
        if (held) {
            heldKeys.add(key);
        } else {
            heldKeys.remove(key);
        }
    }
}
