/*
 * A client-only mixin that replaces the selected-id collection passed into method_14447 of
 * class_3283 before that method reads it. When the repository knows file/packlab_generated, that
 * id is moved to the end, or is appended if the saved config has selections.
 */
package com.fennora.packlab.client.mixin;

import com.fennora.packlab.config.PackLabConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3283;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Environment(EnvType.CLIENT)
@Mixin(class_3283.class)
public class PackRepositoryMixin {
    @ModifyVariable(method = "method_14447", at = @At("HEAD"), argsOnly = true)
    private Collection<String> forceGeneratedPackPriority(Collection<String> selected) {
        String generatedPackId = "file/packlab_generated";
        class_3283 repository = (class_3283) (Object) this;

        // When method_14449 returns null for the generated id, the argument is passed through
        // unchanged, even if it is null.
        if (repository.method_14449(generatedPackId) != null) {
            // A new list is edited rather than the argument itself, and a null argument becomes an
            // empty list.
            List<String> list = new ArrayList<>(selected != null ? selected : List.of());
            
            // Keep the generated pack at the end of the list; it is only added when the config has selections.
            if (!list.contains(generatedPackId)) {
                // The config file is read from disk on each call that reaches this branch.
                PackLabConfig config = PackLabConfig.load();
                if (config.selections != null && !config.selections.isEmpty()) {
                    list.add(generatedPackId);
                }
            } else {
                // For example, [a, file/packlab_generated, b] becomes [a, b,
                // file/packlab_generated].
                list.remove(generatedPackId);
                list.add(generatedPackId);
            }
            return list;
        }
        return selected;
    }
}
