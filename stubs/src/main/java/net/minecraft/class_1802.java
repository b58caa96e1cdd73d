package net.minecraft;

/**
 * Stand-in for the game's Items: the registry items that PackLab uses as icons.
 */
public final class class_1802 {
    public static final class_1792 field_8371 = of("iron_sword");
    public static final class_1792 field_8270 = of("grass_block");
    public static final class_1792 field_8137 = of("diamond");
    public static final class_1792 field_8523 = of("iron_chestplate");
    public static final class_1792 field_8681 = of("totem_of_undying");
    public static final class_1792 field_8777 = of("stone");
    public static final class_1792 field_8106 = of("stick");
    public static final class_1792 field_8601 = of("golden_sword");
    public static final class_1792 field_16315 = of("music_disc_cat");
    public static final class_1792 field_16538 = of("bow");
    public static final class_1792 field_8448 = of("apple");

    private class_1802() {
    }

    private static class_1792 of(String path) {
        // Looks each item up and throws if it is absent; the game's Items creates and registers
        // them instead.
        return class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", path)).orElseThrow().comp_349();
    }
}
