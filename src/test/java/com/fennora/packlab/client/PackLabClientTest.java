/*
 * Checks the mod's client wiring against the one game that TestGame starts for the whole run: what
 * startup wrote and registered, how the client-started event enables the generated pack, opening
 * and closing the screen, the watcher on the config file, and the GUI scale the screen sets. Each
 * test begins from TestGame.reset plus a folder pack named Cool that holds one stick texture, so a
 * "file/Cool" selection always has a file to copy. Every test shares CLIENT, so window size
 * changed here is put back by the test itself.
 */
package com.fennora.packlab.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennora.packlab.TestGame;
import com.fennora.packlab.client.gui.PackLabConfigScreen;
import com.fennora.packlab.config.PackLabConfig;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_155;
import net.minecraft.class_3264;
import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PackLabClientTest {
    private static final class_310 CLIENT = TestGame.CLIENT;
    /**
     * reset skips this folder when it clears resourcepacks, so files from earlier tests can still
     * be here; the tests check only for files they expect to exist.
     */
    private static final Path GENERATED = TestGame.resourcePacks().resolve("packlab_generated");

    @BeforeEach
    void clean() throws Exception {
        TestGame.reset();
        // Cool is written after reset has already made its own method_1521 call, so the call on
        // the next line is the one that takes in the new pack.
        TestGame.writePack("Cool", Map.of("minecraft/textures/item/stick.png", TestGame.png(16, 16, 0xFFFF0000)));
        CLIENT.method_1521();
    }

    @Test
    void startWritesPackMetadataAndRegistersWithTheHost() throws Exception {
        // START_OUTPUT was captured once, when TestGame first started the game, so this sees the
        // message printed before any test ran.
        assertTrue(TestGame.START_OUTPUT.contains("Successfully pre-wrote pack.mcmeta"));
        // The generated pack.mcmeta is compared with the game's own resource-pack format value
        // rather than the 34 that TestGame.writePack puts in the test packs.
        int format = JsonParser.parseString(Files.readString(GENERATED.resolve("pack.mcmeta")))
                .getAsJsonObject().getAsJsonObject("pack").get("pack_format").getAsInt();
        assertEquals(class_155.method_16673().method_48017(class_3264.field_14188), format);
        assertTrue(ResourceManagerHelper.get(class_3264.field_14188).getReloadListeners().stream()
                .anyMatch(l -> l.getFabricId().toString().equals("packlab:pack_listener")));
        // 77 is the same key code that keyMOpensTheScreenWithNoParent presses.
        assertTrue(KeyBindingHelper.getKeyBindings().stream().anyMatch(k -> k.getCode() == 77));
    }

    @Test
    void clientStartedEnablesAndGeneratesOnlyWithSelections() throws Exception {
        // reset deleted the config file, so this run has no selections and must leave the
        // generated pack off; settle lets the background work and its queued client tasks finish
        // before the check.
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(CLIENT);
        TestGame.settle();
        assertFalse(CLIENT.method_1520().method_29210().contains("file/packlab_generated"));

        PackLabConfig config = new PackLabConfig();
        config.selections.put("minecraft:stick", "file/Cool");
        config.save();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(CLIENT);
        TestGame.settle();

        // Index 1 is the slot straight after "vanilla", the only pack reset left enabled, so Cool
        // stays off even though it supplied the texture.
        assertEquals("file/packlab_generated", List.copyOf(CLIENT.method_1520().method_29210()).get(1));
        assertEquals(List.of("vanilla", "file/packlab_generated"), CLIENT.field_1690.field_1887);
        // The enabled list must also reach options.txt, written as a quoted JSON string.
        assertTrue(Files.readString(TestGame.GAME_DIR.resolve("options.txt")).contains("\"file/packlab_generated\""));
        assertTrue(Files.exists(GENERATED.resolve("assets/minecraft/textures/item/stick.png")));
    }

    @Test
    void keyMOpensTheScreenWithNoParent() {
        // A tick runs between the key press and the check, so the key gets handled by the client's
        // own loop.
        CLIENT.keyPressed(77);
        CLIENT.tick();
        assertInstanceOf(PackLabConfigScreen.class, CLIENT.field_1755);

        // The screen was built with a null parent, so closing it leaves no screen open at all.
        CLIENT.field_1755.method_25419();
        assertNull(CLIENT.field_1755);
    }

    @Test
    void externalConfigEditRegeneratesWithinTwentyTicksUnlessTheScreenIsOpen() throws Exception {
        PackLabConfig config = new PackLabConfig();
        config.selections.put("minecraft:stick", "file/Cool");
        config.save();
        // The modification time is moved a minute ahead so it differs from any time recorded for
        // the file before this test.
        Files.setLastModifiedTime(TestGame.configFile(), FileTime.fromMillis(System.currentTimeMillis() + 60_000));
        String out = TestGame.captureOut(() -> {
            // Twenty ticks is the time limit the test name sets for noticing the edit.
            for (int i = 0; i < 20; i++) {
                CLIENT.tick();
            }
            // settle runs inside the capture so output from the regeneration it lets finish is
            // included too.
            TestGame.settle();
        });
        assertTrue(out.contains("Detected external config change"));
        assertTrue(Files.exists(GENERATED.resolve("assets/minecraft/textures/item/stick.png")));

        CLIENT.method_1507(new PackLabConfigScreen(null));
        // 120 seconds ahead is later than the earlier 60, so the file reads as changed again; only
        // the open screen should stop the report.
        Files.setLastModifiedTime(TestGame.configFile(), FileTime.fromMillis(System.currentTimeMillis() + 120_000));
        out = TestGame.captureOut(() -> {
            for (int i = 0; i < 20; i++) {
                CLIENT.tick();
            }
        });
        assertFalse(out.contains("Detected external config change"));
    }

    @Test
    void openingSetsGuiScaleTwoOrOneOnSmallWindowsAndClosingRestoresIt() {
        CLIENT.method_1507(new PackLabConfigScreen(null));
        // On the 1280x960 window the scale becomes 2, and the next line checks the result: 1280 /
        // 2 gives a screen width of 640.
        assertEquals(2, CLIENT.field_1690.method_42474().method_41753());
        assertEquals(640, CLIENT.field_1755.field_22789);
        CLIENT.keyPressed(256);
        assertNull(CLIENT.field_1755);
        // 256 closes the screen, as the null check shows, and the scale goes back to 0, the value
        // it had before opening.
        assertEquals(0, CLIENT.field_1690.method_42474().method_41753());

        // On a 600x400 window the scale chosen is 1 instead of 2.
        CLIENT.resize(600, 400);
        try {
            CLIENT.method_1507(new PackLabConfigScreen(null));
            assertEquals(1, CLIENT.field_1690.method_42474().method_41753());
            CLIENT.keyPressed(256);
            assertEquals(0, CLIENT.field_1690.method_42474().method_41753());
        } finally {
            // Putting back 1280x960 keeps the 640x480 layout whose fixed coordinates
            // PackLabConfigScreenTest clicks.
            CLIENT.resize(1280, 960);
        }
    }
}
