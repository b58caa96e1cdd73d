package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.main.PathPack;

/**
 * Stand-in for the game's ResourcePackManager: the built-in "vanilla" pack and a "file/(name)"
 * pack for each folder with a pack.mcmeta and each .zip in (game dir)/resourcepacks, and the ids
 * enabled, in order (last is highest priority).
 */
public class class_3283 {
    private final Path packsDir;
    private final Map<String, class_3288> profiles = new LinkedHashMap<>();
    private final List<String> enabled = new ArrayList<>();

    public class_3283(Path packsDir) {
        this.packsDir = packsDir;
    }

    /**
     * Scans the packs again. Enabled ids whose pack is gone are dropped.
     */
    public synchronized void method_14445() {
        profiles.clear();
        profiles.put("vanilla", new class_3288("vanilla", class_2561.method_43470("Vanilla"), true, PathPack::builtIn));
        if (Files.isDirectory(packsDir)) {
            try (Stream<Path> entries = Files.list(packsDir)) {
                for (Path entry : entries.sorted().toList()) {
                    String name = entry.getFileName().toString();
                    if (Files.isRegularFile(entry.resolve("pack.mcmeta"))) {
                        profiles.put("file/" + name, new class_3288("file/" + name, class_2561.method_43470(name), false, () -> PathPack.folder(entry)));
                    } else if (name.endsWith(".zip") && Files.isRegularFile(entry)) {
                        profiles.put("file/" + name, new class_3288("file/" + name, class_2561.method_43470(name), false, () -> PathPack.zip(entry)));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        enabled.removeIf(id -> !profiles.containsKey(id));
    }

    public synchronized Collection<class_3288> method_14441() {
        return new ArrayList<>(profiles.values());
    }

    public synchronized class_3288 method_14449(String id) {
        return profiles.get(id);
    }

    public synchronized Collection<String> method_29210() {
        return new ArrayList<>(enabled);
    }

    /**
     * Enables the given ids in this order; unknown ids and repeats are left out.
     */
    public synchronized void method_14447(Collection<String> ids) {
        enabled.clear();
        for (String id : ids) {
            if (profiles.containsKey(id) && !enabled.contains(id)) {
                enabled.add(id);
            }
        }
    }
}
