// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent (not served here): common setup, mod bus.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
