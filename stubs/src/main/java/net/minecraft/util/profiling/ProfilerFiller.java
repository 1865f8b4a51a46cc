// Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller (not served here): the profiler handed to reload listeners.
package net.minecraft.util.profiling;

/**
 * Declares no methods, unlike vanilla's profiler, which has push and pop.
 */
public interface ProfilerFiller {
}
