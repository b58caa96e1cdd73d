package net.minecraft;

/**
 * Stand-in for the game's BlockItem: the item form of a block.
 */
public class class_1747 extends class_1792 {
    public class_1747(String path) {
        super(path);
    }
}
