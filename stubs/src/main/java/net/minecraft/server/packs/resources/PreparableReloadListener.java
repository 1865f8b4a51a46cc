// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener (not served here): a data-pack
// (re)load step. Run one synchronously with
// listener.reload(CompletableFuture::completedFuture, manager, null, null, Runnable::run, Runnable::run).join().
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Lacks Minecraft's default getName(), which gives the class's simple name.
 */
public interface PreparableReloadListener {
    CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller preparationsProfiler,
            ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor);

    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
    }
}
