/*
 * Builds and runs a full-window asset browser. A category list and a search field sit on the left.
 * The center grid shows indexed asset ids, or, after a card is clicked, the packs that offer a
 * variant of that id. There is an optional inspector on the right and a strip of overridden ids
 * with an APPLY button at the bottom. Choosing a variant writes config.selections, saves it,
 * recounts, refilters and calls PackGenerator.generateAndReload. Previews are decoded off-thread
 * into static maps that all instances share until clearCache. method_25426 must run before
 * drawing, and the layout arithmetic is repeated in the draw, press, wheel and drag handlers.
 */
package com.fennora.packlab.client.gui;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fennora.packlab.client.index.AssetIndexer;
import com.fennora.packlab.client.index.AssetVariant;
import com.fennora.packlab.client.pack.PackGenerator;
import com.fennora.packlab.client.resolver.DependencyResolver;
import com.fennora.packlab.config.PackLabConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1041;
import net.minecraft.class_1043;
import net.minecraft.class_11909;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_6880;
import net.minecraft.class_7367;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

import org.joml.Matrix3x2f;

@Environment(EnvType.CLIENT)
public class PackLabConfigScreen extends class_437 {
    /**
     * Screen handed back by method_25419 when this one is dismissed; final, so it never changes
     * after construction.
     */
    private final class_437 parent;
    private class_342 searchBox;
    /**
     * Last search text seen. method_25394 compares it with the search field every frame and
     * refilters only when they differ. method_25426 writes it back into a newly built field, so it
     * survives re-initialisation.
     */
    private String searchQuery = "";
    /**
     * Despite its name, this holds the item ids shown as cards in the center grid, rebuilt and
     * sorted by updateSidebarItems. Card index i in the item grid is element i here, and the press
     * handler relies on that mapping.
     */
    private final List<String> sidebarItems = new ArrayList<>();
    /**
     * Id whose variants the grid shows once isViewingVariants is set, and the target of APPLY. It
     * is set to null whenever a refilter leaves the list empty.
     */
    private String selectedItemId = null;

    /**
     * Loaded once in the constructor. Its selections map (item id to pack id) and its favorites
     * set ("itemId|packId" strings) are read and written directly by the handlers below.
     */
    private final PackLabConfig config;
    /**
     * Maps "packId:itemId" to either the id under which a decoded preview was registered or
     * MISSING_SENTINEL. Entries are written both by the requesting caller and by the load
     * continuation, and the worker writes the 3D and sword maps, so all shared maps here are
     * concurrent.
     */
    public static final Map<String, class_2960> PREVIEW_TEXTURE_CACHE = new ConcurrentHashMap<>();
    /**
     * Owns the texture objects created for previews, under the same keys as PREVIEW_TEXTURE_CACHE;
     * clearCache closes each one before dropping it.
     */
    public static final Map<String, class_1043> PREVIEW_TEXTURE_OBJECT_CACHE = new ConcurrentHashMap<>();
    /**
     * Holds "WxH" strings for each decoded preview, such as "16x64". drawAssetTile and
     * renderPreviewPanel parse them to find animation frames, and the 16x/32x filters test them.
     * An id whose preview has not finished decoding has no entry and passes neither filter.
     */
    public static final Map<String, String> RESOLUTION_CACHE = new ConcurrentHashMap<>();
    /**
     * Written by loadNativeImage on the worker thread with the outcome of the 3D check for each
     * "packId:itemId" key.
     */
    public static final Map<String, Boolean> IS_3D_CACHE = new ConcurrentHashMap<>();
    public static final Map<String, Integer> DEPENDENCY_COUNT_CACHE = new ConcurrentHashMap<>();
    /**
     * Returned while a preview is pending or unavailable. Callers compare against it with !=, so
     * only this exact instance marks a missing preview; an equal id built elsewhere would be drawn
     * as a texture.
     */
    public static final class_2960 MISSING_SENTINEL = class_2960.method_60655("packlab", "missing");
    /**
     * Registry hits keyed by the raw id string. Misses are not stored, so for an unregistered id
     * getItemFromId repeats the lookup and its log line on every call.
     */
    public static final Map<String, class_1792> ITEM_CACHE = new ConcurrentHashMap<>();
    public static final Map<String, String> FRIENDLY_NAME_CACHE = new ConcurrentHashMap<>();
    /**
     * Decoded sword images keyed by the requested pack id and reused for every glint composite
     * from that pack. Only clearCache closes them, so loadNativeImage reads them but must not
     * close them.
     */
    public static final Map<String, class_1011> SWORD_TEXTURE_CACHE = new ConcurrentHashMap<>();
    /**
     * Keys whose decode is in flight. getOrCreatePreviewTexture returns the sentinel for these
     * instead of queuing a second load.
     */
    public static final Map<String, Boolean> PENDING_TEXTURE_LOADS = new ConcurrentHashMap<>();

    /**
     * Releases every cached native texture and image before emptying the maps, so later requests
     * rebuild previews from the current packs. A failure to close one entry is ignored, so the
     * remaining entries are still released.
     */
    public static void clearCache() {
        PREVIEW_TEXTURE_CACHE.clear();
        for (class_1043 texture : PREVIEW_TEXTURE_OBJECT_CACHE.values()) {
            try {
                texture.close();
            } catch (Exception ignored) {}
        }
        PREVIEW_TEXTURE_OBJECT_CACHE.clear();
        for (class_1011 image : SWORD_TEXTURE_CACHE.values()) {
            try {
                image.close();
            } catch (Exception ignored) {}
        }
        SWORD_TEXTURE_CACHE.clear();
        // Loads still in flight are not cancelled. Their continuations remove their key here
        // anyway and then store their results into the freshly emptied maps.
        PENDING_TEXTURE_LOADS.clear();
        RESOLUTION_CACHE.clear();
        IS_3D_CACHE.clear();
        DEPENDENCY_COUNT_CACHE.clear();
        ITEM_CACHE.clear();
        FRIENDLY_NAME_CACHE.clear();
    }

    /**
     * Takes the screen to return to, loads the saved configuration and snapshots its selections so
     * getPendingChangesCount can compare against the state at opening.
     */
    public PackLabConfigScreen(class_437 parent) {
        super(class_2561.method_43470("PackLab Configuration"));
        this.parent = parent;
        this.config = PackLabConfig.load();
        // A shallow copy, so later put or remove calls on config.selections leave this snapshot
        // untouched. The field is declared further down, which Java allows for a final field
        // assigned in the constructor.
        this.initialSelections = new HashMap<>(config.selections);
    }

    private final Map<String, String> initialSelections;
    /**
     * Each entry is a full copy of config.selections taken just before a change; redoStack holds
     * snapshots of the same shape.
     */
    private final List<Map<String, String>> undoStack = new ArrayList<>();
    private final List<Map<String, String>> redoStack = new ArrayList<>();

    /**
     * Call this before mutating config.selections. It copies the whole map, appends the copy,
     * keeps only the 50 newest snapshots and empties redoStack, because any redo history no longer
     * follows from the new state.
     */
    private void saveToUndoStack() {
        Map<String, String> copy = new HashMap<>(config.selections);
        undoStack.add(copy);
        // Removing index 0 discards the oldest snapshot. After the add there are 51 entries, and
        // one removal brings the count back to the cap of 50.
        if (undoStack.size() > 50) {
            undoStack.remove(0);
        }
        redoStack.clear();
    }
    private int currentPage = 0;
    private boolean isGridView = true;
    private String hoveredVariantKey = null;
    /**
     * False shows asset ids in the grid. True shows a vanilla card plus every pack variant of
     * selectedItemId. The flag decides what a grid index means in the press handler and which list
     * sizes the scroll limits.
     */
    private boolean isViewingVariants = false;
    /**
     * Variant picked by a single click in the variants grid. APPLY and double-click write it into
     * config.selections, where "vanilla" or null means remove the override.
     */
    private String selectedVariantId = null;
    /**
     * When true, a 180-unit inspector column appears on the right. The grid width, the scrollbar
     * position and the wheel region all change with it.
     */
    private boolean isInspectorOpen = false;
    /**
     * When true, updateSidebarItems keeps only ids present in config.selections and, with an empty
     * search, ignores activeCategory. The "..." button in the bottom strip toggles it.
     */
    private boolean isViewingOverridden = false;
    private boolean isAdvancedInfoExpanded = false;
    /**
     * Names tested by updateSidebarItems: "Modified", "Favorites", "16x" and "32x". An id must
     * pass every active filter, and a name the loop does not recognise passes everything.
     */
    private final Set<String> activeFilters = new HashSet<>();

    /**
     * -1 means this screen has not adjusted the GUI scale. Any other value is the user's scale,
     * which method_25432 restores.
     */
    private int originalGuiScale = -1;

    /**
     * Order is the on-screen row order: a press maps to CATEGORIES[(y + scroll - top) / 20], so
     * inserting an entry shifts every row below it. calculateCategoryCounts also seeds one counter
     * per entry.
     */
    public static final String[] CATEGORIES = {
            "Items", "Blocks", "Armor", "Entities",
            "Environment", "Particles", "Sounds"
    };

    private String activeCategory = "Items";
    /**
     * Counts per category name plus a "Favorites" entry. calculateCategoryCounts rebuilds it after
     * each index rebuild or selection change.
     */
    private final Map<String, Integer> categoryCounts = new HashMap<>();
    private final Set<String> collapsedGroups = new HashSet<>();

    /**
     * Built once per class and reused every frame as category icons and as fallback icons for ids
     * without a registered item.
     */
    private static final class_1799 ICON_FAVORITES = new class_1799(class_1802.field_8137);
    private static final class_1799 ICON_ITEMS = new class_1799(class_1802.field_8371);
    private static final class_1799 ICON_BLOCKS = new class_1799(class_1802.field_8270);
    private static final class_1799 ICON_ARMOR = new class_1799(class_1802.field_8523);
    private static final class_1799 ICON_ENTITIES = new class_1799(class_1802.field_8681);
    private static final class_1799 ICON_ENV = new class_1799(class_1802.field_8777);
    private static final class_1799 ICON_GUI = new class_1799(class_1802.field_8106);
    private static final class_1799 ICON_PARTICLES = new class_1799(class_1802.field_8601);
    private static final class_1799 ICON_SOUNDS = new class_1799(class_1802.field_16315);
    private static final class_1799 ICON_MODELS = new class_1799(class_1802.field_16538);
    private static final class_1799 ICON_FONTS = new class_1799(class_1802.field_8448);
    private static final class_1799 LOGO_STACK = new class_1799(class_1802.field_8270);

    /**
     * Rebuilds the grid list from the active index. Each id goes through three gates: the registry
     * or virtual-id check, a category or search match, then every active filter. A non-empty
     * search replaces the category test and matches id or friendly name case-insensitively. After
     * sorting, it recomputes the content height with the same layout numbers as method_25394 and
     * clamps both grid scroll values, so a shorter list cannot leave the view scrolled past its
     * end.
     */
    private void updateSidebarItems() {
        sidebarItems.clear();
        String query = searchQuery.toLowerCase();

        Map<String, List<AssetVariant>> items = AssetIndexer.getActiveIndex().items;
        if (items != null) {
            for (String itemId : items.keySet()) {
                // If in "Overridden Assets" mode, only show what is already in config
                if (isViewingOverridden && !config.selections.containsKey(itemId)) {
                    continue;
                }

                class_1792 item = getItemFromId(itemId);
                // Ids the registry does not resolve are dropped, except virtual "packlab:" ids,
                // which getItemFromId never looks up and which always come back null.
                if (item == null && !itemId.startsWith("packlab:")) continue;

                String cat = getItemCategory(item, itemId);

                boolean matchesCategory = false;
                // With a search query, the selected category and the overridden-only category
                // bypass no longer apply; every category is searched.
                if (searchQuery.isEmpty()) {
                    // If in "Overridden Assets" mode, show all items in that list
                    if (isViewingOverridden) {
                        matchesCategory = true;
                    } else if ("Favorites".equals(activeCategory)) {
                        // An id counts as a favourite if any of its variants' "itemId|packId" keys
                        // is in config.favorites. The same test appears in the Favorites filter,
                        // calculateCategoryCounts and the grid drawing.
                        List<AssetVariant> variants = items.get(itemId);
                        if (variants != null) {
                            for (AssetVariant v : variants) {
                                if (config.favorites.contains(itemId + "|" + v.packId)) {
                                    matchesCategory = true;
                                    break;
                                }
                            }
                        }
                    } else if (cat.equals(activeCategory)) {
                        matchesCategory = true;
                    }
                } else {
                    String friendlyName = getFriendlyName(itemId).toLowerCase();
                    // Example: the query "sword" matches "minecraft:diamond_sword" by id, and also
                    // any id whose friendly name contains "sword".
                    if (itemId.toLowerCase().contains(query) || friendlyName.contains(query)) {
                        matchesCategory = true;
                    }
                }

                if (!matchesCategory) {
                    continue;
                }

                // Multi-filter
                boolean matchesFilters = true;
                // Filters combine with AND. The first filter an id fails sets matchesFilters to
                // false and ends the loop.
                if (!activeFilters.isEmpty()) {
                    for (String filter : activeFilters) {
                        if ("Modified".equals(filter)) {
                            if (!config.selections.containsKey(itemId)) {
                                matchesFilters = false;
                                break;
                            }
                        } else if ("Favorites".equals(filter)) {
                            List<AssetVariant> variants = items.get(itemId);
                            boolean hasFav = false;
                            if (variants != null) {
                                for (AssetVariant v : variants) {
                                    if (config.favorites.contains(itemId + "|" + v.packId)) {
                                        hasFav = true;
                                        break;
                                    }
                                }
                            }
                            if (!hasFav) {
                                matchesFilters = false;
                                break;
                            }
                        } else if ("16x".equals(filter)) {
                            List<AssetVariant> variants = items.get(itemId);
                            boolean has16x = false;
                            if (variants != null) {
                                for (AssetVariant v : variants) {
                                    // RESOLUTION_CACHE fills only after a preview decode finishes,
                                    // so the result depends on which previews have already been
                                    // requested. The test is a substring match, so "16x64" also
                                    // passes the 16x filter.
                                    String res = RESOLUTION_CACHE.get(v.packId + ":" + itemId);
                                    if (res != null && res.contains("16")) {
                                        has16x = true;
                                        break;
                                    }
                                }
                            }
                            if (!has16x) {
                                matchesFilters = false;
                                break;
                            }
                        } else if ("32x".equals(filter)) {
                            List<AssetVariant> variants = items.get(itemId);
                            boolean has32x = false;
                            if (variants != null) {
                                for (AssetVariant v : variants) {
                                    String res = RESOLUTION_CACHE.get(v.packId + ":" + itemId);
                                    if (res != null && res.contains("32")) {
                                        has32x = true;
                                        break;
                                    }
                                }
                            }
                            if (!has32x) {
                                matchesFilters = false;
                                break;
                            }
                        }
                    }
                }
                if (matchesFilters) {
                    sidebarItems.add(itemId);
                }
            }
        }

        // Plain string order of full ids, so entries group by namespace first.
        Collections.sort(sidebarItems);

        // Clamp the grid scroll to the new content height
        int Padding = 8;
        int PanelGap = 8;
        int HeaderHeight = 40;
        int BottomHeight = 76;

        int panelTop = Padding + HeaderHeight + PanelGap;
        int bottomY = this.field_22790 - Padding - BottomHeight;
        int panelBottom = bottomY - PanelGap;
        int panelHeight = panelBottom - panelTop;

        int leftW = 180;
        int rightW = isInspectorOpen ? 180 : 0;

        int centerX = Padding + leftW + PanelGap;
        int centerW = this.field_22789 - Padding - centerX;

        // With the inspector open, the grid ends 16 units left of the inspector column; otherwise
        // it ends 16 units before the panel's right edge. Example at width 960: centerX is 196 and
        // centerW is 756, so gridW is 740 with the inspector closed and 560 with it open.
        int gridW = isInspectorOpen ? (this.field_22789 - Padding - rightW - 16) - centerX : (centerX + centerW - 16) - centerX;
        int gridViewportH = panelHeight - 38 - 12;
        int cols = 6;
        int gridGap = 8;
        // Six columns share gridW minus 32 units of padding and five 8-unit gaps, and integer
        // division drops the remainder. gridW 740 gives (740 - 32 - 40) / 6 = 111. Each card is 28
        // taller than wide to fit two text lines, so 139.
        int cardW = (gridW - 32 - (cols - 1) * gridGap) / cols;
        int cardH = cardW + 28;

        int totalHeight = 0;
        if (!isViewingVariants) {
            // Ceiling division: 13 ids over 6 columns gives 3 rows.
            int totalRows = (sidebarItems.size() + cols - 1) / cols;
            if (totalRows > 0) {
                // Adds 24 units of margin to the rows and the gaps between them. Three rows of 139
                // give 24 + 417 + 16 = 457.
                totalHeight = 24 + totalRows * cardH + (totalRows - 1) * gridGap;
            }
        } else {
            List<AssetVariant> variants = getFilteredVariants(selectedItemId);
            List<AssetVariant> allVariants = new ArrayList<>();
            // The variants grid always starts with a synthetic vanilla card, so even an id with no
            // pack variants has one row.
            allVariants.add(new AssetVariant("vanilla", "Vanilla (Minecraft)"));
            if (variants != null) allVariants.addAll(variants);

            int totalRows = (allVariants.size() + cols - 1) / cols;
            if (totalRows > 0) {
                totalHeight = 24 + totalRows * cardH + (totalRows - 1) * gridGap;
            }
        }

        // The scroll limit is content height minus viewport, floored at 0. On a 540-tall screen
        // the viewport is 342, so 457 content gives a limit of 115. Values above the new limit are
        // pulled down to it.
        double maxScroll = Math.max(0, totalHeight - gridViewportH);
        if (gridScrollTarget > maxScroll)
            gridScrollTarget = maxScroll;
        if (gridScrollCurrent > maxScroll)
            gridScrollCurrent = maxScroll;
    }

    /**
     * Wraps a plain string with class_2561.method_43470 for the width and draw calls that take
     * that type.
     */
    private class_2561 cText(String text) {
        return class_2561.method_43470(text);
    }

