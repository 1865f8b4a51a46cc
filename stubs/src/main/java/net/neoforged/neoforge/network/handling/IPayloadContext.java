// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext (not served here): what a payload
// handler is told about the delivery; the mod's handlers do not read it, so it carries nothing here.
package net.neoforged.neoforge.network.handling;

/**
 * Empty in this stub; NeoForge's context offers player(), enqueueWork() and reply().
 */
public interface IPayloadContext {
}
