/*
 * Checks that PackLabConfig keeps its selections map and favourites set across save and load, and
 * that a bad or absent file loads as empty, non-null collections.
 */
package com.fennora.packlab.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennora.packlab.TestGame;

import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PackLabConfigTest {
    @BeforeEach
    void clean() throws Exception {
        TestGame.reset();
    }

    @Test
    void saveThenLoadKeepsSelectionsAndFavourites() {
        PackLabConfig config = PackLabConfig.load();
        config.selections.put("minecraft:diamond_sword", "file/CoolPack");
        config.favorites.add("minecraft:diamond_sword|file/CoolPack");
        config.save();

        // A second load reads the saved file back into a new object.
        PackLabConfig loaded = PackLabConfig.load();
        assertEquals(Map.of("minecraft:diamond_sword", "file/CoolPack"), loaded.selections);
        assertEquals(Set.of("minecraft:diamond_sword|file/CoolPack"), loaded.favorites);
    }

    @Test
    void missingUnreadableOrNullFileLoadsEmptyDefaults() throws Exception {
        // After the reset no config file exists yet.
        assertTrue(PackLabConfig.load().selections.isEmpty());

        Files.createDirectories(TestGame.configFile().getParent());
        // Malformed JSON, a JSON null and explicit null fields must each come back as empty
        // collections; a null field would fail the equals checks.
        for (String content : new String[] {"{ not json", "null", "{\"selections\": null, \"favorites\": null}"}) {
            Files.writeString(TestGame.configFile(), content);
            PackLabConfig config = PackLabConfig.load();
            assertEquals(Map.of(), config.selections);
            assertEquals(Set.of(), config.favorites);
        }
    }
}
