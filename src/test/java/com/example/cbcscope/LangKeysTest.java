/*
 * Scans every Java file under src/main/java for quoted strings that begin with key., message. or
 * hud.. The test fails listing each one whose translation lookup just returns the key. The
 * connector's item name is checked the same way on its own.
 */
package com.example.cbcscope;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.locale.Language;

import org.junit.jupiter.api.Test;

class LangKeysTest {
    @Test
    void everyTranslationKeyInTheCodeHasAnEnglishText() throws IOException {
        // Only lowercase letters, underscores and dots are matched after the prefix, so keys
        // holding digits or capitals are not checked.
        Pattern key = Pattern.compile("\"((?:key|message|hud)\\.[a-z_.]+)\"");
        TreeSet<String> missing = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(path -> path.toString().endsWith(".java")).toList()) {
                Matcher matcher = key.matcher(Files.readString(file));
                while (matcher.find()) {
                    // getOrDefault gives back the key itself when no text exists, which marks that
                    // key as missing.
                    if (Language.getInstance().getOrDefault(matcher.group(1)).equals(matcher.group(1))) missing.add(matcher.group(1));
                }
            }
        }
        if (Language.getInstance().getOrDefault("item.cbcscope.scope_connector").startsWith("item.")) missing.add("item.cbcscope.scope_connector");
        // The TreeSet sorts and de-duplicates, so a failure lists each missing key once, in order.
        assertEquals(List.of(), List.copyOf(missing));
    }
}
