/*
 * Keeps one aim session per player, keyed by player UUID, that holds the target cannon, the
 * desired angles, the last accepted sequence and the heartbeat tick. update is fed from incoming
 * aim packets. On each server post-tick, sessions are dropped if the player has left, the
 * heartbeat is stale, or authorization or tracking fails. Every remaining cannon is moved toward
 * its desired angles, and the actual angles are sent back to its pilot. All state lives in one
 * static instance and is cleared when the server stops.
 */
package com.example.cbcscope.network;

import com.example.cbcscope.control.AimAngles;
import com.example.cbcscope.control.AimTrackingMath;
import com.example.cbcscope.control.RemoteCannonController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

/**
 * Slews authorized remote cannons toward pilot-supplied desired angles.
 */
@EventBusSubscriber(modid = "cbcscope")
public final class ServerAimTracker {
    /**
     * A session survives only while heartbeats arrive at most 10 ticks apart. For example, a
     * session last refreshed at tick 100 is dropped at tick 111 (11 > 10) but kept at tick 110.
     */
    public static final long HEARTBEAT_TIMEOUT_TICKS = 10L;

    private static final ServerAimTracker INSTANCE = new ServerAimTracker();

    /**
     * A plain HashMap is used. It is written by aim payload handlers and by the tick, both of
     * which ModPayloads and the tick event place on the server thread.
     */
    private final Map<UUID, Session> sessions = new HashMap<>();

    /**
     * Returns true when the session map changed. Null ids and non-positive sequences are rejected
     * before anything else.
     */
    public boolean update(
            UUID playerId,
            UUID targetId,
            AimAngles desired,
            long sequence,
            boolean active,
            long serverTick) {
        if (playerId == null || targetId == null || sequence <= 0L) {
            return false;
        }

        Session current = sessions.get(playerId);
        if (!active) {
            // An "off" packet for another target must not clear the current session.
            if (current == null || current.targetId().equals(targetId)) {
                sessions.remove(playerId);
                return true;
            }
            return false;
        }

        // Non-finite angles are rejected only for active updates; an inactive packet clears the
        // session whatever its angles are.
        if (!finite(desired)) {
            return false;
        }
        // Duplicate or older packets for the same target are dropped. With a processed sequence of
        // 7, sequences 7 or 5 return false and 8 is accepted. Switching to a different target
        // skips this check, so its sequence may start lower.
        if (current != null
                && current.targetId().equals(targetId)
                && sequence <= current.processedSequence()) {
            return false;
        }

        // Storing a fresh Session also refreshes the heartbeat to the given serverTick. Yaw is
        // normalized through AimTrackingMath.wrapDegrees, while elevation is stored as sent.
        sessions.put(playerId, new Session(
                targetId,
                new AimAngles(AimTrackingMath.wrapDegrees(desired.yaw()), desired.elevation()),
                sequence,
                serverTick));
        return true;
    }

    public Optional<Session> session(UUID playerId) {
        return Optional.ofNullable(sessions.get(playerId));
    }

    /**
     * Applies the same heartbeat rule as the tick loop, but measures every session against a
     * single supplied tick.
     */
    public void expire(long serverTick) {
        sessions.entrySet().removeIf(entry -> serverTick - entry.getValue().lastHeartbeatTick() > HEARTBEAT_TIMEOUT_TICKS);
    }

    private void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Session>> iterator = sessions.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Session> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            Session session = entry.getValue();
            if (player == null) {
                iterator.remove();
                continue;
            }

            // The heartbeat is compared with the player's own level time, the same clock that
            // ModPayloads passes to update.
            long now = player.serverLevel().getGameTime();
            if (now - session.lastHeartbeatTick() > HEARTBEAT_TIMEOUT_TICKS) {
                iterator.remove();
                continue;
            }

            // Authorization is checked again on every tick, so losing the connector or the cannon
            // ends control within one tick.
            Optional<PitchOrientedContraptionEntity> cannon =
                    RemoteControlAuthorization.resolve(player, session.targetId());
            if (cannon.isEmpty()) {
                // The cannon or the player's authorization is gone; end the session.
                iterator.remove();
                continue;
            }

            RemoteCannonController.TrackingResult result =
                    RemoteCannonController.trackToward(cannon.orElseThrow(), session.desired(), 0.05F);
            // Only INVALID and UNSUPPORTED end the session. Any other status keeps it and still
            // reports the actual angles.
            if (result.status() == RemoteCannonController.Result.INVALID
                    || result.status() == RemoteCannonController.Result.UNSUPPORTED) {
                iterator.remove();
                continue;
            }

            AimAngles actual = result.actual();
            PacketDistributor.sendToPlayer(
                    player,
                    new ClientboundScopeAimStatePayload(
                            session.targetId(),
                            actual.yaw(),
                            actual.elevation(),
                            session.processedSequence(),
                            now));
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        INSTANCE.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        INSTANCE.sessions.clear();
    }

    public static ServerAimTracker instance() {
        return INSTANCE;
    }

    private static boolean finite(AimAngles angles) {
        return angles != null
                && Float.isFinite(angles.yaw())
                && Float.isFinite(angles.elevation());
    }

    /**
     * An immutable snapshot. Each accepted update replaces the whole record instead of mutating
     * it.
     */
    public record Session(
            UUID targetId,
            AimAngles desired,
            long processedSequence,
            long lastHeartbeatTick) {
    }
}
