/*
 * Works out which resource files an item, or a packlab: virtual asset, depends on: its models,
 * textures, .mcmeta sidecars and sound files. Each lookup searches the selected pack first and
 * then the "vanilla" pack. resolveDependencies opens every pack the repository lists into a map
 * keyed by pack id, passes that map and the search order through recursive helpers, and closes
 * every opened pack in a finally block. findResource hands back an open stream, and the caller
 * must close it. findPrimaryTexture and is3DModel walk the same model parent chains, each with its
 * own visited set so that cyclic parents end the walk.
 */
package com.fennora.packlab.client.resolver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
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
 * Every member is static, and the only shared state is the logger and the Gson instance, so calls
 * keep no data between them apart from what they return.
 */
@Environment(EnvType.CLIENT)
public class DependencyResolver {
    private static final Logger LOGGER = LoggerFactory.getLogger("PackLab-Resolver");
    /**
     * Lenient parsing lets model JSON with minor syntax deviations still parse into a JsonObject
     * instead of throwing, which would abandon that model.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();

    /**
     * Only these exact full paths match, for example minecraft:models/item/generated.json. A
     * matching model is still read, and its parents and textures are followed, but it is never
     * recorded as a dependency.
     */
    private static final Set<class_2960> IGNORED_GLOBAL_TEMPLATES = Set.of(
        class_2960.method_60655("minecraft", "models/item/generated.json"),
        class_2960.method_60655("minecraft", "models/item/handheld.json"),
        class_2960.method_60655("minecraft", "models/item/handheld_rod.json"),
        class_2960.method_60655("minecraft", "models/item/handheld_mace.json")
    );

    /**
     * 收集物品（或 packlab: 虚拟资产）所需的模型、贴图、音效等资源依赖。
     * 先在选中的模包中查找，找不到再回退到原版资源。
     * 若 selectedPackId 带有 "@" 后缀，则不解析依赖，直接返回空集合。
     */
    public static Set<ResourceDependency> resolveDependencies(String itemId, String selectedPackId) {
        // Insertion order is kept, so results come out in discovery order: the root model, then
        // its parents depth-first, with textures recorded as each model is parsed. Every early
        // return hands back this set, so callers never get null.
        Set<ResourceDependency> dependencies = new LinkedHashSet<>();
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            LOGGER.warn("Minecraft client not available for dependency resolution.");
            return dependencies;
        }
        
        class_3283 repo = mc.method_1520();
        if (repo == null) {
            LOGGER.warn("Resource pack repository not available for dependency resolution.");
            return dependencies;
        }
        
        repo.method_14445();

        // 拆分 "模包ID@路径" 形式的标识
        String realPackId = selectedPackId;
        // The split uses a limit of 2, so "mypack@a@b" gives pack "mypack" and path "a@b". A bare
        // trailing "@" still yields a non-null empty path, and that also leads to the early empty
        // result.
        String citPath = null;
        if (selectedPackId.contains("@")) {
            String[] parts = selectedPackId.split("@", 2);
            realPackId = parts[0];
            citPath = parts[1];
        }

