// Stand-in for NeoForge 21.1 (not the real loader): packets here already arrive on the main thread.
package net.neoforged.neoforge.network.handling;

public record MainThreadPayloadHandler<T>(IPayloadHandler<T> handler) implements IPayloadHandler<T> {
    @Override
    public void handle(T payload, IPayloadContext context) {
        handler.handle(payload, context);
    }
}
