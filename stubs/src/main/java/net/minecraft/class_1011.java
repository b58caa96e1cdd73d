package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game's NativeImage: pixels packed with alpha in the top byte and blue in the
 * lowest (0xAARRGGBB), as Java2D keeps them.
 */
public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /**
     * Reads a PNG.
     */
    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Not a readable image");
        }
        class_1011 result = new class_1011(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < result.height; y++) {
            for (int x = 0; x < result.width; x++) {
                result.pixels[y * result.width + x] = image.getRGB(x, y);
            }
        }
        return result;
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    public int method_61940(int x, int y) {
        return pixels[y * width + x];
    }

    public void method_61941(int x, int y, int color) {
        pixels[y * width + x] = color;
    }

    /**
     * A copy for Java2D.
     */
    public BufferedImage toBufferedImage() {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, pixels[y * width + x]);
            }
        }
        return image;
    }

    /**
     * Does nothing here, as the pixels sit in a Java array; the game's NativeImage frees its
     * native memory on close.
     */
    @Override
    public void close() {
    }
}
