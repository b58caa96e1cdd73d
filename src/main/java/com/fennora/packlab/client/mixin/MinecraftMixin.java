/*
 * A client-only mixin that stops class_310 from taking a class_425 overlay while
 * PackGenerator.isSilentReload is set, by cancelling method_18502 at its entry.
 */
package com.fennora.packlab.client.mixin;

import com.fennora.packlab.client.pack.PackGenerator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_4071;
import net.minecraft.class_425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class MinecraftMixin {
    @Inject(method = "method_18502", at = @At("HEAD"), cancellable = true)
    private void onSetOverlay(class_4071 overlay, CallbackInfo ci) {
        // Both conditions must hold; any other overlay type, or any overlay while the flag is
        // false, falls through to the original method.
        if (overlay instanceof class_425 && PackGenerator.isSilentReload) {
            ci.cancel();
        }
    }
}
