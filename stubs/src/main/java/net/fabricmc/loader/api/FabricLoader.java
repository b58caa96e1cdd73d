package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Stand-in for Fabric Loader's FabricLoader: the game and config folders, and the entrypoints
 * that the mods on the class path declare in their fabric.mod.json.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    /**
     * The working directory, unless the launcher sets another.
     */
    private volatile Path gameDir = Path.of("").toAbsolutePath();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /**
     * Set by the launcher before any mod code runs.
     */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }

    /**
     * Reads every fabric.mod.json on the class path and makes one instance of each class listed
     * under the key, as the real loader does for its entrypoints.
     */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        try {
            Enumeration<URL> metadata = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (metadata.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(metadata.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has(key)) {
                        continue;
                    }
                    for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
                        String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                        entrypoints.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
                    }
                }
            }
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException("Could not create the " + key + " entrypoints", e);
        }
        return entrypoints;
    }
}
