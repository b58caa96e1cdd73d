/*
 * Drives PackLabConfigScreen through its mouse, keyboard and render calls and asserts on the text
 * it draws: categories and search, the variant view and APPLY, previews loaded in the background,
 * the gear rebuild, scrolling, and the ModMenu entry. Each test resets the game and writes a pack
 * named Cool with a 16x64 diamond sword texture and an OptiFine CIT file for the iron sword. Every
 * click or typed text is followed by a fresh render, so texts always holds what the screen drew
 * after the last action.
 */
package com.fennora.packlab.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennora.packlab.TestGame;
import com.fennora.packlab.client.index.AssetIndexer;
import com.fennora.packlab.config.PackLabConfig;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11909;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the screen at its 640x480 layout: rows of the category list are 20 units from y 92,
 * tiles 66 by 94 units from (212, 106), APPLY at (566, 434), bottom slots 44 units apart from x 24.
 */
class PackLabConfigScreenTest {
    private static final class_310 CLIENT = TestGame.CLIENT;
    /**
     * Each text drawn by the last render, with its colour.
     */
    private final List<String> texts = new ArrayList<>();

    @BeforeEach
    void clean() throws Exception {
        TestGame.reset();
        // The sizes are checked later: the preview test expects height 64 from the sword texture
        // and width 32 from fire.png.
        TestGame.writePack("Cool", Map.of(
                "minecraft/textures/item/diamond_sword.png", TestGame.png(16, 64, 0xFFFF0000),
                "minecraft/optifine/cit/fire.properties", "items=iron_sword\n".getBytes(),
                "minecraft/optifine/cit/fire.png", TestGame.png(32, 32, 0xFFFF8800)));
        // Called after the write so that Cool is known before the screen opens.
        TestGame.CLIENT.method_1521();
    }

    private PackLabConfigScreen open() {
        PackLabConfigScreen screen = new PackLabConfigScreen(null);
        CLIENT.method_1507(screen);
        // Rendering once here fills texts before a test's first assertion.
        render();
        return screen;
    }

