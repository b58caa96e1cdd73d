/*
 * Opens a Swing window on the event thread and shows each finished frame image. Mouse, wheel,
 * resize and key events reach the client as tasks through execute, while held-key state is set on
 * the window at once from the Swing thread.
 */
package net.minecraft.client.main;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.minecraft.class_310;

/**
 * Stand-in host part: the game window on screen, a Swing frame that shows each drawn frame and
 * queues mouse and keys onto the client thread, with keys turned into the game's key codes.
 */
public final class GameFrame {
    private final JFrame frame = new JFrame("Minecraft (stand-in)");
    private volatile BufferedImage image;

    private GameFrame(class_310 client) {
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.drawImage(image, 0, 0, null);
            }
        };
        panel.setPreferredSize(new Dimension(client.method_22683().method_4489(), client.method_22683().method_4506()));
        panel.setFocusable(true);
        panel.setFocusTraversalKeysEnabled(false);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                client.execute(() -> client.mouseButton(e.getX(), e.getY(), true));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                client.execute(() -> client.mouseButton(e.getX(), e.getY(), false));
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                client.execute(() -> client.mouseMoved(e.getX(), e.getY(), false));
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                client.execute(() -> client.mouseMoved(e.getX(), e.getY(), true));
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // AWT gives a negative rotation for scrolling up, so it is negated to give up as
                // positive, as the game's scroll input does.
                client.execute(() -> client.mouseScrolled(e.getX(), e.getY(), -e.getPreciseWheelRotation()));
            }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);
        panel.addMouseWheelListener(mouse);
        panel.addKeyListener(new KeyAdapter() {
            /**
             * The key and the character it types go in one task, so a key that opens a screen
             * does not also type into it.
             */
            @Override
            public void keyPressed(KeyEvent e) {
                int key = toGameKey(e);
                char c = e.getKeyChar();
                client.method_22683().setKeyHeld(key, true);
                client.execute(() -> {
                    client.keyPressed(key);
                    if (c != KeyEvent.CHAR_UNDEFINED) {
                        client.charTyped(c);
                    }
                });
            }

            @Override
            public void keyReleased(KeyEvent e) {
                client.method_22683().setKeyHeld(toGameKey(e), false);
            }
        });
        panel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                int width = Math.max(1, panel.getWidth());
                int height = Math.max(1, panel.getHeight());
                client.execute(() -> client.resize(width, height));
            }
        });
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                client.stop();
            }
        });
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);
        panel.requestFocusInWindow();
    }

    public static GameFrame open(class_310 client) {
        GameFrame[] opened = new GameFrame[1];
        try {
            SwingUtilities.invokeAndWait(() -> opened[0] = new GameFrame(client));
        } catch (InterruptedException | InvocationTargetException e) {
            throw new IllegalStateException("Could not open the window", e);
        }
        return opened[0];
    }

    /**
     * Letters and digits keep their codes; Esc, Enter, Backspace and the shifts get the game's.
     */
    private static int toGameKey(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_ESCAPE: return 256;
            case KeyEvent.VK_ENTER: return 257;
            case KeyEvent.VK_BACK_SPACE: return 259;
            case KeyEvent.VK_SHIFT: return e.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT ? 344 : 340;
            // Other keys pass through as AWT codes, which mostly differ from the game's, for
            // example left arrow gives 37 here but 263 in the game.
            default: return e.getKeyCode();
        }
    }

    public void show(BufferedImage next) {
        image = next;
        frame.repaint();
    }

    public void close() {
        SwingUtilities.invokeLater(frame::dispose);
    }
}
