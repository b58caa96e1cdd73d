package net.minecraft;

/**
 * Stand-in for the game's resource manager, handed to reload listeners. PackLab's listener reads
 * nothing from it, so the stand-in holds nothing.
 */
public final class class_3300 {
}
