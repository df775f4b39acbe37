/*
 * Registers the mod's three custom payloads on the MOD bus and handles them. Aim updates go from
 * client to server and feed ServerAimTracker. Fire requests also go from client to server and
 * drive a mounted cannon's redstone input directly. Aim state goes from server to client and is
 * passed to ClientAimPayloadHandler. Both serverbound handlers check authority through
 * RemoteControlAuthorization.resolve instead of acting on the packet's target id alone.
 */
package com.example.cbcscope.network;

import com.example.cbcscope.client.ClientAimPayloadHandler;
import com.example.cbcscope.control.AimAngles;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.MainThreadPayloadHandler;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption;

/** CBC cannon-mount aim payloads authorized server-side from a bound connector. */
@EventBusSubscriber(modid = "cbcscope", bus = EventBusSubscriber.Bus.MOD)
public final class ModPayloads {
    /**
     * Version string passed to the registrar. Client and server payload registrations are matched
     * against it, so it should change whenever a payload's layout changes.
     */
    private static final String PROTOCOL_VERSION = "2";

    private ModPayloads() {
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // executesOn(HandlerThread.MAIN), together with MainThreadPayloadHandler, runs the
        // handlers on the game thread, so they may touch the level and entities.
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION).executesOn(HandlerThread.MAIN);
        registrar.playToServer(
                ServerboundScopeAimPayload.TYPE,
                ServerboundScopeAimPayload.STREAM_CODEC,
                new MainThreadPayloadHandler<>((payload, context) -> handleAim(payload, context)));
        registrar.playToServer(
                ServerboundScopeFirePayload.TYPE,
                ServerboundScopeFirePayload.STREAM_CODEC,
                new MainThreadPayloadHandler<>((payload, context) -> handleFire(payload, context)));
        registrar.playToClient(
                ClientboundScopeAimStatePayload.TYPE,
                ClientboundScopeAimStatePayload.STREAM_CODEC,
                new MainThreadPayloadHandler<>((payload, context) -> handleAimState(payload, context)));
    }

    private static void handleAim(ServerboundScopeAimPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        // Authorization is required only to activate. A deactivating packet goes straight through,
        // so a player who no longer holds the connector can still end their session.
        if (payload.active() && RemoteControlAuthorization.resolve(player, payload.targetId()).isEmpty()) {
            return;
        }
        // The heartbeat tick is the server level's own game time, never a value taken from the
        // packet.
        ServerAimTracker.instance().update(
                player.getUUID(),
                payload.targetId(),
                new AimAngles(payload.desiredYaw(), payload.desiredPitch()),
                payload.sequence(),
                payload.active(),
                player.serverLevel().getGameTime());
    }

    private static void handleAimState(ClientboundScopeAimStatePayload payload, IPayloadContext context) {
        ClientAimPayloadHandler.handle(payload);
    }

    private static void handleFire(ServerboundScopeFirePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        RemoteControlAuthorization.resolve(player, payload.targetId()).ifPresent(contraption -> {
            // Only mounted cannon contraptions respond to fire requests. Any other contraption, or
            // a missing controller, is ignored without a reply.
            if (!(contraption.getContraption() instanceof AbstractMountedCannonContraption mountedCannon)) {
                return;
            }

            ControlPitchContraption controller = contraption.getController();
            if (controller == null) {
                return;
            }
            // Clamps to the redstone signal range of 0 to 15. For example, a client value of 40
            // becomes 15 and -3 becomes 0.
            int firePower = Mth.clamp(payload.firePower(), 0, 15);
            mountedCannon.onRedstoneUpdate(
                    player.serverLevel(),
                    contraption,
                    payload.togglePower(),
                    firePower,
                    controller);
        });
    }
}
