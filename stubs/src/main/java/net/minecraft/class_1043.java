package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.function.Supplier;

/**
 * Stand-in for the game's NativeImageBackedTexture: an image that the host draws once uploaded.
 */
public class class_1043 implements AutoCloseable {
    private final class_1011 image;
    private volatile BufferedImage uploaded;

    public class_1043(Supplier<String> name, class_1011 image) {
        this.image = image;
    }

    /**
     * Uploads the image as it is now.
     */
    public void method_4524() {
        uploaded = image.toBufferedImage();
    }

    /**
     * The uploaded image, or null before method_4524.
     */
    public BufferedImage getUploaded() {
        return uploaded;
    }

    @Override
    public void close() {
        image.close();
    }
}
