// Stand-in for Placebo's dev.shadowsoffire.placebo.util.StepFunction (not served here): a value that rises from min in
// `steps` equal steps of `step` as the level goes from 0 to 1.
package dev.shadowsoffire.placebo.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record StepFunction(float min, int steps, float step) {
    public static final Codec<StepFunction> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.fieldOf("min").forGetter(StepFunction::min),
            Codec.INT.optionalFieldOf("steps", 0).forGetter(StepFunction::steps),
            Codec.FLOAT.optionalFieldOf("step", 0F).forGetter(StepFunction::step)
    ).apply(instance, StepFunction::new));

    public float get(float level) {
        return min + Math.min(steps, (int) (level * (steps + 1))) * step;
    }
}
