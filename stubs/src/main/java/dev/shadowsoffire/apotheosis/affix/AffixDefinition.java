// Stand-in for Apotheosis' dev.shadowsoffire.apotheosis.affix.AffixDefinition (not served here): the common part of
// every affix ("definition": its affix type, e.g. "stat").
package dev.shadowsoffire.apotheosis.affix;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record AffixDefinition(String type) {
    public static final Codec<AffixDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("affix_type").forGetter(AffixDefinition::type)
    ).apply(instance, AffixDefinition::new));
}
