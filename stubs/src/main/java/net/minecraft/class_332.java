package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Stand-in for the game's DrawContext: paints into an image with Java2D at the GUI scale. Every
 * draw goes through the pose; scissor rectangles nest. Items are drawn as plain boxes.
 */
public class class_332 {
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 10);

    private final Graphics2D graphics;
    private final int scale;
    private final class_1060 textures;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public class_332(BufferedImage target, int scale, class_1060 textures) {
        this.graphics = target.createGraphics();
        this.scale = scale;
        this.textures = textures;
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public Matrix3x2fStack method_51448() {
        return pose;
    }

    /**
     * The rectangle between two corners, through the pose and the GUI scale, in pixels.
     */
    private Rectangle toPixels(float x1, float y1, float x2, float y2) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f()).mul(scale);
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f()).mul(scale);
        int left = Math.round(Math.min(a.x, b.x));
        int top = Math.round(Math.min(a.y, b.y));
        return new Rectangle(left, top, Math.round(Math.max(a.x, b.x)) - left, Math.round(Math.max(a.y, b.y)) - top);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fill(toPixels(x1, y1, x2, y2));
    }

    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f()).mul(scale);
        float size = FONT.getSize2D() * pose.m00() * scale;
        graphics.setFont(FONT.deriveFont(size));
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, at.x, at.y + size * 0.8f);
    }

    public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        method_51433(textRenderer, text.getString(), x, y, color, shadow);
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
    }

    /**
     * A 16x16 box in a colour taken from the item's id.
     */
    public void method_51445(class_1799 stack, int x, int y) {
        if (stack.method_7960()) {
            return;
        }
        int color = 0xFF000000 | (stack.getItem().getPath().hashCode() & 0x7F7F7F) + 0x404040;
        method_25294(x + 1, y + 1, x + 15, y + 15, color);
    }

    /**
     * Draws the part u1..u2, v1..v2 (0 to 1) of a texture over the rectangle.
     */
    public void method_70845(class_2960 texture, int x1, int y1, int x2, int y2, float u1, float u2, float v1, float v2) {
        BufferedImage image = textures.getImage(texture);
        if (image == null) {
            return;
        }
        Rectangle to = toPixels(x1, y1, x2, y2);
        int w = image.getWidth();
        int h = image.getHeight();
        graphics.drawImage(image, to.x, to.y, to.x + to.width, to.y + to.height,
                Math.round(u1 * w), Math.round(v1 * h), Math.round(u2 * w), Math.round(v2 * h), null);
    }

    /**
     * Draws only inside the rectangle, and inside any scissor already on.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle area = toPixels(x1, y1, x2, y2);
        if (!scissors.isEmpty()) {
            area = area.intersection(scissors.peek());
        }
        scissors.push(area);
        graphics.setClip(area);
    }

    public void method_44380() {
        scissors.pop();
        graphics.setClip(scissors.peek());
    }

    /**
     * Nothing is batched here, so there is nothing to flush.
     */
    public void method_73199() {
    }
}
