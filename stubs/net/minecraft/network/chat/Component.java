// Stand-in for Minecraft 1.21.1 (not the real game): literal and translatable text, rendered through the language files.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }

    /** Renders the key's text with each %s (or %n$s) replaced by an argument; an unknown key renders as itself. */
    static Component translatable(String key, Object... args) {
        return new Component() {
            // A %% stays as written here; Minecraft renders it as one percent sign.
            private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s");

            @Override
            public String getString() {
                Matcher matcher = ARGUMENT.matcher(Language.getInstance().getOrDefault(key));
                StringBuilder text = new StringBuilder();
                int next = 0;
                while (matcher.find()) {
                    int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
                    Object arg = index < args.length ? args[index] : "";
                    matcher.appendReplacement(text, Matcher.quoteReplacement(
                            arg instanceof Component component ? component.getString() : String.valueOf(arg)));
                }
                return matcher.appendTail(text).toString();
            }

            @Override
            public String toString() {
                return key + Arrays.toString(args);
            }
        };
    }
}
