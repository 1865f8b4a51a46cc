// Stand-in for Minecraft's net.minecraft.network.chat.contents.TranslatableContents (not served here): a
// translation key with arguments, resolved through the current Language with %s / %1$s / %% formatting.
package net.minecraft.network.chat.contents;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final Object[] args;

    /**
     * Only a key and arguments are kept in this stub, unlike Minecraft, whose TranslatableContents
     * also holds an optional fallback text that is shown when the key has no translation.
     */
    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    /** A malformed pattern or a missing argument shows the raw translation, as the game does. */
    @Override
    public String text() {
        String pattern = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        Matcher matcher = FORMAT.matcher(pattern);
        int pos = 0;
        int next = 0;
        while (matcher.find(pos)) {
            out.append(pattern, pos, matcher.start());
            String type = matcher.group(2);
            if (type.equals("%")) {
                out.append('%');
            } else if (type.equals("s")) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) return pattern;
                out.append(args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]));
            } else {
                return pattern;
            }
            pos = matcher.end();
        }
        return out.append(pattern.substring(pos)).toString();
    }
}
