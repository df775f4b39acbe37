// Stand-in for NeoForge 21.1 (not the real loader): a payload is encoded with its registered codec, decoded on the
// other side and handed to the registered handler; the client and the server share this process.
package net.neoforged.neoforge.network;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = Minecraft.getInstance().getConnection().remotePlayer();
        deliver(PayloadRegistrar.TO_SERVER, payload, sender);
        for (CustomPacketPayload next : payloads) deliver(PayloadRegistrar.TO_SERVER, next, sender);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft minecraft = Minecraft.getInstance();
        // Only the one client in this process is connected, through its own server player.
        if (minecraft.getConnection() == null || minecraft.getConnection().remotePlayer() != player) return;
        deliver(PayloadRegistrar.TO_CLIENT, payload, minecraft.player);
        for (CustomPacketPayload next : payloads) deliver(PayloadRegistrar.TO_CLIENT, next, minecraft.player);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(
            Map<ResourceLocation, PayloadRegistrar.Registration<?>> registrations, T payload, Player contextPlayer) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) registrations.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, payload);
        T received = registration.codec().decode(buffer);
        if (buffer.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left bytes unread");
        // The handler runs before the send returns; NeoForge delivers it later.
        registration.handler().handle(received, () -> contextPlayer);
    }
}
