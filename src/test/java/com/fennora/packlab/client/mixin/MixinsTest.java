/*
 * Calls the mixin handler methods straight through reflection, without applying them to game
 * classes, and checks which calls they cancel and with what return value. Profile subclasses
 * PackMixin so that method_14463 returns the pack id a case needs. The last test reads
 * fabric.mod.json and each mixin config it names, and checks that each listed mixin exists as a
 * class carrying the @Mixin annotation.
 */
package com.fennora.packlab.client.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennora.packlab.client.pack.PackGenerator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3288;
import net.minecraft.class_4071;
import net.minecraft.class_425;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class MixinsTest {
    /**
     * The handlers get the pack id through method_14463, so overriding it sets the pack each call
     * sees.
     */
    static class Profile extends PackMixin {
        private final String id;

        Profile(String id) {
            this.id = id;
        }

        @Override
        public String method_14463() {
            return id;
        }
    }

    private static CallbackInfoReturnable<Object> call(String handler, String packId) throws Exception {
        // The handlers are private, hence setAccessible; the cancellable CallbackInfoReturnable
        // lets a handler set a return value, which the test then reads.
        Method method = PackMixin.class.getDeclaredMethod(handler, CallbackInfoReturnable.class);
        method.setAccessible(true);
        CallbackInfoReturnable<Object> cir = new CallbackInfoReturnable<>(handler, true);
        method.invoke(new Profile(packId), cir);
        return cir;
    }

    @Test
    void packMixinMakesOnlyTheGeneratedPackRequiredPinnedAndTop() throws Exception {
        assertEquals(true, call("onIsRequired", "file/packlab_generated").getReturnValue());
        assertEquals(true, call("onIsFixedPosition", "file/packlab_generated").getReturnValue());
        // The generated pack is required and fixed, and its default position is field_14280.
        assertEquals(class_3288.class_3289.field_14280, call("onGetDefaultPosition", "file/packlab_generated").getReturnValue());
        // For another pack and for a null id, none of the three handlers cancels, so the game's
        // own method runs.
        for (String other : new String[] {"file/Cool", null}) {
            for (String handler : new String[] {"onIsRequired", "onIsFixedPosition", "onGetDefaultPosition"}) {
                assertFalse(call(handler, other).isCancelled());
            }
        }
    }

    @Test
    void minecraftMixinHidesOnlyTheSplashOfASilentReload() throws Exception {
        Method method = MinecraftMixin.class.getDeclaredMethod("onSetOverlay", class_4071.class, CallbackInfo.class);
        method.setAccessible(true);
        class_4071 other = new class_4071() { };
        // Each row is {overlay is a class_425, silent reload on, cancelled expected}; only the row
        // where both are true cancels, so {true, false, false} lets a class_425 overlay through
        // while the reload is not silent.
        boolean[][] cases = {{true, true, true}, {true, false, false}, {false, true, false}};
        for (boolean[] c : cases) {
            PackGenerator.isSilentReload = c[1];
            CallbackInfo ci = new CallbackInfo("method_18502", true);
            method.invoke(new MinecraftMixin(), c[0] ? new class_425() : other, ci);
            assertEquals(c[2], ci.isCancelled());
        }
        // The static flag is put back to false because other tests share it, and PackGeneratorTest
        // expects it off.
        PackGenerator.isSilentReload = false;
    }

    @Test
    void modMetadataRegistersBothMixinConfigsWithExistingMixins() throws Exception {
        JsonObject mod = read("fabric.mod.json");
        List<String> mixins = new ArrayList<>();
        for (JsonElement entry : mod.getAsJsonArray("mixins")) {
            // An entry is a plain config name or an object holding it under "config".
            String name = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
            JsonObject config = read(name);
            for (String side : new String[] {"mixins", "client"}) {
                if (config.has(side)) {
                    for (JsonElement mixin : config.getAsJsonArray(side)) {
                        // The dotted package becomes a path, so package "a.b" and mixin "M" give
                        // "a/b/M", read as "a/b/M.class".
                        String type = config.get("package").getAsString().replace('.', '/') + "/" + mixin.getAsString();
                        // @Mixin is kept in the class file only, so the class file is read.
                        try (InputStream in = MixinsTest.class.getClassLoader().getResourceAsStream(type + ".class")) {
                            // ISO-8859-1 maps each byte to one char, so the annotation's
                            // descriptor bytes can be found with contains.
                            assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains("Lorg/spongepowered/asm/mixin/Mixin;"), type);
                        }
                        mixins.add(mixin.getAsString());
                    }
                }
            }
        }
        // The order is that of fabric.mod.json, and inside each config "mixins" comes before
        // "client".
        assertEquals(List.of("ExampleMixin", "ExampleClientMixin", "MinecraftMixin", "PackMixin", "PackRepositoryMixin"), mixins);
    }

    private static JsonObject read(String resource) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(MixinsTest.class.getClassLoader().getResourceAsStream(resource))) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
