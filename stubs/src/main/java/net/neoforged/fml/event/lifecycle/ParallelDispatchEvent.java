// Stand-in for FML's net.neoforged.fml.event.lifecycle.ParallelDispatchEvent (not served here): setup events whose
// enqueued work runs on the main thread; the host dispatches on one thread, so the work runs as it is enqueued.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public abstract class ParallelDispatchEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        return CompletableFuture.runAsync(work, Runnable::run);
    }
}
