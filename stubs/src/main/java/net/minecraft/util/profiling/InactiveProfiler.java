// Stand-in for Minecraft's net.minecraft.util.profiling.InactiveProfiler (not served here): the profiler that records nothing.
package net.minecraft.util.profiling;

public class InactiveProfiler implements ProfilerFiller {
    public static final InactiveProfiler INSTANCE = new InactiveProfiler();
}
