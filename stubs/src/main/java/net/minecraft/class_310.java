package net.minecraft;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.client.main.GameFrame;

/**
 * Stand-in for the game's MinecraftClient: options, window, packs, textures and the current
 * screen. As an Executor it queues tasks for the client thread, which runs them between ticks.
 */
public class class_310 implements Executor {
    private static volatile class_310 instance;

    public final class_315 field_1690;
    public volatile class_437 field_1755;

    private final class_1041 window = new class_1041(1280, 960);
    private final class_3283 packManager;
    private final class_1060 textureManager = new class_1060();
    private final class_327 textRenderer = new class_327();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_4071 overlay;
    private volatile boolean running;
    private double mouseX;
    private double mouseY;

    public class_310(Path gameDir) {
        instance = this;
        this.field_1690 = new class_315(gameDir);
        this.packManager = new class_3283(gameDir.resolve("resourcepacks"));
        window.applyGuiScale(field_1690.method_42474().method_41753());
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_3283 method_1520() {
        return packManager;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_327 getTextRenderer() {
        return textRenderer;
    }

    public String method_1515() {
        return "(stand-in)";
    }

    /**
     * The old screen is told it is removed first; then the new one becomes current and is
     * initialised.
     */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, window.getScaledWidth(), window.getScaledHeight());
        }
    }

    /**
     * Applies the GUI scale option and re-initialises the current screen at the new size.
     */
    public void method_15993() {
        window.applyGuiScale(field_1690.method_42474().method_41753());
        if (field_1755 != null) {
            field_1755.init(this, window.getScaledWidth(), window.getScaledHeight());
        }
    }

    public void method_18502(class_4071 overlay) {
        this.overlay = overlay;
    }

    /**
     * Enables "vanilla" and the packs that options.txt lists and that exist.
     */
    public void loadPacks() {
        packManager.method_14445();
        List<String> ids = new ArrayList<>();
        ids.add("vanilla");
        ids.addAll(field_1690.field_1887);
        packManager.method_14447(ids);
    }

    /**
     * Reloads resources on this thread: a splash overlay while the packs are rescanned and every
     * client reload listener runs.
     */
    public CompletableFuture<Void> method_1521() {
        method_18502(new class_425());
        packManager.method_14445();
        class_3300 manager = new class_3300();
        for (SimpleSynchronousResourceReloadListener listener : ResourceManagerHelper.get(class_3264.field_14188).getReloadListeners()) {
            listener.method_14491(manager);
        }
        method_18502(null);
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Runs the queued tasks; called on the client thread.
     */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /**
     * A key going down: to the current screen, or else to the key bindings.
     */
    public void keyPressed(int key) {
        if (field_1755 != null) {
            field_1755.keyPressed(key);
        } else {
            for (class_304 binding : KeyBindingHelper.getKeyBindings()) {
                if (binding.getCode() == key) {
                    binding.press();
                }
            }
        }
    }

    public void charTyped(char c) {
        if (field_1755 != null) {
            field_1755.charTyped(c);
        }
    }

    /**
     * Mouse events come in window pixels and reach the screen in scaled units.
     */
    public void mouseMoved(double pixelX, double pixelY, boolean dragging) {
        double x = pixelX / window.getScaleFactor();
        double y = pixelY / window.getScaleFactor();
        if (dragging && field_1755 != null) {
            field_1755.method_25403(new class_11909(x, y), x - mouseX, y - mouseY);
        }
        mouseX = x;
        mouseY = y;
    }

    public void mouseButton(double pixelX, double pixelY, boolean pressed) {
        mouseMoved(pixelX, pixelY, false);
        if (field_1755 != null) {
            if (pressed) {
                field_1755.method_25402(new class_11909(mouseX, mouseY), false);
            } else {
                field_1755.method_25406(new class_11909(mouseX, mouseY));
            }
        }
    }

    public void mouseScrolled(double pixelX, double pixelY, double amount) {
        mouseMoved(pixelX, pixelY, false);
        if (field_1755 != null) {
            field_1755.method_25401(mouseX, mouseY, 0, amount);
        }
    }

    public void resize(int width, int height) {
        window.setFramebufferSize(width, height);
        method_15993();
    }

    /**
     * Draws the current screen, or the plain in-game view, into a new image.
     */
    public BufferedImage render() {
        BufferedImage image = new BufferedImage(window.method_4489(), window.method_4506(), BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(image, window.getScaleFactor(), textureManager);
        context.method_25294(0, 0, window.getScaledWidth(), window.getScaledHeight(), 0xFF5C8A3C);
        if (field_1755 != null) {
            field_1755.method_25394(context, (int) mouseX, (int) mouseY, 0);
        } else {
            context.method_51433(textRenderer, "In game: M opens PackLab", 4, 4, 0xFFFFFFFF, true);
        }
        return image;
    }

    /**
     * The main loop: 20 ticks a second, queued tasks between them, a frame drawn each pass.
     */
    public void method_1514() {
        GameFrame frame = GameFrame.open(this);
        running = true;
        long nextTick = System.nanoTime();
        while (running) {
            runTasks();
            while (System.nanoTime() >= nextTick) {
                tick();
                nextTick += 50_000_000L;
            }
            frame.show(render());
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                running = false;
            }
        }
        frame.close();
    }

    public void stop() {
        running = false;
    }

    public Buffers method_22940() {
        return new Buffers();
    }

    /**
     * Stand-in for the game's buffer storage and its immediate vertex consumers: nothing is
     * buffered, so drawing them is a no-op.
     */
    public static final class Buffers {
        public Buffers method_23000() {
            return this;
        }

        public void method_22993() {
        }
    }
}