        // Pack id to opened resources. Every listed pack is opened, not only those in the search
        // order. A pack that fails to open is logged and skipped, so later lookups treat it as
        // absent.
        Map<String, class_3262> openedResources = new HashMap<>();
        try {
            for (class_3288 pack : repo.method_14441()) {
                try {
                    openedResources.put(pack.method_14463(), pack.method_14458());
                } catch (Exception e) {
                    LOGGER.error("Failed to open resources for pack: " + pack.method_14463(), e);
                }
            }

            // 带路径后缀的标识不在此处解析依赖
            if (citPath != null) {
                // This return sits inside the try, so the finally block below still closes all
                // packs opened above.
                return dependencies;
            }

            class_3262 selectedPack = openedResources.get(realPackId);
            // Covers both a pack id the repository did not list and one whose resources failed to
            // open.
            if (selectedPack == null) {
                LOGGER.warn("Selected pack resources not found: {}", realPackId);
                return dependencies;
            }

            // For "mypack" the order is ["mypack", "vanilla"]. When "vanilla" itself is selected
            // it appears only once, so each pack is searched at most once per lookup.
            List<String> searchOrder = new ArrayList<>();
            searchOrder.add(realPackId);
            if (!"vanilla".equals(realPackId)) {
                searchOrder.add("vanilla");
            }

            // 处理虚拟资产
            if (itemId.startsWith("packlab:")) {
                // Virtual ids are not model files; they map to fixed texture and sound paths and
                // folder scans.
                resolveVirtualAssetDependencies(itemId, selectedPackId, searchOrder, openedResources, dependencies);
            } else {
                // 递归解析物品模型的父级层级和纹理
                Set<class_2960> visited = new HashSet<>();
                // With no namespace the id defaults to minecraft, so "diamond_sword" becomes
                // minecraft:models/item/diamond_sword.json.
                class_2960 rootModelId = getModelId(itemId);
                resolveModelRecursively(rootModelId, searchOrder, openedResources, dependencies, visited);
                
                // 盔甲额外收集盔甲层与纹饰贴图
                if (isArmorItem(itemId)) {
                    // Armor also depends on the worn-layer textures, which the item model does not
                    // reference.
                    resolveArmorLayerDependencies(itemId, searchOrder, openedResources, dependencies);
                    // Trim textures are looked up the same way for every armor piece, whatever its
                    // material or namespace.
                    resolveArmorTrimDependencies(selectedPackId, searchOrder, openedResources, dependencies);
                }
            }
        } finally {
            for (class_3262 pr : openedResources.values()) {
                // Close failures are swallowed so that one failing pack does not stop the rest
                // from being closed.
                try { pr.close(); } catch (Exception ignored) {}
            }
        }
        return dependencies;
    }

    private static void resolveModelRecursively(class_2960 modelId, List<String> searchOrder, Map<String, class_3262> openedResources, Set<ResourceDependency> dependencies, Set<class_2960> visited) {
        // The model is marked visited before it is looked up. This stops parent or override
        // cycles, and a model shared by several overrides is only parsed once. A model that was
        // not found is not retried either.
        if (!visited.add(modelId)) return;
        
        // The stream opened here is closed by the try-with-resources below. On the not-found path
        // no stream exists.
        ResolvedStream resolved = findResource(modelId, searchOrder, openedResources);
        if (resolved == null) {
            LOGGER.warn("Could not find model file: {}", modelId);
            return;
        }
        
        if (!IGNORED_GLOBAL_TEMPLATES.contains(modelId)) {
            // The dependency is recorded before parsing. If the JSON later fails to parse, the
            // model stays in the set and its already-recorded parents and textures stay too.
            dependencies.add(new ResourceDependency(modelId, resolved.packId));
        }
        
        try (InputStream is = resolved.stream) {
            JsonObject modelObj = GSON.fromJson(new java.io.InputStreamReader(is, StandardCharsets.UTF_8), JsonObject.class);
            if (modelObj == null) return;

            if (modelObj.has("parent")) {
                String parentStr = modelObj.get("parent").getAsString();
                // Parents such as "builtin/generated" have no backing file and are not followed. A
                // parent without a namespace inherits the current model's namespace, so
                // "item/handheld" under minecraft becomes minecraft:models/item/handheld.json.
                if (!parentStr.startsWith("builtin/")) {
                    class_2960 parentId = parseIdentifier(parentStr, modelId.method_12836());
                    class_2960 parentModelId = class_2960.method_60655(parentId.method_12836(), "models/" + parentId.method_12832() + ".json");
                    resolveModelRecursively(parentModelId, searchOrder, openedResources, dependencies, visited);
                }
            }

            if (modelObj.has("textures")) {
                JsonObject texturesObj = modelObj.getAsJsonObject("textures");
                for (Map.Entry<String, com.google.gson.JsonElement> entry : texturesObj.entrySet()) {
                    String texPath = entry.getValue().getAsString();
                    // Values beginning with "#" refer to another texture key in the model chain,
                    // not to a file. A value such as "item/stick" becomes
                    // minecraft:textures/item/stick.png.
                    if (!texPath.startsWith("#")) {
                        class_2960 texId = parseIdentifier(texPath, modelId.method_12836());
                        class_2960 texResId = class_2960.method_60655(texId.method_12836(), "textures/" + texId.method_12832() + ".png");
                        resolveTexture(texResId, searchOrder, openedResources, dependencies);
                    }
                }
            }

            // 处理 overrides 中引用的模型（如弓、弩等物品的不同状态）
            if (modelObj.has("overrides")) {
                // Each override object that has a "model" string is followed as a full model,
                // parents included. Entries that are not objects are skipped.
                JsonArray overridesArr = modelObj.getAsJsonArray("overrides");
                for (com.google.gson.JsonElement element : overridesArr) {
                    if (element.isJsonObject()) {
                        JsonObject overrideObj = element.getAsJsonObject();
                        if (overrideObj.has("model")) {
                            String overrideModelPath = overrideObj.get("model").getAsString();
                            class_2960 overrideId = parseIdentifier(overrideModelPath, modelId.method_12836());
                            class_2960 overrideModelId = class_2960.method_60655(overrideId.method_12836(), "models/" + overrideId.method_12832() + ".json");
                            resolveModelRecursively(overrideModelId, searchOrder, openedResources, dependencies, visited);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here stops this model: malformed JSON, a non-string parent, or a
            // "textures" value that is not an object. What was recorded before the failure is
            // kept.
            LOGGER.error("Failed to parse model: " + modelId, e);
        }
    }

    /**
     * Used for sounds as well as images; only existence matters. The texture is attributed to the
     * first pack in the search order that supplies it, and its stream is closed at once. The
     * .mcmeta sidecar is checked only in that same pack, by testing for a non-null supplier
     * without opening it. For example, textures/block/fire_0.png is checked for
     * textures/block/fire_0.png.mcmeta.
     */
    private static void resolveTexture(class_2960 textureId, List<String> searchOrder, Map<String, class_3262> openedResources, Set<ResourceDependency> dependencies) {
        ResolvedStream resolved = findResource(textureId, searchOrder, openedResources);
        if (resolved != null) {
            dependencies.add(new ResourceDependency(textureId, resolved.packId));
            try { resolved.stream.close(); } catch (Exception ignored) {}
            
            class_2960 mcmetaId = class_2960.method_60655(textureId.method_12836(), textureId.method_12832() + ".mcmeta");
            class_3262 provider = openedResources.get(resolved.packId);
            if (provider != null) {
                try {
                    class_7367<InputStream> supplier = provider.method_14405(class_3264.field_14188, mcmetaId);
                    if (supplier != null) {
                        dependencies.add(new ResourceDependency(mcmetaId, resolved.packId));
                    }
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Returns the first pack, in search order, that gives both a non-null supplier and a non-null
     * stream. Packs missing from the map and lookups that throw are skipped. The caller owns the
     * returned open stream. The result is null when no pack has the resource.
     */
    private static ResolvedStream findResource(class_2960 id, List<String> searchOrder, Map<String, class_3262> openedResources) {
        for (String packId : searchOrder) {
            class_3262 pr = openedResources.get(packId);
            if (pr != null) {
                try {
                    class_7367<InputStream> supplier = pr.method_14405(class_3264.field_14188, id);
                    if (supplier == null) continue;
                    InputStream is = supplier.get();
                    if (is == null) continue;
                    return new ResolvedStream(packId, is);
                } catch (Exception ignored) {
                    // 发生异常，跳过并继续优先级更低的模包尝试
                }
            }
        }
        return null;
    }

    /**
     * "mymod:gem" becomes mymod:models/item/gem.json. The split limit of 2 keeps any further
     * colons in the path.
     */
    private static class_2960 getModelId(String itemId) {
        String namespace = "minecraft";
        String path = itemId;
        if (itemId.contains(":")) {
            String[] parts = itemId.split(":", 2);
            namespace = parts[0];
            path = parts[1];
        }
        return class_2960.method_60655(namespace, "models/item/" + path + ".json");
    }

    /**
     * Adds no folder prefix or extension; callers wrap the result with "models/" and ".json" or
     * "textures/" and ".png". The default namespace is the referring model's namespace, not always
     * minecraft.
     */
    private static class_2960 parseIdentifier(String path, String defaultNamespace) {
        String namespace = defaultNamespace;
        String idPath = path;
        if (path.contains(":")) {
            String[] parts = path.split(":", 2);
            namespace = parts[0];
            idPath = parts[1];
        }
        return class_2960.method_60655(namespace, idPath);
    }

    /**
     * 获取物品的主贴图 ID
     */
    public static class_2960 findPrimaryTexture(String itemId, String packId) {
        // Returns null when the client or the repository is missing, or when no texture is found
        // anywhere in the chain.
        class_310 mc = class_310.method_1551();
        if (mc == null) return null;
        class_3283 repo = mc.method_1520();
        if (repo == null) return null;

        List<String> searchOrder = new ArrayList<>();
        searchOrder.add(packId);
        if (!"vanilla".equals(packId)) {
            searchOrder.add("vanilla");
        }

        // Unlike resolveDependencies, only the packs in the search order are opened, looked up by
        // id. Ids the repository does not return, and packs that fail to open, are left out of the
        // map.
        Map<String, class_3262> openedResources = new HashMap<>();
        try {
            for (String id : searchOrder) {
                class_3288 p = repo.method_14449(id);
                if (p != null) {
                    try {
                        openedResources.put(id, p.method_14458());
                    } catch (Exception ignored) {}
                }
            }

            class_2960 modelId = getModelId(itemId);
            return findPrimaryTextureRecursively(modelId, searchOrder, openedResources, new HashSet<>());
        } finally {
            for (class_3262 pr : openedResources.values()) {
                try { pr.close(); } catch (Exception ignored) {}
            }
        }
    }

    private static class_2960 findPrimaryTextureRecursively(class_2960 modelId, List<String> searchOrder, Map<String, class_3262> openedResources, Set<class_2960> visited) {
        // Returns the texture of the nearest model in the chain that names one. A repeated model
        // ends the walk with null.
        if (!visited.add(modelId)) return null;
        ResolvedStream resolved = findResource(modelId, searchOrder, openedResources);
        if (resolved == null) return null;

        try (InputStream is = resolved.stream) {
            JsonObject modelObj = GSON.fromJson(new java.io.InputStreamReader(is, StandardCharsets.UTF_8), JsonObject.class);
            if (modelObj == null) return null;

            if (modelObj.has("textures")) {
                JsonObject texturesObj = modelObj.getAsJsonObject("textures");
                // 优先找 layer0，找不到则找第一个不是引用的纹理
                String texPath = null;
                // layer0 wins when present. Otherwise the first non-"#" value in JSON order is
                // used. For {"particle":"#all","all":"block/stone"} this gives
                // minecraft:textures/block/stone.png.
                if (texturesObj.has("layer0")) {
                    texPath = texturesObj.get("layer0").getAsString();
                } else {
                    for (Map.Entry<String, com.google.gson.JsonElement> entry : texturesObj.entrySet()) {
                        String val = entry.getValue().getAsString();
                        if (!val.startsWith("#")) { texPath = val; break; }
                    }
                }
                if (texPath != null) {
                    class_2960 texId = parseIdentifier(texPath, modelId.method_12836());
                    return class_2960.method_60655(texId.method_12836(), "textures/" + texId.method_12832() + ".png");
                }
            }

            // Reached when there is no textures object, or when it yields no usable path; the
            // parent chain is then tried in its place.
            if (modelObj.has("parent")) {
                String parentStr = modelObj.get("parent").getAsString();
                class_2960 parentId = parseIdentifier(parentStr, modelId.method_12836());
                class_2960 parentModelId = class_2960.method_60655(parentId.method_12836(), "models/" + parentId.method_12832() + ".json");
                return findPrimaryTextureRecursively(parentModelId, searchOrder, openedResources, visited);
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * 判定物品是否为 3D 模型（有 elements 元素定义）
     */
    public static boolean is3DModel(String itemId, String packId) {
        // Returns false when the client, the repository or the pack is missing, or on any failure,
        // including failure to open the resources.
        class_310 mc = class_310.method_1551();
        if (mc == null) return false;
        class_3283 repo = mc.method_1520();
        if (repo == null) return false;
        
        class_3288 pack = repo.method_14449(packId);
        if (pack == null) return false;
        // A model or parent the pack lacks is read from vanilla, as the game does.
        class_3288 vanillaPack = "vanilla".equals(packId) ? null : repo.method_14449("vanilla");

        // A null resource in try-with-resources is skipped on close. So when packId is "vanilla",
        // vanillaPr stays null and the same pack is not opened twice.
        try (class_3262 pr = pack.method_14458(); class_3262 vanillaPr = vanillaPack != null ? vanillaPack.method_14458() : null) {
            class_2960 modelId = getModelId(itemId);
            return is3DModelRecursively(modelId, pr, vanillaPr, new HashSet<>());
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean is3DModelRecursively(class_2960 modelId, class_3262 pr, class_3262 vanillaPr, Set<class_2960> visited) {
        // The fallback is decided per model, so a pack's item model can inherit a vanilla parent
        // and still be found 3D. The first model in the chain with an "elements" key gives true. A
        // cycle, a builtin/ parent, a model missing from both packs, or a chain with no elements
        // all give false.
        if (!visited.add(modelId)) return false;
        try {
            class_7367<InputStream> supplier = pr.method_14405(class_3264.field_14188, modelId);
            if (supplier == null && vanillaPr != null) supplier = vanillaPr.method_14405(class_3264.field_14188, modelId);
            if (supplier != null) {
                try (InputStream is = supplier.get()) {
                    JsonObject modelObj = GSON.fromJson(new java.io.InputStreamReader(is, StandardCharsets.UTF_8), JsonObject.class);
                    if (modelObj == null) return false;
                    if (modelObj.has("elements")) return true;
                    if (modelObj.has("parent")) {
                        String parentStr = modelObj.get("parent").getAsString();
                        if (parentStr.startsWith("builtin/")) return false;
                        class_2960 parentId = parseIdentifier(parentStr, modelId.method_12836());
                        class_2960 parentModelId = class_2960.method_60655(parentId.method_12836(), "models/" + parentId.method_12832() + ".json");
                        return is3DModelRecursively(parentModelId, pr, vanillaPr, visited);
                    }
                }
            }
        } catch (Exception ignored) {}
        return false;
    }

    private static boolean isArmorItem(String itemId) {
        // Only the path after the first colon is checked, so "minecraft:turtle_helmet" counts as
        // armor and "elytra" does not.
        String path = itemId.contains(":") ? itemId.split(":", 2)[1] : itemId;
        return path.endsWith("_helmet") || path.endsWith("_chestplate") || path.endsWith("_leggings") || path.endsWith("_boots");
    }

    private static void resolveArmorLayerDependencies(String itemId, List<String> searchOrder, Map<String, class_3262> openedResources, Set<ResourceDependency> dependencies) {
        String namespace = "minecraft";
        String path = itemId;
        if (itemId.contains(":")) {
            String[] parts = itemId.split(":", 2);
            namespace = parts[0];
            path = parts[1];
        }

        // The material is taken by deleting the piece suffixes, so "golden_helmet" becomes
        // "golden" and then "gold", and "diamond_chestplate" becomes "diamond". The namespace
        // comes from the item id, unlike the trims.
        String material = path.replace("_helmet", "").replace("_chestplate", "").replace("_leggings", "").replace("_boots", "");
        if ("golden".equals(material)) material = "gold";

        // Each call pairs two file layouts for the same layer, the textures/models/armor name and
        // the textures/entity/equipment name. For diamond the first pair is diamond_layer_1.png
        // and humanoid/diamond.png.
        resolveArmorLayer(searchOrder, openedResources, namespace, "textures/models/armor/" + material + "_layer_1.png", "textures/entity/equipment/humanoid/" + material + ".png", dependencies);
        resolveArmorLayer(searchOrder, openedResources, namespace, "textures/models/armor/" + material + "_layer_2.png", "textures/entity/equipment/humanoid_leggings/" + material + ".png", dependencies);
        resolveArmorLayer(searchOrder, openedResources, namespace, "textures/models/armor/" + material + "_layer_1_overlay.png", "textures/entity/equipment/humanoid/" + material + "_overlay.png", dependencies);
        resolveArmorLayer(searchOrder, openedResources, namespace, "textures/models/armor/" + material + "_layer_2_overlay.png", "textures/entity/equipment/humanoid_leggings/" + material + "_overlay.png", dependencies);
    }

    /**
     * Packs are tried in search order, and within each pack the old path is tried before the new
     * one. The first hit ends the search, so at most one path of the pair is recorded, and an
     * earlier pack wins even with the new layout. resolveTexture is given that single pack, so the
     * dependency and its .mcmeta check stay with it.
     */
    private static void resolveArmorLayer(List<String> searchOrder, Map<String, class_3262> openedResources, String namespace, String oldPath, String newPath, Set<ResourceDependency> dependencies) {
        for (String packId : searchOrder) {
            class_2960 oldId = class_2960.method_60655(namespace, oldPath);
            class_2960 newId = class_2960.method_60655(namespace, newPath);
            ResolvedStream resolvedOld = findResource(oldId, List.of(packId), openedResources);
            if (resolvedOld != null) {
                try { resolvedOld.stream.close(); } catch (Exception ignored) {}
                resolveTexture(oldId, List.of(packId), openedResources, dependencies);
                return;
            }
            ResolvedStream resolvedNew = findResource(newId, List.of(packId), openedResources);
            if (resolvedNew != null) {
                try { resolvedNew.stream.close(); } catch (Exception ignored) {}
                resolveTexture(newId, List.of(packId), openedResources, dependencies);
                return;
            }
        }
    }

    private static void resolveArmorTrimDependencies(String selectedPackId, List<String> searchOrder, Map<String, class_3262> openedResources, Set<ResourceDependency> dependencies) {
        // 10 materials and 17 patterns, each with a base and a _leggings file, make 54 lookups
        // under the minecraft namespace. Missing files are skipped without logging.
        String[] trimMaterials = {"quartz", "iron", "netherite", "redstone", "copper", "gold", "emerald", "diamond", "lapis", "amethyst"};
        String[] trimPatterns = {"sentry", "dune", "coast", "wild", "ward", "eye", "vex", "tide", "snout", "rib", "wayfinder", "shaper", "silence", "host", "raiser", "flow", "bolt"};

        for (String material : trimMaterials) {
            String armorPath = "textures/trims/models/armor/" + material + ".png";
            String leggingsPath = "textures/trims/models/armor/" + material + "_leggings.png";
            resolveTexture(class_2960.method_60655("minecraft", armorPath), searchOrder, openedResources, dependencies);
            resolveTexture(class_2960.method_60655("minecraft", leggingsPath), searchOrder, openedResources, dependencies);
        }
        for (String pattern : trimPatterns) {
            String armorPath = "textures/trims/models/armor/" + pattern + ".png";
            String leggingsPath = "textures/trims/models/armor/" + pattern + "_leggings.png";
            resolveTexture(class_2960.method_60655("minecraft", armorPath), searchOrder, openedResources, dependencies);
            resolveTexture(class_2960.method_60655("minecraft", leggingsPath), searchOrder, openedResources, dependencies);
        }
    }

    /**
     * Unknown packlab: ids add nothing. Folder scans add entries straight away, while texturePaths
     * is resolved only at the end, so scanned sprites come before the fixed files in the result.
     * Sound .ogg paths go through resolveTexture as well and are recorded the same way.
     */
    private static void resolveVirtualAssetDependencies(String itemId, String selectedPackId, List<String> searchOrder, Map<String, class_3262> openedResources, Set<ResourceDependency> dependencies) {
        String namespace = "minecraft";
        List<String> texturePaths = new ArrayList<>();
        
        if ("packlab:gui/inventory".equals(itemId)) {
            texturePaths.add("textures/gui/container/inventory.png");
            scanAndAddSprites(namespace, "textures/gui/sprites/container/inventory", searchOrder, openedResources, dependencies);
            scanAndAddSprites(namespace, "textures/gui/sprites/container/creative_inventory", searchOrder, openedResources, dependencies);
            scanAndAddSprites(namespace, "textures/gui/container/creative_inventory", searchOrder, openedResources, dependencies);
            scanAndAddSprites(namespace, "textures/gui/sprites/recipe_book", searchOrder, openedResources, dependencies);
        }
        else if ("packlab:gui/creative".equals(itemId)) {
            texturePaths.add("textures/gui/container/creative_inventory/tab_items.png");
            texturePaths.add("textures/gui/container/creative_inventory/tab_item_search.png");
            texturePaths.add("textures/gui/container/creative_inventory/tab_inventory.png");
            scanAndAddSprites(namespace, "textures/gui/sprites/container/creative_inventory", searchOrder, openedResources, dependencies);
            scanAndAddSprites(namespace, "textures/gui/container/creative_inventory", searchOrder, openedResources, dependencies);
        }
        else if ("packlab:gui/chest".equals(itemId)) {
            texturePaths.add("textures/gui/container/generic_54.png");
            texturePaths.add("textures/gui/container/shulker_box.png");
            scanAndAddSprites(namespace, "textures/gui/sprites/container/bundle", searchOrder, openedResources, dependencies);
            scanAndAddSprites(namespace, "textures/gui/sprites/container/shulker_box", searchOrder, openedResources, dependencies);
        }
        else if ("packlab:gui/crafting_table".equals(itemId)) {
            texturePaths.add("textures/gui/container/crafting_table.png");
        }
        else if ("packlab:gui/furnace".equals(itemId)) {
            texturePaths.add("textures/gui/container/furnace.png");
            texturePaths.add("textures/gui/container/blast_furnace.png");
            texturePaths.add("textures/gui/container/smoker.png");
            scanAndAddSprites(namespace, "textures/gui/sprites/container/furnace", searchOrder, openedResources, dependencies);
            scanAndAddSprites(namespace, "textures/gui/sprites/container/blast_furnace", searchOrder, openedResources, dependencies);
            scanAndAddSprites(namespace, "textures/gui/sprites/container/smoker", searchOrder, openedResources, dependencies);
        }
        else if ("packlab:gui/anvil".equals(itemId)) {
            texturePaths.add("textures/gui/container/anvil.png");
            scanAndAddSprites(namespace, "textures/gui/sprites/container/anvil", searchOrder, openedResources, dependencies);
        }
        else if ("packlab:gui/enchanting".equals(itemId)) {
            texturePaths.add("textures/gui/container/enchanting_table.png");
            scanAndAddSprites(namespace, "textures/gui/sprites/container/enchanting_table", searchOrder, openedResources, dependencies);
        }
        else if ("packlab:gui/widgets".equals(itemId)) {
            texturePaths.add("textures/gui/widgets.png");
        }
        else if ("packlab:gui/buttons".equals(itemId)) {
            scanAndAddSprites(namespace, "textures/gui/sprites/widget", searchOrder, openedResources, dependencies);
        }
        else if ("packlab:icons/hud".equals(itemId)) {
            texturePaths.add("textures/gui/icons.png");
            // Takes every HUD sprite except the hotbar images, which belong to packlab:gui/hotbar.
            scanAndAddHudSprites(namespace, searchOrder, openedResources, dependencies);
        }
        else if ("packlab:gui/hotbar".equals(itemId)) {
            texturePaths.add("textures/gui/sprites/hud/hotbar.png");
            texturePaths.add("textures/gui/sprites/hud/hotbar_selection.png");
        }
        else if ("packlab:glint/item".equals(itemId)) {
            texturePaths.add("textures/misc/enchanted_item_glint.png");
            // Both names are listed and each is looked up on its own, so whichever files exist in
            // the searched packs are recorded.
            texturePaths.add("textures/misc/enchanted_glint_item.png");
        }
        else if ("packlab:glint/entity".equals(itemId)) {
            texturePaths.add("textures/misc/enchanted_glint_entity.png");
            texturePaths.add("textures/misc/enchanted_entity_glint.png");
        }
        else if ("packlab:env/rain".equals(itemId)) {
            texturePaths.add("textures/environment/rain.png");
        }
        else if ("packlab:env/snow".equals(itemId)) {
            texturePaths.add("textures/environment/snow.png");
        }
        else if ("packlab:env/sun".equals(itemId)) {
            texturePaths.add("textures/environment/sun.png");
        }
        else if ("packlab:env/moon".equals(itemId)) {
            texturePaths.add("textures/environment/moon_phases.png");
        }
        else if ("packlab:env/clouds".equals(itemId)) {
            texturePaths.add("textures/environment/clouds.png");
        }
        else if ("packlab:env/foliage".equals(itemId)) {
            texturePaths.add("textures/colormap/foliage.png");
        }
        else if ("packlab:env/grass".equals(itemId)) {
            texturePaths.add("textures/colormap/grass.png");
        }
        else if ("packlab:particles".equals(itemId)) {
            texturePaths.add("textures/particle/particles.png");
            texturePaths.add("textures/entity/sweep_attack.png");
        }
        else if ("packlab:sounds/records".equals(itemId)) {
            scanAndAddSounds(namespace, "sounds/records", searchOrder, openedResources, dependencies);
        }
        else if ("packlab:sounds/explode".equals(itemId)) {
            texturePaths.add("sounds/random/explode.ogg");
            texturePaths.add("sounds/random/explode1.ogg");
            texturePaths.add("sounds/random/explode2.ogg");
            texturePaths.add("sounds/random/explode3.ogg");
            texturePaths.add("sounds/random/explode4.ogg");
        }
        else if ("packlab:sounds/break".equals(itemId)) {
            texturePaths.add("sounds/random/break.ogg");
        }
        else if ("packlab:sounds/levelup".equals(itemId)) {
            texturePaths.add("sounds/random/levelup.ogg");
        }
        else if ("packlab:sounds/bow".equals(itemId)) {
            texturePaths.add("sounds/random/bow.ogg");
            texturePaths.add("sounds/random/bowhit.ogg");
            texturePaths.add("sounds/random/bowhit1.ogg");
            texturePaths.add("sounds/random/bowhit2.ogg");
            texturePaths.add("sounds/random/bowhit3.ogg");
            texturePaths.add("sounds/random/bowhit4.ogg");
        }
        else if ("packlab:sounds/eat".equals(itemId)) {
            texturePaths.add("sounds/random/eat.ogg");
            texturePaths.add("sounds/random/eat1.ogg");
            texturePaths.add("sounds/random/eat2.ogg");
            texturePaths.add("sounds/random/eat3.ogg");
        }
        else if ("packlab:sounds/totem".equals(itemId)) {
            texturePaths.add("sounds/item/totem/use.ogg");
        }

        for (String path : texturePaths) {
            resolveTexture(class_2960.method_60655(namespace, path), searchOrder, openedResources, dependencies);
        }
    }

    /**
     * Lists the folder in each searched pack. Each .png found is resolved against the full search
     * order again, so a file listed by vanilla but also supplied by the selected pack is
     * attributed to the selected pack. Non-png entries are dropped here; sidecar .mcmeta files are
     * still picked up through resolveTexture. If a pack's listing throws, the rest of that pack is
     * skipped.
     */
    private static void scanAndAddSprites(String namespace, String folder, List<String> searchOrder, Map<String, class_3262> openedResources, Set<ResourceDependency> dependencies) {
        for (String packId : searchOrder) {
            class_3262 pr = openedResources.get(packId);
            if (pr != null) {
                try {
                    pr.method_14408(class_3264.field_14188, namespace, folder, (id, streamSupplier) -> {
                        if (id.method_12832().endsWith(".png")) {
                            resolveTexture(id, searchOrder, openedResources, dependencies);
                        }
                    });
                } catch (Exception ignored) {}
            }
        }
    }

    private static void scanAndAddHudSprites(String namespace, List<String> searchOrder, Map<String, class_3262> openedResources, Set<ResourceDependency> dependencies) {
        for (String packId : searchOrder) {
            class_3262 pr = openedResources.get(packId);
            if (pr != null) {
                try {
                    pr.method_14408(class_3264.field_14188, namespace, "textures/gui/sprites/hud", (id, streamSupplier) -> {
                        String path = id.method_12832();
                        // The check uses contains rather than endsWith, so any path holding
                        // "hotbar.png" or "hotbar_selection.png" is excluded. Other
                        // hotbar-prefixed sprites still pass.
                        if (path.endsWith(".png") && !path.contains("hotbar.png") && !path.contains("hotbar_selection.png")) {
                            resolveTexture(id, searchOrder, openedResources, dependencies);
                        }
                    });
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Same scan as for sprites, but it keeps .ogg files; "sounds/records" under minecraft is the
     * only caller.
     */
    private static void scanAndAddSounds(String namespace, String folder, List<String> searchOrder, Map<String, class_3262> openedResources, Set<ResourceDependency> dependencies) {
        for (String packId : searchOrder) {
            class_3262 pr = openedResources.get(packId);
            if (pr != null) {
                try {
                    pr.method_14408(class_3264.field_14188, namespace, folder, (id, streamSupplier) -> {
                        if (id.method_12832().endsWith(".ogg")) {
                            resolveTexture(id, searchOrder, openedResources, dependencies);
                        }
                    });
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Pairs the id of the pack that supplied a resource with the stream opened from it. Closing
     * the stream is left to whoever receives it.
     */
    @Environment(EnvType.CLIENT)
    private static class ResolvedStream {
        public final String packId;
        public final InputStream stream;
        public ResolvedStream(String packId, InputStream stream) {
            this.packId = packId;
            this.stream = stream;
        }
    }
}
