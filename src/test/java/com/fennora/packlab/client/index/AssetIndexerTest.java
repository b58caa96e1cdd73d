/*
 * Checks the asset index built on reload: which packs become variants of each item, how CIT
 * property files map to items, the packlab: ids for GUI, environment and glint assets, and the
 * JSON cache written under config. Each test writes packs, calls method_1521, then reads
 * AssetIndexer.getActiveIndex; variants gives the pack ids in index order, where vanilla comes
 * first in every case checked.
 */
package com.fennora.packlab.client.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennora.packlab.TestGame;
import com.fennora.packlab.client.gui.PackLabConfigScreen;
import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AssetIndexerTest {
    @BeforeEach
    void clean() throws Exception {
        TestGame.reset();
    }

    private static List<String> variants(String itemId) {
        List<AssetVariant> variants = AssetIndexer.getActiveIndex().items.get(itemId);
        // An item that is not indexed gives an empty list rather than null, so every check is a
        // plain list comparison.
        return variants == null ? List.of() : variants.stream().map(v -> v.packId).toList();
    }

    @Test
    void reloadIndexesItemsCitAndVirtualAssetsButNeverTheGeneratedPack() throws Exception {
        byte[] png = TestGame.png(16, 16, 0xFF00FF00);
        // Cool holds an item model and texture, a texture named after no item, an inventory GUI
        // texture and a CIT file for the iron sword.
        TestGame.writePack("Cool", Map.of(
                "minecraft/models/item/diamond_sword.json", "{\"parent\":\"item/handheld\"}".getBytes(),
                "minecraft/textures/item/diamond_sword.png", png,
                "minecraft/textures/item/not_an_item.png", png,
                "minecraft/textures/gui/container/inventory.png", png,
                "minecraft/optifine/cit/fire.properties", "items=iron_sword\n".getBytes()));
        // A zip pack keeps its extension in its id, giving "file/Fire.zip".
        TestGame.writePack("Fire.zip", Map.of("minecraft/textures/item/stick.png", png));
        // A texture put straight into packlab_generated must never count as a variant; it is
        // deleted at the end because reset leaves that folder in place.
        Path generated = TestGame.resourcePacks().resolve("packlab_generated/assets/minecraft/textures/item/apple.png");
        Files.createDirectories(generated.getParent());
        Files.write(generated, png);
        // A stale friendly name is planted so the test can see the reload clear the cache.
        PackLabConfigScreen.FRIENDLY_NAME_CACHE.put("minecraft:stick", "stale");

        TestGame.CLIENT.method_1521();

        assertEquals(List.of("vanilla", "file/Cool"), variants("minecraft:diamond_sword"));
        assertEquals(List.of("vanilla", "file/Fire.zip"), variants("minecraft:stick"));
        assertEquals(List.of("vanilla", "file/Cool@optifine/cit/fire.properties"), variants("minecraft:iron_sword"));
        // A CIT variant is named from its pack and its properties file: "Cool" and fire.properties
        // give "Cool (Fire)".
        assertEquals("Cool (Fire)", AssetIndexer.getActiveIndex().items.get("minecraft:iron_sword").get(1).packName);
        // textures/gui/container/inventory.png is indexed under packlab:gui/inventory.
        assertEquals(List.of("vanilla", "file/Cool"), variants("packlab:gui/inventory"));
        // packlab:env/rain is listed with only vanilla even though no pack supplies it.
        assertEquals(List.of("vanilla"), variants("packlab:env/rain"));
        assertEquals(List.of("vanilla"), variants("minecraft:apple"));
        assertNull(AssetIndexer.getActiveIndex().items.get("minecraft:not_an_item"));
        assertTrue(PackLabConfigScreen.FRIENDLY_NAME_CACHE.isEmpty());

        // The cache file is read back with plain Gson into AssetIndex, so its layout must stay
        // plain fields.
        AssetIndex cached = new Gson().fromJson(Files.readString(TestGame.GAME_DIR.resolve("config/texturemixer_cache.json")), AssetIndex.class);
        assertEquals(List.of("vanilla", "file/Cool"), cached.items.get("minecraft:diamond_sword").stream().map(v -> v.packId).toList());
        Files.delete(generated);
    }

    @Test
    void citPropertiesFollowTypeTargetsAndFileNameRules() throws Exception {
        // The files cover a comment line, an upper-case TYPE key, two targets split by spaces with
        // and without a namespace, matchItems, a file with no item key, type=armor, an unknown
        // item and a cit/ folder outside optifine/.
        TestGame.writePack("Cit", Map.of(
                "minecraft/optifine/cit/swords.properties", "# two targets\nTYPE=item\nitems=iron_sword  minecraft:golden_sword\n".getBytes(),
                "minecraft/optifine/cit/wand.properties", "matchItems=minecraft:stick\n".getBytes(),
                "minecraft/optifine/cit/bow.properties", "texture=bow_pulling\n".getBytes(),
                "minecraft/optifine/cit/helmet.properties", "type=armor\nitems=iron_helmet\n".getBytes(),
                "minecraft/optifine/cit/unknown.properties", "items=not_an_item\n".getBytes(),
                "minecraft/cit/apple.properties", "items=apple\n".getBytes(),
                "othermod/textures/item/thing.png", TestGame.png(4, 4, 0xFFFFFFFF)));

        TestGame.CLIENT.method_1521();

        assertEquals(List.of("vanilla", "file/Cit@optifine/cit/swords.properties"), variants("minecraft:iron_sword"));
        // One properties file with two targets adds a variant to both items.
        assertEquals(List.of("vanilla", "file/Cit@optifine/cit/swords.properties"), variants("minecraft:golden_sword"));
        assertEquals(List.of("vanilla", "file/Cit@optifine/cit/wand.properties"), variants("minecraft:stick"));
        // bow.properties names no item, so the target comes from its file name.
        assertEquals(List.of("vanilla", "file/Cit@optifine/cit/bow.properties"), variants("minecraft:bow"));
        // The path after "@" is relative to the namespace, here "cit/apple.properties" rather than
        // an optifine/ path.
        assertEquals(List.of("vanilla", "file/Cit@cit/apple.properties"), variants("minecraft:apple"));
        // A file with type=armor adds no item variant.
        assertEquals(List.of("vanilla"), variants("minecraft:iron_helmet"));
        assertFalse(AssetIndexer.getActiveIndex().items.containsKey("minecraft:not_an_item"));
    }
}