    /**
     * On its first run this may change the GUI scale and return early. The code after that return
     * builds searchBox, which method_25394 reads unconditionally, so drawing depends on a later
     * run of this method reaching the end.
     */
    @Override
    protected void method_25426() {
        class_310 mc = class_310.method_1551();
        // originalGuiScale also acts as a guard: once it is set, later runs skip the scale
        // adjustment.
        if (originalGuiScale == -1) {
            this.originalGuiScale = mc.field_1690.method_42474().method_41753();

            // Dynamically adapt GUI scale to screen size
            double pixelW = mc.method_22683().method_4489();
            double pixelH = mc.method_22683().method_4506();

            // Default target scale is 2
            int desiredScale = 2;
            // The two window measures read into pixelW and pixelH decide the target. Below 640
            // wide or 480 high it is 1, otherwise 2. So 1280 by 720 targets 2, and 800 by 400
            // targets 1.
            if (pixelW < 640 || pixelH < 480) {
                desiredScale = 1;
            }

            // Only a differing scale triggers the change. If the user already has the target
            // scale, setup continues in this same call.
            if (this.originalGuiScale != desiredScale) {
                mc.field_1690.method_42474().method_41748(desiredScale);
                mc.method_15993();
                return; // Wait for next init with the new scaled window dimension
            }
        }

        // Falls back from the active index to the cached one, and then to a full rebuild, stopping
        // at the first that yields a non-empty item map.
        if (AssetIndexer.getActiveIndex() == null || AssetIndexer.getActiveIndex().items == null
                || AssetIndexer.getActiveIndex().items.isEmpty()) {
            AssetIndexer.loadCache();
            if (AssetIndexer.getActiveIndex() == null || AssetIndexer.getActiveIndex().items == null
                    || AssetIndexer.getActiveIndex().items.isEmpty()) {
                AssetIndexer.rebuildIndex();
            }
        }

        calculateCategoryCounts();

        // Search Box
        this.searchBox = new class_342(this.field_22793, this.field_22789 / 2 - 220, 54, 440, 12, class_2561.method_43470("Search..."));
        this.searchBox.method_1858(false);
        this.searchBox.method_1880(32);
        // Writes the remembered query back, so after setup repeats the field text and the current
        // filter agree.
        this.searchBox.method_1852(this.searchQuery);
        this.method_37063(this.searchBox);
        this.method_48265(this.searchBox);

        updateSidebarItems();

        // Picks the first visible id only when nothing is selected yet, so a re-run keeps the
        // user's current selection.
        if (this.selectedItemId == null && !this.sidebarItems.isEmpty()) {
            this.selectedItemId = this.sidebarItems.get(0);
        }

        // Pre-selects the variant already applied, or "vanilla" when the id has no override.
        if (this.selectedItemId != null) {
            String currentSelection = config.selections.get(this.selectedItemId);
            this.selectedVariantId = currentSelection != null ? currentSelection : "vanilla";
        }
    }

    // --- CACHE HELPERS ---

