/*
 * Gives ModMenu a factory that opens PackLabConfigScreen with the parent screen ModMenu passes,
 * whereas the key binding passes null.
 */
package com.fennora.packlab.client.compat;

import com.fennora.packlab.client.gui.PackLabConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class PackLabModMenuCompat implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new PackLabConfigScreen(parent);
    }
}
