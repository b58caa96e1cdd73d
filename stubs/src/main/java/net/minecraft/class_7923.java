/*
 * Only 19 item ids exist here, two of them block items, so any other id gives false and an empty
 * Optional, unlike the game's full item registry.
 */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Stand-in for the game's registries: only the item registry, holding a fixed list of vanilla
 * items.
 */
public final class class_7923 {
    public static final ItemRegistry field_41178 = new ItemRegistry();

    private class_7923() {
    }

    public static final class ItemRegistry {
        private static final List<String> ITEMS = List.of(
                "wooden_sword", "iron_sword", "golden_sword", "diamond_sword", "netherite_sword",
                "iron_helmet", "iron_chestplate", "iron_leggings", "iron_boots", "golden_helmet", "diamond_chestplate",
                "bow", "apple", "stick", "diamond", "totem_of_undying", "music_disc_cat");
        private static final List<String> BLOCK_ITEMS = List.of("stone", "grass_block");

        private final Map<class_2960, class_1792> items = new LinkedHashMap<>();

        private ItemRegistry() {
            for (String path : ITEMS) {
                items.put(class_2960.method_60655("minecraft", path), new class_1792(path));
            }
            for (String path : BLOCK_ITEMS) {
                items.put(class_2960.method_60655("minecraft", path), new class_1747(path));
            }
        }

        public boolean method_10250(class_2960 id) {
            return items.containsKey(id);
        }

        public Optional<class_6880.class_6883<class_1792>> method_10223(class_2960 id) {
            return Optional.ofNullable(items.get(id)).map(class_6880.class_6883::new);
        }
    }
}
