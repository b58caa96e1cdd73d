/*
 * Sets up the client at startup. It writes pack.mcmeta into resourcepacks/packlab_generated under
 * the game directory, records the modification time of texturemixer.json, and registers a reload
 * listener, a key binding, a tick handler and a client-start hook. On each resource reload the
 * listener runs the PackScanner logging, rebuilds the AssetIndexer index and clears the
 * PackLabConfigScreen cache. Every 20 ticks the tick handler compares the config file's time with
 * lastConfigModified, the static baseline it shares with updateLastConfigModified, and calls
 * PackGenerator.generateAndReload when the file is newer.
 */
package com.fennora.packlab.client;

import com.fennora.packlab.client.gui.PackLabConfigScreen;
import com.fennora.packlab.client.index.AssetIndexer;
import com.fennora.packlab.client.pack.PackGenerator;
import com.fennora.packlab.client.scanner.PackScanner;
import com.fennora.packlab.config.PackLabConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3264;
import net.minecraft.class_3283;
import net.minecraft.class_3300;
import net.minecraft.class_3675;

@Environment(EnvType.CLIENT)
public class PackLabClient implements ClientModInitializer {
    /**
     * Assigned in onInitializeClient before the tick handler that reads it is registered, so the
     * handler never sees it unset.
     */
    private static class_304 configKeyBind;
    /**
     * Last seen modification time of texturemixer.json in milliseconds. The value -1 means no time
     * has been read yet, and the tick check then adopts the first time it reads instead of
     * regenerating.
     */
    private static long lastConfigModified = -1;
    /**
     * Incremented on every client tick; the config check below runs only when the count is a
     * multiple of 20.
     */
    private static int tickCounter = 0;

