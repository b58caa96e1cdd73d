/*
 * Runs PackGenerator.generateAndReload on saved selections and checks the files written under
 * packlab_generated/assets/minecraft, the pack list left enabled, and that the silent-reload flag
 * ends up off. Each test writes source packs and calls method_1521 to take them in, then generate
 * saves a config, starts generation and waits with settle for the background work and the client
 * tasks it queues.
 */
package com.fennora.packlab.client.pack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennora.packlab.TestGame;
import com.fennora.packlab.config.PackLabConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PackGeneratorTest {
    private static final Path ASSETS = TestGame.resourcePacks().resolve("packlab_generated/assets/minecraft");

    @BeforeEach
    void clean() throws Exception {
        TestGame.reset();
    }

    private static void generate(Map<String, String> selections) {
        PackLabConfig config = new PackLabConfig();
        config.selections.putAll(selections);
        // generateAndReload takes no arguments, so the selections reach it only through the saved
        // config.
        config.save();
        PackGenerator.generateAndReload();
        TestGame.settle();
    }

    @Test
    void generationCopiesChosenArtThenEnablesTheGeneratedPackLast() throws Exception {
        byte[] sword = TestGame.png(16, 64, 0xFF112233);
        byte[] fire = TestGame.png(16, 16, 0xFFFF8800);
        TestGame.writePack("Cool", Map.of(
                "minecraft/models/item/diamond_sword.json", "{\"parent\":\"item/handheld\",\"textures\":{\"layer0\":\"item/diamond_sword\"}}".getBytes(),
                "minecraft/textures/item/diamond_sword.png", sword,
                "minecraft/textures/item/diamond_sword.png.mcmeta", "{\"animation\":{}}".getBytes(),
                "minecraft/textures/models/armor/iron_layer_1.png", TestGame.png(64, 32, 0xFF0000FF),
                "minecraft/optifine/cit/fire.properties", "items=iron_sword\ntexture=fire_sword\n".getBytes(),
                "minecraft/optifine/cit/fire_sword.png", fire));
        TestGame.writePack("Other.zip", Map.of("minecraft/textures/item/stick.png", TestGame.png(16, 16, 0xFF00FF00)));
        TestGame.CLIENT.method_1521();
        // Other.zip is enabled before generation, so the generated pack must be placed after it.
        TestGame.CLIENT.method_1520().method_14447(List.of("vanilla", "file/Other.zip"));

        generate(Map.of(
                "minecraft:diamond_sword", "file/Cool",
                "minecraft:iron_chestplate", "file/Cool",
                "minecraft:iron_sword", "file/Cool@optifine/cit/fire.properties"));

        assertTrue(Files.exists(ASSETS.resolve("models/item/diamond_sword.json")));
        // Equal bytes show the texture is copied as is, not decoded and written again.
        assertArrayEquals(sword, Files.readAllBytes(ASSETS.resolve("textures/item/diamond_sword.png")));
        // The .mcmeta next to a texture is copied with it.
        assertTrue(Files.exists(ASSETS.resolve("textures/item/diamond_sword.png.mcmeta")));
        assertTrue(Files.exists(ASSETS.resolve("textures/models/armor/iron_layer_1.png")));
        // The iron armour layer from models/armor is also written under the equipment/humanoid
        // name.
        assertTrue(Files.exists(ASSETS.resolve("textures/entity/equipment/humanoid/iron.png")));
        // texture=fire_sword takes fire_sword.png next to the properties file and writes it as the
        // plain iron sword texture.
        assertArrayEquals(fire, Files.readAllBytes(ASSETS.resolve("textures/item/iron_sword.png")));
        assertTrue(Files.exists(ASSETS.resolve("optifine/cit/fire.properties")));
        // The generated pack comes last in the enabled list, the options field and options.txt,
        // after the user's own Other.zip.
        assertEquals(List.of("vanilla", "file/Other.zip", "file/packlab_generated"), List.copyOf(TestGame.CLIENT.method_1520().method_29210()));
        assertEquals(List.of("vanilla", "file/Other.zip", "file/packlab_generated"), TestGame.CLIENT.field_1690.field_1887);
        assertTrue(Files.readString(TestGame.GAME_DIR.resolve("options.txt")).contains("[\"vanilla\",\"file/Other.zip\",\"file/packlab_generated\"]"));
        assertFalse(PackGenerator.isSilentReload);
    }

    @Test
    void armourAndGlintFilesAreAlsoWrittenUnderTheirOtherNames() throws Exception {
        TestGame.writePack("Cool", Map.of(
                "minecraft/textures/entity/equipment/humanoid_leggings/gold.png", TestGame.png(64, 32, 0xFF0000FF),
                "minecraft/textures/entity/equipment/humanoid/gold_overlay.png", TestGame.png(64, 32, 0xFF0000FF),
                "minecraft/textures/models/armor/gold_layer_2_overlay.png", TestGame.png(64, 32, 0xFF0000FF),
                "minecraft/textures/misc/enchanted_glint_entity.png", TestGame.png(8, 8, 0xFFFF00FF),
                "minecraft/textures/misc/enchanted_glint_item.png", TestGame.png(8, 8, 0xFFFF00FF)));
        TestGame.CLIENT.method_1521();

        // One golden_helmet selection brings in the gold leggings and overlay files as well.
        generate(Map.of("minecraft:golden_helmet", "file/Cool", "packlab:glint/entity", "file/Cool", "packlab:glint/item", "file/Cool"));

        // Each file is written under its other name: humanoid_leggings/gold.png as
        // gold_layer_2.png, humanoid/gold_overlay.png as gold_layer_1_overlay.png,
        // gold_layer_2_overlay.png under humanoid_leggings, and the two glints as
        // enchanted_entity_glint and enchanted_item_glint.
        assertTrue(Files.exists(ASSETS.resolve("textures/models/armor/gold_layer_2.png")));
        assertTrue(Files.exists(ASSETS.resolve("textures/models/armor/gold_layer_1_overlay.png")));
        assertTrue(Files.exists(ASSETS.resolve("textures/entity/equipment/humanoid_leggings/gold_overlay.png")));
        assertTrue(Files.exists(ASSETS.resolve("textures/misc/enchanted_entity_glint.png")));
        assertTrue(Files.exists(ASSETS.resolve("textures/misc/enchanted_item_glint.png")));
    }

    @Test
    void citModelIsRewrittenOntoTheItemAndStaleFilesAreCleared() throws Exception {
        // A file placed in the generated pack before the run must be gone afterwards, while
        // pack.mcmeta stays.
        Path stale = ASSETS.resolve("textures/item/stale.png");
        Files.createDirectories(stale.getParent());
        Files.write(stale, TestGame.png(1, 1, 0xFF000000));
        // The model is given as "./fire_model", and its textures use a relative "./blade", a
        // "#layer0" reference and a plain "item/hilt".
        TestGame.writePack("Cit", Map.of(
                "minecraft/optifine/cit/swords/fire.properties", "items=iron_sword\nmodel=./fire_model\n".getBytes(),
                "minecraft/optifine/cit/swords/fire_model.json",
                "{\"parent\":\"item/handheld\",\"textures\":{\"layer0\":\"./blade\",\"layer1\":\"#layer0\",\"layer2\":\"item/hilt\"}}".getBytes(),
                "minecraft/optifine/cit/swords/blade.png", TestGame.png(16, 16, 0xFFFF0000),
                "minecraft/textures/item/hilt.png", TestGame.png(16, 16, 0xFF00FF00)));
        TestGame.CLIENT.method_1521();

        generate(Map.of("minecraft:iron_sword", "file/Cit@optifine/cit/swords/fire.properties"));

        JsonObject textures = JsonParser.parseString(Files.readString(ASSETS.resolve("models/item/iron_sword.json")))
                .getAsJsonObject().getAsJsonObject("textures");
        // "./blade" is resolved against the model's folder, optifine/cit/swords, and given the
        // minecraft namespace.
        assertEquals("minecraft:optifine/cit/swords/blade", textures.get("layer0").getAsString());
        // A "#" reference points at another texture key and is kept as written.
        assertEquals("#layer0", textures.get("layer1").getAsString());
        // A plain path only gains the minecraft namespace.
        assertEquals("minecraft:item/hilt", textures.get("layer2").getAsString());
        assertTrue(Files.exists(ASSETS.resolve("optifine/cit/swords/blade.png")));
        // The blade is written both at its own path and under textures/, where a texture id such
        // as "minecraft:optifine/cit/swords/blade" resolves.
        assertTrue(Files.exists(ASSETS.resolve("textures/optifine/cit/swords/blade.png")));
        assertTrue(Files.exists(ASSETS.resolve("textures/item/hilt.png")));
        // The layer0 texture is also written as the plain iron sword texture.
        assertArrayEquals(TestGame.png(16, 16, 0xFFFF0000), Files.readAllBytes(ASSETS.resolve("textures/item/iron_sword.png")));
        assertFalse(Files.exists(stale));
        // ASSETS' grandparent is the packlab_generated folder, whose pack.mcmeta survives the
        // clearing.
        assertTrue(Files.exists(ASSETS.getParent().getParent().resolve("pack.mcmeta")));
    }
}
