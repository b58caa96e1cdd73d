package net.minecraft.client.main;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Stand-in launcher for the game with Fabric Loader: starts the stand-in client with the mods on
 * the class path. Arguments: --gameDir DIR (default the working directory) and --modmenu, which
 * opens the "modmenu" entrypoint's config screen over a plain Mods screen once started.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of("");
        boolean modMenu = false;
        for (int i = 0; i < args.length; i++) {
            if ("--gameDir".equals(args[i]) && i + 1 < args.length) {
                gameDir = Path.of(args[++i]);
            } else if ("--modmenu".equals(args[i])) {
                modMenu = true;
            }
        }
        class_310 client = start(gameDir);
        if (modMenu) {
            class_437 modsScreen = new ModsScreen();
            client.method_1507(modsScreen);
            for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                client.method_1507(api.getModConfigScreenFactory().create(modsScreen));
            }
        }
        client.method_1514();
        System.exit(0);
    }

    /**
     * Everything before the main loop: the game dir, options, the client, the "client"
     * entrypoints, the packs, the first resource reload and the client-started event.
     */
    public static class_310 start(Path gameDir) throws IOException {
        Files.createDirectories(gameDir);
        FabricLoader.getInstance().setGameDir(gameDir);
        class_310 client = new class_310(FabricLoader.getInstance().getGameDir());
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        client.loadPacks();
        client.method_1521();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        return client;
    }

    /**
     * Stand-in for Mod Menu's list of mods: a plain screen to return to.
     */
    public static final class ModsScreen extends class_437 {
        public ModsScreen() {
            super(class_2561.method_43470("Mods"));
        }

        @Override
        public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
            method_25420(context, mouseX, mouseY, delta);
            context.method_25300(field_22793, "Mods", field_22789 / 2, 20, 0xFFFFFFFF);
            context.method_25300(field_22793, "PackLab", field_22789 / 2, 50, 0xFFA0A0A0);
            super.method_25394(context, mouseX, mouseY, delta);
        }
    }
}
