package net.minecraft.server;

/**
 * Stand-in for the game's server class; here only the target that ExampleMixin names.
 */
public abstract class MinecraftServer {
    protected void method_3735() {
    }
}
