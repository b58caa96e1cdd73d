package net.minecraft;

/**
 * Stand-in for the game's SplashOverlay, the loading overlay of a resource reload.
 */
public class class_425 extends class_4071 {
}
