package com.fennora.packlab;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

/**
 * One stand-in game for the whole test run, started in a temporary game dir the way the launcher
 * starts it: client entrypoint, packs, first reload, client-started.
 */
public final class TestGame {
    public static final Path GAME_DIR;
    public static final class_310 CLIENT;
    /**
     * What the start printed on System.out.
     */
    public static final String START_OUTPUT;

    static {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        try {
            GAME_DIR = Files.createTempDirectory("packlab-game");
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    captured.write(b);
                    out.write(b);
                }
            }, true));
            CLIENT = Main.start(GAME_DIR);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            System.setOut(out);
        }
        START_OUTPUT = captured.toString();
    }

    private TestGame() {
    }

    public static Path resourcePacks() {
        return GAME_DIR.resolve("resourcepacks");
    }

    public static Path configFile() {
        return GAME_DIR.resolve("config").resolve("texturemixer.json");
    }

    /**
     * Lets background work and the client tasks it queues run until both are done.
     */
    public static void settle() {
        for (int i = 0; i < 4; i++) {
            ForkJoinPool.commonPool().awaitQuiescence(20, TimeUnit.SECONDS);
            CLIENT.runTasks();
        }
    }

    /**
     * Writes a folder pack (or a .zip when the name ends so) with a pack.mcmeta and the given
     * files, each path taken from assets/.
     */
    public static void writePack(String name, Map<String, byte[]> files) throws IOException {
        Path target = resourcePacks().resolve(name);
        if (name.endsWith(".zip")) {
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(Files.newOutputStream(target))) {
                zip.putNextEntry(new java.util.zip.ZipEntry("pack.mcmeta"));
                zip.write("{\"pack\":{\"pack_format\":34,\"description\":\"test\"}}".getBytes());
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    zip.putNextEntry(new java.util.zip.ZipEntry("assets/" + file.getKey()));
                    zip.write(file.getValue());
                }
            }
            return;
        }
        Files.createDirectories(target);
        Files.writeString(target.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":34,\"description\":\"test\"}}");
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            Path path = target.resolve("assets").resolve(file.getKey());
            Files.createDirectories(path.getParent());
            Files.write(path, file.getValue());
        }
    }

    /**
     * A PNG of one colour (0xAARRGGBB).
     */
    public static byte[] png(int width, int height, int argb) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /**
     * Back to a game with no packs of the tests', no config and no screen.
     */
    public static void reset() throws IOException {
        settle();
        CLIENT.method_1507(null);
        try (Stream<Path> packs = Files.list(resourcePacks())) {
            for (Path pack : packs.filter(p -> !p.endsWith("packlab_generated")).toList()) {
                deleteTree(pack);
            }
        }
        Files.deleteIfExists(configFile());
        CLIENT.method_1520().method_14447(List.of("vanilla"));
        CLIENT.field_1690.field_1887.clear();
        CLIENT.method_1521();
    }

    /**
     * What the action prints on System.out.
     */
    public static String captureOut(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    public static void deleteTree(Path root) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path path : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        }
    }
}
