/*
 * A diagnostic helper that uses reflection to log, through SLF4J, every declared constructor of
 * net.minecraft.class_1043 with its parameter types. It also logs each declared method of
 * net.minecraft.class_1060 whose name contains "texture", ignoring case, with its return and
 * parameter types.
 */
package com.fennora.packlab.client.scanner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class PackScanner {
    private static final Logger LOGGER = LoggerFactory.getLogger("PackLab-Reflection");

    public static void logTextureClassMembers() {
        try {
            // If the class cannot be found, the exception goes to the catch below and none of the
            // later logging runs.
            Class<?> dtClass = Class.forName("net.minecraft.class_1043");
            LOGGER.info("DynamicTexture constructors:");
            for (Constructor<?> c : dtClass.getDeclaredConstructors()) {
                LOGGER.info(" - constructor: {} with params {}", c.getName(), Arrays.toString(c.getParameterTypes()));
            }

            Class<?> tmClass = Class.forName("net.minecraft.class_1060");
            LOGGER.info("TextureManager methods:");
            for (Method m : tmClass.getDeclaredMethods()) {
                // The name is lowercased first, so both texture and Texture in a method name count
                // as a match.
                if (m.getName().toLowerCase().contains("texture")) {
                    LOGGER.info(" - method: {} returns {} with params {}", m.getName(), m.getReturnType().getName(), Arrays.toString(m.getParameterTypes()));
                }
            }
        } catch (Exception e) {
            // Exceptions are logged with their stack trace and are not rethrown to the caller.
            LOGGER.error("Reflection error", e);
        }
    }
}
