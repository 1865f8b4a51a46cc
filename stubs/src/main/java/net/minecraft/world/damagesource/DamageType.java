// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType (not served here): a data-driven kind of damage
// (data/<ns>/damage_type/*.json), here only its message id.
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record DamageType(String msgId) {
    /**
     * Reads only message_id, whereas vanilla also requires scaling and exhaustion.
     */
    public static final Codec<DamageType> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("message_id").forGetter(DamageType::msgId)
    ).apply(instance, DamageType::new));
}
