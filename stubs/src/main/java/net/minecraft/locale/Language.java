// Stand-in for Minecraft's Language: the loaded translations that Component.getString reads.
package net.minecraft.locale;

import java.util.Map;

public final class Language {
    private static Map<String, String> translations = Map.of();

    public static void inject(Map<String, String> loaded) {
        translations = loaded;
    }

    public static String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }
}
