package net.minecraft;

import java.util.Locale;

/**
 * Stand-in for the game's Item: its registry path, and a name made from it.
 */
public class class_1792 {
    private final String path;

    public class_1792(String path) {
        this.path = path;
    }

    public class_1799 method_7854() {
        return new class_1799(this);
    }

    /**
     * "iron_sword" gives "Iron Sword".
     */
    public class_2561 method_7864(class_1799 stack) {
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            if (name.length() > 0) name.append(' ');
            name.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return class_2561.method_43470(name.toString());
    }

    /**
     * The registry path, used by the host to draw the item's icon.
     */
    public String getPath() {
        return path;
    }
}
