// Stand-in for Minecraft 1.21.1 (not the real game): the en_us texts of the mod language files on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Language instance;

    private final Map<String, String> texts = new HashMap<>();

    private Language() {
    }

    public static Language getInstance() {
        if (instance == null) instance = load();
        return instance;
    }

    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }

    private static Language load() {
        Language language = new Language();
        try {
            // Only the en_us files under the cbcscope assets path are read, unlike Minecraft,
            // whose client language comes from the chosen language of every loaded resource pack.
            Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/cbcscope/lang/en_us.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    new JsonParser().parse(reader).getAsJsonObject().entrySet()
                            .forEach(entry -> language.texts.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        return language;
    }
}
