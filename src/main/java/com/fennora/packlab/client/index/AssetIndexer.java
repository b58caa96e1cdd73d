/*
 * Builds a map from item ids and fixed packlab virtual ids to the resource packs that supply
 * assets for them, and stores it in a JSON cache file. rebuildIndex scans each pack the client
 * repository returns, except the generated one. For each pack it records an AssetVariant when it
 * finds item models, item textures, CIT property files, or the vanilla file that a virtual id is
 * checked against. The new map is filled separately, swapped into activeIndex when the scan ends,
 * and then written out by saveCache. loadCache reads that file and falls back to a full rebuild
 * when it is missing or unusable.
 */
package com.fennora.packlab.client.index;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class AssetIndexer {
    private static final Logger LOGGER = LoggerFactory.getLogger("PackLab-Indexer");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * texturemixer_cache.json in the Fabric config directory, beside the texturemixer.json that
     * PackLabClient watches. The path is resolved once, when the class loads.
     */
    private static final Path CACHE_PATH = FabricLoader.getInstance().getConfigDir().resolve("texturemixer_cache.json");

    /**
     * Only ever replaced as a whole object by rebuildIndex or loadCache. This class never edits a
     * map after it has been published here.
     */
    private static AssetIndex activeIndex = new AssetIndex();

    /**
     * Returns the live object, not a copy. A later rebuild replaces the field, so a caller holding
     * the returned object keeps the old map.
     */
    public static AssetIndex getActiveIndex() {
        return activeIndex;
    }

    public static void rebuildIndex() {
        LOGGER.info("Rebuilding PackLab asset index...");
        AssetIndex newIndex = new AssetIndex();
        class_310 mc = class_310.method_1551();
        // The early returns leave both activeIndex and the cache file untouched, so the previous
        // index stays in use.
        if (mc == null) {
            LOGGER.warn("Minecraft client instance not available. Cannot rebuild index.");
            return;
        }

        class_3283 repo = mc.method_1520();
        if (repo == null) {
            LOGGER.warn("Resource pack repository not available. Cannot rebuild index.");
            return;
        }

        repo.method_14445(); // Scan packs from disk

        Collection<class_3288> packs = repo.method_14441();
        for (class_3288 pack : packs) {
            String packId = pack.method_14463();
            // Both spellings of the generated pack id are matched, so the pack's own output is
            // never listed as a source.
            if (packId.equals("file/packlab_generated") || packId.equals("packlab_generated")) {
                continue; // Never index our own generated pack
            }
            // The display name is read once per pack and shared by every variant the pack adds,
            // except CIT entries, which append their file name to it.
            String packName = pack.method_14457().getString();
            
            // try-with-resources closes the pack's resources after all its namespaces are scanned.
            // If anything inside throws, the error is logged and the loop moves on to the next
            // pack, but variants added before the failure stay in newIndex.
            try (class_3262 resources = pack.method_14458()) {
                // Scan namespaces
                Set<String> namespaces = resources.method_14406(class_3264.field_14188);
                // Only the model and texture scans use this namespace. The CIT and virtual-id
                // checks below ignore it, so they repeat once per namespace with the same result,
                // and the duplicate checks keep each entry from being added twice.
                for (String namespace : namespaces) {
                    // Scan model/item definitions
                    resources.method_14408(class_3264.field_14188, namespace, "models/item", (id, streamSupplier) -> {
                        // Example trace: minecraft:models/item/diamond_sword.json gives itemName
                        // diamond_sword and itemResId minecraft:diamond_sword.
                        String path = id.method_12832(); // e.g. "models/item/diamond_sword.json"
                        if (path.endsWith(".json")) {
                            String prefix = "models/item/";
                            if (path.startsWith(prefix)) {
                                String itemName = path.substring(prefix.length(), path.length() - ".json".length());
                                class_2960 itemResId = class_2960.method_60655(id.method_12836(), itemName);
                                // Names that field_41178 does not contain are skipped. Subfolders
                                // stay in the name, so models/item/a/b.json is checked as a/b.
                                if (class_7923.field_41178.method_10250(itemResId)) {
                                    String itemId = itemResId.toString();
                                    List<AssetVariant> variants = newIndex.items.computeIfAbsent(itemId, k -> new ArrayList<>());
                                    // The list is searched for this packId before adding, so an
                                    // item gets at most one plain variant per pack.
                                    boolean exists = false;
                                    for (AssetVariant v : variants) {
                                        if (v.packId.equals(packId)) {
                                            exists = true;
                                            break;
                                        }
                                    }
                                    if (!exists) {
                                        variants.add(new AssetVariant(packId, packName));
                                    }
                                }
                            }
                        }
                    });

                    // Scan texture/item
                    resources.method_14408(class_3264.field_14188, namespace, "textures/item", (id, streamSupplier) -> {
                        String path = id.method_12832(); // e.g. "textures/item/diamond_sword.png"
                        if (path.endsWith(".png")) {
                            String prefix = "textures/item/";
                            if (path.startsWith(prefix)) {
                                // Same derivation as for models: textures/item/diamond_sword.png
                                // gives diamond_sword.
                                String itemName = path.substring(prefix.length(), path.length() - ".png".length());
                                class_2960 itemResId = class_2960.method_60655(id.method_12836(), itemName);
                                if (class_7923.field_41178.method_10250(itemResId)) {
                                    String itemId = itemResId.toString();
                                    List<AssetVariant> variants = newIndex.items.computeIfAbsent(itemId, k -> new ArrayList<>());
                                    // The model scan for this pack runs first, so an item that has
                                    // both a model and a texture already carries this packId here
                                    // and is not added again.
                                    boolean exists = false;
                                    for (AssetVariant v : variants) {
                                        if (v.packId.equals(packId)) {
                                            exists = true;
                                            break;
                                        }
                                    }
                                    if (!exists) {
                                        variants.add(new AssetVariant(packId, packName));
                                    }
                                }
                            }
                        }
                    });

                    // Scan OptiFine/CIT files in the minecraft namespace
                    try {
                        // CIT files are listed only under the minecraft namespace, in optifine/cit
                        // and then cit, and only .properties files are parsed. An exception from
                        // the first listing skips the second as well.
                        resources.method_14408(class_3264.field_14188, "minecraft", "optifine/cit", (id, supplier) -> {
                            if (id.method_12832().endsWith(".properties")) {
                                parseAndIndexCIT(id, supplier, packId, packName, newIndex);
                            }
                        });
                        resources.method_14408(class_3264.field_14188, "minecraft", "cit", (id, supplier) -> {
                            if (id.method_12832().endsWith(".properties")) {
                                parseAndIndexCIT(id, supplier, packId, packName, newIndex);
                            }
                        });
                    } catch (Exception ex) {
                        // Ignore namespace read failure
                    }

                    // Scan virtual/GUI/environment assets
                    String[] virtualIds = {
                        "packlab:gui/inventory", "packlab:gui/chest", "packlab:gui/crafting_table", "packlab:gui/furnace",
                        "packlab:gui/anvil", "packlab:gui/enchanting", "packlab:gui/widgets", "packlab:gui/buttons",
                        "packlab:icons/hud", "packlab:gui/hotbar", "packlab:gui/creative",
                        "packlab:glint/item", "packlab:glint/entity",
                        "packlab:sounds/records", "packlab:sounds/explode", "packlab:sounds/break", "packlab:sounds/levelup",
                        "packlab:sounds/bow", "packlab:sounds/eat", "packlab:sounds/totem",
                        "packlab:env/rain", "packlab:env/snow", "packlab:env/sun", "packlab:env/moon",
                        "packlab:env/clouds", "packlab:env/foliage", "packlab:env/grass",
                        "packlab:particles"
                    };
                    // Each virtual id is recorded for a pack when the file from
                    // getVirtualTextureCheckPath exists in that pack. The pack with id vanilla
                    // gets every virtual id without any lookup.
                    for (String virtualId : virtualIds) {
                        class_2960 testTexture = getVirtualTextureCheckPath(virtualId);
                        if (testTexture != null) {
                            try {
                                boolean hasResource = false;
                                if ("vanilla".equals(packId)) {
                                    hasResource = true;
                                } else {
                                    // A non-null supplier from method_14405 counts as present; the
                                    // stream itself is never opened.
                                    net.minecraft.class_7367<java.io.InputStream> supplier = resources.method_14405(class_3264.field_14188, testTexture);
                                    if (supplier != null) {
                                        hasResource = true;
                                    } else {
                                        // fallback for creative tab GUI
                                        if ("packlab:gui/creative".equals(virtualId)) {
                                            class_2960 fallbackTexture = class_2960.method_60655("minecraft", "textures/gui/sprites/container/creative_inventory/tab_top_selected_1.png");
                                            net.minecraft.class_7367<java.io.InputStream> fallbackSupplier = resources.method_14405(class_3264.field_14188, fallbackTexture);
                                            if (fallbackSupplier != null) {
                                                hasResource = true;
                                            }
                                        }
                                    }
                                }
                                
                                if (hasResource) {
                                    List<AssetVariant> variants = newIndex.items.computeIfAbsent(virtualId, k -> new ArrayList<>());
                                    boolean exists = false;
                                    for (AssetVariant v : variants) {
                                        if (v.packId.equals(packId)) {
                                            exists = true;
                                            break;
                                        }
                                    }
                                    if (!exists) {
                                        variants.add(new AssetVariant(packId, packName));
                                    }
                                }
                            } catch (Exception ex) {
                                // ignore
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // The pack is logged by id, and the scan continues with the next pack rather than
                // aborting the rebuild.
                LOGGER.error("Failed to index resource pack: " + packId, e);
            }
        }

        // Published only after the loop over all packs ends, so getActiveIndex returns the
        // previous map for the whole scan.
        activeIndex = newIndex;
        LOGGER.info("Index rebuild complete. Indexed {} items.", activeIndex.items.size());
        
        // Save to cache file
        saveCache();
    }

    /**
     * When a cache file exists and parses to a non-null index, that index is used and no scan
     * happens. An empty file (which Gson reads as null), a missing file or a read error all fall
     * through to rebuildIndex, which then rewrites the cache.
     */
    public static void loadCache() {
        if (Files.exists(CACHE_PATH)) {
            try (Reader reader = Files.newBufferedReader(CACHE_PATH)) {
                AssetIndex index = GSON.fromJson(reader, AssetIndex.class);
                if (index != null) {
                    activeIndex = index;
                    LOGGER.info("Loaded PackLab asset index cache with {} items.", activeIndex.items.size());
                    return;
                }
            } catch (Exception e) {
                LOGGER.error("Failed to load asset index cache: ", e);
            }
        }
        // If no usable cache, rebuild from packs
        rebuildIndex();
    }

    /**
     * Called at the end of each completed rebuild. It writes activeIndex as pretty-printed JSON
     * and creates the config directory if needed. Errors are only logged, so the in-memory index
     * stays in use.
     */
    public static void saveCache() {
        try {
            Files.createDirectories(CACHE_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CACHE_PATH)) {
                GSON.toJson(activeIndex, writer);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to save asset index cache: ", e);
        }
    }

    /**
     * Maps each packlab virtual id to the single minecraft file whose presence in a pack stands
     * for that id. Any other string, including null, returns null.
     */
    public static class_2960 getVirtualTextureCheckPath(String virtualId) {
        if ("packlab:gui/inventory".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/gui/container/inventory.png");
        }
        if ("packlab:gui/chest".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/gui/container/generic_54.png");
        }
        if ("packlab:gui/crafting_table".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/gui/container/crafting_table.png");
        }
        if ("packlab:gui/furnace".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/gui/container/furnace.png");
        }
        if ("packlab:gui/anvil".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/gui/container/anvil.png");
        }
        if ("packlab:gui/enchanting".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/gui/container/enchanting_table.png");
        }
        if ("packlab:gui/widgets".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/gui/widgets.png");
        }
        if ("packlab:gui/buttons".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/gui/sprites/widget/button.png");
        }
        if ("packlab:icons/hud".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/gui/icons.png");
        }
        if ("packlab:gui/hotbar".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/gui/sprites/hud/hotbar.png");
        }
        if ("packlab:gui/creative".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/gui/container/creative_inventory/tab_items.png");
        }
        if ("packlab:glint/item".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/misc/enchanted_item_glint.png");
        }
        if ("packlab:glint/entity".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/misc/enchanted_glint_entity.png");
        }
        if ("packlab:sounds/records".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "sounds/records/cat.ogg");
        }
        if ("packlab:sounds/explode".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "sounds/random/explode.ogg");
        }
        if ("packlab:sounds/break".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "sounds/random/break.ogg");
        }
        if ("packlab:sounds/levelup".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "sounds/random/levelup.ogg");
        }
        if ("packlab:sounds/bow".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "sounds/random/bow.ogg");
        }
        if ("packlab:sounds/eat".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "sounds/random/eat.ogg");
        }
        if ("packlab:sounds/totem".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "sounds/item/totem/use.ogg");
        }
        if ("packlab:env/rain".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/environment/rain.png");
        }
        if ("packlab:env/snow".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/environment/snow.png");
        }
        if ("packlab:env/sun".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/environment/sun.png");
        }
        if ("packlab:env/moon".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/environment/moon_phases.png");
        }
        if ("packlab:env/clouds".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/environment/clouds.png");
        }
        if ("packlab:env/foliage".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/colormap/foliage.png");
        }
        if ("packlab:env/grass".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/colormap/grass.png");
        }
        if ("packlab:particles".equals(virtualId)) {
            return class_2960.method_60655("minecraft", "textures/particle/particles.png");
        }
        return null;
    }

    /**
     * Reads a .properties file line by line. It keeps the last type value and the last items or
     * matchItems value, comparing keys in lower case, so matchItems also matches. Only type item,
     * the default when there is no type line, adds entries; any other type returns without
     * indexing. Any stream or parse exception drops the whole file silently.
     */
    private static void parseAndIndexCIT(class_2960 id, net.minecraft.class_7367<java.io.InputStream> supplier, String packId, String packName, AssetIndex newIndex) {
        try (java.io.InputStream is = supplier.get()) {
            // A supplier that yields no stream skips the file.
            if (is == null) return;
            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is, java.nio.charset.StandardCharsets.UTF_8));
            String line;
            String type = "item";
            String items = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#") || line.isEmpty()) continue;
                // Splitting with limit 2 keeps any further = inside the value. Lines without = are
                // ignored, as are blank lines and # comments.
                String[] parts = line.split("=", 2);
                if (parts.length == 2) {
                    String key = parts[0].trim().toLowerCase(java.util.Locale.ROOT);
                    String val = parts[1].trim();
                    if (key.equals("type")) {
                        type = val.toLowerCase(java.util.Locale.ROOT);
                    } else if (key.equals("items") || key.equals("matchitems")) {
                        items = val;
                    }
                }
            }
            if (type.equals("item")) {
                if (items == null) {
                    // With no items line the file name stands in: cit/golden_apple.properties
                    // targets golden_apple.
                    String filename = id.method_12832();
                    int lastSlash = filename.lastIndexOf('/');
                    if (lastSlash != -1) filename = filename.substring(lastSlash + 1);
                    if (filename.endsWith(".properties")) {
                        filename = filename.substring(0, filename.length() - ".properties".length());
                    }
                    items = filename;
                }
                // Targets are split on runs of whitespace. A target without a colon gets
                // minecraft:, so gold_ingot becomes minecraft:gold_ingot. Only ids that
                // field_41178 contains are indexed.
                String[] targetItems = items.split("\\s+");
                for (String target : targetItems) {
                    if (target.isEmpty()) continue;
                    String itemId = target;
                    if (!itemId.contains(":")) {
                        itemId = "minecraft:" + itemId;
                    }
                    class_2960 itemResId = class_2960.method_60655(itemId.split(":", 2)[0], itemId.split(":", 2)[1]);
                    if (class_7923.field_41178.method_10250(itemResId)) {
                        List<AssetVariant> variants = newIndex.items.computeIfAbsent(itemId, k -> new ArrayList<>());
                        String citName = id.method_12832();
                        int lastSlash = citName.lastIndexOf('/');
                        if (lastSlash != -1) citName = citName.substring(lastSlash + 1);
                        if (citName.endsWith(".properties")) citName = citName.substring(0, citName.length() - ".properties".length());
                        // Builds the display name by upper-casing the first letter and turning
                        // underscores into spaces, so my_sword.properties shows as My sword.
                        citName = citName.substring(0, 1).toUpperCase() + citName.substring(1).replace('_', ' ');
                        // Each CIT file becomes its own variant, keyed by the pack id joined with
                        // @ to the file path. For example, pack id p and path
                        // optifine/cit/sword.properties give p@optifine/cit/sword.properties.
                        // Several CIT files from one pack therefore stay distinct from each other
                        // and from that pack's plain variant.
                        String citPackId = packId + "@" + id.method_12832();
                        String citPackName = packName + " (" + citName + ")";
                        
                        boolean exists = false;
                        for (AssetVariant v : variants) {
                            if (v.packId.equals(citPackId)) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            variants.add(new AssetVariant(citPackId, citPackName));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Ignore stream or parsing errors on individual files
        }
    }
}
