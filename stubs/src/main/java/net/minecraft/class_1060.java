package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game's TextureManager: registered textures, and otherwise images read from
 * assets/(namespace)/(path) on the class path.
 */
public class class_1060 {
    private final Map<class_2960, class_1043> textures = new ConcurrentHashMap<>();
    private final Map<class_2960, Optional<BufferedImage>> classPathImages = new ConcurrentHashMap<>();

    public void method_4616(class_2960 id, class_1043 texture) {
        textures.put(id, texture);
    }

    /**
     * The image the host draws for an id, or null when there is none.
     */
    public BufferedImage getImage(class_2960 id) {
        class_1043 texture = textures.get(id);
        if (texture != null) {
            return texture.getUploaded();
        }
        return classPathImages.computeIfAbsent(id, key -> {
            try (InputStream in = class_1060.class.getResourceAsStream("/assets/" + key.method_12836() + "/" + key.method_12832())) {
                return Optional.ofNullable(in == null ? null : ImageIO.read(in));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).orElse(null);
    }
}
