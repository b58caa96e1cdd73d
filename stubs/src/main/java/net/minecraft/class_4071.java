package net.minecraft;

/**
 * Stand-in for the game's Overlay, drawn over everything while it is set.
 */
public abstract class class_4071 {
}
