/*
 * This class stores pack selections and favorites as pretty-printed JSON in texturemixer.json
 * under the Fabric config directory. load parses the file with Gson and replaces null collections
 * with empty ones. It falls back to a new empty config when the file is absent, parses to null, or
 * throws while being read. save writes the whole object, then looks up
 * PackLabClient.updateLastConfigModified by reflection and calls it so the client can notice the
 * change.
 */
package com.fennora.packlab.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

public class PackLabConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("texturemixer.json");

    public Map<String, String> selections = new HashMap<>();
    public Set<String> favorites = new HashSet<>();

    public static PackLabConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                PackLabConfig config = GSON.fromJson(reader, PackLabConfig.class);
                if (config != null) {
                    // An explicit null in the JSON would leave a field null, so it is replaced
                    // here and callers can use both collections directly.
                    if (config.selections == null) config.selections = new HashMap<>();
                    if (config.favorites == null) config.favorites = new HashSet<>();
                    return config;
                }
            } catch (Exception e) {
                // The error is only printed; control falls through and a new empty config is
                // returned.
                System.err.println("Failed to load PackLab config: " + e.getMessage());
            }
        }
        return new PackLabConfig();
    }

    public void save() {
        try {
            // This creates the config directory if it is missing, so the writer does not fail on a
            // first save.
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(this, writer);
            }
            // Notify PackLabClient of the change, if it is available
            try {
                // The class is found by name, so this class needs no compile-time link to it; the
                // method is invoked as static with a null receiver, and any failure is ignored
                // once the file has been written.
                Class<?> clientClass = Class.forName("com.fennora.packlab.client.PackLabClient");
                Method m = clientClass.getMethod("updateLastConfigModified");
                m.invoke(null);
            } catch (Throwable ignored) {}
        } catch (Exception e) {
            System.err.println("Failed to save PackLab config: " + e.getMessage());
        }
    }
}
