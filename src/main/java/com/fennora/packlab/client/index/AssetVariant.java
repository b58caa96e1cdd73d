/*
 * One source for an index entry: a pack id, or packId@path for CIT files, plus its display name.
 */
package com.fennora.packlab.client.index;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class AssetVariant {
    public String packId;
    public String packName;

    public AssetVariant(String packId, String packName) {
        this.packId = packId;
        this.packName = packName;
    }
}
