/*
 * Serves files from one root, which is a folder, the root of an opened zip file system, or the
 * class-path folder holding the built-in assets; close releases only the zip.
 */
package net.minecraft.client.main;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_7367;

/**
 * Stand-in host part: the game's resource pack (class_3262) over a folder, over the root of a
 * .zip, or over the built-in assets on the class path.
 */
public final class PathPack implements class_3262 {
    private final Path root;
    private final FileSystem zip;

    private PathPack(Path root, FileSystem zip) {
        this.root = root;
        this.zip = zip;
    }

    public static PathPack folder(Path dir) {
        return new PathPack(dir, null);
    }

    public static PathPack zip(Path file) throws IOException {
        FileSystem zip = FileSystems.newFileSystem(file);
        return new PathPack(zip.getPath("/"), zip);
    }

    /**
     * The "vanilla" pack: stubs/src/main/resources, found through its item/generated model.
     */
    public static PathPack builtIn() {
        try {
            Path marker = Path.of(PathPack.class.getResource("/assets/minecraft/models/item/generated.json").toURI());
            return new PathPack(marker.getParent().getParent().getParent().getParent().getParent(), null);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private Path namespaceDir(String namespace) {
        return root.resolve("assets").resolve(namespace);
    }

    /**
     * The type argument is ignored here and in the other lookups, so this pack reads only under
     * assets, unlike the game's own packs, which choose assets or data by resource type.
     */
    @Override
    public class_7367<InputStream> method_14405(class_3264 type, class_2960 id) {
        Path file = namespaceDir(id.method_12836()).resolve(id.method_12832());
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }

    @Override
    public void method_14408(class_3264 type, String namespace, String prefix, class_7664 consumer) {
        Path base = namespaceDir(namespace);
        Path dir = base.resolve(prefix);
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                String path = base.relativize(file).toString().replace('\\', '/');
                consumer.accept(class_2960.method_60655(namespace, path), () -> Files.newInputStream(file));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Set<String> method_14406(class_3264 type) {
        Path assets = root.resolve("assets");
        if (!Files.isDirectory(assets)) {
            return Set.of();
        }
        try (Stream<Path> entries = Files.list(assets)) {
            return entries.filter(Files::isDirectory)
                    .map(p -> p.getFileName().toString().replace("/", ""))
                    .collect(Collectors.toCollection(TreeSet::new));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