    private void render() {
        texts.clear();
        // A 1280x960 image at scale 2 gives the 640x480 units the coordinates assume; the override
        // records each string with its colour in hex and then still draws it.
        class_332 context = new class_332(new BufferedImage(1280, 960, BufferedImage.TYPE_INT_ARGB), 2, CLIENT.method_1531()) {
            @Override
            public void method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
                texts.add(text + "#" + Integer.toHexString(color));
                super.method_51433(renderer, text, x, y, color, shadow);
            }
        };
        // The mouse is passed as (0, 0), so no tile in the grid counts as hovered.
        CLIENT.field_1755.method_25394(context, 0, 0, 0);
    }

    private boolean drawn(String text) {
        // Matching up to "#" compares the whole text and ignores the colour, so drawn("Stone")
        // matches "Stone#..." but not "Stone Bricks#...".
        return texts.stream().anyMatch(t -> t.startsWith(text + "#"));
    }

    private void click(int x, int y) {
        CLIENT.field_1755.method_25402(new class_11909(x, y), false);
        render();
    }

    private void clickTile(int index) {
        // Six tiles fit in a row, and (29, 43) aims inside the tile; for index 7, column 1 and row
        // 1, the click lands at x 212 + 66 + 29 = 307 and y 106 + 94 + 43 = 243.
        click(212 + index % 6 * 66 + 29, 106 + index / 6 * 94 + 43);
    }

    private void type(String text) {
        for (char c : text.toCharArray()) {
            CLIENT.charTyped(c);
        }
        render();
    }

    @Test
    void categoriesAndSearchChooseTheListedAssets() {
        open();
        // ITEMS is the category chosen when the screen opens.
        assertTrue(drawn("ITEMS") && drawn("11 Assets"));
        // Category rows are 20 units tall from y 92, so y 122 is the middle of the second row (92
        // + 20 + 10); y 102 is the first row.
        click(60, 122);
        assertTrue(drawn("BLOCKS") && drawn("2 Assets") && drawn("Stone"));
        type("crafting table");
        // Longer names are drawn as their first seven characters and an ellipsis, as in "Craftin…"
        // and "Iron Ch…" further down.
        assertTrue(drawn("1 Assets") && drawn("Craftin…"));
        type("zzz");
        assertTrue(drawn("No assets found"));
    }

    @Test
    void categoryAndFriendlyNameRules() {
        open();
        // y 142 is the third row, 162 the fourth (empty in this game), 202 the sixth and 222 the
        // seventh.
        click(60, 142);
        assertTrue(drawn("ARMOR") && drawn("6 Assets") && drawn("Iron Ch…"));
        click(60, 162);
        assertTrue(drawn("No assets found"));
        click(60, 202);
        assertTrue(drawn("PARTICLES") && drawn("1 Assets") && drawn("Particl…"));
        click(60, 222);
        assertTrue(drawn("SOUNDS") && drawn("7 Assets") && drawn("Totem S…"));
        type("glint");
        assertTrue(drawn("2 Assets") && drawn("Entity …") && drawn("Item Gl…"));
    }

    @Test
    void chooseApplyRemoveAndDoubleClickAVariant() throws Exception {
        open();
        type("diamond_sword");
        clickTile(0);
        // Clicking an asset opens its variant view, with Vanilla as tile 0 and Cool as tile 1.
        assertTrue(drawn("← BACK") && drawn("Vanilla") && drawn("Cool"));
        clickTile(1);
        // (566, 434) is APPLY; settle waits for the generation it starts to write the pack.
        click(566, 434);
        TestGame.settle();
        assertEquals(Map.of("minecraft:diamond_sword", "file/Cool"), PackLabConfig.load().selections);
        assertTrue(Files.exists(TestGame.resourcePacks().resolve("packlab_generated/assets/minecraft/textures/item/diamond_sword.png")));

        // Clicking at (236, 75) leaves the variant view, so BACK is no longer drawn.
        click(236, 75);
        assertFalse(drawn("← BACK"));
        click(60, 102);
        // The first bottom slot is centred at 24 + 18 = 42 and brings back the variant view; the
        // second, 44 units on, returns to the list, which still shows only the diamond sword.
        click(24 + 18, 434);
        assertTrue(drawn("← BACK"));
        click(24 + 44 + 18, 434);
        assertTrue(drawn("1 Assets"));

        click(24 + 18, 434);
        clickTile(0);
        click(566, 434);
        TestGame.settle();
        // Applying Vanilla removes the entry instead of storing "vanilla" as a selection.
        assertEquals(Map.of(), PackLabConfig.load().selections);

        clickTile(1);
        // Two clicks on the same variant choose it without APPLY and still save the selection.
        clickTile(1);
        TestGame.settle();
        assertEquals(Map.of("minecraft:diamond_sword", "file/Cool"), PackLabConfig.load().selections);

        type("zzz");
        clickTile(0);
        // With no tiles listed, a double click at tile 0's position hits nothing and the empty
        // list stays.
        clickTile(0);
        assertTrue(drawn("No assets found"));
    }

    @Test
    void previewsAreLoadedOffThreadAndRegistered() throws Exception {
        PackLabConfig config = new PackLabConfig();
        config.selections.put("minecraft:diamond_sword", "file/Cool");
        config.selections.put("minecraft:iron_sword", "file/Cool@optifine/cit/fire.properties");
        // A CIT variant's pack id holds the pack id, "@", and the properties path within the
        // namespace.
        config.save();
        open();
        // Previews load in the background, so settle and a second render are needed before the
        // label and textures are checked.
        TestGame.settle();
        render();
        assertTrue(texts.contains("Cool#ff6ad23a"));

        // The id is "preview/" + lowercased pack id + "/" + item id with ':' as '_': "file/Cool"
        // and "minecraft:diamond_sword" give "preview/file/cool/minecraft_diamond_sword"; height
        // 64 shows the tall texture is used unchanged.
        BufferedImage texture = CLIENT.method_1531().getImage(class_2960.method_60655("packlab", "preview/file/cool/minecraft_diamond_sword"));
        assertEquals(64, texture.getHeight());
        // For a CIT pack id the "@" becomes "_", and width 32 comes from fire.png beside the
        // properties file.
        BufferedImage cit = CLIENT.method_1531().getImage(class_2960.method_60655("packlab", "preview/file/cool_optifine/cit/fire.properties/minecraft_iron_sword"));
        assertEquals(32, cit.getWidth());

        // The first call only starts loading; after settle, the second call returns the id of an
        // image that has already been registered.
        PackLabConfigScreen.getOrCreatePreviewTexture("packlab:glint/item", "vanilla");
        TestGame.settle();
        BufferedImage glint = CLIENT.method_1531().getImage(PackLabConfigScreen.getOrCreatePreviewTexture("packlab:glint/item", "vanilla"));
        assertEquals(16, glint.getWidth());
        assertEquals(16 * 16, glint.getHeight());
        assertTrue(glint.getRGB(0, 0) != 0xFF4A4448);
    }

    @Test
    void gearRebuildsTheIndexAndClearsPreviews() throws Exception {
        open();
        // Late is written after the screen opened, so it stays out of the index until the gear is
        // clicked.
        TestGame.writePack("Late", Map.of("minecraft/textures/item/stick.png", TestGame.png(16, 16, 0xFF00FF00)));
        // A planted cache entry shows that the rebuild clears the preview cache as well.
        PackLabConfigScreen.PREVIEW_TEXTURE_CACHE.put("x", PackLabConfigScreen.MISSING_SENTINEL);
        click(606, 28);
        // Clicking the gear at (606, 28) rebuilds the index, so the stick lists vanilla and Late.
        assertEquals(2, AssetIndexer.getActiveIndex().items.get("minecraft:stick").size());
        assertTrue(PackLabConfigScreen.PREVIEW_TEXTURE_CACHE.isEmpty());
    }

    @Test
    void wheelAndScrollbarScrollTheGrid() {
        open();
        type("i");
        assertTrue(drawn("Apple"));
        // Apple is checked only after a hundred renders, so a scroll that moves a little each
        // frame has time to reach its end.
        CLIENT.field_1755.method_25401(400, 200, 0, -10);
        for (int i = 0; i < 100; i++) {
            render();
        }
        assertFalse(drawn("Apple"));
        // x 621 is on the scrollbar; a click near its top goes back to the first row, and the drag
        // from y 370 by 270 moves back down.
        click(621, 100);
        assertTrue(drawn("Apple"));
        CLIENT.field_1755.method_25403(new class_11909(621, 370), 0, 270);
        render();
        assertFalse(drawn("Apple"));
    }

    @Test
    void modMenuFactoryOpensOverItsScreenAndClosingReturnsThere() {
        class_437 mods = new Main.ModsScreen();
        CLIENT.method_1507(mods);
        ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        // The ModMenu factory gets the mods screen as parent, and closing must return that exact
        // object, hence assertSame.
        CLIENT.method_1507(api.getModConfigScreenFactory().create(mods));
        assertTrue(CLIENT.field_1755 instanceof PackLabConfigScreen);
        CLIENT.keyPressed(256);
        assertSame(mods, CLIENT.field_1755);
    }
}