    /**
     * Moves the baseline to the config file's current time, so the tick check treats any write
     * made before this call as already seen. A missing file leaves the value unchanged, and any
     * error is ignored.
     */
    public static void updateLastConfigModified() {
        try {
            Path configPath = FabricLoader.getInstance().getConfigDir().resolve("texturemixer.json");
            if (Files.exists(configPath)) {
                lastConfigModified = Files.getLastModifiedTime(configPath).toMillis();
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * The pack.mcmeta step comes first, and its failure is only printed, so the listener, key
     * binding and event hooks are still registered.
     */
    @Override
    public void onInitializeClient() {
        // Pre-write pack.mcmeta on startup
        try {
            Path gameDir = FabricLoader.getInstance().getGameDir();
            Path generatedPackDir = gameDir.resolve("resourcepacks").resolve("packlab_generated");
            Files.createDirectories(generatedPackDir);
            Path mcmetaPath = generatedPackDir.resolve("pack.mcmeta");
            // PackGenerator supplies the pack_format that is written into the file and reported in
            // the success message.
            int format = PackGenerator.getClientPackFormat();
            PackGenerator.writePackMcmeta(mcmetaPath, format);
            System.out.println("[PackLab-Client] Successfully pre-wrote pack.mcmeta with pack_format: " + format);
        } catch (Throwable t) {
            System.out.println("[PackLab-Client] Failed to pre-write pack.mcmeta at startup: " + t.getMessage());
        }

        // Seeding the baseline here means that a config edit made between launch and the first
        // check at tick 20 counts as newer and regenerates, instead of being adopted silently.
        updateLastConfigModified();

        // Register resource reload listener to automatically scan packs on startup and reloads
        ResourceManagerHelper.get(class_3264.field_14188)
                .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return class_2960.method_60655("packlab", "pack_listener");
            }

            // Called by Fabric's reload system on each reload. The steps run in a fixed order:
            // scanner logging, then the index rebuild, then clearing the screen cache.
            @Override
            public void method_14491(class_3300 manager) {
                // Log the texture classes' constructors and methods on reload
                PackScanner.logTextureClassMembers();
                // Rebuild our asset index on resource reload
                AssetIndexer.rebuildIndex();
                // Clear the config screen's cache
                PackLabConfigScreen.clearCache();
            }
        });

        // Register PackLab visual configuration key bind (Key 'M')
        configKeyBind = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.packlab.config",
                class_3675.class_307.field_1668,
                77,
                class_304.class_11900.field_62556
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Opens one new PackLabConfigScreen with a null parent for each time method_1436
            // returns true during this tick.
            while (configKeyBind.method_1436()) {
                client.method_1507(new PackLabConfigScreen(null));
            }

            // Periodically check for external config changes (every 20 ticks, which is ~1 second)
            tickCounter++;
            if (tickCounter % 20 == 0) {
                try {
                    Path configPath = FabricLoader.getInstance().getConfigDir().resolve("texturemixer.json");
                    if (Files.exists(configPath)) {
                        long modified = Files.getLastModifiedTime(configPath).toMillis();
                        // This branch is reached only when the file did not exist at startup and
                        // in every earlier check. The first time that is read then becomes the
                        // baseline, with no regeneration.
                        if (lastConfigModified == -1) {
                            lastConfigModified = modified;
                        } else if (modified > lastConfigModified) {
                            // Only a strictly newer time regenerates. An older time, such as from
                            // a restored file, is ignored and leaves the baseline alone.
                            // While the config screen is open, the new time is still recorded.
                            // That edit is then never regenerated for, not even when the screen
                            // closes.
                            if (!(client.field_1755 instanceof PackLabConfigScreen)) {
                                System.out.println("[PackLab-Client] Detected external config change. Regenerating and reloading resources...");
                                PackGenerator.generateAndReload();
                            }
                            // The baseline moves only after generateAndReload returns. If that
                            // call throws, the catch below runs, the old baseline stays, and the
                            // same change is tried again 20 ticks later.
                            lastConfigModified = modified;
                        }
                    }
                } catch (Throwable e) {
                    System.out.println("[PackLab-Client] Failed to check for external config changes: " + e.getMessage());
                }
            }
        });

        // Auto-activate on client startup
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            // Does anything only when the loaded config has a non-empty selections list; with
            // none, nothing is enabled or generated.
            try {
                PackLabConfig config = PackLabConfig.load();
                if (config.selections != null && !config.selections.isEmpty()) {
                    class_3283 repo = client.method_1520();
                    if (repo != null) {
                        repo.method_14445(); // scan for packs
                        String packId = "file/packlab_generated";
                        // When method_14449 returns null for file/packlab_generated, the else
                        // branch still generates the pack but does not add it to the selection.
                        if (repo.method_14449(packId) != null) {
                            // Copies the selection into an ArrayList so it can be extended and
                            // handed back to method_14447.
                            java.util.List<String> selected = new java.util.ArrayList<>(repo.method_29210());
                            boolean isEnabled = selected.contains(packId);

                            if (!isEnabled) {
                                System.out.println("[PackLab-Client] Virtual resource pack is not enabled. Enabling it now...");
                                selected.add(packId);
                                repo.method_14447(selected);
                                
                                // The list field_1887 on field_1690 is cleared and refilled from
                                // the repository's updated selection, then method_1640 is called,
                                // so both lists hold the same pack ids.
                                client.field_1690.field_1887.clear();
                                client.field_1690.field_1887.addAll(repo.method_29210());
                                client.field_1690.method_1640();
                            }
                            
                            System.out.println("[PackLab-Client] Generating/reloading virtual resource pack at startup...");
                            // Generation runs whether the pack was just enabled or was already
                            // selected.
                            PackGenerator.generateAndReload();
                        } else {
                            System.out.println("[PackLab-Client] Virtual resource pack directory was not found by repository. Generating pack...");
                            PackGenerator.generateAndReload();
                        }
                    }
                }
            } catch (Throwable t) {
                System.out.println("[PackLab-Client] Failed to auto-enable virtual pack: " + t.getMessage());
                t.printStackTrace();
            }
        });
    }
}
