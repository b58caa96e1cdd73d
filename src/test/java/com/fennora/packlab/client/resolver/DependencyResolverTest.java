/*
 * Checks DependencyResolver, which for an item or asset id and a pack id returns the resource
 * files that id draws on, each tagged with the pack that supplies it. Each test writes a pack
 * through TestGame, reloads resources so the pack is scanned, then turns the result into ordered
 * "path <- pack" strings and compares them. State is reset before every test so a pack written by
 * one test cannot leak into another.
 */
package com.fennora.packlab.client.resolver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennora.packlab.TestGame;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DependencyResolverTest {
    @BeforeEach
    void clean() throws Exception {
        TestGame.reset();
    }

    /**
     * Keeps the Set's iteration order, so the List.of comparisons below also check the order the
     * resolver returns; the namespace of each id is dropped.
     */
    private static List<String> resolve(String itemId, String packId) {
        Set<ResourceDependency> dependencies = DependencyResolver.resolveDependencies(itemId, packId);
        return dependencies.stream().map(d -> d.id.method_12832() + " <- " + d.sourcePackId).toList();
    }

    @Test
    void modelChainIsWalkedParentsFirstWithThePackBeforeVanilla() throws Exception {
        TestGame.writePack("Cool", Map.of(
                "minecraft/models/item/netherite_sword.json",
                "{\"parent\":\"minecraft:item/blade\",\"textures\":{\"layer0\":\"item/netherite_sword\",\"layer1\":\"#layer0\"}}".getBytes(),
                "minecraft/models/item/blade.json", "{\"parent\":\"item/handheld\",\"textures\":{\"edge\":\"item/edge\"}}".getBytes(),
                "minecraft/textures/item/edge.png", TestGame.png(16, 16, 0xFFFFFFFF),
                "minecraft/textures/item/edge.png.mcmeta", "{}".getBytes(),
                "minecraft/models/item/bow.json", "{\"parent\":\"builtin/entity\",\"overrides\":[{\"model\":\"item/bow_pulling\"}]}".getBytes(),
                "minecraft/models/item/bow_pulling.json", "{\"textures\":{\"layer0\":\"item/bow_pulling\"}}".getBytes(),
                "minecraft/textures/item/bow_pulling.png", TestGame.png(16, 16, 0xFFFFFFFF),
                "minecraft/models/item/stone.json", "{\"parent\":\"minecraft:block/cube_all\"}".getBytes()));
        // The reload rescans packs and runs the reload listeners; resolving before it would not
        // see the files just written.
        TestGame.CLIENT.method_1521();

        // The sword's model comes first, then its parent blade, blade's edge texture and its
        // .mcmeta, and last the layer0 texture from vanilla, since the pack has no
        // netherite_sword.png; item/handheld and the "#layer0" reference add no entry.
        assertEquals(List.of(
                "models/item/netherite_sword.json <- file/Cool",
                "models/item/blade.json <- file/Cool",
                "textures/item/edge.png <- file/Cool",
                "textures/item/edge.png.mcmeta <- file/Cool",
                "textures/item/netherite_sword.png <- vanilla"), resolve("minecraft:netherite_sword", "file/Cool"));
        // builtin/entity is no file, but the override model and its texture are still followed.
        assertEquals(List.of(
                "models/item/bow.json <- file/Cool",
                "models/item/bow_pulling.json <- file/Cool",
                "textures/item/bow_pulling.png <- file/Cool"), resolve("minecraft:bow", "file/Cool"));
        // A pack id carrying an "@" file suffix, and a pack that does not exist, both give an
        // empty result rather than an error.
        assertEquals(List.of(), resolve("minecraft:bow", "file/Cool@optifine/cit/bow.properties"));
        assertEquals(List.of(), resolve("minecraft:bow", "file/Missing"));
        assertTrue(DependencyResolver.is3DModel("minecraft:stone", "file/Cool"));
    }

    @Test
    void armourTakesTheFirstPackWithEitherLayoutAndLooksUpTrims() throws Exception {
        TestGame.writePack("Cool", Map.of(
                "minecraft/textures/entity/equipment/humanoid/iron.png", TestGame.png(64, 32, 0xFFFFFFFF),
                "minecraft/textures/models/armor/iron_layer_2.png", TestGame.png(64, 32, 0xFFFFFFFF),
                "minecraft/textures/entity/equipment/humanoid_leggings/iron.png", TestGame.png(64, 32, 0xFFFFFFFF),
                "minecraft/textures/trims/models/armor/coast_leggings.png", TestGame.png(64, 32, 0xFFFFFFFF)));
        TestGame.CLIENT.method_1521();

        // The pack holds both armour layouts; the expected result keeps humanoid/iron.png and
        // iron_layer_2.png but not the humanoid_leggings file.
        List<String> dependencies = resolve("minecraft:iron_leggings", "file/Cool");
        assertTrue(dependencies.contains("textures/entity/equipment/humanoid/iron.png <- file/Cool"));
        assertTrue(dependencies.contains("textures/models/armor/iron_layer_2.png <- file/Cool"));
        assertFalse(dependencies.contains("textures/entity/equipment/humanoid_leggings/iron.png <- file/Cool"));
        // The coast trim texture is found for leggings, and the next line shows that a sword does
        // not pick it up.
        assertTrue(dependencies.contains("textures/trims/models/armor/coast_leggings.png <- file/Cool"));
        assertFalse(resolve("minecraft:iron_sword", "file/Cool").contains("textures/trims/models/armor/coast_leggings.png <- file/Cool"));
    }

    @Test
    void virtualAssetsTakeTheirFilesSpriteFoldersAndSounds() throws Exception {
        byte[] png = TestGame.png(8, 8, 0xFFFFFFFF);
        TestGame.writePack("Cool", Map.of(
                "minecraft/textures/gui/container/inventory.png", png,
                "minecraft/textures/gui/sprites/recipe_book/button.png", png,
                "minecraft/textures/gui/sprites/recipe_book/notes.txt", "x".getBytes(),
                "minecraft/textures/gui/sprites/hud/heart.png", png,
                "minecraft/textures/gui/sprites/hud/hotbar.png", png,
                "minecraft/sounds/records/cat.ogg", "ogg".getBytes(),
                "minecraft/sounds/random/explode2.ogg", "ogg".getBytes()));
        TestGame.CLIENT.method_1521();

        // Only .png sprites count, so notes.txt is skipped, and the sprite comes before the
        // container texture.
        assertEquals(List.of(
                "textures/gui/sprites/recipe_book/button.png <- file/Cool",
                "textures/gui/container/inventory.png <- file/Cool"), resolve("packlab:gui/inventory", "file/Cool"));
        // Of the two hud sprites, only heart.png is expected.
        assertEquals(List.of("textures/gui/sprites/hud/heart.png <- file/Cool"), resolve("packlab:icons/hud", "file/Cool"));
        assertEquals(List.of("sounds/records/cat.ogg <- file/Cool"), resolve("packlab:sounds/records", "file/Cool"));
        assertEquals(List.of("sounds/random/explode2.ogg <- file/Cool"), resolve("packlab:sounds/explode", "file/Cool"));
        // The pack has no glint texture, so it comes from vanilla.
        assertEquals(List.of("textures/misc/enchanted_item_glint.png <- vanilla"), resolve("packlab:glint/item", "file/Cool"));
    }
}
