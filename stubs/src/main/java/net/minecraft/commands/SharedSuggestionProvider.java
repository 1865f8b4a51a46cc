// Stand-in for Minecraft's net.minecraft.commands.SharedSuggestionProvider (not served here): completion helpers
// for ids and names.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    Collection<String> getOnlinePlayerNames();

    /** Ids match on the whole id, or on the path alone for the minecraft namespace, as typed so far. */
    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> resources, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (ResourceLocation id : resources) {
            if (id.toString().startsWith(typed) || id.getNamespace().equals(ResourceLocation.DEFAULT_NAMESPACE)
                    && id.getPath().startsWith(typed)) {
                builder.suggest(id.toString());
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> texts, SuggestionsBuilder builder) {
        for (String text : texts) {
            // Prefix match only, here and in suggestResource; the game's helper also matches after
            // each underscore, so typing stone offers smooth_stone.
            if (text.toLowerCase(java.util.Locale.ROOT).startsWith(builder.getRemainingLowerCase())) builder.suggest(text);
        }
        return builder.buildFuture();
    }
}
