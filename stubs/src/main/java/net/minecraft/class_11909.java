package net.minecraft;

/**
 * Stand-in for the game's Click: a mouse position in scaled GUI units.
 */
public record class_11909(double comp_4798, double comp_4799) {
}
