/*
 * Builds a resource pack on disk from the user's per-item selections, then reloads resources so
 * the pack takes effect. generateAndReload checks the client and the repository on the calling
 * thread. A background task then empties and recreates resourcepacks/packlab_generated, writes
 * pack.mcmeta with a pack format read by reflection, and handles each selection either as a CIT
 * properties override or through DependencyResolver. It copies CIT folders and resolved assets out
 * of their source packs and queues the reload on the main thread. The CIT helpers share one
 * convention: a properties path is split into a namespace and an in-namespace path, and references
 * are resolved against that file's directory by resolveTexturePath. Every copy writes under
 * assets/<namespace>/, and a later write to a path replaces an earlier one, so the order of the
 * phases decides which file wins.
 */
package com.fennora.packlab.client.pack;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fennora.packlab.client.resolver.DependencyResolver;
import com.fennora.packlab.client.resolver.ResourceDependency;
import com.fennora.packlab.config.PackLabConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_7367;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client side only; every member is static, so apart from the files on disk the only state is the
 * isSilentReload flag.
 */
@Environment(EnvType.CLIENT)
public class PackGenerator {
    private static final Logger LOGGER = LoggerFactory.getLogger("PackLab-Generator");
    /**
     * Repository ID of the generated pack, used to confirm that a rescan found it and to move it
     * within the selected list; it is the packlab_generated directory name with a "file/" prefix.
     */
    private static final String GENERATED_PACK_ID = "file/packlab_generated";
    
    /**
     * Set to true on the main thread just before method_1521 is called, and reset to false when
     * the returned future completes, normally or exceptionally; being public and static, it can be
     * read elsewhere while the reload runs.
     */
    public static boolean isSilentReload = false;

    /**
     * Convenience overload that always schedules the reload after generation.
     */
    public static void generateAndReload() {
        generateAndReload(true);
    }

    /**
     * Returns as soon as the background task is submitted, so generation errors never reach the
     * caller and are only logged. The client and repository are fetched here, before the task, and
     * captured by both lambdas; a null from either aborts before anything is written.
     */
    public static void generateAndReload(boolean triggerReload) {
        LOGGER.info("Starting PackLab runtime pack generation...");
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            LOGGER.error("Minecraft client not available. Aborting pack generation.");
            return;
        }

        class_3283 repo = mc.method_1520();
        if (repo == null) {
            LOGGER.error("Resource pack repository not available. Aborting pack generation.");
            return;
        }

