package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's GameOptions: the enabled resource packs and the GUI scale, kept in
 * (game dir)/options.txt as "resourcePacks:[...]" and "guiScale:N" lines.
 */
public class class_315 {
    private static final Gson GSON = new Gson();

    public final List<String> field_1887 = new ArrayList<>();
    /**
     * 0 means automatic: the largest scale that leaves at least 320x240 units.
     */
    private final class_7172<Integer> guiScale = new class_7172<>(0);
    private final Path file;

    public class_315(Path gameDir) {
        this.file = gameDir.resolve("options.txt");
        if (Files.exists(file)) {
            try {
                for (String line : Files.readAllLines(file)) {
                    if (line.startsWith("resourcePacks:")) {
                        field_1887.addAll(GSON.fromJson(line.substring("resourcePacks:".length()), new TypeToken<List<String>>() {}.getType()));
                    } else if (line.startsWith("guiScale:")) {
                        guiScale.method_41748(Integer.parseInt(line.substring("guiScale:".length()).trim()));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public class_7172<Integer> method_42474() {
        return guiScale;
    }

    /**
     * Writes options.txt.
     */
    public void method_1640() {
        try {
            Files.writeString(file, "resourcePacks:" + GSON.toJson(field_1887) + "\nguiScale:" + guiScale.method_41753() + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
