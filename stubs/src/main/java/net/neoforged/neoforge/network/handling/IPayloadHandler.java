// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadHandler (not served here): receives a
// decoded payload.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
