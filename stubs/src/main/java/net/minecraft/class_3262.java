package net.minecraft;

import java.io.InputStream;
import java.util.Set;

/**
 * Stand-in for the game's resource pack: the files of one opened pack. The host's implementation
 * is net.minecraft.client.main.PathPack.
 */
public interface class_3262 extends AutoCloseable {
    /**
     * Opens assets/(namespace)/(path), or gives null when the pack has no such file.
     */
    class_7367<InputStream> method_14405(class_3264 type, class_2960 id);

    /**
     * Calls the consumer for every file under assets/(namespace)/(prefix)/.
     */
    void method_14408(class_3264 type, String namespace, String prefix, class_7664 consumer);

    /**
     * The namespaces, that is the folders under assets/.
     */
    Set<String> method_14406(class_3264 type);

    @Override
    void close();

    @FunctionalInterface
    interface class_7664 {
        void accept(class_2960 id, class_7367<InputStream> supplier);
    }
}
