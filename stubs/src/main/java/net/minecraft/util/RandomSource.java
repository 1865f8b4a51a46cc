// Stand-in for Minecraft's net.minecraft.util.RandomSource (not served here): a random source backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Offers only three draws, while Minecraft's RandomSource also has seeding, forking, nextLong and
 * nextBoolean.
 */
public interface RandomSource {
    static RandomSource create() {
        Random random = new Random();
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }
        };
    }

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();
}
