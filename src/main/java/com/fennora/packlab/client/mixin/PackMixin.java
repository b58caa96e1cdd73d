/*
 * A client-only mixin on class_3288 that changes three answers for the pack whose id from
 * method_14463 is file/packlab_generated: method_14464 and method_14465 return true, and
 * method_14466 returns class_3289.field_14280. Each hook runs at method entry and cancels with its
 * own value only on a match. For every other id each hook does nothing and the original method
 * runs.
 */
package com.fennora.packlab.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3288;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_3288.class)
public abstract class PackMixin {
    /**
     * This shadows the target's own method_14463; its result is the id that every hook below
     * compares.
     */
    @Shadow
    public abstract String method_14463();

    @Inject(method = "method_14464", at = @At("HEAD"), cancellable = true)
    private void onIsRequired(CallbackInfoReturnable<Boolean> cir) {
        // The constant comes first in equals, so a null id just fails the match instead of
        // throwing.
        if ("file/packlab_generated".equals(this.method_14463())) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_14465", at = @At("HEAD"), cancellable = true)
    private void onIsFixedPosition(CallbackInfoReturnable<Boolean> cir) {
        if ("file/packlab_generated".equals(this.method_14463())) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_14466", at = @At("HEAD"), cancellable = true)
    private void onGetDefaultPosition(CallbackInfoReturnable<class_3288.class_3289> cir) {
        if ("file/packlab_generated".equals(this.method_14463())) {
            cir.setReturnValue(class_3288.class_3289.field_14280);
        }
    }
}
