/*
 * Maps each item id or packlab virtual id to the list of pack variants that supply it.
 */
package com.fennora.packlab.client.index;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class AssetIndex {
    public Map<String, List<AssetVariant>> items = new HashMap<>();
}
