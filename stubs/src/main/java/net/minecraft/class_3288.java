package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stand-in for the game's resource pack profile: one pack the pack manager knows, opened anew on
 * each method_14458 call.
 */
public class class_3288 {
    private final String id;
    private final class_2561 displayName;
    private final boolean builtIn;
    private final class_7367<class_3262> opener;

    public class_3288(String id, class_2561 displayName, boolean builtIn, class_7367<class_3262> opener) {
        this.id = id;
        this.displayName = displayName;
        this.builtIn = builtIn;
        this.opener = opener;
    }

    public String method_14463() {
        return id;
    }

    public class_2561 method_14457() {
        return displayName;
    }

    public class_3262 method_14458() {
        try {
            return opener.get();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Required: only the built-in pack.
     */
    public boolean method_14464() {
        return builtIn;
    }

    /**
     * Pinned: only the built-in pack.
     */
    public boolean method_14465() {
        return builtIn;
    }

    /**
     * The stand-in pack manager always adds packs at the top of the list.
     */
    public class_3289 method_14466() {
        return class_3289.field_14280;
    }

    public enum class_3289 {
        field_14280
    }
}