        // Perform I/O heavy resource pack generation off-thread
        CompletableFuture.runAsync(() -> {
            try {
                // Output goes to <game dir>/resourcepacks/packlab_generated, the directory that
                // GENERATED_PACK_ID is expected to name once the repository is rescanned.
                Path gameDir = FabricLoader.getInstance().getGameDir();
                Path resourcePacksDir = gameDir.resolve("resourcepacks");
                Path generatedPackDir = resourcePacksDir.resolve("packlab_generated");

                // 1. Prepare Pack Directory
                if (Files.exists(generatedPackDir)) {
                    // Emptying first keeps files from an earlier run, for selections since
                    // removed, out of the new pack; the root itself is kept, and createDirectories
                    // below recreates it if it was missing.
                    cleanDirectory(generatedPackDir);
                }
                Files.createDirectories(generatedPackDir);

                // Read target pack format and write pack.mcmeta
                int packFormat = getClientPackFormat();
                // A failed write is only logged, and generation carries on without a valid
                // pack.mcmeta.
                LOGGER.info("Generating pack.mcmeta with pack_format: {}", packFormat);
                Path mcmetaPath = generatedPackDir.resolve("pack.mcmeta");
                try {
                    writePackMcmeta(mcmetaPath, packFormat);
                } catch (Exception e) {
                    LOGGER.error("Failed to write pack.mcmeta: " + e.getMessage());
                }

                // 2. Get Selected Pack IDs from Configuration
                PackLabConfig config = PackLabConfig.load();
                // Insertion-ordered set of resolved assets to copy later; packsToCopyCIT collects
                // the pack IDs whose CIT folders are copied in full, and as a HashSet it visits
                // them in no fixed order.
                Set<ResourceDependency> allDependencies = new LinkedHashSet<>();
                Set<String> packsToCopyCIT = new HashSet<>();

                // Resolve dependencies for all selected assets
                for (Map.Entry<String, String> entry : config.selections.entrySet()) {
                    // Each selection maps an item ID either to a pack ID or to "packId@path of a
                    // CIT properties file", and the two forms take different branches.
                    String itemId = entry.getKey();
                    String selection = entry.getValue();
                    LOGGER.info("Resolving dependencies for selected item: {} in pack: {}", itemId, selection);
                    
                    if (selection.contains("@")) {
                        // Special OptiFine / CIT selection
                        String[] parts = selection.split("@", 2);
                        // Splitting with limit 2 keeps any further '@' inside the properties path.
                        // Example: "file/Swords@assets/minecraft/optifine/cit/blade.properties"
                        // gives pack "file/Swords" and path
                        // "assets/minecraft/optifine/cit/blade.properties".
                        String realPackId = parts[0];
                        String citPropPath = parts[1];
                        
                        packsToCopyCIT.add(realPackId);
                        // The override writes the item's texture and model straight into the pack
                        // now, before any dependency is copied, so a dependency written later at
                        // the same path replaces it.
                        handleCITOverride(generatedPackDir, repo, realPackId, citPropPath, itemId);
                    } else {
                        // Regular selection (from any source, including vanilla)
                        allDependencies.addAll(DependencyResolver.resolveDependencies(itemId, selection));
                        // "vanilla" contributes only resolved dependencies; any other pack also
                        // gets its CIT assets for this item copied and its CIT folders queued.
                        if (!"vanilla".equals(selection)) {
                            packsToCopyCIT.add(selection);
                            // Copy the CIT assets for this item from the selected pack
                            copyCITTextures(generatedPackDir, repo, selection, itemId);
                        }
                    }
                }

                // Copy all detected CIT folders from the chosen packs
                for (String packId : packsToCopyCIT) {
                    // Runs once per distinct pack after all selections, copying every file under
                    // optifine/cit and cit in each namespace of that pack.
                    copyCITFolders(generatedPackDir, repo, packId);
                }

                // 3. Copy necessary assets dynamically from source packs
                Map<String, List<class_2960>> depsByPack = new HashMap<>();
                // Grouping by source pack lets each pack's resources be opened once below, and
                // closed by try-with-resources, instead of once per asset.
                for (ResourceDependency dep : allDependencies) {
                    depsByPack.computeIfAbsent(dep.sourcePackId, k -> new ArrayList<>()).add(dep.id);
                }

                for (Map.Entry<String, List<class_2960>> entry : depsByPack.entrySet()) {
                    String packId = entry.getKey();
                    // A pack ID missing from the repository skips only that pack's assets, with a
                    // warning.
                    class_3288 pack = repo.method_14449(packId);
                    if (pack == null) {
                        LOGGER.warn("Source pack not found in repository: {}", packId);
                        continue;
                    }

                    try (class_3262 resources = pack.method_14458()) {
                        for (class_2960 id : entry.getValue()) {
                            // A null supplier means the asset is absent from this pack, and it is
                            // skipped without a log line.
                            class_7367<InputStream> supplier = resources.method_14405(class_3264.field_14188, id);
                            if (supplier != null) {
                                // Copy original path and discover alternative paths for compatibility
                                List<String> targetPaths = new ArrayList<>();
                                // The asset is written under its own path and under every alias
                                // from getAlternativePaths, so an armor layer texture, for
                                // example, also lands at the matching equipment path.
                                targetPaths.add(id.method_12832());
                                targetPaths.addAll(getAlternativePaths(id.method_12832()));

                                for (String targetPath : targetPaths) {
                                    // Copy to destination target path
                                    Path targetFile = generatedPackDir.resolve("assets").resolve(id.method_12836()).resolve(targetPath);
                                    Files.createDirectories(targetFile.getParent());
                                    // The supplier is opened again for each target path, because
                                    // the stream from the previous copy was consumed and closed.
                                    try (InputStream is = supplier.get();
                                         OutputStream os = Files.newOutputStream(targetFile)) {
                                        byte[] buffer = new byte[8192];
                                        int read;
                                        while ((read = is.read(buffer)) != -1) {
                                            os.write(buffer, 0, read);
                                        }
                                    }

                                    // Copy associated .mcmeta (animation metadata) if asset is a texture
                                    if (id.method_12832().endsWith(".png")) {
                                        // The companion file is looked up beside the source
                                        // texture but written beside each target path, so every
                                        // aliased copy gets its own .mcmeta.
                                        class_2960 mcmetaId = class_2960.method_60655(id.method_12836(), id.method_12832() + ".mcmeta");
                                        try {
                                            class_7367<InputStream> mcmetaSupplier = resources.method_14405(class_3264.field_14188, mcmetaId);
                                            if (mcmetaSupplier != null) {
                                                // Test if it actually exists/has content
                                                try (InputStream testIs = mcmetaSupplier.get()) {
                                                    // The stream opened for this check is the one that
                                                    // is copied, so the companion file is read only
                                                    // once.
                                                    if (testIs != null) {
                                                        Path targetMcmeta = generatedPackDir.resolve("assets").resolve(id.method_12836()).resolve(targetPath + ".mcmeta");
                                                        Files.createDirectories(targetMcmeta.getParent());
                                                        try (OutputStream os = Files.newOutputStream(targetMcmeta)) {
                                                            byte[] buffer = new byte[8192];
                                                            int read;
                                                            while ((read = testIs.read(buffer)) != -1) {
                                                                os.write(buffer, 0, read);
                                                            }
                                                        }
                                                        LOGGER.info("Copied animation metadata to: {}", targetPath + ".mcmeta");
                                                    }
                                                }
                                            }
                                        } catch (Exception ignored) {
                                            // A missing or unreadable .mcmeta is skipped
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure on one pack abandons the rest of that pack's assets, including
                        // remaining target paths, but the other packs are still processed.
                        LOGGER.error("Failed to copy resources from pack: " + packId, e);
                    }
                }

                LOGGER.info("Pack generation complete.");

                // With triggerReload false the files are written, but the repository and options
                // are left untouched.
                if (triggerReload) {
                    LOGGER.info("Scheduling main thread reload...");
                    // Reload must be scheduled on the main thread
                    mc.execute(() -> {
                        // The steps run in this order: rescan the pack list, reorder the
                        // selection, save the options, then start the reload, so the reload begins
                        // only after the selection and saved options are updated.
                        try {
                            // Reload pack list to detect our newly generated pack
                            repo.method_14445();

                            // Enable packlab_generated pack if it is detected as available
                            if (repo.method_14449(GENERATED_PACK_ID) != null) {
                                // A mutable copy of the selected IDs is edited and then handed
                                // back through method_14447.
                                List<String> selected = new ArrayList<>(repo.method_29210());
                                // Remove and add to move to top of load order (highest priority)
                                selected.remove(GENERATED_PACK_ID);
                                selected.add(GENERATED_PACK_ID);
                                repo.method_14447(selected);

                                // Persist the enabled pack list to the options
                                mc.field_1690.field_1887.clear();
                                // The option list is refilled from the repository after the
                                // change, so the saved list matches what was applied; method_1640
                                // then writes the options out.
                                mc.field_1690.field_1887.addAll(repo.method_29210());
                                mc.field_1690.method_1640();
                            } else {
                                LOGGER.warn("Generated pack ID '{}' was not detected as available by the repository.", GENERATED_PACK_ID);
                            }

                            // Set before the reload call so that it is already true when the
                            // reload begins; both completion paths below reset it.
                            isSilentReload = true;
                            mc.method_1521().thenRun(() -> {
                                isSilentReload = false;
                                LOGGER.info("Resource pack reload completed successfully.");
                            }).exceptionally(ex -> {
                                isSilentReload = false;
                                LOGGER.error("Resource pack reload failed", ex);
                                return null;
                            });
                        } catch (Exception e) {
                            LOGGER.error("Failed to reload pack on main thread", e);
                        }
                    });
                }
            } catch (Exception e) {
                // Catches anything that escapes the steps above, such as a failure to create the
                // directory; files written before the failure stay on disk and no reload is
                // scheduled.
                LOGGER.error("Failed to generate virtual resource pack off-thread", e);
            }
        });
    }

    /**
     * Walks the tree and sorts paths in reverse, so each child comes before its parent
     * ("a/b/c.png" before "a/b" before "a"), then deletes everything except the root. A file that
     * cannot be deleted leaves its parent directories non-empty, so their deletes fail as well and
     * are ignored.
     */
    private static void cleanDirectory(Path path) {
        try (java.util.stream.Stream<Path> walk = Files.walk(path)) {
            walk
                    .sorted(Comparator.reverseOrder())
                    .forEach(p -> {
                        try {
                            if (!p.equals(path)) {
                                Files.delete(p);
                            }
                        } catch (Exception ignored) {}
                    });
        } catch (Exception e) {
            LOGGER.warn("Failed to clean pack directory: " + path, e);
        }
    }

    /**
     * Creates or overwrites the file with a fixed description, putting the same number in
     * pack_format, min_format and max_format; format 34 writes 34 in all three fields.
     */
    public static void writePackMcmeta(Path mcmetaPath, int format) throws IOException {
        try (Writer writer = Files.newBufferedWriter(mcmetaPath)) {
            writer.write("{\n" +
                         "  \"pack\": {\n" +
                         "    \"pack_format\": " + format + ",\n" +
                         "    \"min_format\": " + format + ",\n" +
                         "    \"max_format\": " + format + ",\n" +
                         "    \"description\": \"PackLab Generated Virtual Resource Pack\"\n" +
                         "  }\n" +
                         "}");
        }
    }

    /**
     * Reads the pack format by reflection in two tries and falls back to 34 at every failure
     * point: a null version object, neither accessor present, or neither giving a usable value.
     * Only a failure in the outer lookup of class_155 or method_16673 is logged; the inner tries
     * fail silently.
     */
    public static int getClientPackFormat() {
        try {
            Class<?> sharedConstants = Class.forName("net.minecraft.class_155");
            java.lang.reflect.Method getVersionMethod = sharedConstants.getDeclaredMethod("method_16673");
            Object version = getVersionMethod.invoke(null);
            if (version == null) return 34;

            // Try packVersion(PackType.CLIENT_RESOURCES)
            try {
                // First try: method_48017, taking a class_3264 and called with field_14188. An
                // Integer is returned as is, any other non-null result goes to
                // getPackFormatValueFromObject, and null falls through to the second try.
                java.lang.reflect.Method packVersionMethod = version.getClass().getMethod("method_48017", class_3264.class);
                Object packFormatObj = packVersionMethod.invoke(version, class_3264.field_14188);
                if (packFormatObj instanceof Integer) {
                    return (Integer) packFormatObj;
                }
                if (packFormatObj != null) {
                    return getPackFormatValueFromObject(packFormatObj);
                }
            } catch (Throwable ignored) {}

            // Fallback to resourcePackVersion()
            try {
                // Second try: a no-argument resourcePackVersion(); unlike the first try, a
                // throwable here returns 34 at once.
                java.lang.reflect.Method resourcePackVersionMethod = version.getClass().getMethod("resourcePackVersion");
                Object packFormatObj = resourcePackVersionMethod.invoke(version);
                if (packFormatObj instanceof Integer) {
                    return (Integer) packFormatObj;
                }
                if (packFormatObj != null) {
                    return getPackFormatValueFromObject(packFormatObj);
                }
            } catch (Throwable t) {
                return 34;
            }

            return 34;
        } catch (Throwable t) {
            LOGGER.warn("Failed to retrieve pack format dynamically, using fallback 34: {}", t.getMessage());
            return 34;
        }
    }

    /**
     * Turns a non-Integer format object into an int. A record's first component is read through
     * its accessor; a non-record (getRecordComponents gives null), a record with no components, or
     * a non-Integer value throws and is ignored.
     */
    private static int getPackFormatValueFromObject(Object packFormatObj) {
        try {
            java.lang.reflect.Method majorMethod = packFormatObj.getClass().getRecordComponents()[0].getAccessor();
            return (Integer) majorMethod.invoke(packFormatObj);
        } catch (Throwable ignored) {}

        // Scan for a parameterless int method named getId, getFormat or getVersion
        for (java.lang.reflect.Method m : packFormatObj.getClass().getDeclaredMethods()) {
            // Only methods declared on the object's own class are scanned, not inherited ones.
            // getDeclaredMethods has no fixed order, so when several names match, which one is
            // used is unspecified, and one that cannot be invoked is skipped.
            if (m.getParameterCount() == 0 && m.getReturnType() == int.class) {
                String name = m.getName();
                if (name.equals("getId") || name.equals("getFormat") || name.equals("getVersion")) {
                    try {
                        return (Integer) m.invoke(packFormatObj);
                    } catch (Throwable ignored) {}
                }
            }
        }
        // Reached only when neither the record accessor nor any named method produced an int.
        return 34;
    }

    /**
     * Returns aliases for a texture path, never the path itself, and an empty list when nothing
     * matches. Armor layer paths and equipment paths map to each other in both directions, as do
     * the two spellings of each glint texture. Example: "textures/models/armor/iron_layer_2.png"
     * gives "textures/entity/equipment/humanoid_leggings/iron.png", and that path maps back to the
     * first.
     */
    private static List<String> getAlternativePaths(String path) {
        List<String> alts = new ArrayList<>();

        if (path.startsWith("textures/models/armor/")) {
            String filename = path.substring("textures/models/armor/".length());
            // A name ending in "_layer_1_overlay.png" does not end in "_layer_1.png", so the plain
            // suffixes can be tested first without catching overlays;
            // "leather_layer_1_overlay.png" reaches the third branch and yields
            // ".../humanoid/leather_overlay.png".
            if (filename.endsWith("_layer_1.png")) {
                String mat = filename.substring(0, filename.length() - "_layer_1.png".length());
                alts.add("textures/entity/equipment/humanoid/" + mat + ".png");
            } else if (filename.endsWith("_layer_2.png")) {
                String mat = filename.substring(0, filename.length() - "_layer_2.png".length());
                alts.add("textures/entity/equipment/humanoid_leggings/" + mat + ".png");
            } else if (filename.endsWith("_layer_1_overlay.png")) {
                String mat = filename.substring(0, filename.length() - "_layer_1_overlay.png".length());
                alts.add("textures/entity/equipment/humanoid/" + mat + "_overlay.png");
            } else if (filename.endsWith("_layer_2_overlay.png")) {
                String mat = filename.substring(0, filename.length() - "_layer_2_overlay.png".length());
                alts.add("textures/entity/equipment/humanoid_leggings/" + mat + "_overlay.png");
            }
        } else if (path.startsWith("textures/entity/equipment/humanoid/")) {
            // The trailing slash in the prefix above keeps humanoid_leggings paths from matching
            // this branch.
            String filename = path.substring("textures/entity/equipment/humanoid/".length());
            // "_overlay.png" must be tested before ".png", because every overlay name also ends in
            // ".png"; otherwise "leather_overlay.png" would become "leather_overlay_layer_1.png".
            if (filename.endsWith("_overlay.png")) {
                String mat = filename.substring(0, filename.length() - "_overlay.png".length());
                alts.add("textures/models/armor/" + mat + "_layer_1_overlay.png");
            } else if (filename.endsWith(".png")) {
                String mat = filename.substring(0, filename.length() - ".png".length());
                alts.add("textures/models/armor/" + mat + "_layer_1.png");
            }
        } else if (path.startsWith("textures/entity/equipment/humanoid_leggings/")) {
            String filename = path.substring("textures/entity/equipment/humanoid_leggings/".length());
            // Same suffix order as the humanoid branch, mapping to layer 2 names.
            if (filename.endsWith("_overlay.png")) {
                String mat = filename.substring(0, filename.length() - "_overlay.png".length());
                alts.add("textures/models/armor/" + mat + "_layer_2_overlay.png");
            } else if (filename.endsWith(".png")) {
                String mat = filename.substring(0, filename.length() - ".png".length());
                alts.add("textures/models/armor/" + mat + "_layer_2.png");
            }
        } else if (path.equals("textures/misc/enchanted_glint_entity.png")) {
            // Each glint pair swaps between the two word orders.
            alts.add("textures/misc/enchanted_entity_glint.png");
        } else if (path.equals("textures/misc/enchanted_entity_glint.png")) {
            alts.add("textures/misc/enchanted_glint_entity.png");
        } else if (path.equals("textures/misc/enchanted_glint_item.png")) {
            alts.add("textures/misc/enchanted_item_glint.png");
        } else if (path.equals("textures/misc/enchanted_item_glint.png")) {
            alts.add("textures/misc/enchanted_glint_item.png");
        }

        return alts;
    }

    /**
     * Applies one "pack@properties" selection: it writes the item's texture and, if the properties
     * name a model, a rewritten model directly at the item's own paths in the generated pack.
     * Every failure, including a missing pack or properties file, is logged and leaves earlier
     * writes in place.
     */
    private static void handleCITOverride(Path generatedPackDir, class_3283 repo, String realPackId, String citPropPath, String itemId) {
        class_3288 pack = repo.method_14449(realPackId);
        if (pack == null) {
            LOGGER.warn("Source pack not found for CIT override: {}", realPackId);
            return;
        }

        try (class_3262 resources = pack.method_14458()) {
            String relativePath = citPropPath;
            String namespace = "minecraft";
            String pathInsideNamespace = relativePath;

            // The properties path is split into a namespace and an in-namespace path.
            // "assets/mymod/cit/a.properties" gives mymod and "cit/a.properties".
            // "optifine/cit/a.properties" keeps minecraft and the whole path.
            // "mymod/cit/a.properties" gives mymod and "cit/a.properties". A path with no slash
            // stays whole under minecraft.
            if (relativePath.startsWith("assets/")) {
                relativePath = relativePath.substring("assets/".length());
                int slash = relativePath.indexOf('/');
                // With "assets/" but no further slash, the namespace stays minecraft and
                // pathInsideNamespace keeps the original string, prefix included.
                if (slash != -1) {
                    namespace = relativePath.substring(0, slash);
                    pathInsideNamespace = relativePath.substring(slash + 1);
                }
            } else {
                int slash = relativePath.indexOf('/');
                if (slash != -1) {
                    String firstSegment = relativePath.substring(0, slash);
                    // These first segments are treated as folders inside the minecraft namespace
                    // rather than as namespaces.
                    if ("optifine".equals(firstSegment) || "cit".equals(firstSegment)) {
                        namespace = "minecraft";
                        pathInsideNamespace = relativePath;
                    } else {
                        namespace = firstSegment;
                        pathInsideNamespace = relativePath.substring(slash + 1);
                    }
                }
            }

            class_2960 propId = class_2960.method_60655(namespace, pathInsideNamespace);
            Properties props = new Properties();
            class_7367<InputStream> propSupplier = resources.method_14405(class_3264.field_14188, propId);
            // A missing properties file ends the override here, before any file is written.
            if (propSupplier == null) {
                LOGGER.warn("CIT properties file not found in pack: {}", propId);
                return;
            }
            try (InputStream is = propSupplier.get()) {
                props.load(is);
            }

            // Keeps the trailing slash, or is empty when the path has no slash (lastIndexOf gives
            // -1, plus 1 is 0); "optifine/cit/blade.properties" gives "optifine/cit/".
            String parentDir = pathInsideNamespace.substring(0, pathInsideNamespace.lastIndexOf('/') + 1);
            class_2960 textureId = findCITTexture(resources, namespace, pathInsideNamespace, props);
            // itemId must be "namespace:path"; without a colon, the index 1 access throws and the
            // outer catch abandons the override.
            String baseItemNamespace = itemId.split(":", 2)[0];
            String baseItemPath = itemId.split(":", 2)[1];

            // Copy and write base item texture if the custom texture is found
            if (textureId != null) {
                class_7367<InputStream> texSupplier = resources.method_14405(class_3264.field_14188, textureId);
                if (texSupplier != null) {
                    // The texture becomes the item's own texture, whatever its source name; item
                    // "minecraft:diamond_sword" is written to
                    // assets/minecraft/textures/item/diamond_sword.png.
                    Path targetTexFile = generatedPackDir.resolve("assets").resolve(baseItemNamespace).resolve("textures/item").resolve(baseItemPath + ".png");
                    Files.createDirectories(targetTexFile.getParent());
                    try (InputStream is = texSupplier.get();
                         OutputStream os = Files.newOutputStream(targetTexFile)) {
                        is.transferTo(os);
                    }
                    LOGGER.info("Copied base CIT texture {} to {}", textureId, targetTexFile);

                    // Also copy associated mcmeta if present (animations)
                    class_2960 mcmetaId = class_2960.method_60655(textureId.method_12836(), textureId.method_12832() + ".mcmeta");
                    // The companion .mcmeta is written beside the copied texture; its directory
                    // already exists from the texture write, and any failure is ignored.
                    try {
                        class_7367<InputStream> mcmetaSupplier = resources.method_14405(class_3264.field_14188, mcmetaId);
                        if (mcmetaSupplier != null) {
                            try (InputStream mcmetaIs = mcmetaSupplier.get()) {
                                if (mcmetaIs != null) {
                                    Path targetMcmetaFile = generatedPackDir.resolve("assets").resolve(baseItemNamespace).resolve("textures/item").resolve(baseItemPath + ".png.mcmeta");
                                    try (OutputStream os = Files.newOutputStream(targetMcmetaFile)) {
                                        mcmetaIs.transferTo(os);
                                    }
                                    LOGGER.info("Copied base CIT mcmeta {} to {}", mcmetaId, targetMcmetaFile);
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                }
            }

            // Parse the associated model file if it's defined
            String modelVal = props.getProperty("model");
            // A leading "./" is dropped and ".json" is added if missing. The value is joined to
            // parentDir only when it started with "./" or had no slash; otherwise it is used as a
            // path inside the namespace. Example: "./blade" under "optifine/cit/" becomes
            // "optifine/cit/blade.json", while "item/blade" becomes "item/blade.json".
            if (modelVal != null) {
                String cleanModelVal = modelVal;
                if (cleanModelVal.startsWith("./")) {
                    cleanModelVal = cleanModelVal.substring(2);
                }
                if (!cleanModelVal.endsWith(".json")) {
                    cleanModelVal = cleanModelVal + ".json";
                }

                String modelPath = cleanModelVal;
                if (modelVal.startsWith("./") || !modelVal.contains("/")) {
                    modelPath = parentDir + cleanModelVal;
                }

                class_2960 modelId = class_2960.method_60655(namespace, modelPath);
                class_7367<InputStream> modelSupplier = resources.method_14405(class_3264.field_14188, modelId);
                // A missing model file is skipped without a log line, and the texture written
                // above stays in place.
                if (modelSupplier != null) {
                    try (InputStream is = modelSupplier.get()) {
                        JsonObject modelObj = new GsonBuilder().setLenient().create().fromJson(
                                new InputStreamReader(is, StandardCharsets.UTF_8), JsonObject.class);
                        if (modelObj != null && modelObj.has("textures")) {
                            JsonObject texturesObj = modelObj.getAsJsonObject("textures");
                            for (Map.Entry<String, JsonElement> texEntry : texturesObj.entrySet()) {
                                // getAsString throws for an object or array value, which drops the
                                // whole model through the catch below before anything is written.
                                String texVal = texEntry.getValue().getAsString();
                                // Values starting with "#" refer to another key of the same model,
                                // so they are left unchanged.
                                if (!texVal.startsWith("#")) {
                                    // Copy the texture and point the reference at the copied file
                                    class_2960 sourceTexId = resolveTexturePath(texVal, parentDir, namespace);
                                    // The game reads model textures under textures/, so a texture
                                    // outside it, such as one next to the properties, is copied there.
                                    class_2960 targetTexId = sourceTexId.method_12832().startsWith("textures/") ? sourceTexId
                                            : class_2960.method_60655(sourceTexId.method_12836(), "textures/" + sourceTexId.method_12832());
                                    copyTextureIfFound(resources, sourceTexId, targetTexId, generatedPackDir);
                                    // Example: "./blade_tex" under minecraft and "optifine/cit/"
                                    // resolves to minecraft:optifine/cit/blade_tex.png, is copied
                                    // to textures/optifine/cit/blade_tex.png, and the reference
                                    // becomes "minecraft:optifine/cit/blade_tex".
                                    String rewrittenRef = convertToModelTextureRef(targetTexId);
                                    // Replacing the value of an existing key points the model at
                                    // the copy written by copyTextureIfFound, whose path matches
                                    // the target ID.
                                    texturesObj.addProperty(texEntry.getKey(), rewrittenRef);
                                }
                            }
                        }

                        // Write processed model JSON to generated pack
                        Path targetModelFile = generatedPackDir.resolve("assets").resolve(baseItemNamespace).resolve("models/item").resolve(baseItemPath + ".json");
                        // The model becomes the item's own model, assets/<item
                        // namespace>/models/item/<item path>.json, pretty-printed, and is written
                        // even when it has no textures object.
                        Files.createDirectories(targetModelFile.getParent());
                        try (Writer writer = Files.newBufferedWriter(targetModelFile)) {
                            new GsonBuilder().setPrettyPrinting().create().toJson(modelObj, writer);
                        }
                        LOGGER.info("Processed and wrote CIT model {} to {}", modelId, targetModelFile);
                    } catch (Exception e) {
                        LOGGER.error("Failed to process CIT model JSON: " + modelId, e);
                    }
                }
            }

        } catch (Exception e) {
            // Catches failures opening the pack, loading the properties, splitting itemId and
            // copying the texture.
            LOGGER.error("Failed to handle CIT override for item: " + itemId, e);
        }
    }

    /**
     * Finds the texture a CIT properties file points at. It tries, in order, the texture key,
     * tile.0, any tile.* key, the model's textures, and finally a PNG named after the properties
     * file in its directory. Each candidate is returned only if the pack has it, except the last,
     * which is returned even when absent, so a caller cannot tell from the result whether a file
     * was found.
     */
    private static class_2960 findCITTexture(class_3262 resources, String namespace, String pathInsideNamespace, Properties props) {
        String parentDir = "";
        int lastSlash = pathInsideNamespace.lastIndexOf('/');
        if (lastSlash != -1) {
            // Same parentDir rule as in handleCITOverride, written with an explicit check.
            parentDir = pathInsideNamespace.substring(0, lastSlash + 1);
        }

        // 1. Check explicit 'texture' property
        String textureVal = props.getProperty("texture");
        if (textureVal == null) {
            // 2. Check explicit 'tile.0' property
            textureVal = props.getProperty("tile.0");
        }

        if (textureVal == null) {
            // 3. Check first 'tile.x' property
            for (Object keyObj : props.keySet()) {
                // Properties is a Hashtable, so keySet order is not fixed, and with several tile.*
                // keys any one of them may be picked.
                String key = String.valueOf(keyObj);
                if (key.startsWith("tile.")) {
                    textureVal = props.getProperty(key);
                    break;
                }
            }
        }

        if (textureVal != null) {
            // A texture named by a key but absent from the pack does not end the search; the model
            // and file-name steps are still tried.
            class_2960 id = resolveTexturePath(textureVal, parentDir, namespace);
            if (resourceExists(resources, id)) {
                return id;
            }
        }

        // 4. Try resolving via 'model' JSON file property
        String modelVal = props.getProperty("model");
        // Same model-path normalisation as in handleCITOverride; "model=blade" under
        // "optifine/cit/" reads optifine/cit/blade.json.
        if (modelVal != null) {
            String cleanModelVal = modelVal;
            if (cleanModelVal.startsWith("./")) {
                cleanModelVal = cleanModelVal.substring(2);
            }
            if (!cleanModelVal.endsWith(".json")) {
                cleanModelVal = cleanModelVal + ".json";
            }

            String modelPath = cleanModelVal;
            if (modelVal.startsWith("./") || !modelVal.contains("/")) {
                modelPath = parentDir + cleanModelVal;
            }

            class_2960 modelId = class_2960.method_60655(namespace, modelPath);
            class_7367<InputStream> modelSupplier = resources.method_14405(class_3264.field_14188, modelId);
            if (modelSupplier != null) {
                try (InputStream is = modelSupplier.get()) {
                    JsonObject modelObj = new GsonBuilder().setLenient().create().fromJson(
                            new InputStreamReader(is, StandardCharsets.UTF_8), JsonObject.class);
                    if (modelObj != null && modelObj.has("textures")) {
                        JsonObject texturesObj = modelObj.getAsJsonObject("textures");
                        String texPath = null;
                        // layer0 is preferred, then the key "0", then the first value in the
                        // object's order that is not a "#" reference to another key.
                        if (texturesObj.has("layer0")) {
                            texPath = texturesObj.get("layer0").getAsString();
                        } else if (texturesObj.has("0")) {
                            texPath = texturesObj.get("0").getAsString();
                        } else {
                            // get any valid texture entry
                            for (Map.Entry<String, JsonElement> entry : texturesObj.entrySet()) {
                                String val = entry.getValue().getAsString();
                                if (!val.startsWith("#")) {
                                    texPath = val;
                                    break;
                                }
                            }
                        }

                        if (texPath != null) {
                            class_2960 id = resolveTexturePath(texPath, parentDir, namespace);
                            if (resourceExists(resources, id)) {
                                return id;
                            }
                        }
                    }
                } catch (Exception ignored) {}
            }
        }

        // 5. Fallback: Check if texture with the same base name as the properties file exists in the item folder
        String propFilename = pathInsideNamespace.substring(pathInsideNamespace.lastIndexOf('/') + 1);
        // Example: "optifine/cit/blade.properties" gives "blade", which resolves to
        // optifine/cit/blade.png in the same namespace; with no slash, lastIndexOf returns -1 and
        // the whole path is taken as the file name.
        if (propFilename.endsWith(".properties")) {
            propFilename = propFilename.substring(0, propFilename.length() - ".properties".length());
        }
        // Resolve and check fallback texture
        class_2960 fallbackId = resolveTexturePath(propFilename, parentDir, namespace);
        if (resourceExists(resources, fallbackId)) {
            return fallbackId;
        }

        // If all steps fail, return the fallback ID even if it doesn't exist
        return fallbackId;
    }

    /**
     * Turns a CIT or model texture reference into a PNG resource ID. A "ns:" prefix overrides the
     * default namespace. References starting with "./" or containing no slash are joined to
     * parentDir; others are rooted at textures/ unless they already start there, and ".png" is
     * added when missing. With parentDir "optifine/cit/" and minecraft: "blade" gives
     * minecraft:optifine/cit/blade.png, and "mymod:item/blade" gives
     * mymod:textures/item/blade.png.
     */
    private static class_2960 resolveTexturePath(String texPath, String parentDir, String defaultNamespace) {
        String clean = texPath;
        if (clean.startsWith("./")) {
            clean = clean.substring(2);
        }

        String namespace = defaultNamespace;
        String path = clean;

        if (clean.contains(":")) {
            String[] parts = clean.split(":", 2);
            namespace = parts[0];
            path = parts[1];
        }

        String finalPath;
        // The test reads the original texPath, so "mymod:blade", having no slash, is still joined
        // to parentDir, under namespace mymod.
        if (texPath.startsWith("./") || !texPath.contains("/")) {
            finalPath = parentDir + path;
        } else {
            // Path relative to the textures folder
            if (path.startsWith("textures/")) {
                finalPath = path;
            } else {
                finalPath = "textures/" + path;
            }
        }

        if (!finalPath.endsWith(".png")) {
            finalPath += ".png";
        }

        return class_2960.method_60655(namespace, finalPath);
    }

    /**
     * A non-null supplier counts as present, and any exception from the lookup counts as absent.
     */
    private static boolean resourceExists(class_3262 resources, class_2960 id) {
        try {
            return resources.method_14405(class_3264.field_14188, id) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes to the namespace and path of the target ID, which is what convertToModelTextureRef
     * relies on. The .mcmeta is copied only after the texture copy succeeds, and any failure is
     * silently skipped.
     */
    private static void copyTextureIfFound(class_3262 resources, class_2960 id, class_2960 target, Path generatedPackDir) {
        try {
            class_7367<InputStream> supplier = resources.method_14405(class_3264.field_14188, id);
            if (supplier != null) {
                Path targetFile = generatedPackDir.resolve("assets").resolve(target.method_12836()).resolve(target.method_12832());
                Files.createDirectories(targetFile.getParent());
                try (InputStream is = supplier.get();
                     OutputStream os = Files.newOutputStream(targetFile)) {
                    is.transferTo(os);
                }

                // Check for mcmeta
                class_2960 mcmetaId = class_2960.method_60655(id.method_12836(), id.method_12832() + ".mcmeta");
                // The .mcmeta is looked up beside the source ID but written beside the target, so
                // a texture moved under textures/ keeps its animation data.
                class_7367<InputStream> mcmetaSupplier = resources.method_14405(class_3264.field_14188, mcmetaId);
                if (mcmetaSupplier != null) {
                    Path targetMcmetaFile = generatedPackDir.resolve("assets").resolve(target.method_12836()).resolve(target.method_12832() + ".mcmeta");
                    try (InputStream is = mcmetaSupplier.get();
                         OutputStream os = Files.newOutputStream(targetMcmetaFile)) {
                        is.transferTo(os);
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Turns a texture resource ID into the form model JSON uses by dropping one leading
     * "textures/" and one trailing ".png". minecraft:textures/item/blade.png gives
     * "minecraft:item/blade"; a path outside textures/ keeps its folders, so
     * minecraft:optifine/cit/blade.png gives "minecraft:optifine/cit/blade".
     */
    private static String convertToModelTextureRef(class_2960 id) {
        String path = id.method_12832();
        if (path.startsWith("textures/")) {
            path = path.substring("textures/".length());
        }
        if (path.endsWith(".png")) {
            path = path.substring(0, path.length() - 4);
        }
        return id.method_12836() + ":" + path;
    }

    /**
     * Copies every resource found under optifine/cit and cit in each namespace of a pack,
     * unchanged, to the same namespace and path in the generated pack; a pack missing from the
     * repository returns quietly.
     */
    private static void copyCITFolders(Path generatedPackDir, class_3283 repo, String realPackId) {
        class_3288 pack = repo.method_14449(realPackId);
        if (pack == null) return;

        try (class_3262 resources = pack.method_14458()) {
            for (String namespace : resources.method_14406(class_3264.field_14188)) {
                // Copy all files in optifine/cit/ and cit/
                try {
                    // Each prefix has its own try, so a failure listing one prefix does not skip
                    // the other; per-file copy errors are logged inside copyResourceToPack, and
                    // the listing continues.
                    resources.method_14408(class_3264.field_14188, namespace, "optifine/cit", (id, supplier) -> {
                        copyResourceToPack(generatedPackDir, id, supplier);
                    });
                } catch (Exception ignored) {}
                
                try {
                    resources.method_14408(class_3264.field_14188, namespace, "cit", (id, supplier) -> {
                        copyResourceToPack(generatedPackDir, id, supplier);
                    });
                } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            LOGGER.error("Failed to copy CIT folders for pack: " + realPackId, e);
        }
    }

    /**
     * Copies one resource verbatim to assets/<namespace>/<path>, replacing any file already there;
     * a failure is logged for that resource only.
     */
    private static void copyResourceToPack(Path generatedPackDir, class_2960 id, class_7367<InputStream> supplier) {
        try {
            Path targetFile = generatedPackDir.resolve("assets").resolve(id.method_12836()).resolve(id.method_12832());
            Files.createDirectories(targetFile.getParent());
            try (InputStream is = supplier.get();
                 OutputStream os = Files.newOutputStream(targetFile)) {
                is.transferTo(os);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to copy CIT resource: " + id, e);
        }
    }

    /**
     * For a regular pack selection, looks up the item's indexed variants and, for each variant
     * whose ID is "<this pack>@<properties path>", copies the model and textures it references at
     * their original paths. Unlike handleCITOverride, it writes nothing at the item's own paths
     * and rewrites no references.
     */
    private static void copyCITTextures(Path generatedPackDir, class_3283 repo, String realPackId, String itemId) {
        // Read index variants to find CIT variants that map to this real pack
        List<com.fennora.packlab.client.index.AssetVariant> variants = com.fennora.packlab.client.index.AssetIndexer.getActiveIndex().items.get(itemId);
        // An item with no indexed variants has nothing to copy.
        if (variants == null) return;

        class_3288 pack = repo.method_14449(realPackId);
        if (pack == null) return;

        try (class_3262 resources = pack.method_14458()) {
            for (com.fennora.packlab.client.index.AssetVariant variant : variants) {
                // Example: for pack "file/Swords", variant
                // "file/Swords@optifine/cit/blade.properties" matches and yields
                // "optifine/cit/blade.properties"; variants of other packs are skipped.
                if (variant.packId.startsWith(realPackId + "@")) {
                    String citPropPath = variant.packId.substring(realPackId.length() + 1);
                    String namespace = "minecraft";
                    String pathInsideNamespace = citPropPath;

                    // Same namespace split as in handleCITOverride.
                    if (citPropPath.startsWith("assets/")) {
                        String namespacedPath = citPropPath.substring("assets/".length());
                        int slash = namespacedPath.indexOf('/');
                        if (slash != -1) {
                            namespace = namespacedPath.substring(0, slash);
                            pathInsideNamespace = namespacedPath.substring(slash + 1);
                        }
                    } else {
                        int slash = citPropPath.indexOf('/');
                        if (slash != -1) {
                            String firstSegment = citPropPath.substring(0, slash);
                            if ("optifine".equals(firstSegment) || "cit".equals(firstSegment)) {
                                namespace = "minecraft";
                                pathInsideNamespace = citPropPath;
                            } else {
                                namespace = firstSegment;
                                pathInsideNamespace = citPropPath.substring(slash + 1);
                            }
                        }
                    }

                    class_2960 propId = class_2960.method_60655(namespace, pathInsideNamespace);
                    Properties props = new Properties();
                    class_7367<InputStream> propSupplier = resources.method_14405(class_3264.field_14188, propId);
                    // A properties file that fails to load leaves props empty or partly filled, so
                    // the model branch may be skipped and findCITTexture may fall through to the
                    // file-name candidate.
                    if (propSupplier != null) {
                        try (InputStream is = propSupplier.get()) {
                            props.load(is);
                        } catch (Exception ignored) {}
                        
                        String parentDir = pathInsideNamespace.substring(0, pathInsideNamespace.lastIndexOf('/') + 1);
                        
                        // Check for model JSON override first
                        String modelVal = props.getProperty("model");
                        if (modelVal != null) {
                            String cleanModelVal = modelVal;
                            if (cleanModelVal.startsWith("./")) {
                                cleanModelVal = cleanModelVal.substring(2);
                            }
                            if (!cleanModelVal.endsWith(".json")) {
                                cleanModelVal = cleanModelVal + ".json";
                            }

                            String modelPath = cleanModelVal;
                            if (modelVal.startsWith("./") || !modelVal.contains("/")) {
                                modelPath = parentDir + cleanModelVal;
                            }

                            class_2960 modelId = class_2960.method_60655(namespace, modelPath);
                            class_7367<InputStream> modelSupplier = resources.method_14405(class_3264.field_14188, modelId);
                            if (modelSupplier != null) {
                                // The model is copied unchanged to its source path, and the same
                                // supplier is then opened a second time to read its texture
                                // references.
                                copyResourceToPack(generatedPackDir, modelId, modelSupplier);
                                
                                try (InputStream is = modelSupplier.get()) {
                                    JsonObject modelObj = new GsonBuilder().setLenient().create().fromJson(
                                            new InputStreamReader(is, StandardCharsets.UTF_8), JsonObject.class);
                                    if (modelObj != null && modelObj.has("textures")) {
                                        JsonObject texturesObj = modelObj.getAsJsonObject("textures");
                                        for (Map.Entry<String, JsonElement> texEntry : texturesObj.entrySet()) {
                                            String texVal = texEntry.getValue().getAsString();
                                            if (!texVal.startsWith("#")) {
                                                // Textures are copied to where they resolve, not
                                                // moved under textures/, and the copied model keeps
                                                // its original references.
                                                class_2960 sourceTexId = resolveTexturePath(texVal, parentDir, namespace);
                                                copyTextureIfFound(resources, sourceTexId, sourceTexId, generatedPackDir);
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {}
                            }
                        } else {
                            // With no model key, only the texture chosen by findCITTexture is
                            // copied; that method can return a candidate that does not exist, so
                            // copyTextureIfFound performs the existence check.
                            class_2960 textureId = findCITTexture(resources, namespace, pathInsideNamespace, props);
                            if (textureId != null) {
                                copyTextureIfFound(resources, textureId, textureId, generatedPackDir);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to copy CIT textures for pack: " + realPackId, e);
        }
    }
}
