// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents (not served here): the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * Not registered, unlike Minecraft's, which adds it to the sound event registry.
     */
    public static final SoundEvent EXPERIENCE_ORB_PICKUP =
            SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.experience_orb.pickup"));

    private SoundEvents() {
    }
}
