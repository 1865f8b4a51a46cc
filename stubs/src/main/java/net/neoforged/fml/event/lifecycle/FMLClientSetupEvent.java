// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent (not served here): client setup, mod bus.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