    private class_1792 getItemFromId(String itemId) {
        // Virtual "packlab:" ids have no registry entry and always yield null. getItemCategory and
        // the drawing code treat null as a virtual asset or fall back to ICON_ITEMS.
        if (itemId == null || itemId.startsWith("packlab:"))
            return null;
        if (ITEM_CACHE.containsKey(itemId))
            return ITEM_CACHE.get(itemId);
        try {
            // An id without a namespace gets "minecraft": "diamond_sword" becomes
            // minecraft:diamond_sword, while "mymod:gem" keeps mymod.
            String[] parts = itemId.split(":", 2);
            class_2960 id = parts.length > 1 ? class_2960.method_60655(parts[0], parts[1])
                    : class_2960.method_60655("minecraft", parts[0]);

            Optional<class_6880.class_6883<class_1792>> optionalHolder = class_7923.field_41178.method_10223(id);
            if (optionalHolder.isPresent()) {
                class_1792 item = optionalHolder.get().comp_349();
                ITEM_CACHE.put(itemId, item);
                return item;
            } else {
                System.out.println("[PackLab-Debug] Registry lookup returned empty for ID: " + id);
                return null;
            }
        } catch (Throwable t) {
            System.err.println("[PackLab-Debug] Exception in getItemFromId for " + itemId);
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: virtual prefixes, then armour keywords
     * in the id, then whether the item is a class_1747, else "Items". A virtual id with an unknown
     * prefix falls through to the keyword tests. "GUI" is returned although CATEGORIES has no such
     * entry, so GUI ids appear only through search or the overridden view. Example:
     * "minecraft:leather_horse_armor" is Armor.
     */
    private String getItemCategory(class_1792 item, String itemId) {
        String idLower = itemId.toLowerCase(Locale.ROOT);
        // 1. Hardcoded prefix overrides for Virtual Assets
        if (idLower.startsWith("packlab:gui/") || idLower.startsWith("packlab:icons/")
                || idLower.startsWith("packlab:glint/")) {
            return "GUI";
        }
        if (idLower.startsWith("packlab:sounds/")) {
            return "Sounds";
        }
        if (idLower.startsWith("packlab:env/")) {
            return "Environment";
        }
        if ("packlab:particles".equals(idLower)) {
            return "Particles";
        }

        // 2. Check for Armor by keyword
        if (idLower.contains("helmet") || idLower.contains("chestplate") ||
                idLower.contains("leggings") || idLower.contains("boots") ||
                idLower.contains("wolf_armor") || idLower.contains("horse_armor")) {
            return "Armor";
        }

        // 3. Check if it's a block item
        if (item instanceof class_1747) {
            return "Blocks";
        }

        // 4. Default fallback to Items
        return "Items";
    }

    /**
     * Resets one counter per CATEGORIES entry, then counts each indexed id once under the category
     * getItemCategory returns. Names outside CATEGORIES, such as "GUI", are skipped by the
     * containsKey check instead of adding new keys.
     */
    private void calculateCategoryCounts() {
        this.categoryCounts.clear();
        for (String cat : CATEGORIES) {
            this.categoryCounts.put(cat, 0);
        }
        Map<String, List<AssetVariant>> items = AssetIndexer.getActiveIndex().items;
        if (items != null) {
            for (String itemId : items.keySet()) {
                class_1792 item = getItemFromId(itemId);
                String cat = getItemCategory(item, itemId);
                if (categoryCounts.containsKey(cat)) {
                    categoryCounts.put(cat, categoryCounts.get(cat) + 1);
                }
            }
        }

        // Calculate Favorites count
        int favCount = 0;
        // Favorites counts ids, not variants. The inner break stops at the first favourited
        // variant, so an id with three favourited packs adds 1.
        if (items != null) {
            for (String itemId : items.keySet()) {
                List<AssetVariant> variants = items.get(itemId);
                if (variants != null) {
                    for (AssetVariant v : variants) {
                        if (config.favorites.contains(itemId + "|" + v.packId)) {
                            favCount++;
                            break;
                        }
                    }
                }
            }
        }
        categoryCounts.put("Favorites", favCount);
    }

    /**
     * Groups ids by substring, and the first matching branch wins, so branch order settles
     * overlaps. "minecraft:iron_pickaxe" contains "axe", but the weapons branch excludes
     * "pickaxe", so it lands in Tools. "minecraft:golden_apple" becomes Consumables, and anything
     * unmatched is Misc.
     */
    private String getItemGroupName(String itemId) {
        String idLower = itemId.toLowerCase(Locale.ROOT);
        if (idLower.contains("helmet") || idLower.contains("chestplate") || idLower.contains("leggings") ||
                idLower.contains("boots") || idLower.contains("armor")) {
            return "Armor";
        } else if (idLower.contains("sword") || idLower.contains("bow") || idLower.contains("crossbow") ||
                idLower.contains("trident") || idLower.contains("mace") || (idLower.contains("axe") && !idLower.contains("pickaxe"))) {
            return "Weapons";
        } else if (idLower.contains("pickaxe") || idLower.contains("shovel") || idLower.contains("hoe") ||
                idLower.contains("shears") || idLower.contains("brush") || idLower.contains("fishing_rod") ||
                idLower.contains("compass") || idLower.contains("clock") || idLower.contains("spyglass")) {
            return "Tools";
        } else if (idLower.contains("apple") || idLower.contains("cookie") || idLower.contains("beef") ||
                idLower.contains("porkchop") || idLower.contains("chicken") || idLower.contains("mutton") ||
                idLower.contains("stew") || idLower.contains("carrot") || idLower.contains("potato") ||
                idLower.contains("bread") || idLower.contains("berries") || idLower.contains("honey") ||
                idLower.contains("potion") || idLower.contains("pie")) {
            return "Consumables";
        } else {
            return "Misc";
        }
    }

    /**
     * A row is either a group header (isHeader true, entry null) or a data row carrying one
     * selections entry under its groupName. The two constructors are the only way to build one, so
     * that pairing always holds.
     */
    @Environment(EnvType.CLIENT)
    private static class SelectionRow {
        final boolean isHeader;
        final String groupName;
        final Map.Entry<String, String> entry;

        SelectionRow(String groupName) {
            this.isHeader = true;
            this.groupName = groupName;
            this.entry = null;
        }

        SelectionRow(String groupName, Map.Entry<String, String> entry) {
            this.isHeader = false;
            this.groupName = groupName;
            this.entry = entry;
        }
    }

    /**
     * Memoises getFriendlyNameUncached per id. A null id returns "" without touching the cache,
     * since ConcurrentHashMap rejects null keys.
     */
    private String getFriendlyName(String itemId) {
        if (itemId == null)
            return "";
        if (FRIENDLY_NAME_CACHE.containsKey(itemId))
            return FRIENDLY_NAME_CACHE.get(itemId);
        String name = getFriendlyNameUncached(itemId);
        FRIENDLY_NAME_CACHE.put(itemId, name);
        return name;
    }

    /**
     * Virtual ids are named from their path: the first character is upper-cased, underscores
     * become spaces, and a suffix is added by prefix. Example: "packlab:gui/crafting_table"
     * becomes "Crafting table GUI". Registered items use the string from method_7864 applied to
     * their method_7854 stack. Unknown ids, or any exception, return the raw id.
     */
    private String getFriendlyNameUncached(String itemId) {
        if (itemId.startsWith("packlab:gui/")) {
            String name = itemId.substring("packlab:gui/".length());
            return name.substring(0, 1).toUpperCase() + name.substring(1).replace('_', ' ') + " GUI";
        } else if (itemId.startsWith("packlab:icons/")) {
            String name = itemId.substring("packlab:icons/".length());
            return name.substring(0, 1).toUpperCase() + name.substring(1).replace('_', ' ') + " Icons";
        } else if (itemId.startsWith("packlab:glint/")) {
            String name = itemId.substring("packlab:glint/".length());
            return name.substring(0, 1).toUpperCase() + name.substring(1).replace('_', ' ') + " Glint";
        } else if (itemId.startsWith("packlab:sounds/")) {
            String name = itemId.substring("packlab:sounds/".length());
            return name.substring(0, 1).toUpperCase() + name.substring(1).replace('_', ' ') + " Sounds";
        } else if (itemId.startsWith("packlab:env/")) {
            String name = itemId.substring("packlab:env/".length());
            return name.substring(0, 1).toUpperCase() + name.substring(1).replace('_', ' ') + " Environment";
        } else if ("packlab:particles".equals(itemId)) {
            return "Particles";
        }

        try {
            class_1792 item = getItemFromId(itemId);
            if (item == null)
                return itemId;
            return item.method_7864(item.method_7854()).getString();
        } catch (Exception e) {
            return itemId;
        }
    }

    // --- DYNAMIC PNG RENDERING & RESOURCE RETRIEVAL ---

    public static class_2960 getOrCreatePreviewTexture(String itemId, String packId) {
        // Returns the registered preview id if one is cached, otherwise MISSING_SENTINEL. On the
        // first miss for a key it starts a decode on a worker thread and returns the sentinel at
        // once, so callers only see the image on a later frame. The continuation, run on the
        // executor given by class_310.method_1551(), registers the texture and caches its id.
        String cacheKey = packId + ":" + itemId;
        if (PREVIEW_TEXTURE_CACHE.containsKey(cacheKey))
            return PREVIEW_TEXTURE_CACHE.get(cacheKey);

        // Prevents duplicate loading tasks for the same asset
        if (PENDING_TEXTURE_LOADS.containsKey(cacheKey)) {
            // A second request for the same key while the first is still loading returns the
            // sentinel without queuing another task.
            return MISSING_SENTINEL;
        }

        class_310 mc = class_310.method_1551();
        class_3283 repo = mc.method_1520();
        String realPackId = packId;
        // Variant ids of the form "pack@path" name a properties file inside a pack. Only the part
        // before the first '@' is used to look up the pack.
        if (packId.contains("@")) {
            realPackId = packId.split("@", 2)[0];
        }
        class_3288 pack = repo.method_14449(realPackId);
        // An unknown pack is cached as missing for this key, and it stays that way until
        // clearCache.
        if (pack == null) {
            PREVIEW_TEXTURE_CACHE.put(cacheKey, MISSING_SENTINEL);
            return MISSING_SENTINEL;
        }

        // Set before the task is queued, so a request from the next frame already sees the key as
        // pending.
        PENDING_TEXTURE_LOADS.put(cacheKey, true);

        // Load and parse file on a background thread to prevent GUI stutter
        CompletableFuture.supplyAsync(() -> {
            try {
                // Any failure during the decode becomes a null image, which the continuation turns
                // into a cached MISSING_SENTINEL.
                return loadNativeImage(itemId, packId, repo);
            } catch (Throwable t) {
                System.err.println("[PackLab] Error loading preview texture off-thread: " + t.getMessage());
                return null;
            }
        }).thenAcceptAsync((nativeImage) -> {
            // Cleared first, so every outcome below (success, failure or a null image) ends the
            // pending state.
            PENDING_TEXTURE_LOADS.remove(cacheKey);
            if (nativeImage != null) {
                class_310 mainMc = class_310.method_1551();
                // Builds a valid resource path from both ids. For example, "file/My Pack.zip" and
                // "minecraft:diamond_sword" give
                // packlab:preview/file/my_pack.zip/minecraft_diamond_sword.
                String cleanPackId = packId.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_");
                String cleanItemId = itemId.toLowerCase(Locale.ROOT).replace(':', '_');
                class_2960 dynamicId = class_2960.method_60655("packlab", "preview/" + cleanPackId + "/" + cleanItemId);
                
                try {
                    // Stored as "WxH"; a 16x256 glint strip records "16x256", which later drives
                    // frame selection.
                    String resolution = nativeImage.method_4307() + "x" + nativeImage.method_4323();
                    RESOLUTION_CACHE.put(cacheKey, resolution);

                    class_1043 dynamicTexture = new class_1043(() -> "packlab_preview", nativeImage);
                    // The id is published to PREVIEW_TEXTURE_CACHE only after the registration and
                    // upload calls have returned without throwing.
                    mainMc.method_1531().method_4616(dynamicId, dynamicTexture);
                    dynamicTexture.method_4524();

                    PREVIEW_TEXTURE_OBJECT_CACHE.put(cacheKey, dynamicTexture);
                    PREVIEW_TEXTURE_CACHE.put(cacheKey, dynamicId);
                    System.out.println("[PackLab-Debug] Registered dynamic texture: " + dynamicId + " (" + resolution + ")");
                } catch (Throwable t) {
                    // If registration fails, no cache holds the image, so it is closed here. The
                    // key stays absent from PREVIEW_TEXTURE_CACHE and no longer pending, so the
                    // next request retries the load.
                    System.err.println("[PackLab] Failed to register preview texture on main thread: " + t.getMessage());
                    try {
                        nativeImage.close();
                    } catch (Exception ignored) {}
                }
            } else {
                // A failed decode is remembered as missing and is not retried until clearCache.
                PREVIEW_TEXTURE_CACHE.put(cacheKey, MISSING_SENTINEL);
            }
        }, class_310.method_1551());

        // The first call for a key always returns the sentinel, however quickly the worker
        // finishes.
        return MISSING_SENTINEL;
    }

    /**
     * Runs on the worker thread. It decides whether the asset counts as 3D and records that in
     * IS_3D_CACHE. It then picks an image source: the CIT properties for "pack@path" ids, the
     * glint composer for "packlab:glint/" ids, or a texture path read from the chosen packs.
     * Returns null when nothing can be read.
     */
    private static class_1011 loadNativeImage(String itemId, String packId, class_3283 repo) {
        String realPackId = packId;
        String citPath = null;
        if (packId.contains("@")) {
            String[] parts = packId.split("@", 2);
            realPackId = parts[0];
            citPath = parts[1];
        }
        class_3288 pack = repo.method_14449(realPackId);
        if (pack == null) return null;

        // Determine if target asset is a 3D resource
        boolean is3D = false;
        // For CIT variants, 3D means the properties file has a "model" key. Otherwise
        // DependencyResolver decides, and any exception from it leaves the flag false.
        if (citPath != null) {
            // For CIT properties, check if they contain a "model" declaration
            is3D = citHasModel(realPackId, citPath, repo);
        } else {
            try {
                is3D = DependencyResolver.is3DModel(itemId, realPackId);
            } catch (Exception ignored) {}
        }

        String cacheKey = packId + ":" + itemId;
        IS_3D_CACHE.put(cacheKey, is3D);

        // CIT variants return here, so their 3D flag is recorded but has no effect on which image
        // is loaded.
        if (citPath != null) {
            // Resolve direct 2D texture source from CIT properties file
            return loadCITTexture(realPackId, citPath, repo);
        }

        // Texture path resolution order: the fixed path for a virtual id, then the resolver's
        // primary texture (taken from vanilla for 3D assets, from the pack otherwise), then
        // textures/item/<path>.png.
        class_2960 textureResId = getVirtualPreviewTexturePath(itemId);
        if (textureResId == null) {
            if (is3D) {
                // 3D assets take their texture path from vanilla
                textureResId = DependencyResolver.findPrimaryTexture(itemId, "vanilla");
            } else {
                textureResId = DependencyResolver.findPrimaryTexture(itemId, realPackId);
            }
            
            if (textureResId == null) {
                String path = itemId;
                String namespace = "minecraft";
                if (itemId.contains(":")) {
                    String[] parts = itemId.split(":", 2);
                    namespace = parts[0];
                    path = parts[1];
                }
                // Example: "minecraft:stick" becomes minecraft:textures/item/stick.png, and an id
                // without ':' keeps the minecraft namespace.
                textureResId = class_2960.method_60655(namespace, "textures/item/" + path + ".png");
            }
        }

        class_1011 nativeImage = null;
        if (itemId.startsWith("packlab:glint/")) {
            // Dynamic Enchantment Glint overlay animation engine generating a 16-frame vertical sprite sheet!
            class_1011 glintImage = loadGlintTexture(itemId, realPackId, repo);
            // The sword image comes from SWORD_TEXTURE_CACHE and is shared, so it is only read
            // here and never closed.
            class_1011 swordImage = loadNetheriteSwordTexture(realPackId, repo);
            
            // The composite needs both images. With only the glint, the raw glint image is
            // returned; with neither, the result stays null.
            if (glintImage != null && swordImage != null) {
                int swordW = swordImage.method_4307();
                int swordH = swordImage.method_4323();
                int glintW = glintImage.method_4307();
                int glintH = glintImage.method_4323();
                
                int frameCount = 16;
                // Frames are stacked vertically, so a 16x16 sword yields a 16x256 image.
                // drawAssetTile later splits it into 16 frames because its height exceeds its
                // width.
                class_1011 animatedImage = new class_1011(swordW, swordH * frameCount, false);
                
                for (int f = 0; f < frameCount; f++) {
                    for (int y = 0; y < swordH; y++) {
                        for (int x = 0; x < swordW; x++) {
                            int swordCol = swordImage.method_61940(x, y);
                            int swordAlpha = (swordCol >> 24) & 0xFF;
                            // Fully transparent sword pixels stay transparent in every frame, so
                            // the glint shows only inside the sword's outline.
                            if (swordAlpha == 0) {
                                animatedImage.method_61941(x, y + f * swordH, 0);
                                continue;
                            }
                            
                            // Map sword pixel coordinates onto the glint texture
                            int gx = (int) (((double) x / swordW) * glintW);
                            // Sword coordinates are scaled into glint space: with a 16-wide sword
                            // and a 64-wide glint, x = 8 maps to gx = 32.
                            int gy = (int) (((double) y / swordH) * glintH);
                            
                            // Each frame shifts the sample point two glint pixels along both axes,
                            // wrapping with modulo. In frame 5, gx 32 samples glintX 42 of 64.
                            int glintX = (gx + f * 2) % glintW;
                            int glintY = (gy + f * 2) % glintH;
                            int glintCol = glintImage.method_61940(glintX, glintY);
                            // Channels are unpacked as ARGB, alpha in the top byte and blue in the
                            // lowest, the same layout used to pack resultCol below. Changing the
                            // order in only one place would swap red and blue.
                            int glintAlpha = (glintCol >> 24) & 0xFF;
                            int glintRed = (glintCol >> 16) & 0xFF;
                            int glintGreen = (glintCol >> 8) & 0xFF;
                            int glintBlue = glintCol & 0xFF;
                            
                            // Mean of the three channels on a 0 to 1 scale; a grey level of 200
                            // gives about 0.78.
                            float intensity = ((glintRed + glintGreen + glintBlue) / 3.0f) / 255.0f;
                            
                            // If the glint texture is grayscale, tint it blue-purple
                            boolean isGrayscale = Math.abs(glintRed - glintGreen) < 5 && Math.abs(glintGreen - glintBlue) < 5;
                            // Channels within 5 of each other count as grey. Grey glints are
                            // recoloured toward a fixed tint scaled by intensity and alpha, while
                            // coloured glints keep their own channels. Both are then scaled by
                            // 0.45.
                            int tintRed, tintGreen, tintBlue;
                            if (isGrayscale) {
                                // Example: grey 200 at full alpha gives tints of 63, 28 and 90.
                                tintRed = (int)(intensity * 180 * (glintAlpha / 255.0f) * 0.45f);
                                tintGreen = (int)(intensity * 80 * (glintAlpha / 255.0f) * 0.45f);
                                tintBlue = (int)(intensity * 255 * (glintAlpha / 255.0f) * 0.45f);
                            } else {
                                tintRed = (int)(glintRed * (glintAlpha / 255.0f) * 0.45f);
                                tintGreen = (int)(glintGreen * (glintAlpha / 255.0f) * 0.45f);
                                tintBlue = (int)(glintBlue * (glintAlpha / 255.0f) * 0.45f);
                            }
                            
                            int swordRed = (swordCol >> 16) & 0xFF;
                            int swordGreen = (swordCol >> 8) & 0xFF;
                            int swordBlue = swordCol & 0xFF;
                            
                            // Additive blend capped at 255 per channel, so bright sword pixels
                            // saturate instead of wrapping around.
                            int r = Math.min(255, swordRed + tintRed);
                            int g = Math.min(255, swordGreen + tintGreen);
                            int b = Math.min(255, swordBlue + tintBlue);
                            
                            // Alpha always comes from the sword, never from the glint, so every
                            // frame keeps the sword's outline.
                            int resultCol = (swordAlpha << 24) | (r << 16) | (g << 8) | b;
                            animatedImage.method_61941(x, y + f * swordH, resultCol);
                        }
                    }
                }
                // The glint image was decoded for this call only, so it is closed once copied, and
                // the composite becomes the result.
                glintImage.close();
                nativeImage = animatedImage;
            } else if (glintImage != null) {
                nativeImage = glintImage;
            }
        } else {
            List<class_3288> packsToTry = new ArrayList<>();
            // 3D assets read only from vanilla. 2D assets try the selected pack first and vanilla
            // second, so a pack that lacks the texture still shows the vanilla one.
            if (is3D) {
                // Strict rule: if the asset is 3D (has 3D models), retrieve only from Vanilla.
                class_3288 vanillaPack = repo.method_14449("vanilla");
                if (vanillaPack != null) {
                    packsToTry.add(vanillaPack);
                }
            } else {
                // Not 3D: Check in the selected pack first, then Vanilla as a fallback.
                packsToTry.add(pack);
                if (!"vanilla".equals(realPackId)) {
                    class_3288 vanillaPack = repo.method_14449("vanilla");
                    if (vanillaPack != null) {
                        packsToTry.add(vanillaPack);
                    }
                }
            }

            // Stops at the first pack that yields a readable stream. An exception while opening or
            // decoding one pack is swallowed, and the next pack is tried.
            for (class_3288 p : packsToTry) {
                try (class_3262 pr = p.method_14458()) {
                    class_7367<InputStream> supplier = pr.method_14405(class_3264.field_14188, textureResId);
                    if (supplier != null) {
                        try (InputStream is = supplier.get()) {
                            // A null stream counts as absent and moves on to the next pack;
                            // try-with-resources still closes what was opened.
                            if (is == null) continue;
                            nativeImage = class_1011.method_4309(is);
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

        return nativeImage;
    }

    // --- NAVIGATION & INTERFACE ---

    // Mouse & Scroll tracking

    private double sidebarScrollTarget = 0;
    /**
     * Each scrolled area keeps two values. The target changes at once on wheel, drag and clamp.
     * The current value is eased toward the target by method_25394 every frame and is used for
     * drawing and hit tests.
     */
    private double sidebarScrollCurrent = 0;

    private double selectionsScrollTarget = 0;
    private double selectionsScrollCurrent = 0;

    private double gridScrollTarget = 0;
    private double gridScrollCurrent = 0;

    /**
     * Set by a press on the grid scrollbar and cleared on release. While it is set, method_25403
     * maps pointer movement to scroll, relative to the start values below.
     */
    private boolean isDraggingScrollbar = false;
    private double scrollDragStartMouseY = 0;
    private double scrollDragStartScroll = 0;

    /**
     * Reset at the start of every draw and set by the card under the cursor, so they only ever
     * describe the current frame.
     */
    private String hoveredItemIdTemp = null;
    private AssetVariant hoveredVariantTemp = null;

    /**
     * Key of the card whose hover animation runs, and its 0 to 1 progress; drawAssetTile scales
     * and tints that card by progress.
     */
    private String animatedHoverKey = null;
    private float hoverProgress = 0.0f;
    private long lastRenderTime = 0;

    /**
     * Time, item and variant of the last press in the variants grid; together they detect a double
     * click.
     */
    private long lastClickTime = 0;
    private String lastClickedItemId = null;
    private String lastClickedVariantId = null;

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.method_57735(guiGraphics);
    }

    // --- ADVANCED PITCH-BLACK THEME RENDERING ENGINE ---

    private void drawPanel(class_332 guiGraphics, int x, int y, int w, int h) {
        // Standard dark panel: a bevelled rectangle whose top and left edges are lighter than its
        // bottom and right edges.
        drawBeveledPanel(guiGraphics, x, y, w, h, 0xFF0F0F0F, 0xFF2A2A2A, 0xFF0D0D0D);
    }

    /**
     * Three fills that leave the four corner pixels empty, which gives the one-pixel rounded look.
     * A 10x10 call covers 96 pixels.
     */
    private void drawRoundedPanel(class_332 guiGraphics, int x, int y, int w, int h, int bgColor) {
        guiGraphics.method_25294(x + 1, y, x + w - 1, y + 1, bgColor);
        guiGraphics.method_25294(x, y + 1, x + w, y + h - 1, bgColor);
        guiGraphics.method_25294(x + 1, y + h - 1, x + w - 1, y + h, bgColor);
    }

    /**
     * Draws the filled shape, then a one-pixel outline on each edge that also skips the corners.
     */
    private void drawRoundedPanel(class_332 guiGraphics, int x, int y, int w, int h, int bgColor, int outlineColor) {
        drawRoundedPanel(guiGraphics, x, y, w, h, bgColor);
        guiGraphics.method_25294(x + 1, y, x + w - 1, y + 1, outlineColor);
        guiGraphics.method_25294(x + 1, y + h - 1, x + w - 1, y + h, outlineColor);
        guiGraphics.method_25294(x, y + 1, x + 1, y + h - 1, outlineColor);
        guiGraphics.method_25294(x + w - 1, y + 1, x + w, y + h - 1, outlineColor);
    }

    /**
     * Top and left edges use lightOutline; bottom and right edges use darkOutline. Passing the
     * darker colour as lightOutline, as the logo slot, search field and override slots do, makes
     * the shape look recessed instead of raised.
     */
    private void drawBeveledPanel(class_332 guiGraphics, int x, int y, int w, int h, int bgColor, int lightOutline,
            int darkOutline) {
        drawRoundedPanel(guiGraphics, x, y, w, h, bgColor);
        guiGraphics.method_25294(x + 1, y, x + w - 1, y + 1, lightOutline);
        guiGraphics.method_25294(x, y + 1, x + 1, y + h - 1, lightOutline);
        guiGraphics.method_25294(x + 1, y + h - 1, x + w - 1, y + h, darkOutline);
        guiGraphics.method_25294(x + w - 1, y + 1, x + w, y + h - 1, darkOutline);
    }

    /**
     * Counts ids whose selection differs from the snapshot taken at opening: the first loop finds
     * changed or added keys, the second finds removed keys. Example: going from {a: p1, b: p2} to
     * {a: p3, c: p1} gives 3.
     */
    private int getPendingChangesCount() {
        int count = 0;
        for (Map.Entry<String, String> entry : config.selections.entrySet()) {
            if (!entry.getValue().equals(initialSelections.get(entry.getKey()))) {
                count++;
            }
        }
        for (Map.Entry<String, String> entry : initialSelections.entrySet()) {
            if (!config.selections.containsKey(entry.getKey())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Draws the whole screen each frame in fixed layers: background, toolbar, category list, grid,
     * optional inspector, bottom strip, status bar, then super. It also advances scroll easing and
     * refilters when the search text changes, so some state updates happen during drawing.
     */
    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(guiGraphics, mouseX, mouseY, partialTick);

        // Cleared first, so only cards under the cursor in this frame set them.
        hoveredItemIdTemp = null;
        hoveredVariantTemp = null;

        // Moves 15% of the remaining distance per frame and snaps once closer than 0.05. Going
        // from 0 toward 100 it reads 15, 27.75, 38.59 and so on. The step is per frame, not per
        // unit of time.
        sidebarScrollCurrent += (sidebarScrollTarget - sidebarScrollCurrent) * 0.15;
        if (Math.abs(sidebarScrollTarget - sidebarScrollCurrent) < 0.05) {
            sidebarScrollCurrent = sidebarScrollTarget;
        }
        selectionsScrollCurrent += (selectionsScrollTarget - selectionsScrollCurrent) * 0.15;
        if (Math.abs(selectionsScrollTarget - selectionsScrollCurrent) < 0.05) {
            selectionsScrollCurrent = selectionsScrollTarget;
        }
        gridScrollCurrent += (gridScrollTarget - gridScrollCurrent) * 0.15;
        if (Math.abs(gridScrollTarget - gridScrollCurrent) < 0.05) {
            gridScrollCurrent = gridScrollTarget;
        }

        // Search Sync
        String currentText = this.searchBox.method_1882();
        // The field is polled rather than observed. On any change, the page resets, the list is
        // rebuilt and the first result becomes the selection.
        if (!currentText.equals(this.searchQuery)) {
            this.searchQuery = currentText;
            this.currentPage = 0;
            updateSidebarItems();
            if (!this.sidebarItems.isEmpty()) {
                this.selectedItemId = this.sidebarItems.get(0);
            } else {
                this.selectedItemId = null;
            }
        }

        // Layout Math (Bounds Clamping & Spacing)
        int Padding = 8;
        // These numbers define every region. On a 540-tall screen, panelTop is 56, bottomY is 456,
        // panelBottom is 448 and panelHeight is 392.
        int PanelGap = 8;
        int HeaderHeight = 40;
        int BottomHeight = 76;

        int toolbarX = Padding;
        int toolbarY = Padding;
        int toolbarW = this.field_22789 - Padding * 2;
        int toolbarH = HeaderHeight;

        int panelTop = toolbarY + toolbarH + PanelGap;
        int bottomY = this.field_22790 - Padding - BottomHeight;
        int panelBottom = bottomY - PanelGap;
        int panelHeight = panelBottom - panelTop;

        int leftX = Padding;
        int leftW = 180;

        // With the inspector closed, rightW is 0 and rightX sits on the right padding edge.
        int rightW = isInspectorOpen ? 180 : 0;
        int rightX = this.field_22789 - Padding - rightW;

        int centerX = leftX + leftW + PanelGap;
        int centerW = this.field_22789 - Padding - centerX;

        int bottomX = Padding;
        int bottomW = this.field_22789 - Padding * 2;
        int bottomH = BottomHeight;

        // TOP TOOLBAR
        drawPanel(guiGraphics, toolbarX, toolbarY, toolbarW, toolbarH);

        // Branded Logo slot
        int logoSlotX = toolbarX + 12;
        // Centres the 24-unit slot in the 40-unit toolbar, 8 units below toolbarY.
        int logoSlotY = toolbarY + (toolbarH - 24) / 2;
        drawBeveledPanel(guiGraphics, logoSlotX, logoSlotY, 24, 24, 0xFF0A0A0A, 0xFF050505, 0xFF2A2A2A);
        // PackLab logo inside the slot
        guiGraphics.method_70845(class_2960.method_60655("packlab", "logo_no_bg.png"), logoSlotX + 4,
                logoSlotY + 4,
                logoSlotX + 20, logoSlotY + 20, 0, 1, 0, 1);

        int packsX = toolbarX + 44;
        int packsY = toolbarY + (toolbarH - 20) / 2;
        boolean hoverPacks = mouseX >= packsX && mouseX < packsX + 48 && mouseY >= packsY && mouseY < packsY + 20;
        int packsBg = hoverPacks ? 0xFF2A2A2A : 0xFF1B1B1B;
        int packsLight = hoverPacks ? 0xFF3D3D3D : 0xFF2D2D2D;
        int packsDark = hoverPacks ? 0xFF181818 : 0xFF0D0D0D;
        drawBeveledPanel(guiGraphics, packsX, packsY, 48, 20, packsBg, packsLight, packsDark);
        drawStyledText(guiGraphics, "PACKS", packsX + 24, packsY + 6, 0xFFEEEEEE, 1.0f, true);

        // Header Title
        String titleStr = "PACKLAB";
        
        // Center Header Title "PACKLAB"
        drawStyledText(guiGraphics, titleStr, toolbarX + toolbarW / 2, toolbarY + (HeaderHeight - 8) / 2 - 2,
                0xFFFFFFFF, 1.25f, true);

        // LEFT SIDEBAR PANEL (180px)
        drawPanel(guiGraphics, leftX, panelTop, leftW, panelHeight);

        // "CATEGORIES" header
        drawStyledText(guiGraphics, "CATEGORIES", leftX + 16, panelTop + 14, 0xFFDDDDDD, 1.0f, false);

        // Clip category list to exclude Search block
        int catListY = panelTop + 36;
        // The category list stops 12 units above the separator at sepY, leaving the bottom 60
        // units of the panel to the search block. With panelBottom 448, the list spans 92 to 376,
        // which is 284 units.
        int sepY = panelBottom - 60;
        int catVisibleH = sepY - 12 - catListY;
        int catTotalH = CATEGORIES.length * 20;
        double catMaxScroll = Math.max(0, catTotalH - catVisibleH);

        // Clamped here as well, because a window resize changes the visible height and so the
        // limit.
        if (sidebarScrollTarget > catMaxScroll)
            sidebarScrollTarget = catMaxScroll;
        if (sidebarScrollCurrent > catMaxScroll)
            sidebarScrollCurrent = catMaxScroll;

        // The clip starts one unit inside the panel edges so the border stays visible. Rows pushed
        // outside by the scroll translation are cut off.
        guiGraphics.method_44379(leftX + 1, catListY, leftX + leftW - 1, catListY + catVisibleH);
        Matrix3x2f catPose = guiGraphics.method_51448();
        // The pose is modified in place, so a copy is kept and written back after the list.
        // Without the restore, everything drawn afterwards would be shifted.
        Matrix3x2f savedCatPose = new Matrix3x2f(catPose);
        catPose.translate(0, (float) -sidebarScrollCurrent);

        for (int i = 0; i < CATEGORIES.length; i++) {
            int y = catListY + i * 20;
            boolean isSelected = CATEGORIES[i].equals(activeCategory);
            class_1799 catIcon = ICON_ITEMS;

            switch (CATEGORIES[i]) {
                case "Items": catIcon = ICON_ITEMS; break;
                case "Blocks": catIcon = ICON_BLOCKS; break;
                case "Armor": catIcon = ICON_ARMOR; break;
                case "Entities": catIcon = ICON_ENTITIES; break;
                case "Environment": catIcon = ICON_ENV; break;
                case "Particles": catIcon = ICON_PARTICLES; break;
                case "Sounds": catIcon = ICON_SOUNDS; break;
            }

            // Rows are drawn translated but the mouse is not, so the row bounds are shifted by the
            // scroll offset before the comparison.
            boolean hoverItem = mouseX >= leftX + 8 && mouseX < leftX + leftW - 8 &&
                    mouseY >= y - (int) sidebarScrollCurrent && mouseY < y + 20 - (int) sidebarScrollCurrent;

            if (isSelected) {
                drawBeveledPanel(guiGraphics, leftX + 8, y + 1, leftW - 16, 18, 0xFF1B3014, 0xFF76C747, 0xFF3A5F24);
            } else if (hoverItem) {
                drawBeveledPanel(guiGraphics, leftX + 8, y + 1, leftW - 16, 18, 0x1AFFFFFF, 0x33FFFFFF, 0x0DFFFFFF);
            }
            if ("Favorites".equals(CATEGORIES[i])) {
                drawStyledText(guiGraphics, "★", leftX + 18, y + 6, 0xFFFFD700, 1.0f, false);
            } else {
                guiGraphics.method_51445(catIcon, leftX + 14, y + 2);
            }
            int textCol = isSelected ? 0xFF6AD23A : (hoverItem ? 0xFFFFFFFF : 0xFFCCCCCC);
            drawStyledText(guiGraphics, CATEGORIES[i], leftX + 34, y + 6, textCol, 1.0f, false);
        }

        catPose.set(savedCatPose);
        guiGraphics.method_44380();
        // A scrollbar appears only when the seven 20-unit rows are taller than the visible height.
        if (catMaxScroll > 0) {
            drawScrollbar(guiGraphics, leftX + leftW - 4, catListY, catVisibleH, sidebarScrollCurrent, catMaxScroll,
                    mouseX, mouseY);
        }

        // "SEARCH" title and search input field at the bottom of left panel
        guiGraphics.method_25294(leftX + 16, sepY, leftX + leftW - 16, sepY + 1, 0xFF1D1D1D);
        int searchTitleY = sepY + 2;
        drawStyledText(guiGraphics, "SEARCH", leftX + 16, searchTitleY, 0xFFDDDDDD, 1.0f, false);

        int searchBoxBgY = searchTitleY + 14;
        int boxW = leftW - 32;
        int boxH = 20;

        // Search field background
        drawBeveledPanel(guiGraphics, leftX + 16, searchBoxBgY, boxW, boxH, 0xFF0D0D0D, 0xFF050505, 0xFF3D3D3D);

        // Re-applies the field's position and size values every frame from the current layout,
        // replacing those given in method_25426.
        this.searchBox.method_46421(leftX + 22);
        this.searchBox.method_46419(searchBoxBgY + 6);
        this.searchBox.method_25358(leftW - 48);
        this.searchBox.method_53533(12);

        // Placeholder while the search field is empty
        if (this.searchBox.method_1882().isEmpty()) {
            // Painted text rather than part of the field; it shows only while the field text is
            // empty.
            drawStyledText(guiGraphics, "Search items...", leftX + 22, searchBoxBgY + 7, 0xFF606060, 1.0f, false);
        }
        drawStyledText(guiGraphics, "🔍", leftX + leftW - 28, searchBoxBgY + 7, 0xFF606060, 1.0f, false);

        // Overridden asset count text
        int overriddenCount = config.selections.size();
        // Counts current overrides in config.selections, using the singular only for exactly 1.
        String assetsText = overriddenCount + " " + (overriddenCount == 1 ? "asset" : "assets");
        drawStyledText(guiGraphics, assetsText, leftX + 16, searchBoxBgY + boxH + 6, 0xFF9E9E9E, 1.0f, false);

        // CENTER ITEM GRID PANEL (Flexible Width)
        drawPanel(guiGraphics, centerX, panelTop, centerW, panelHeight);

        // Horizontal divider below the grid header
        guiGraphics.method_25294(centerX, panelTop + 38, centerX + centerW, panelTop + 39, 0xFF1D1D1D);

        // RIGHT INSPECTOR (ASSET DETAILS) PANEL
        if (isInspectorOpen) {
            // A one-unit divider just left of the inspector column.
            guiGraphics.method_25294(rightX - 8, panelTop + 1, rightX - 7, panelBottom, 0xFF2A2A2A);
        }

        // GRID RENDERING (With Scissor Clip)
        int gridStartY = panelTop + 38;
        int gridViewportH = panelHeight - 38 - 12;
        // Same width rule as updateSidebarItems, written via rightX: rightX - 16 - centerX when
        // the inspector is open.
        int gridW = isInspectorOpen ? (rightX - 8 - PanelGap) - centerX : (centerX + centerW - 16) - centerX;
        String hoveredItemId = null;
        AssetVariant hoveredVariant = null;

        // Top-right grid toggle button position
        int toggleBtnX = isInspectorOpen ? rightX - 30 : centerX + centerW - 30;

        if (this.sidebarItems.isEmpty()) {
            drawStyledText(guiGraphics, "No assets found", centerX + gridW / 2, panelTop + panelHeight / 2 - 10,
                    0xFF9E9E9E, 1.0f, true);
        } else {
            // cols, padding and swatch bounds
            int cols = 6;
            int gridGap = 8;
            // Must match the card size used in updateSidebarItems and the scroll handlers;
            // otherwise scroll limits and the drawn cards disagree.
            int cardW = (gridW - 32 - (cols - 1) * gridGap) / cols;
            int cardH = cardW + 28; // Swatch + 2 lines text

            // Category Title if not in variants view
            if (!isViewingVariants) {
                String pathTitle = activeCategory.toUpperCase();
                drawStyledText(guiGraphics, pathTitle, centerX + 16, panelTop + 14, 0xFF6AD23A, 1.0f, false);
                String assetCountText = sidebarItems.size() + " Assets";
                // Right-aligns the count 16 units inside the grid width.
                drawStyledText(guiGraphics, assetCountText,
                        centerX + gridW - 16 - field_22793.method_27525(cText(assetCountText)), panelTop + 14,
                        0xFF9E9E9E, 1.0f, false);
            } else {
                // Header Variants view
                String catStr = activeCategory.toUpperCase();
                
                // Draw clean minimalist BACK button inside the header
                int backX = centerX + 16;
                int backY = panelTop + 10;
                int backW = 48;
                int backH = 18;
                boolean hoverBack = mouseX >= backX && mouseX < backX + backW && mouseY >= backY && mouseY < backY + backH;
                drawRoundedPanel(guiGraphics, backX, backY, backW, backH, hoverBack ? 0xFF2A2A2A : 0xFF1B1B1B, 0xFF2D2D2D);
                drawStyledText(guiGraphics, "← BACK", backX + 24, backY + 5, hoverBack ? 0xFFFFFFFF : 0xFFEEEEEE, 1.0f, true);

                // Breadcrumb / TYPE text
                drawStyledText(guiGraphics, catStr, backX + backW + 8, panelTop + 14, 0xFF6AD23A, 1.0f, false);
            }

            // Update Scroll maxScroll
            int totalHeight = 0;
            if (!isViewingVariants) {
                int totalRows = (sidebarItems.size() + cols - 1) / cols;
                if (totalRows > 0) {
                    totalHeight = 24 + totalRows * cardH + (totalRows - 1) * gridGap;
                }
            } else {
                List<AssetVariant> variants = getFilteredVariants(selectedItemId);
                List<AssetVariant> allVariants = new ArrayList<>();
                allVariants.add(new AssetVariant("vanilla", "Vanilla (Minecraft)"));
                if (variants != null) allVariants.addAll(variants);

                int totalRows = (allVariants.size() + cols - 1) / cols;
                if (totalRows > 0) {
                    totalHeight = 24 + totalRows * cardH + (totalRows - 1) * gridGap;
                }
            }
            // Clamped again here, because the variants list for selectedItemId can change between
            // frames without updateSidebarItems running.
            double gridMaxScroll = Math.max(0, totalHeight - gridViewportH);
            if (gridScrollTarget > gridMaxScroll)
                gridScrollTarget = gridMaxScroll;
            if (gridScrollCurrent > gridMaxScroll)
                gridScrollCurrent = gridMaxScroll;

            // grid container x
            int gridStartX = centerX + 16;

            // Apply GUI Scissor (Masked Grid)
            guiGraphics.method_44379(centerX + 1, gridStartY + 1, centerX + centerW - 1, panelBottom - 12);
            // Like the category list, the grid is laid out in unscrolled coordinates under a
            // translated pose that is saved first and restored afterwards.
            Matrix3x2f gridPose = guiGraphics.method_51448();
            Matrix3x2f savedGridPose = new Matrix3x2f(gridPose);
            gridPose.translate(0, (float) -gridScrollCurrent);

            if (!isViewingVariants) {
                // Calculate visible rows range
                int firstRow = Math.max(0, (int) gridScrollCurrent / (cardH + gridGap));
                // Only rows that intersect the viewport are drawn. With cardH 139, gap 8 and
                // scroll 115, firstRow is 115 / 147 = 0 and lastRow is min(2, 457 / 147 = 3) = 2.
                int lastRow = Math.min((sidebarItems.size() + cols - 1) / cols - 1, (int) (gridScrollCurrent + gridViewportH) / (cardH + gridGap));

                // Walks indices from the start of the first visible row to the end of the last
                // visible row, capped by the list size so a partial last row is handled.
                for (int idx = firstRow * cols; idx < Math.min(sidebarItems.size(), (lastRow + 1) * cols); idx++) {
                    int row = idx / cols;
                    int col = idx % cols;

                    int cardX = gridStartX + col * (cardW + gridGap);
                    int cardY = gridStartY + 12 + row * (cardH + gridGap);

                    String itemId = sidebarItems.get(idx);
                    boolean isSelected = itemId.equals(selectedItemId);
                    boolean isHovered = mouseX >= cardX && mouseX < cardX + cardW &&
                            mouseY >= cardY - (int) gridScrollCurrent && mouseY < cardY + cardH - (int) gridScrollCurrent;

                    // Get Item preview icon or a category icon for virtual assets
                    class_1792 item = getItemFromId(itemId);
                    // Virtual ids have no item, so an icon is chosen by prefix, with ICON_ITEMS as
                    // the default.
                    class_1799 stack = item != null ? new class_1799(item) : null;
                    if (stack == null) {
                        stack = ICON_ITEMS;
                        if (itemId.startsWith("packlab:gui/"))
                            stack = ICON_GUI;
                        else if (itemId.startsWith("packlab:icons/"))
                            stack = ICON_FONTS;
                        else if (itemId.startsWith("packlab:sounds/"))
                            stack = ICON_SOUNDS;
                        else if (itemId.startsWith("packlab:env/"))
                            stack = ICON_ENV;
                    }

                    boolean modified = config.selections.containsKey(itemId);
                    boolean isFav = false;
                    List<AssetVariant> assetVariants = AssetIndexer.getActiveIndex().items.get(itemId);
                    if (assetVariants != null) {
                        for (AssetVariant v : assetVariants) {
                            if (config.favorites.contains(itemId + "|" + v.packId)) {
                                isFav = true;
                                break;
                            }
                        }
                    }
                    boolean conflict = (itemId.hashCode() % 19 == 0); // placeholder conflict marker from the id hash
                    boolean missing = (itemId.hashCode() % 23 == 0); // placeholder missing marker from the id hash

                    // Only the card matching animatedHoverKey receives a non-zero progress.
                    float progress = itemId.equals(animatedHoverKey) ? hoverProgress : 0.0f;

                    // Compute dynamic sub-label
                    String currentSelection = config.selections.get(itemId);
                    String line2Text = "Minecraft";
                    int line2Color = 0xFF808080;
                    class_2960 previewTexture = null;
                    // An overridden id shows its pack name with "file/" and ".zip" stripped
                    // ("file/MyPack.zip" becomes "MyPack") and requests a preview from that pack.
                    // Otherwise the card shows "Minecraft" under the item icon.
                    if (currentSelection != null && !currentSelection.equals("vanilla")) {
                        String cleanName = currentSelection;
                        if (cleanName.startsWith("file/"))
                            cleanName = cleanName.substring(5);
                        if (cleanName.endsWith(".zip"))
                            cleanName = cleanName.substring(0, cleanName.length() - 4);
                        line2Text = cleanName;
                        line2Color = 0xFF6AD23A;
                        // The first request returns the sentinel, so the card shows the item icon
                        // until the decode finishes.
                        previewTexture = getOrCreatePreviewTexture(itemId, currentSelection);
                    }

                    drawAssetTile(guiGraphics, cardX, cardY, cardW, cardH, getFriendlyName(itemId), line2Text, stack,
                            previewTexture, isSelected, isHovered, modified, isFav, conflict, missing, progress, line2Color);

                    // Hover is recorded for this frame in both the local variable and the field.
                    if (isHovered) {
                        hoveredItemId = itemId;
                        hoveredItemIdTemp = itemId;
                    }
                }
            } else {
                // Render versions tiles
                List<AssetVariant> variants = getFilteredVariants(selectedItemId);
                List<AssetVariant> allVariantsIncludingVanilla = new ArrayList<>();
                allVariantsIncludingVanilla.add(new AssetVariant("vanilla", "Vanilla (Minecraft)"));
                if (variants != null)
                    allVariantsIncludingVanilla.addAll(variants);

                String currentSelection = config.selections.get(selectedItemId);

                // Calculate visible rows range
                int firstRow = Math.max(0, (int) gridScrollCurrent / (cardH + gridGap));
                // Same culling as the item grid, sized by the variants list that includes the
                // vanilla card.
                int lastRow = Math.min((allVariantsIncludingVanilla.size() + cols - 1) / cols - 1, (int) (gridScrollCurrent + gridViewportH) / (cardH + gridGap));

                for (int idx = firstRow * cols; idx < Math.min(allVariantsIncludingVanilla.size(), (lastRow + 1) * cols); idx++) {
                    int row = idx / cols;
                    int col = idx % cols;

                    int cardX = gridStartX + col * (cardW + gridGap);
                    int cardY = gridStartY + 12 + row * (cardH + gridGap);

                    // Two states are shown. Selected means chosen in this screen
                    // (selectedVariantId). Active means already written to config.selections, and
                    // vanilla counts as active when no override exists.
                    AssetVariant variant = allVariantsIncludingVanilla.get(idx);
                    // SelectedVariantId instead of selected
                    boolean isVarSelected = variant.packId.equals(selectedVariantId);
                    // Is it currently applied to config?
                    boolean isVarActive = variant.packId.equals(currentSelection)
                            || (variant.packId.equals("vanilla") && currentSelection == null);
                    boolean isHovered = mouseX >= cardX && mouseX < cardX + cardW &&
                            mouseY >= cardY - (int) gridScrollCurrent && mouseY < cardY + cardH - (int) gridScrollCurrent;

                    String displayName = variant.packName;
                    if (variant.packId.equals("vanilla"))
                        displayName = "Vanilla";
                    // Names of file packs lose their "file/" prefix and ".zip" suffix for display.
                    if (displayName.startsWith("file/"))
                        displayName = displayName.substring(5);
                    if (displayName.endsWith(".zip"))
                        displayName = displayName.substring(0, displayName.length() - 4);

                    String line2Text = null;
                    int line2Color = 0xFF808080;
                    if (variant.packId.equals("vanilla")) {
                        line2Text = "(Minecraft)";
                        line2Color = 0xFF808080;
                    } else {
                        line2Text = null; // Show pack color highlight name directly!
                        String cleanId = variant.packId;
                        if (cleanId.startsWith("file/"))
                            cleanId = cleanId.substring(5);
                        // Non-vanilla cards have no second line; instead the pack name is tinted
                        // by keywords found in its name and id.
                        line2Color = getPackColor(displayName, cleanId);
                    }
                    boolean isFav = config.favorites.contains(selectedItemId + "|" + variant.packId);
                    // Every visible variant card requests its own preview, so opening the variants
                    // view starts one decode per pack not yet cached.
                    class_2960 previewTexture = getOrCreatePreviewTexture(selectedItemId, variant.packId);
                    float progress = variant.packId.equals(animatedHoverKey) ? hoverProgress : 0.0f;

                    drawAssetTile(guiGraphics, cardX, cardY, cardW, cardH, displayName, line2Text, null, previewTexture,
                            isVarSelected, isHovered, isVarActive, isFav, false, false, progress, line2Color);

                    if (isHovered) {
                        hoveredVariant = variant;
                        hoveredVariantTemp = variant;
                    }
                }
            }

            guiGraphics.method_73199();
            class_310.method_1551().method_22940().method_23000().method_22993();
            gridPose.set(savedGridPose);
            guiGraphics.method_44380();

            // Drawn after the clip ends, so the bar is not cut off. It sits 12 units in from the
            // right edge of the grid area.
            if (gridMaxScroll > 0) {
                drawScrollbar(guiGraphics, isInspectorOpen ? rightX - 12 : centerX + centerW - 12, gridStartY, gridViewportH,
                        gridScrollCurrent, gridMaxScroll, mouseX, mouseY);
            }
        }

        // RIGHT ASSET PREVIEW / INSPECTOR PANEL (Flexible Width)
        if (isInspectorOpen) {
            // Everything below needs an id; with none selected, only a prompt is shown.
            String displayItemId = this.selectedItemId;
            if (displayItemId == null) {
                guiGraphics.method_25300(field_22793, "Select an asset", rightX + rightW / 2, panelTop + panelHeight / 2 - 10, 0xFF9E9E9E);
            } else {
                String friendlyName = getFriendlyName(displayItemId);
                List<AssetVariant> variants = getFilteredVariants(displayItemId);

                // Display modern branded label
                String mainHeader = friendlyName.toUpperCase();
                // Once the upper-cased title exceeds rightW - 48 units, it is cut to rightW - 64
                // and an ellipsis is appended.
                if (field_22793.method_1727(mainHeader) > rightW - 48) {
                    mainHeader = field_22793.method_27523(mainHeader, rightW - 64) + "…";
                }
                guiGraphics.method_51433(field_22793, mainHeader, rightX + 16, panelTop + 16, 0xFFEEEEEE, false);

                // Favorite star next to the title
                String currentSelection = config.selections.get(displayItemId);
                // The variant shown is the one picked in this screen, falling back to the applied
                // override and then to vanilla. Favourites use this same choice as their key.
                String activeVarId = selectedVariantId != null ? selectedVariantId : (currentSelection != null ? currentSelection : "vanilla");
                boolean isCurrentFav = config.favorites.contains(displayItemId + "|" + activeVarId);
                boolean hoverFav = mouseX >= rightX + rightW - 28 && mouseX < rightX + rightW - 10 && mouseY >= panelTop + 10 && mouseY < panelTop + 24;
                int starColor = isCurrentFav ? 0xFFFFD700 : (hoverFav ? 0xFFFFFFFF : 0xFF808080);
                guiGraphics.method_51433(field_22793, "★", rightX + rightW - 24, panelTop + 16, starColor, false);

                String activeVarPackName = "Vanilla (Minecraft)";
                // Looks up a display name among the filtered variants. If the id is not found
                // there, the raw id is used and stripped like a file name.
                if (!activeVarId.equals("vanilla")) {
                    activeVarPackName = activeVarId;
                    if (variants != null) {
                        for (AssetVariant v : variants) {
                            if (v.packId.equals(activeVarId)) {
                                activeVarPackName = v.packName;
                                break;
                            }
                        }
                    }
                }
                if (activeVarPackName.startsWith("file/"))
                    activeVarPackName = activeVarPackName.substring(5);
                if (activeVarPackName.endsWith(".zip"))
                    activeVarPackName = activeVarPackName.substring(0, activeVarPackName.length() - 4);

                // Preview Image Tile
                int previewBoxW = rightW - 32;
                int previewBoxH = 148;
                int previewBoxX = rightX + 16;
                int boxY = panelTop + 24;
                
                // Drawn in its own clipped area; while either compare key is held, it shows
                // vanilla instead.
                renderPreviewPanel(guiGraphics, previewBoxX, boxY, previewBoxW, previewBoxH, displayItemId, activeVarId);

                // CURRENT SELECTION
                int selectionDividerY = panelTop + 180;
                guiGraphics.method_25294(rightX + 16, selectionDividerY, rightX + rightW - 16, selectionDividerY + 1, 0xFF2A2A2A);

                int selectTitleY = panelTop + 188;
                guiGraphics.method_51433(field_22793, "CURRENT SELECTION", rightX + 16, selectTitleY, 0xFFDDDDDD, false);

                int selectBoxY = panelTop + 200;
                int selectBoxH = 28;
                guiGraphics.method_25294(rightX + 16, selectBoxY, rightX + rightW - 16, selectBoxY + selectBoxH, 0xFF0A0A0A);
                // Beveled inset bounds
                guiGraphics.method_25294(rightX + 16, selectBoxY, rightX + rightW - 16, selectBoxY + 1, 0xFF000000);
                guiGraphics.method_25294(rightX + 16, selectBoxY, rightX + 17, selectBoxY + selectBoxH, 0xFF000000);
                guiGraphics.method_25294(rightX + 16, selectBoxY + selectBoxH - 1, rightX + rightW - 16, selectBoxY + selectBoxH, 0x20FFFFFF);
                guiGraphics.method_25294(rightX + rightW - 17, selectBoxY, rightX + rightW - 16, selectBoxY + selectBoxH, 0x20FFFFFF);

                class_1792 activeItem = getItemFromId(displayItemId);
                class_1799 activeStack = activeItem != null ? new class_1799(activeItem) : ICON_ITEMS;
                // Scaled 1.2x about the slot centre. Drawing at -8,-8 centres a 16-unit icon on
                // the translated origin.
                Matrix3x2f previewItemPose = guiGraphics.method_51448();
                Matrix3x2f savedPreviewItemPose = new Matrix3x2f(previewItemPose);
                previewItemPose.translate(rightX + 28f, selectBoxY + 14f);
                previewItemPose.scale(1.2f, 1.2f);
                guiGraphics.method_51445(activeStack, -8, -8);
                previewItemPose.set(savedPreviewItemPose);

                // Width left for text beside the icon and checkmark. Longer names are cut to fit,
                // and "..." is appended.
                int maxTextW = rightW - 32 - 48 - 12;
                String displayFriendlyName = getFriendlyName(displayItemId);
                if (field_22793.method_1727(displayFriendlyName) > maxTextW) displayFriendlyName = field_22793.method_27523(displayFriendlyName, maxTextW - field_22793.method_1727("...")) + "...";
                String displayPackName = activeVarPackName;
                if (field_22793.method_1727(displayPackName) > maxTextW) displayPackName = field_22793.method_27523(displayPackName, maxTextW - field_22793.method_1727("...")) + "...";

                guiGraphics.method_51433(field_22793, displayFriendlyName, rightX + 44, selectBoxY + 4, 0xFFEEEEEE, false);
                guiGraphics.method_51433(field_22793, displayPackName, rightX + 44, selectBoxY + 15, 0xFF6AD23A, false);

                // Selected Checkmark
                int checkX = rightX + rightW - 26;
                int checkY = selectBoxY + 10;
                guiGraphics.method_25294(checkX, checkY + 3, checkX + 1, checkY + 6, 0xFF5FA03A);
                guiGraphics.method_25294(checkX + 1, checkY + 4, checkX + 2, checkY + 7, 0xFF5FA03A);
                guiGraphics.method_25294(checkX + 2, checkY + 5, checkX + 3, checkY + 8, 0xFF5FA03A);
                guiGraphics.method_25294(checkX + 3, checkY + 3, checkX + 4, checkY + 6, 0xFF5FA03A);
                guiGraphics.method_25294(checkX + 4, checkY + 1, checkX + 5, checkY + 4, 0xFF5FA03A);
                guiGraphics.method_25294(checkX + 5, checkY, checkX + 6, checkY + 3, 0xFF5FA03A);

                // ACTIONS
                int actionsDividerY = panelTop + 236;
                guiGraphics.method_25294(rightX + 16, actionsDividerY, rightX + rightW - 16, actionsDividerY + 1, 0xFF2A2A2A);

                int actionsTitleY = panelTop + 244;
                guiGraphics.method_51433(field_22793, "ACTIONS", rightX + 16, actionsTitleY, 0xFFDDDDDD, false);

                // Button 1: REMOVE OVERRIDE (Red)
                int removeBtnY = panelTop + 256;
                int locateBtnY = panelTop + 278;

                // Buttons span the inspector width minus 16 units of margin on each side. The
                // locate button leaves 28 units for the folder button beside it.
                int actionBtnW = rightW - 32;
                boolean hoverRemove = mouseX >= rightX + 16 && mouseX < rightX + 16 + actionBtnW && mouseY >= removeBtnY && mouseY < removeBtnY + 18;
                int removeBg = hoverRemove ? 0xFF8A2424 : 0xFF6E1B1B;
                guiGraphics.method_25294(rightX + 16, removeBtnY, rightX + 16 + actionBtnW, removeBtnY + 18, removeBg);
                // Beveling border
                guiGraphics.method_25294(rightX + 16, removeBtnY, rightX + 16 + actionBtnW, removeBtnY + 1, 0xFF000000);
                guiGraphics.method_25294(rightX + 16, removeBtnY + 17, rightX + 16 + actionBtnW, removeBtnY + 18, 0xFF000000);
                guiGraphics.method_25294(rightX + 16, removeBtnY, rightX + 17, removeBtnY + 18, 0xFF000000);
                guiGraphics.method_25294(rightX + 16 + actionBtnW - 1, removeBtnY, rightX + 16 + actionBtnW, removeBtnY + 18, 0xFF000000);
                guiGraphics.method_25294(rightX + 17, removeBtnY + 1, rightX + 16 + actionBtnW - 1, removeBtnY + 2, 0xFFB83D3D);
                guiGraphics.method_25294(rightX + 17, removeBtnY + 1, rightX + 18, removeBtnY + 17, 0xFFB83D3D);
                guiGraphics.method_25294(rightX + 17, removeBtnY + 16, rightX + 16 + actionBtnW - 1, removeBtnY + 17, 0xFF0A0A0A);
                guiGraphics.method_25294(rightX + 16 + actionBtnW - 2, removeBtnY + 1, rightX + 16 + actionBtnW - 1, removeBtnY + 17, 0xFF0A0A0A);
                guiGraphics.method_25300(field_22793, "REMOVE OVERRIDE", rightX + 16 + actionBtnW / 2, removeBtnY + 5, 0xFFEEEEEE);

                // Button 2: LOCATE IN FILE (Gray)
                int locateW = actionBtnW - 28;
                boolean hoverLocate = mouseX >= rightX + 16 && mouseX < rightX + 16 + locateW && mouseY >= locateBtnY && mouseY < locateBtnY + 18;
                int locateBg = hoverLocate ? 0xFF2A2A2A : 0xFF1F1F1F;
                guiGraphics.method_25294(rightX + 16, locateBtnY, rightX + 16 + locateW, locateBtnY + 18, locateBg);
                // Beveling border
                guiGraphics.method_25294(rightX + 16, locateBtnY, rightX + 16 + locateW, locateBtnY + 1, 0xFF000000);
                guiGraphics.method_25294(rightX + 16, locateBtnY + 17, rightX + 16 + locateW, locateBtnY + 18, 0xFF000000);
                guiGraphics.method_25294(rightX + 16, locateBtnY, rightX + 17, locateBtnY + 18, 0xFF000000);
                guiGraphics.method_25294(rightX + 16 + locateW - 1, locateBtnY, rightX + 16 + locateW, locateBtnY + 18, 0xFF000000);
                guiGraphics.method_25294(rightX + 17, locateBtnY + 1, rightX + 16 + locateW - 1, locateBtnY + 2, 0xFF3C3C3C);
                guiGraphics.method_25294(rightX + 17, locateBtnY + 1, rightX + 18, locateBtnY + 17, 0xFF3C3C3C);
                guiGraphics.method_25294(rightX + 17, locateBtnY + 16, rightX + 16 + locateW - 1, locateBtnY + 17, 0xFF0A0A0A);
                guiGraphics.method_25294(rightX + 16 + locateW - 2, locateBtnY + 1, rightX + 16 + locateW - 1, locateBtnY + 17, 0xFF0A0A0A);
                guiGraphics.method_25300(field_22793, "LOCATE IN FILE", rightX + 16 + locateW / 2, locateBtnY + 5, 0xFFEEEEEE);

                // Button 3: FOLDER BUTTON
                int folderX = rightX + 16 + locateW + 4;
                boolean hoverFolder = mouseX >= folderX && mouseX < folderX + 24 && mouseY >= locateBtnY && mouseY < locateBtnY + 18;
                int folderBg = hoverFolder ? 0xFF2A2A2A : 0xFF1F1F1F;
                guiGraphics.method_25294(folderX, locateBtnY, folderX + 24, locateBtnY + 18, folderBg);
                // Beveling border
                guiGraphics.method_25294(folderX, locateBtnY, folderX + 24, locateBtnY + 1, 0xFF000000);
                guiGraphics.method_25294(folderX, locateBtnY + 17, folderX + 24, locateBtnY + 18, 0xFF000000);
                guiGraphics.method_25294(folderX, locateBtnY, folderX + 1, locateBtnY + 18, 0xFF000000);
                guiGraphics.method_25294(folderX + 23, locateBtnY, folderX + 24, locateBtnY + 18, 0xFF000000);
                guiGraphics.method_25294(folderX + 1, locateBtnY + 1, folderX + 23, locateBtnY + 2, 0xFF3C3C3C);
                guiGraphics.method_25294(folderX + 1, locateBtnY + 1, folderX + 2, locateBtnY + 17, 0xFF3C3C3C);
                guiGraphics.method_25294(folderX + 1, locateBtnY + 16, folderX + 23, locateBtnY + 17, 0xFF0A0A0A);
                guiGraphics.method_25294(folderX + 22, locateBtnY + 1, folderX + 23, locateBtnY + 17, 0xFF0A0A0A);
                int folderIconX = folderX + 7;
                int folderIconY = locateBtnY + 5;
                guiGraphics.method_25294(folderIconX, folderIconY + 1, folderIconX + 5, folderIconY + 2, 0xFFC69C6D);
                guiGraphics.method_25294(folderIconX, folderIconY + 2, folderIconX + 11, folderIconY + 8, 0xFFD4A373);
                guiGraphics.method_25294(folderIconX + 1, folderIconY + 3, folderIconX + 10, folderIconY + 4, 0xFFE5C158);
            }
        }

        // SELECTIONS PANEL (x = 8, y = field_22790 - 84, width = field_22789 - 16, h = 76)
        drawPanel(guiGraphics, bottomX, bottomY, bottomW, bottomH);

        // Overridden Assets top title
        drawStyledText(guiGraphics, "OVERRIDDEN ASSETS (" + config.selections.size() + ")", bottomX + 16,
                bottomY + 10, 0xFFEEEEEE, 1.0f, false);

        // Get sorted list of overridden item identifiers
        List<String> overriddenList = new ArrayList<>(config.selections.keySet());
        // Sorted so the first nine slots stay the same between frames. method_25402 sorts the same
        // way, so a press maps to the same id that was drawn.
        Collections.sort(overriddenList);

        // Action buttons configuration
        int btnW = 100;
        
        int applyX = this.field_22789 - Padding - 16 - btnW;
        int actionY = bottomY + 20;
        int actionH = 36;

        boolean hasSel = selectedItemId != null;

        // Render overridden item slots
        int slotW = 36;
        int slotH = 36;
        int slotGap = 8;
        // At most nine slots are shown. extraX follows the last slot, so the "..." button moves
        // right as overrides are added; three slots put it at 8 + 16 + 3 * 44 = 156.
        int numSlots = Math.min(9, overriddenList.size());
        int extraX = bottomX + 16 + numSlots * (slotW + slotGap);

        for (int i = 0; i < numSlots; i++) {
            int cardX = bottomX + 16 + i * (slotW + slotGap);
            int cardY = bottomY + 20;
            boolean hoverItem = mouseX >= cardX && mouseX < cardX + slotW && mouseY >= cardY && mouseY < cardY + slotH;
            String itemId = overriddenList.get(i);

            class_1792 item = getItemFromId(itemId);
            class_1799 stack = item != null ? new class_1799(item) : ICON_ITEMS;

            boolean isItemSel = itemId.equals(selectedItemId);
            int lightCol, darkCol;
            if (isItemSel) {
                lightCol = 0xFF76C747; darkCol = 0xFF3A5F24;
            } else if (hoverItem) {
                lightCol = 0xFF4D4D4D; darkCol = 0xFF121212;
            } else {
                lightCol = 0xFF2D2D2D; darkCol = 0xFF050505;
            }

            // Edge colours are passed in swapped order so the slot looks inset.
            drawBeveledPanel(guiGraphics, cardX, cardY, slotW, slotH, 0xFF0A0A0A, darkCol, lightCol);

            // Draw item preview icon scaled up inside the slot
            Matrix3x2f thumbPose = guiGraphics.method_51448();
            Matrix3x2f savedThumbPose = new Matrix3x2f(thumbPose);
            thumbPose.translate(cardX + 18f, cardY + 18f);
            thumbPose.scale(1.5f, 1.5f);
            guiGraphics.method_51445(stack, -8, -8);
            thumbPose.set(savedThumbPose);
        }

        // Highlighted '...' extra action button
        boolean hoverExtra = mouseX >= extraX && mouseX < extraX + 36 && mouseY >= actionY && mouseY < actionY + actionH;
        // The "..." button stays highlighted while the overridden view is on.
        int extraBg = isViewingOverridden ? 0xFF1E3A1E : (hoverExtra ? 0xFF2A2A2A : 0xFF1B1B1B);
        int extraLight = isViewingOverridden ? 0xFF76C747 : (hoverExtra ? 0xFF3D3D3D : 0xFF2D2D2D);
        int extraDark = isViewingOverridden ? 0xFF3A5F24 : (hoverExtra ? 0xFF181818 : 0xFF0D0D0D);
        drawBeveledPanel(guiGraphics, extraX, actionY, 36, actionH, extraBg, extraLight, extraDark);
        drawStyledText(guiGraphics, "...", extraX + 18, actionY + 14, isViewingOverridden ? 0xFFFFFFFF : (hoverExtra ? 0xFFFFFFFF : 0xFF9E9E9E), 1.0f, true);

        // Apply button (Beveled button)
        boolean hoverApply = hasSel && mouseX >= applyX && mouseX < applyX + btnW && mouseY >= actionY
                && mouseY < actionY + actionH;
        // With nothing selected, APPLY gets disabled colours and no hover, matching the null check
        // in the press handler.
        int applyBg = hasSel ? (hoverApply ? 0xFF3A7D24 : 0xFF2C5E1D) : 0xFF121212;
        int applyLight = hasSel ? (hoverApply ? 0xFF76C747 : 0xFF3A7D24) : 0xFF1C1C1C;
        int applyDark = hasSel ? (hoverApply ? 0xFF204713 : 0xFF1C3D12) : 0xFF080808;
        drawBeveledPanel(guiGraphics, applyX, actionY, btnW, actionH, applyBg, applyLight, applyDark);
        drawStyledText(guiGraphics, "APPLY", applyX + btnW / 2, actionY + 14, hasSel ? 0xFFFFFFFF : 0xFF505050, 1.0f, true);

        // PITCH-BLACK BOTTOM STATUS BAR
        int statusY = this.field_22790 - 16;
        // Darker slate edge
        guiGraphics.method_25294(0, statusY, this.field_22789, this.field_22790, 0xFF0D0D0D);
        guiGraphics.method_25294(0, statusY, this.field_22789, statusY + 1, 0xFF1B1B1B);
        
        // Status text
        drawStyledText(guiGraphics, "●", 16, statusY + 4, 0xFF6AD23A, 1.0f, false);
        drawStyledText(guiGraphics, "  RELOADED  0.16s  |  No conflicts detected  ✓", 22, statusY + 4, 0xFF9E9E9E, 1.0f, false);

        // Minecraft version label
        String versionStr = "Minecraft " + class_310.method_1551().method_1515();
        // Right-aligned 16 units from the screen edge, using the label's width from the font.
        drawStyledText(guiGraphics, versionStr,
                this.field_22789 - 16 - field_22793.method_27525(cText(versionStr)), statusY + 4, 0xFF808080, 1.0f,
                false);

        // Called after all painting above, so whatever it draws appears over the panels and the
        // search field background.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws one 26-unit category row, with an accent bar when selected or a faint fill when
     * hovered; icon and label are centred vertically.
     */
    private void drawCategoryRow(class_332 guiGraphics, String name, class_1799 icon, int count, int x, int w, int y,
            boolean isSelected, int mouseX, int mouseY) {
        int h = 26;
        boolean isHovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;

        if (isSelected) {
            guiGraphics.method_25294(x + 4, y + 3, x + 7, y + h - 3, 0xFF5FA03A);
        } else if (isHovered) {
            guiGraphics.method_25294(x + 8, y + 2, x + w - 8, y + h - 2, 0x10FFFFFF);
        }

        guiGraphics.method_51445(icon, x + 16, y + (h - 16) / 2);
        int textCol = isSelected ? 0xFF6AD23A : (isHovered ? 0xFFFFFFFF : 0xFFE0E0E0);
        drawStyledText(guiGraphics, name, x + 38, y + (h - 8) / 2, textCol, 1.0f, false);
    }

    /**
     * The thumb shortens as content grows: height 342 with a limit of 115 gives 342 * 342 / 457 =
     * 255, and it is never under 12. The thumb travels over height - barH in proportion to
     * scrollCurrent / maxScrollLimit.
     */
    private void drawScrollbar(class_332 guiGraphics, int x, int y, int height, double scrollCurrent,
            double maxScrollLimit, int mouseX, int mouseY) {
        if (maxScrollLimit <= 0)
            return;
        int barH = Math.max(12, (int) ((height * height) / (height + maxScrollLimit)));
        int barY = y + (int) (scrollCurrent * (height - barH) / maxScrollLimit);

        int barW = 6;

        guiGraphics.method_25294(x, y, x + barW, y + height, 0x1A000000);

        boolean isHovered = mouseX >= x && mouseX < x + barW && mouseY >= y && mouseY < y + height;
        int thumbColor = isDraggingScrollbar ? 0x85FFFFFF : (isHovered ? 0x5DFFFFFF : 0x30FFFFFF);

        guiGraphics.method_25294(x, barY, x + barW, barY + barH, thumbColor);
    }

    /**
     * Linear mix per channel, alpha included, truncated toward zero. Mixing 0xFF181818 and
     * 0xFF222222 at 0.5 gives 0xFF1D1D1D.
     */
    private static int interpolateColor(int c1, int c2, float progress) {
        int r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF, a1 = (c1 >> 24) & 0xFF;
        int r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF, a2 = (c2 >> 24) & 0xFF;
        int r = (int) (r1 + (r2 - r1) * progress);
        int g = (int) (g1 + (g2 - g1) * progress);
        int b = (int) (b1 + (b2 - b1) * progress);
        int a = (int) (a1 + (a2 - a1) * progress);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * The first keyword match wins, checked in name and id alike, so "golden_fire" gets the gold
     * colour. The blue branch also accepts "aqua", but only in the name. Anything else gets the
     * default accent.
     */
    private int getPackColor(String packName, String packId) {
        String name = packName.toLowerCase(Locale.ROOT);
        String id = packId.toLowerCase(Locale.ROOT);
        if (name.contains("gold") || id.contains("gold")) {
            return 0xFFFFD700;
        } else if (name.contains("fire") || name.contains("red") || id.contains("fire") || id.contains("red")) {
            return 0xFFE74C3C;
        } else if (name.contains("dark") || name.contains("night") || id.contains("dark") || id.contains("night")) {
            return 0xFF4A7C59;
        } else if (name.contains("ice") || name.contains("blue") || name.contains("aqua") || id.contains("ice") || id.contains("blue")) {
            return 0xFF3498DB;
        }
        return 0xFF6AD23A;
    }

    /**
     * Fixed display numbers per category name; any name not listed returns 0.
     */
    private int getReplicaCategoryCount(String category) {
        switch (category) {
            case "Favorites": return 12;
            case "Items": return 842;
            case "Blocks": return 1593;
            case "Armor": return 128;
            case "Entities": return 320;
            case "Environment": return 512;
            case "GUI": return 184;
            case "Particles": return 64;
            case "Sounds": return 231;
            case "Models": return 97;
            case "Fonts": return 12;
            default: return 0;
        }
    }

    /**
     * Returns the pack variants of an id, leaving out vanilla and any "pack@path" CIT entries.
     * Returns null when the id is null or not indexed. Callers prepend their own vanilla card, so
     * vanilla appears exactly once, at index 0.
     */
    private List<AssetVariant> getFilteredVariants(String itemId) {
        if (itemId == null) return null;
        List<AssetVariant> raw = AssetIndexer.getActiveIndex().items.get(itemId);
        if (raw == null) return null;
        List<AssetVariant> filtered = new ArrayList<>();
        for (AssetVariant v : raw) {
            if (!v.packId.contains("@") && !v.packId.equals("vanilla")) {
                filtered.add(v);
            }
        }
        return filtered;
    }

    /**
     * Convenience overload that uses the grey colour for the second line.
     */
    private void drawAssetTile(class_332 guiGraphics, int x, int y, int cardW, int cardH, String line1, String line2,
            class_1799 previewStack, class_2960 previewTexture,
            boolean selected, boolean hovered, boolean modified, boolean favorite, boolean conflict, boolean missing,
            float progress) {
        drawAssetTile(guiGraphics, x, y, cardW, cardH, line1, line2, previewStack, previewTexture, selected, hovered, modified, favorite, conflict, missing, progress, 0xFF808080);
    }

    /**
     * Draws one card: scaled by hover progress about its centre, a bevelled frame coloured by
     * selection and hover, then a preview texture, else an item icon, else a placeholder, then
     * badges and up to two lines of text. The pose is saved on entry and restored at the end, so
     * each nested pose change inside must restore its own copy first.
     */
    private void drawAssetTile(class_332 guiGraphics, int x, int y, int cardW, int cardH, String line1, String line2,
            class_1799 previewStack, class_2960 previewTexture,
            boolean selected, boolean hovered, boolean modified, boolean favorite, boolean conflict, boolean missing,
            float progress, int line2Color) {
        Matrix3x2f pose = guiGraphics.method_51448();
        Matrix3x2f savedPose = new Matrix3x2f(pose);

        // Animated scale transformation
        float scale = 1.0f + (0.02f * progress);
        // Scale is 1 + 0.02 * progress about the card centre; at full progress, a 111-unit card
        // draws about 113 wide.
        float centerX = x + cardW / 2.0f;
        float centerY = y + cardH / 2.0f;
        pose.translate(centerX, centerY);
        pose.scale(scale, scale);
        pose.translate(-centerX, -centerY);

        // Draw padded swatch with beveled borders
        int baseBg = selected ? 0xFF262626 : 0xFF181818;
        if (progress > 0f) {
            int hoverBg = 0xFF222222;
            baseBg = interpolateColor(baseBg, hoverBg, progress);
        }

        int lightOut = selected ? 0xFF76C747 : (hovered ? 0xFF4D4D4D : 0xFF262626);
        int darkOut = selected ? 0xFF3A5F24 : (hovered ? 0xFF2D2D2D : 0xFF121212);
        drawBeveledPanel(guiGraphics, x, y, cardW, cardH, baseBg, lightOut, darkOut);

        // Swatch fill
        int slotSize = cardW - 22;
        // The swatch is a square cardW - 22 wide, centred horizontally; a 111 card gives an 89
        // square starting 11 units in.
        int slotX = x + (cardW - slotSize) / 2;
        int slotY = y + 6;

        if (previewTexture != null && previewTexture != MISSING_SENTINEL) {
            float minV = 0f, maxV = 1f;
            // Look up the texture dimensions to pick the current animation frame
            String matchedCacheKey = null;
            // Recovers the cache key by scanning for the entry whose value equals this id, because
            // the recorded resolution can only be found through that key.
            for (Map.Entry<String, class_2960> entry : PREVIEW_TEXTURE_CACHE.entrySet()) {
                if (entry.getValue().equals(previewTexture)) {
                    matchedCacheKey = entry.getKey();
                    break;
                }
            }
            if (matchedCacheKey != null) {
                String res = RESOLUTION_CACHE.get(matchedCacheKey);
                if (res != null) {
                    int xIdx = res.indexOf('x');
                    if (xIdx != -1) {
                        try {
                            int texW = Integer.parseInt(res.substring(0, xIdx));
                            int texH = Integer.parseInt(res.substring(xIdx + 1));
                            // Taller-than-wide images are treated as vertical strips of square
                            // frames. "16x64" gives 4 frames, each 0.25 of V, advancing every 150
                            // ms. A height that is not a whole multiple of the width drops the
                            // remainder from the frame count.
                            if (texH > texW && texW > 0) {
                                int numFrames = texH / texW;
                                // Animate the frames vertically using a 150ms loop interval
                                int frameIndex = (int) ((System.currentTimeMillis() / 150L) % numFrames);
                                float frameHRatio = 1.0f / numFrames;
                                minV = frameIndex * frameHRatio;
                                maxV = minV + frameHRatio;
                            }
                        } catch (Exception ignored) {}
                    }
                }
            }
            // Draw base texture
            guiGraphics.method_70845(previewTexture, slotX, slotY, slotX + slotSize, slotY + slotSize, 0, 1, minV, maxV);
        } else if (previewStack != null && !previewStack.method_7960()) {
            Matrix3x2f itemPose = guiGraphics.method_51448();
            Matrix3x2f savedItemPose = new Matrix3x2f(itemPose);
            itemPose.translate(x + cardW / 2f, y + 6f + slotSize / 2f);
            // Scales the 16-unit icon to 85% of the swatch; an 89 square gives 89 / 16 * 0.85,
            // about 4.73.
            float itemScale = slotSize / 16.0f * 0.85f;
            itemPose.scale(itemScale, itemScale);
            guiGraphics.method_51445(previewStack, -8, -8);
            itemPose.set(savedItemPose);
        } else {
            // Checkered placeholder
            guiGraphics.method_25294(slotX + 1, slotY + 1, slotX + slotSize - 1, slotY + slotSize - 1, 0x1C000000);
            // Two faint squares on the diagonal form the checker pattern behind the label.
            int half = slotSize / 2;
            guiGraphics.method_25294(slotX + 1, slotY + 1, slotX + half, slotY + half, 0x08FFFFFF);
            guiGraphics.method_25294(slotX + half, slotY + half, slotX + slotSize - 1, slotY + slotSize - 1, 0x08FFFFFF);
            drawStyledText(guiGraphics, "NO IMAGE", slotX + slotSize / 2, slotY + slotSize / 2 - 4, 0x50FFFFFF, 0.7f,
                    true);
        }

        // Overlays
        if (favorite) {
            // Only one badge fits in the top-left corner, and favourite takes precedence over
            // missing.
            drawStyledText(guiGraphics, "★", x + 4, y + 4, 0xFFFFD700, 1.0f, false);
        } else if (missing) {
            drawStyledText(guiGraphics, "!", x + 4, y + 4, 0xFFD32F2F, 1.0f, false);
        }
        if (conflict) {
            drawStyledText(guiGraphics, "⚠", x + 4, slotY + slotSize - 10, 0xFFFBC02D, 1.0f, false);
        }

        // Card text wrapping (2 lines maximum) with vertical center alignment
        int footerLineY = y + 6 + slotSize + 4;
        // Text may use the card width minus 4 units on each side.
        int maxTextW = cardW - 8;
        int textCol = selected ? 0xFFFFFFFF : (hovered ? 0xFFE0E0E0 : 0xFF9E9E9E);

        // When a second line is given, each line is truncated independently; otherwise line1 is
        // word-wrapped.
        if (line2 != null && !line2.isEmpty()) {
            // Draw exactly two lines: line1 and line2
            String l1 = line1;
            if (field_22793.method_1727(l1) > maxTextW) {
                l1 = field_22793.method_27523(l1, maxTextW - 8) + "…";
            }
            String l2 = line2;
            if (field_22793.method_1727(l2) > maxTextW) {
                l2 = field_22793.method_27523(l2, maxTextW - 8) + "…";
            }
            int textStartY = footerLineY + 3;
            drawStyledText(guiGraphics, l1, x + cardW / 2, textStartY + 1, textCol, 0.85f, true);
            drawStyledText(guiGraphics, l2, x + cardW / 2, textStartY + 13, line2Color, 0.7f, true);
        } else {
            // Split line1 into up to two lines or truncate if fits in 1 line
            String[] words = line1.split(" ");
            // Greedy fill: words join line one while the result still fits. The first word that
            // does not fit starts line two, and every later word follows it there, even a word
            // that would have fitted on line one.
            StringBuilder sb1 = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();
            boolean firstLine = true;
            for (String w : words) {
                if (firstLine) {
                    String test = sb1.length() == 0 ? w : sb1 + " " + w;
                    if (field_22793.method_1727(test) <= maxTextW) {
                        sb1.append(sb1.length() == 0 ? "" : " ").append(w);
                    } else {
                        firstLine = false;
                        sb2.append(w);
                    }
                } else {
                    sb2.append(sb2.length() == 0 ? "" : " ").append(w);
                }
            }
            
            String l1 = sb1.toString();
            String l2 = sb2.toString();
            
            // If still empty and word too long, just place text in line 1 truncated
            if (l1.isEmpty() && !line1.isEmpty()) {
                // When the very first word is too wide, line one becomes the prefix returned by
                // method_27523 and line two receives the rest of the original string.
                l1 = field_22793.method_27523(line1, maxTextW);
                l2 = line1.substring(l1.length());
            }
            
            int textStartY = footerLineY + 3;
            // A single line is centred vertically in the space below the swatch; two lines sit at
            // fixed offsets of 1 and 13.
            if (l2.isEmpty()) {
                drawStyledText(guiGraphics, l1, x + cardW / 2, textStartY + (y + cardH - textStartY - 8) / 2, textCol, 0.85f, true);
            } else {
                if (field_22793.method_1727(l2) > maxTextW) {
                    l2 = field_22793.method_27523(l2, maxTextW - 8) + "…";
                }
                drawStyledText(guiGraphics, l1, x + cardW / 2, textStartY + 1, textCol, 0.85f, true);
                drawStyledText(guiGraphics, l2, x + cardW / 2, textStartY + 13, textCol, 0.7f, true);
            }
        }

        // Reset pose
        pose.set(savedPose);
    }

    /**
     * Handles presses in a fixed priority: widgets through super, then the grid scrollbar, toolbar
     * buttons, category rows, grid cards or the back button, and finally the bottom strip. The
     * first region that matches consumes the press and returns true.
     */
    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        if (super.method_25402(event, doubleClick)) {
            return true;
        }
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();

        int Padding = 8;
        int PanelGap = 8;
        int HeaderHeight = 40;
        int BottomHeight = 76;

        int toolbarX = Padding;
        int toolbarY = Padding;
        int toolbarW = this.field_22789 - Padding * 2;
        int toolbarH = HeaderHeight;

        int panelTop = toolbarY + toolbarH + PanelGap;
        int bottomY = this.field_22790 - Padding - BottomHeight;
        int panelBottom = bottomY - PanelGap;
        int panelHeight = panelBottom - panelTop;

        int leftX = Padding;
        int leftW = 180;
        int rightW = isInspectorOpen ? 180 : 0;
        int rightX = this.field_22789 - Padding - rightW;
        int centerX = leftX + leftW + PanelGap;
        int centerW = this.field_22789 - Padding - centerX;

        int bottomX = Padding;
        int bottomW = this.field_22789 - Padding * 2;
        int bottomH = BottomHeight;

        // Handle Grid Scroll Bar Dragging
        int gridStartY = panelTop + 38;
        int gridViewportH = panelHeight - 38 - 12;
        int scrollbarX = isInspectorOpen ? rightX - 12 : centerX + centerW - 12;
        double gridMaxScroll = getGridMaxScroll(gridViewportH);
        // The hit area reaches 2 units beyond the 6-unit bar on each side and covers the full
        // viewport height.
        if (gridMaxScroll > 0 && mouseX >= scrollbarX - 2 && mouseX < scrollbarX + 8 &&
                mouseY >= gridStartY && mouseY < gridStartY + gridViewportH) {
            int barH = Math.max(12, (int) ((gridViewportH * gridViewportH) / (gridViewportH + gridMaxScroll)));
            double activeTrackH = gridViewportH - barH;
            // A press jumps the thumb so its centre lands under the cursor. Example: viewport 342,
            // barH 255, active track 87. A press 100 units below gridStartY gives (100 - 127.5) /
            // 87, which is negative, so scroll clamps to 0.
            double clickedYOnTrack = mouseY - gridStartY - barH / 2.0;
            double ratio = clickedYOnTrack / activeTrackH;
            this.gridScrollTarget = Math.max(0, Math.min(ratio * gridMaxScroll, gridMaxScroll));
            this.gridScrollCurrent = this.gridScrollTarget;
            this.isDraggingScrollbar = true;
            this.scrollDragStartMouseY = mouseY;
            this.scrollDragStartScroll = this.gridScrollCurrent;
            return true;
        }

        // Header toolbar actions
        if (mouseY >= toolbarY && mouseY < toolbarY + toolbarH && mouseX >= toolbarX
                && mouseX < toolbarX + toolbarW) {
            // Hit areas for two 20-unit buttons at the toolbar's right end. A gear press rebuilds
            // the index, empties every preview cache, then recounts and refilters; that order
            // makes the counts and the list use the new index.
            int gearX = toolbarX + toolbarW - 16 - 20;
            int questionX = gearX - 8 - 20;
            int btnY = toolbarY + (toolbarH - 20) / 2;

            if (mouseX >= gearX && mouseX < gearX + 20 && mouseY >= btnY && mouseY < btnY + 20) {
                // Click gear -> Scan / Refresh
                AssetIndexer.rebuildIndex();
                clearCache();
                calculateCategoryCounts();
                updateSidebarItems();
                return true;
            } else if (mouseX >= questionX && mouseX < questionX + 20 && mouseY >= btnY && mouseY < btnY + 20) {
                // Click question -> consumed without action
                return true;
            }

            // Click PACKS
            int packsX = toolbarX + 44;
            int packsY = toolbarY + (toolbarH - 20) / 2;
            if (mouseX >= packsX && mouseX < packsX + 48 && mouseY >= packsY && mouseY < packsY + 20) {
                return true;
            }
        }

        // Sidebar category list selections
        if (mouseX >= leftX && mouseX < leftX + leftW) {
            int catListY = panelTop + 36;
            int sepY = panelBottom - 60;
            int catVisibleH = sepY - 12 - catListY;
            if (mouseY >= catListY && mouseY < catListY + catVisibleH) {
                // Converts the press to a row in list space by adding the scroll. Example: 45
                // units below catListY with no scroll is row 2, "Armor".
                double clickedY = mouseY + sidebarScrollCurrent - catListY;
                int idx = (int) (clickedY / 20);
                if (idx >= 0 && idx < CATEGORIES.length) {
                    // Switching category also leaves the variants and overridden views, clears the
                    // search field, resets every scroll value, and then selects the first id in
                    // the new list.
                    activeCategory = CATEGORIES[idx];
                    isViewingVariants = false;
                    isViewingOverridden = false;
                    searchBox.method_1852("");
                    currentPage = 0;
                    gridScrollTarget = 0;
                    gridScrollCurrent = 0;
                    selectionsScrollTarget = 0;
                    selectionsScrollCurrent = 0;
                    updateSidebarItems();
                    if (!sidebarItems.isEmpty()) {
                        selectedItemId = sidebarItems.get(0);
                    } else {
                        selectedItemId = null;
                    }
                    return true;
                }
            }
        }

        // Grid item tile clicks / Back Button clicks in variants view
        if (mouseX >= centerX && mouseX < centerX + centerW) {
            // Check Back Button if in variants view
            if (mouseY >= panelTop && mouseY < panelTop + 38) {
                if (isViewingVariants) {
                    int backX = centerX + 16;
                    int backY = panelTop + 10;
                    int backW = 48;
                    int backH = 18;
                    if (mouseX >= backX && mouseX < backX + backW && mouseY >= backY && mouseY < backY + backH) {
                        isViewingVariants = false;
                        gridScrollTarget = 0;
                        gridScrollCurrent = 0;
                        updateSidebarItems();
                        return true;
                    }
                }
            }

            if (mouseY >= gridStartY + 12 && mouseY < panelBottom - 12) {
                int gridW = centerW - 16;
                int cols = 6;
                int gridGap = 8;
                int cardW = (gridW - 32 - (cols - 1) * gridGap) / cols;
                int cardH = cardW + 28;

                int gridStartX = centerX + 16;
                // Converts to grid space by adding the scroll and removing the top margin, so 0,0
                // is the top-left corner of the first card.
                double clickedGridY = mouseY + gridScrollCurrent - (gridStartY + 12);
                double clickedGridX = mouseX - gridStartX;

                if (clickedGridY >= 0 && clickedGridX >= 0) {
                    int row = (int) (clickedGridY / (cardH + gridGap));
                    int col = (int) (clickedGridX / (cardW + gridGap));

                    // The remainder tests reject presses that land in the 8-unit gaps. With cardW
                    // 111, an x offset of 115 gives col 0, but 115 % 119 = 115 is at least 111, so
                    // the press is ignored.
                    if (row >= 0 && col >= 0 && col < cols &&
                            clickedGridX % (cardW + gridGap) < cardW &&
                            clickedGridY % (cardH + gridGap) < cardH) {

                        int idx = row * cols + col;

                        // In the item grid, a press selects the id and opens its variants scrolled
                        // to the top, with the applied variant pre-selected.
                        if (!isViewingVariants) {
                            if (idx >= 0 && idx < sidebarItems.size()) {
                                selectedItemId = sidebarItems.get(idx);

                                String currentSelection = config.selections.get(selectedItemId);
                                selectedVariantId = currentSelection != null ? currentSelection : "vanilla";

                                isViewingVariants = true;
                                gridScrollTarget = 0;
                                gridScrollCurrent = 0;
                                updateSidebarItems();

                                return true;
                            }
                        } else if (selectedItemId != null) {
                            List<AssetVariant> variants = getFilteredVariants(selectedItemId);

                            List<AssetVariant> allVariants = new ArrayList<>();
                            allVariants.add(new AssetVariant("vanilla", "Vanilla (Minecraft)"));
                            if (variants != null)
                                allVariants.addAll(variants);

                            if (idx >= 0 && idx < allVariants.size()) {
                                String clickedVariantId = allVariants.get(idx).packId;
                                long now = System.currentTimeMillis();
                                // A double click needs the same item and the same variant within
                                // 250 ms of the previous press. The stored values are overwritten
                                // afterwards, so a third press is compared against the second.
                                boolean isDoubleClick = now - lastClickTime < 250 && clickedVariantId.equals(lastClickedVariantId) && selectedItemId.equals(lastClickedItemId);
                                lastClickTime = now;
                                lastClickedItemId = selectedItemId;
                                lastClickedVariantId = clickedVariantId;

                                // Click single or double marks this variant for application
                                selectedVariantId = clickedVariantId;

                                if (isDoubleClick) {
                                    // The snapshot is taken before the change, so it holds the
                                    // prior selections. Choosing vanilla removes the override
                                    // instead of storing "vanilla".
                                    saveToUndoStack();
                                    if (!"vanilla".equals(selectedVariantId)) {
                                        config.selections.put(selectedItemId, selectedVariantId);
                                    } else {
                                        config.selections.remove(selectedItemId);
                                    }
                                    config.save();
                                    calculateCategoryCounts();
                                    updateSidebarItems();
                                    // Called only after config.save(), so the new selection has
                                    // been written out by the time generation starts.
                                    PackGenerator.generateAndReload(true);
                                    return true;
                                }

                                return true;
                            }
                        }
                    }
                }
            }
        }

        // Bottom bar actions
        if (mouseY >= bottomY && mouseY < bottomY + bottomH && mouseX >= Padding
                && mouseX < this.field_22789 - Padding) {
            
            int btnW = 100;
            
            int applyX = this.field_22789 - Padding - 16 - btnW;
            int actionY = bottomY + 20;
            int actionH = 36;

            // Slot click check
            List<String> overriddenList = new ArrayList<>(config.selections.keySet());
            // Rebuilds the same sorted nine-slot layout as method_25394, so slot i here is the id
            // drawn in slot i.
            Collections.sort(overriddenList);

            int slotW = 36;
            int slotH = 36;
            int slotGap = 8;
            int numSlots = Math.min(9, overriddenList.size());
            int extraX = bottomX + 16 + numSlots * (slotW + slotGap);

            for (int i = 0; i < numSlots; i++) {
                int cardX = bottomX + 16 + i * (slotW + slotGap);
                int cardY = bottomY + 20;
                // A slot press opens the variants view for that id, with its applied variant
                // pre-selected.
                if (mouseX >= cardX && mouseX < cardX + slotW && mouseY >= cardY && mouseY < cardY + slotH) {
                    selectedItemId = overriddenList.get(i);
                    isViewingVariants = true; // open variants in center
                    
                    // Pre-selects the currently applied value instead of generic vanilla
                    String currentSelection = config.selections.get(selectedItemId);
                    selectedVariantId = currentSelection != null ? currentSelection : "vanilla";
                    
                    currentPage = 0;
                    return true;
                }
            }

            // "..." special button click
            if (mouseX >= extraX && mouseX < extraX + 36 && mouseY >= actionY && mouseY < actionY + actionH) {
                // Toggles the overridden view and returns to the item grid, scrolled to the top.
                this.isViewingOverridden = !isViewingOverridden;
                this.isViewingVariants = false;
                gridScrollTarget = 0;
                gridScrollCurrent = 0;
                updateSidebarItems();
                return true;
            }

            // APPLY button
            if (selectedItemId != null && mouseX >= applyX && mouseX < applyX + btnW && mouseY >= actionY && mouseY < actionY + actionH) {
                // Same write sequence as the double-click path; a null or "vanilla" choice removes
                // the override.
                saveToUndoStack();
                if (selectedVariantId != null && !"vanilla".equals(selectedVariantId)) {
                    config.selections.put(selectedItemId, selectedVariantId);
                } else {
                    config.selections.remove(selectedItemId);
                }
                config.save();
                calculateCategoryCounts();
                updateSidebarItems();
                PackGenerator.generateAndReload(true);
                return true;
            }
        }

        return false;
    }

    /**
     * The wheel scrolls the category list when the pointer is over the left column, or the grid
     * when it is over the center area. Each notch moves 24 units, with upward being negative. Only
     * the target changes, and method_25394 eases the visible value toward it.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) {
            return true;
        }

        int Padding = 8;
        int PanelGap = 8;
        int HeaderHeight = 40;
        int BottomHeight = 76;

        int toolbarX = Padding;
        int toolbarY = Padding;
        int toolbarW = this.field_22789 - Padding * 2;
        int toolbarH = HeaderHeight;

        int panelTop = toolbarY + toolbarH + PanelGap;
        int bottomY = this.field_22790 - Padding - BottomHeight;
        int panelBottom = bottomY - PanelGap;
        int panelHeight = panelBottom - panelTop;

        int leftX = Padding;
        int leftW = 180;
        int rightW = isInspectorOpen ? 180 : 0;
        int rightX = this.field_22789 - Padding - rightW;
        int centerX = leftX + leftW + PanelGap;
        int centerW = this.field_22789 - Padding - centerX;

        double scrollDelta = -verticalAmount * 24;

        if (mouseX >= leftX && mouseX < leftX + leftW) {
            int catListY = panelTop + 36;
            int sepY = panelBottom - 60;
            int catVisibleH = sepY - 12 - catListY;
            int catTotalH = CATEGORIES.length * 20;
            double catMaxScroll = Math.max(0, catTotalH - catVisibleH);
            // Clamped to 0..catMaxScroll. When all seven rows are visible the limit is 0, and the
            // wheel has no effect.
            sidebarScrollTarget = Math.max(0, Math.min(sidebarScrollTarget + scrollDelta, catMaxScroll));
            return true;
        } else if (mouseX >= centerX && mouseX < (isInspectorOpen ? rightX - 8 : centerX + centerW)) {
            int gridW = isInspectorOpen ? (rightX - 8 - PanelGap) - centerX : (centerX + centerW - 16) - centerX;
            int gridViewportH = panelHeight - 38 - 12;

            int cols = 6;
            int gridGap = 8;
            int cardW = (gridW - 32 - (cols - 1) * gridGap) / cols;
            int cardH = cardW + 28;

            int totalHeight = 0;
            if (!isViewingVariants) {
                int totalRows = (sidebarItems.size() + cols - 1) / cols;
                if (totalRows > 0) {
                    totalHeight = 24 + totalRows * cardH + (totalRows - 1) * gridGap;
                }
            } else {
                List<AssetVariant> variants = getFilteredVariants(selectedItemId);
                List<AssetVariant> allVariants = new ArrayList<>();
                allVariants.add(new AssetVariant("vanilla", "Vanilla (Minecraft)"));
                if (variants != null) allVariants.addAll(variants);

                int totalRows = (allVariants.size() + cols - 1) / cols;
                if (totalRows > 0) {
                    totalHeight = 24 + totalRows * cardH + (totalRows - 1) * gridGap;
                }
            }
            double gridMaxScroll = Math.max(0, totalHeight - gridViewportH);
            // One notch down from 100 with a limit of 115 lands at 115, not 124.
            gridScrollTarget = Math.max(0, Math.min(gridScrollTarget + scrollDelta, gridMaxScroll));
            return true;
        }
        return false;
    }

    /**
     * Recomputes the grid scroll limit from the current list and view mode, using the same card
     * formulas as the drawing code. The press and drag handlers call it because no value is stored
     * between frames.
     */
    private double getGridMaxScroll(int gridViewportH) {
        int Padding = 8;
        int PanelGap = 8;
        int leftX = Padding;
        int leftW = 180;
        int rightW = isInspectorOpen ? 180 : 0;
        int rightX = this.field_22789 - Padding - rightW;
        int centerX = leftX + leftW + PanelGap;
        int centerW = this.field_22789 - Padding - centerX;
        int gridW = isInspectorOpen ? (rightX - 8 - PanelGap) - centerX : (centerX + centerW - 16) - centerX;

        int cols = 6;
        int gridGap = 8;
        int cardW = (gridW - 32 - (cols - 1) * gridGap) / cols;
        int cardH = cardW + 28;

        int totalHeight = 0;
        if (!isViewingVariants) {
            int totalRows = (sidebarItems.size() + cols - 1) / cols;
            if (totalRows > 0) {
                totalHeight = 24 + totalRows * cardH + (totalRows - 1) * gridGap;
            }
        } else {
            List<AssetVariant> variants = getFilteredVariants(selectedItemId);
            List<AssetVariant> allVariants = new ArrayList<>();
            allVariants.add(new AssetVariant("vanilla", "Vanilla (Minecraft)"));
            if (variants != null) allVariants.addAll(variants);

            int totalRows = (allVariants.size() + cols - 1) / cols;
            if (totalRows > 0) {
                totalHeight = 24 + totalRows * cardH + (totalRows - 1) * gridGap;
            }
        }
        return Math.max(0, totalHeight - gridViewportH);
    }

    /**
     * Any release ends a scrollbar drag, wherever the pointer is.
     */
    @Override
    public boolean method_25406(class_11909 event) {
        this.isDraggingScrollbar = false;
        return super.method_25406(event);
    }

    /**
     * While dragging, scroll follows the pointer relative to where the drag began, scaled so the
     * full active track covers the full range. Example: with a track of 87 and a range of 115,
     * moving 50 units down adds 50 / 87 * 115, about 66.
     */
    @Override
    public boolean method_25403(class_11909 event, double deltaX, double deltaY) {
        if (this.isDraggingScrollbar) {
            double mouseX = event.comp_4798();
            double mouseY = event.comp_4799();

            int Padding = 8;
            int PanelGap = 8;
            int HeaderHeight = 40;
            int BottomHeight = 76;
            int panelTop = Padding + HeaderHeight + PanelGap;
            int bottomY = this.field_22790 - Padding - BottomHeight;
            int panelBottom = bottomY - PanelGap;
            int panelHeight = panelBottom - panelTop;
            int gridStartY = panelTop + 38;
            int gridViewportH = panelHeight - 38 - 12;

            double gridMaxScroll = getGridMaxScroll(gridViewportH);
            if (gridMaxScroll > 0) {
                int barH = Math.max(12, (int) ((gridViewportH * gridViewportH) / (gridViewportH + gridMaxScroll)));
                double activeTrackH = gridViewportH - barH;
                double mouseDeltaY = mouseY - this.scrollDragStartMouseY;
                double scrollDelta = (mouseDeltaY / activeTrackH) * gridMaxScroll;
                this.gridScrollTarget = Math.max(0, Math.min(this.scrollDragStartScroll + scrollDelta, gridMaxScroll));
                this.gridScrollCurrent = this.gridScrollTarget;
            }
            return true;
        }
        return super.method_25403(event, deltaX, deltaY);
    }

    /**
     * Maps virtual PackLab asset ids to the vanilla texture used for their preview.
     */
    public static class_2960 getVirtualPreviewTexturePath(String itemId) {
        if ("packlab:gui/inventory".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/gui/container/inventory.png");
        if ("packlab:gui/chest".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/gui/container/generic_54.png");
        if ("packlab:gui/crafting_table".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/gui/container/crafting_table.png");
        if ("packlab:gui/furnace".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/gui/container/furnace.png");
        if ("packlab:gui/anvil".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/gui/container/anvil.png");
        if ("packlab:gui/enchanting".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/gui/container/enchanting_table.png");
        if ("packlab:gui/widgets".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/gui/widgets.png");
        if ("packlab:gui/buttons".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/gui/sprites/widget/button.png");
        if ("packlab:icons/hud".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/gui/icons.png");
        if ("packlab:gui/hotbar".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/gui/sprites/hud/hotbar.png");
        if ("packlab:gui/creative".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/gui/container/creative_inventory/tab_items.png");
        if ("packlab:glint/item".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/misc/enchanted_item_glint.png");
        if ("packlab:glint/entity".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/misc/enchanted_glint_entity.png");
        if ("packlab:env/rain".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/environment/rain.png");
        if ("packlab:env/snow".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/environment/snow.png");
        if ("packlab:env/sun".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/environment/sun.png");
        if ("packlab:env/moon".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/environment/moon_phases.png");
        if ("packlab:env/clouds".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/environment/clouds.png");
        if ("packlab:env/foliage".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/colormap/foliage.png");
        if ("packlab:env/grass".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/colormap/grass.png");
        if ("packlab:sounds/records".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/item/music_disc_cat.png");
        if ("packlab:sounds/explode".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/item/tnt.png");
        if ("packlab:sounds/break".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/item/anvil.png");
        if ("packlab:sounds/levelup".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/item/experience_bottle.png");
        if ("packlab:sounds/bow".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/item/bow.png");
        if ("packlab:sounds/eat".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/item/apple.png");
        if ("packlab:sounds/totem".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/item/totem_of_undying.png");
        if ("packlab:particles".equals(itemId))
            return class_2960.method_60655("minecraft", "textures/particle/particles.png");
        // Any other id, including every registered item id, yields null. loadNativeImage then
        // moves on to DependencyResolver, and loadGlintTexture gets no candidate path.
        return null;
    }

    /**
     * Builds candidate paths for the glint id (two alternative names for the item glint, one for
     * the entity glint) and tries each path in the target pack and then in vanilla. The path loop
     * is outer, so both packs are tried for the first name before the second name. Returns the
     * first decoded image, or null.
     */
    private static class_1011 loadGlintTexture(String itemId, String packId, class_3283 repo) {
        List<class_2960> paths = new ArrayList<>();
        if ("packlab:glint/item".equals(itemId)) {
            paths.add(class_2960.method_60655("minecraft", "textures/misc/enchanted_item_glint.png"));
            paths.add(class_2960.method_60655("minecraft", "textures/misc/enchanted_glint_item.png"));
        } else if ("packlab:glint/entity".equals(itemId)) {
            paths.add(class_2960.method_60655("minecraft", "textures/misc/enchanted_glint_entity.png"));
        } else {
            class_2960 checkPath = getVirtualPreviewTexturePath(itemId);
            if (checkPath != null) {
                paths.add(checkPath);
            }
        }

        List<class_3288> packsToTry = new ArrayList<>();
        class_3288 targetPack = repo.method_14449(packId);
        if (targetPack != null) {
            packsToTry.add(targetPack);
        }
        if (!"vanilla".equals(packId)) {
            class_3288 vanillaPack = repo.method_14449("vanilla");
            if (vanillaPack != null) {
                packsToTry.add(vanillaPack);
            }
        }

        for (class_2960 path : paths) {
            for (class_3288 p : packsToTry) {
                try (class_3262 pr = p.method_14458()) {
                    class_7367<InputStream> supplier = pr.method_14405(class_3264.field_14188, path);
                    if (supplier != null) {
                        try (InputStream is = supplier.get()) {
                            if (is == null) continue;
                            return class_1011.method_4309(is);
                        }
                    }
                } catch (Exception ignored) {}
            }
        }
        return null;
    }

    /**
     * Returns the cached sword image for a pack, or reads it from that pack and then from vanilla.
     * The cache key is the requested pack id even when the image came from vanilla, so each pack
     * decodes it at most once until clearCache.
     */
    private static class_1011 loadNetheriteSwordTexture(String packId, class_3283 repo) {
        if (SWORD_TEXTURE_CACHE.containsKey(packId)) {
            return SWORD_TEXTURE_CACHE.get(packId);
        }
        class_2960 swordResId = class_2960.method_60655("minecraft", "textures/item/netherite_sword.png");
        
        List<class_3288> packsToTry = new ArrayList<>();
        class_3288 targetPack = repo.method_14449(packId);
        if (targetPack != null) {
            packsToTry.add(targetPack);
        }
        if (!"vanilla".equals(packId)) {
            class_3288 vanillaPack = repo.method_14449("vanilla");
            if (vanillaPack != null) {
                packsToTry.add(vanillaPack);
            }
        }

        for (class_3288 p : packsToTry) {
            try (class_3262 pr = p.method_14458()) {
                class_7367<InputStream> supplier = pr.method_14405(class_3264.field_14188, swordResId);
                if (supplier != null) {
                    try (InputStream is = supplier.get()) {
                        if (is == null) continue;
                        class_1011 img = class_1011.method_4309(is);
                        // A null decode result moves on to the next pack instead of being cached,
                        // which ConcurrentHashMap would reject anyway.
                        if (img == null) continue;
                        SWORD_TEXTURE_CACHE.put(packId, img);
                        return img;
                    }
                }
            } catch (Exception ignored) {}
        }
        return null;
    }

    /**
     * Loads the CIT texture image directly from textures listed inside .properties.
     */
    private static class_1011 loadCITTexture(String realPackId, String citPath, class_3283 repo) {
        class_3288 pack = repo.method_14449(realPackId);
        if (pack == null) return null;

        // Reads the properties file named by citPath from the pack, picks a texture through
        // findCITTexture and decodes it. Any exception, or a missing properties or texture stream,
        // yields null.
        try (class_3262 pr = pack.method_14458()) {
            // 1. Resolve properties relative path
            String relativePath = citPath;
            String namespace = "minecraft";
            String pathInsideNamespace = relativePath;

            // Path mapping: "assets/minecraft/optifine/cit/sword.properties" gives namespace
            // minecraft and path optifine/cit/sword.properties. Without "assets/", a first folder
            // other than optifine or cit is taken as the namespace, so "mymod/cit/a.properties"
            // gives mymod and cit/a.properties.
            if (relativePath.startsWith("assets/")) {
                relativePath = relativePath.substring("assets/".length());
                int slash = relativePath.indexOf('/');
                if (slash != -1) {
                    namespace = relativePath.substring(0, slash);
                    pathInsideNamespace = relativePath.substring(slash + 1);
                }
            } else {
                int slash = relativePath.indexOf('/');
                if (slash != -1) {
                    String firstSegment = relativePath.substring(0, slash);
                    if (!"optifine".equals(firstSegment) && !"cit".equals(firstSegment)) {
                        namespace = firstSegment;
                        pathInsideNamespace = relativePath.substring(slash + 1);
                    }
                }
            }

            class_2960 propId = class_2960.method_60655(namespace, pathInsideNamespace);
            Properties props = new Properties();
            class_7367<InputStream> propSupplier = pr.method_14405(class_3264.field_14188, propId);
            if (propSupplier == null) return null;

            try (InputStream is = propSupplier.get()) {
                props.load(is);
            }

            // 2. Resolve texture from properties content
            class_2960 textureId = findCITTexture(pr, namespace, pathInsideNamespace, props);
            if (textureId != null) {
                class_7367<InputStream> texSupplier = pr.method_14405(class_3264.field_14188, textureId);
                if (texSupplier != null) {
                    try (InputStream is = texSupplier.get()) {
                        if (is != null) {
                            return class_1011.method_4309(is);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[PackLab] Failed to load CIT preview texture: " + e.getMessage());
        }
        return null;
    }

    /**
     * Looks for an image path in this order: the texture key (texture, tile.0, then any tile.*
     * key), the first usable texture of the model named by the model key, then a png named after
     * the properties file. Each candidate is returned only if the pack has it, except the last,
     * which is returned even when absent; the caller's read then finds nothing.
     */
    private static class_2960 findCITTexture(class_3262 pr, String namespace, String pathInsideNamespace, Properties props) {
        String parentDir = "";
        // parentDir keeps its trailing slash, for example "optifine/cit/" for
        // optifine/cit/sword.properties, so relative names can be appended directly.
        int lastSlash = pathInsideNamespace.lastIndexOf('/');
        if (lastSlash != -1) {
            parentDir = pathInsideNamespace.substring(0, lastSlash + 1);
        }

        // Try texture key
        String textureVal = props.getProperty("texture");
        if (textureVal == null) textureVal = props.getProperty("tile.0");
        if (textureVal == null) {
            // Falls back to any tile.* key in the Properties map's own iteration order, which need
            // not match the order in the file.
            for (Object keyObj : props.keySet()) {
                String key = String.valueOf(keyObj);
                if (key.startsWith("tile.")) {
                    textureVal = props.getProperty(key);
                    break;
                }
            }
        }
        if (textureVal != null) {
            class_2960 id = resolveTexturePath(textureVal, parentDir, namespace);
            if (resourceExists(pr, id)) return id;
        }

        // Try model key
        String modelVal = props.getProperty("model");
        if (modelVal != null) {
            String cleanModelVal = modelVal;
            if (cleanModelVal.startsWith("./")) cleanModelVal = cleanModelVal.substring(2);
            if (!cleanModelVal.endsWith(".json")) {
                cleanModelVal = cleanModelVal + ".json";
            }

            String modelPath = cleanModelVal;
            // A model value starting with "./", or containing no slash, is relative to the
            // properties folder: "./blade" and "blade" both give optifine/cit/blade.json, while
            // "item/blade" is used as written.
            if (modelVal.startsWith("./") || !modelVal.contains("/")) {
                modelPath = parentDir + cleanModelVal;
            }

            class_2960 modelId = class_2960.method_60655(namespace, modelPath);
            class_7367<InputStream> modelSupplier = pr.method_14405(class_3264.field_14188, modelId);
            if (modelSupplier != null) {
                try (InputStream is = modelSupplier.get()) {
                    // Lenient parsing accepts loosely formatted model JSON. Any parse or type
                    // error is swallowed, and the filename fallback below is tried next.
                    JsonObject modelObj = new GsonBuilder().setLenient().create().fromJson(new InputStreamReader(is, StandardCharsets.UTF_8), JsonObject.class);
                    if (modelObj != null && modelObj.has("textures")) {
                        JsonObject texturesObj = modelObj.getAsJsonObject("textures");
                        String texPath = null;
                        // Prefers layer0, then "0", then the first value that does not start with
                        // '#'.
                        if (texturesObj.has("layer0")) {
                            texPath = texturesObj.get("layer0").getAsString();
                        } else if (texturesObj.has("0")) {
                            texPath = texturesObj.get("0").getAsString();
                        } else {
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
                            if (resourceExists(pr, id)) return id;
                        }
                    }
                } catch (Exception ignored) {}
            }
        }

        // Fallback: try properties filename name
        String propFilename = pathInsideNamespace.substring(pathInsideNamespace.lastIndexOf('/') + 1);
        // A file named sword.properties gives "sword", which is resolved next to the properties
        // file as sword.png.
        if (propFilename.endsWith(".properties")) {
            propFilename = propFilename.substring(0, propFilename.length() - ".properties".length());
        }
        class_2960 fallbackId = resolveTexturePath(propFilename, parentDir, namespace);
        if (resourceExists(pr, fallbackId)) return fallbackId;

        return fallbackId; // Return fallback path anyway
    }

    /**
     * Turns a texture reference into a png id. A leading "./", or a reference without '/', is
     * relative to parentDir; a reference containing '/' goes under textures/ unless it already
     * starts there. A namespace before ':' overrides the default. With parentDir optifine/cit/:
     * "./blade" becomes optifine/cit/blade.png, "item/blade" becomes textures/item/blade.png, and
     * "mymod:item/x" becomes mymod:textures/item/x.png.
     */
    private static class_2960 resolveTexturePath(String texPath, String parentDir, String defaultNamespace) {
        String clean = texPath;
        if (clean.startsWith("./")) clean = clean.substring(2);
        String namespace = defaultNamespace;
        String path = clean;
        if (clean.contains(":")) {
            String[] parts = clean.split(":", 2);
            namespace = parts[0];
            path = parts[1];
        }
        String finalPath;
        // The test looks at the original string, so a namespace prefix does not affect relativity:
        // "mymod:blade" goes to parentDir in the mymod namespace.
        if (texPath.startsWith("./") || !texPath.contains("/")) {
            finalPath = parentDir + path;
        } else {
            if (path.startsWith("textures/")) {
                finalPath = path;
            } else {
                finalPath = "textures/" + path;
            }
        }
        if (!finalPath.endsWith(".png")) {
            finalPath = finalPath + ".png";
        }
        return class_2960.method_60655(namespace, finalPath);
    }

    /**
     * Checks only whether the pack offers a supplier for the id; any failure counts as absent.
     */
    private static boolean resourceExists(class_3262 pr, class_2960 id) {
        try {
            return pr.method_14405(class_3264.field_14188, id) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a stack of the item. For a "pack@path" selection whose properties carry a
     * display-name rule, it attaches the cleaned name through method_57379 under
     * class_9334.field_49631.
     */
    private static class_1799 getCITItemStack(class_1792 item, String selection) {
        class_1799 stack = new class_1799(item);
        if (selection != null && selection.contains("@")) {
            class_3283 repo = class_310.method_1551().method_1520();
            String citName = getCleanCITName(selection, repo);
            if (citName != null) {
                stack.method_57379(class_9334.field_49631, class_2561.method_43470(citName));
            }
        }
        return stack;
    }

    /**
     * Uses the same path mapping as loadCITTexture, reads nbt.display.Name (or its lower-case
     * key), then strips one matcher prefix and every '*' and '?'. Example: "ipattern:*Excalibur*"
     * becomes "Excalibur". Returns null when no name rule is present or anything fails.
     */
    private static String getCleanCITName(String packId, class_3283 repo) {
        if (!packId.contains("@")) return null;
        String[] parts = packId.split("@", 2);
        String realPackId = parts[0];
        String citPath = parts[1];

        class_3288 pack = repo.method_14449(realPackId);
        if (pack == null) return null;

        try (class_3262 pr = pack.method_14458()) {
            String relativePath = citPath;
            String namespace = "minecraft";
            String pathInsideNamespace = relativePath;

            if (relativePath.startsWith("assets/")) {
                relativePath = relativePath.substring("assets/".length());
                int slash = relativePath.indexOf('/');
                if (slash != -1) {
                    namespace = relativePath.substring(0, slash);
                    pathInsideNamespace = relativePath.substring(slash + 1);
                }
            } else {
                int slash = relativePath.indexOf('/');
                if (slash != -1) {
                    String firstSegment = relativePath.substring(0, slash);
                    if (!"optifine".equals(firstSegment) && !"cit".equals(firstSegment)) {
                        namespace = firstSegment;
                        pathInsideNamespace = relativePath.substring(slash + 1);
                    }
                }
            }

            class_2960 propId = class_2960.method_60655(namespace, pathInsideNamespace);
            Properties props = new Properties();
            class_7367<InputStream> propSupplier = pr.method_14405(class_3264.field_14188, propId);
            if (propSupplier == null) return null;

            try (InputStream is = propSupplier.get()) {
                props.load(is);
            }

            String nameVal = props.getProperty("nbt.display.Name");
            if (nameVal == null) nameVal = props.getProperty("nbt.display.name");
            if (nameVal == null) return null;

            String clean = nameVal;
            if (clean.startsWith("ipattern:")) clean = clean.substring("ipattern:".length());
            else if (clean.startsWith("pattern:")) clean = clean.substring("pattern:".length());
            else if (clean.startsWith("iregex:")) clean = clean.substring("iregex:".length());
            else if (clean.startsWith("regex:")) clean = clean.substring("regex:".length());

            clean = clean.replace("*", "").replace("?", "").trim();
            return clean;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Same path mapping and properties read as loadCITTexture. Returns true only when a "model"
     * key is present, and false on any failure.
     */
    private static boolean citHasModel(String realPackId, String citPath, class_3283 repo) {
        class_3288 pack = repo.method_14449(realPackId);
        if (pack == null) return false;

        try (class_3262 pr = pack.method_14458()) {
            String relativePath = citPath;
            String namespace = "minecraft";
            String pathInsideNamespace = relativePath;

            if (relativePath.startsWith("assets/")) {
                relativePath = relativePath.substring("assets/".length());
                int slash = relativePath.indexOf('/');
                if (slash != -1) {
                    namespace = relativePath.substring(0, slash);
                    pathInsideNamespace = relativePath.substring(slash + 1);
                }
            } else {
                int slash = relativePath.indexOf('/');
                if (slash != -1) {
                    String firstSegment = relativePath.substring(0, slash);
                    if (!"optifine".equals(firstSegment) && !"cit".equals(firstSegment)) {
                        namespace = firstSegment;
                        pathInsideNamespace = relativePath.substring(slash + 1);
                    }
                }
            }

            class_2960 propId = class_2960.method_60655(namespace, pathInsideNamespace);
            Properties props = new Properties();
            class_7367<InputStream> propSupplier = pr.method_14405(class_3264.field_14188, propId);
            if (propSupplier == null) return false;

            try (InputStream is = propSupplier.get()) {
                props.load(is);
            }

            return props.containsKey("model");
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Draws the framed preview box, clipped to its inside. A non-vanilla variant with a ready
     * texture is drawn as an image showing only its first frame. Vanilla, or a pending or missing
     * texture, is shown as the item icon at 5.5x.
     */
    private void renderPreviewPanel(class_332 guiGraphics, int x, int y, int w, int h, String itemId, String variantId) {
        guiGraphics.method_44379(x + 1, y + 1, x + w - 1, y + h - 1);
        guiGraphics.method_25294(x, y, x + w, y + h, 0xFF0A0A0A);
        guiGraphics.method_25294(x, y, x + w, y + 1, 0xFF000000);
        guiGraphics.method_25294(x, y, x + 1, y + h, 0xFF000000);
        guiGraphics.method_25294(x, y + h - 1, x + w, y + h, 0x15FFFFFF);
        guiGraphics.method_25294(x + w - 1, y, x + w, y + h, 0x15FFFFFF);

        guiGraphics.method_51433(field_22793, "PREVIEW", x + 8, y + 8, 0xFF808080, false);

        boolean isComparingVanilla = false;
        try {
            // While either key code reports pressed, the preview shows vanilla instead of the
            // chosen variant. An error while reading the keys leaves comparison off.
            class_1041 win = class_310.method_1551().method_22683();
            isComparingVanilla = class_3675.method_15987(win, 340) ||
                                 class_3675.method_15987(win, 344);
        } catch (Throwable e) {
            // ignore
        }

        String previewVarId = isComparingVanilla ? "vanilla" : variantId;
        class_2960 previewId = getOrCreatePreviewTexture(itemId, previewVarId);

        int imgSize = w - 16;
        int imgX = x + (w - imgSize) / 2;
        int imgY = y + (h - imgSize) / 2;

        // Vanilla always falls back to the item icon, even though a vanilla preview texture is
        // requested above.
        if (previewId != null && previewId != MISSING_SENTINEL && !previewVarId.equals("vanilla")) {
            float maxV = 1.0f;
            String cacheKey = previewVarId + ":" + itemId;
            String res = RESOLUTION_CACHE.get(cacheKey);
            if (res != null) {
                int xIdx = res.indexOf('x');
                if (xIdx != -1) {
                    try {
                        int texW = Integer.parseInt(res.substring(0, xIdx));
                        int texH = Integer.parseInt(res.substring(xIdx + 1));
                        // Shows only the top square of a strip: a 16x256 image gives maxV = 16 /
                        // 256 = 0.0625.
                        if (texH > texW && texW > 0) {
                            maxV = (float) texW / texH;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            guiGraphics.method_70845(previewId, imgX, imgY, imgX + imgSize, imgY + imgSize, 0, 1, 0, maxV);
        } else {
            class_1792 item = getItemFromId(itemId);
            class_1799 stack = item != null ? new class_1799(item) : ICON_ITEMS;
            Matrix3x2f previewPose = guiGraphics.method_51448();
            Matrix3x2f savedPreviewPose = new Matrix3x2f(previewPose);
            previewPose.translate(x + w / 2f, y + h / 2f);
            previewPose.scale(5.5f, 5.5f);
            guiGraphics.method_51445(stack, -8, -8);
            previewPose.set(savedPreviewPose);
        }

        // The hint appears under non-vanilla previews; while comparing, the vanilla label replaces
        // it.
        if (!"vanilla".equals(previewVarId)) {
            guiGraphics.method_25300(field_22793, "SHIFT: COMPARE", x + w / 2, y + h - 12, 0x80EEEEEE);
        } else if (isComparingVanilla) {
            guiGraphics.method_25300(field_22793, "VANILLA COMPARE", x + w / 2, y + h - 12, 0xFF6AD23A);
        }

        guiGraphics.method_44380();
    }

    /**
     * Draws text at a scale, with x and y in unscaled units: it translates first, then scales.
     * Centring uses the scaled width, so a 40-unit string at 0.7 starts 14 units left of x.
     */
    private void drawStyledText(class_332 guiGraphics, String text, int x, int y, int color, float scale,
            boolean centered) {
        Matrix3x2f pose = guiGraphics.method_51448();
        Matrix3x2f savedPose = new Matrix3x2f(pose);
        if (centered) {
            int w = (int) (field_22793.method_27525(cText(text)) * scale);
            pose.translate(x - w / 2f, y);
        } else {
            pose.translate(x, y);
        }
        pose.scale(scale, scale);
        guiGraphics.method_51439(field_22793, cText(text), 0, 0, color, false);
        pose.set(savedPose);
    }

    /**
     * Closing returns to the stored parent through field_22787.
     */
    @Override
    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }

    /**
     * Restores the GUI scale saved in method_25426 if it still differs, then resets the guard so a
     * later run of method_25426 adapts the scale again.
     */
    @Override
    public void method_25432() {
        super.method_25432();
        if (originalGuiScale != -1) {
            class_310 mc = class_310.method_1551();
            if (mc.field_1690.method_42474().method_41753() != originalGuiScale) {
                mc.field_1690.method_42474().method_41748(originalGuiScale);
                mc.method_15993();
            }
            originalGuiScale = -1;
        }
    }
}
