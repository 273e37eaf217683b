// Stand-in for Minecraft's chat Component: literal or translated text with appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class Component {
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    // Colours are not shown by the text stand-ins.
    public Component withStyle(ChatFormatting format) {
        return this;
    }

    public String getString() {
        // Arguments go through String.format here; Minecraft's translated text takes only %s,
        // %1$s-style and %% placeholders.
        var out = new StringBuilder(args == null ? text : String.format(Locale.ROOT, Language.getOrDefault(text),
                Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : arg).toArray()));
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }
}
