/*
 * Drives the remote cannon from the player's mouse turns while the scope view is bound to an
 * assembled cannon. captureTurn feeds turn deltas into ScopeViewHandler, and tick sends the newest
 * aim payload to the server each tick or stops tracking when the view, binding or cannon no longer
 * match. The static activeServerTarget records whether the server currently has an active aim
 * target, so that exactly one inactive payload is sent when tracking stops. Refusals from
 * RemoteCannonController realign tracking to the cannon's physical aim and show a rate-limited
 * action-bar notice.
 */
package com.example.cbcscope.client;

import com.example.cbcscope.control.RemoteCannonController;
import com.example.cbcscope.network.ServerboundScopeAimPayload;
import com.example.cbcscope.target.ScopeBinding;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

public final class RemoteAimClient {
   /**
    * Minimum game-time gap between two notices: 40 ticks.
    */
   private static final long NOTICE_COOLDOWN_TICKS = 40L;

   /**
    * Starting at -40 lets a notice show at game time 0, because 0 - (-40) = 40 is not below the
    * cooldown.
    */
   private static long lastNoticeTick = -NOTICE_COOLDOWN_TICKS;
   /**
    * Zero means no capture has been timed since tracking last stopped.
    */
   private static long lastCaptureNanos;

   private RemoteAimClient() {
   }

   /**
    * Returns true whenever the scope is active on the player's own camera with no screen open and
    * bound to the loaded assembled cannon, even if head aim is off or the cannon refuses control.
    * Returns false otherwise.
    */
   public static boolean captureTurn(Entity entity, double yawDelta, double pitchDelta) {
      Minecraft minecraft = Minecraft.getInstance();
      ScopeViewHandler handler = ScopeViewHandler.getInstance();
      ScopeBinding binding = handler.activeBinding();
      PitchOrientedContraptionEntity cannon = handler.assembledEntity();
      if (entity != minecraft.player || minecraft.getCameraEntity() != minecraft.player || minecraft.screen != null
         || !handler.isActive() || binding == null || !binding.isAssembled() || cannon == null
         || !cannon.getUUID().equals(binding.entityId())) {
         return false;
      }

      if (handler.isHeadAimEnabled()) {
         RemoteCannonController.Result result = RemoteCannonController.status(cannon);
         if (result == RemoteCannonController.Result.APPLIED) {
            long now = System.nanoTime();
            // The elapsed time is clamped to the range 1/240 s to 0.1 s, and the first capture
            // assumes 1/60 s. For example, a 2 ms gap becomes about 4.2 ms, and a 500 ms gap
            // becomes 100 ms.
            float elapsed = lastCaptureNanos == 0L
               ? 1.0F / 60.0F
               : Math.max(1.0F / 240.0F, Math.min(0.100F, (now - lastCaptureNanos) / 1.0E9F));
            lastCaptureNanos = now;
            handler.captureAim(yawDelta, pitchDelta, elapsed);
         } else {
            handler.alignTrackingToPhysical();
            showResultNotice(minecraft, result);
         }
      }
      return true;
   }

   /**
    * Runs once per client tick. Any mismatch in view, screen, binding or cannon stops tracking,
    * and a disabled head aim or a refused control only releases the server target.
    */
   public static void tick(Minecraft minecraft) {
      ScopeViewHandler handler = ScopeViewHandler.getInstance();
      ScopeBinding binding = handler.activeBinding();
      PitchOrientedContraptionEntity cannon = handler.assembledEntity();
      if (!handler.isActive() || minecraft.screen != null || binding == null || !binding.isAssembled() || cannon == null
         || !cannon.getUUID().equals(binding.entityId())) {
         stopTracking(handler);
         return;
      }
      if (!handler.isHeadAimEnabled()) {
         handler.alignTrackingToPhysical();
         sendInactive(handler);
         return;
      }

      RemoteCannonController.Result result = RemoteCannonController.status(cannon);
      if (result != RemoteCannonController.Result.APPLIED) {
         handler.alignTrackingToPhysical();
         sendInactive(handler);
         showResultNotice(minecraft, result);
         return;
      }
      sendLatest(handler);
   }

   /**
    * Returns the handler's last aim sequence whether or not a payload was sent, so callers can
    * read the current sequence in either case.
    */
   public static long forceSendLatest(Minecraft minecraft) {
      ScopeViewHandler handler = ScopeViewHandler.getInstance();
      if (minecraft.player == null || minecraft.level == null || !handler.isActive() || !handler.isHeadAimEnabled()
         || handler.assembledEntity() == null) {
         return handler.lastAimSequence();
      }
      sendLatest(handler);
      return handler.lastAimSequence();
   }

   /**
    * Sends a final payload built with false only if a target was marked active by sendLatest, then
    * clears the marker. The capture clock is reset in both branches, so the next capture falls
    * back to 1/60 s.
    */
   public static void stopTracking(ScopeViewHandler handler) {
      if (activeServerTarget != null && handler != null) {
         ServerboundScopeAimPayload payload = handler.nextAimPayload(false);
         if (payload != null && Minecraft.getInstance().getConnection() != null) {
            PacketDistributor.sendToServer(payload);
         }
         activeServerTarget = null;
         lastCaptureNanos = 0L;
      } else {
         lastCaptureNanos = 0L;
      }
   }

   private static UUID activeServerTarget;

   /**
    * A null payload from the handler sends nothing and leaves activeServerTarget unchanged.
    */
   private static void sendLatest(ScopeViewHandler handler) {
      ServerboundScopeAimPayload payload = handler.nextAimPayload(true);
      if (payload == null) {
         return;
      }
      PacketDistributor.sendToServer(payload);
      activeServerTarget = payload.targetId();
   }

   private static void sendInactive(ScopeViewHandler handler) {
      // Only acts when a target is active, so repeated ticks in a refused state send no further
      // packets.
      if (activeServerTarget != null) {
         stopTracking(handler);
      }
   }

   /**
    * Other results, including APPLIED, show nothing.
    */
   private static void showResultNotice(Minecraft minecraft, RemoteCannonController.Result result) {
      if (result == RemoteCannonController.Result.KINETICALLY_DRIVEN) {
         showNotice(minecraft, "message.cbcscope.remote_control_geared");
      } else if (result == RemoteCannonController.Result.UNSUPPORTED) {
         showNotice(minecraft, "message.cbcscope.remote_control_unsupported");
      }
   }

   private static void showNotice(Minecraft minecraft, String translationKey) {
      if (minecraft.player == null || minecraft.level == null) {
         return;
      }
      long now = minecraft.level.getGameTime();
      // If game time is below the last notice tick, as after switching worlds, the check fails and
      // the notice shows at once.
      if (now >= lastNoticeTick && now - lastNoticeTick < NOTICE_COOLDOWN_TICKS) {
         return;
      }
      lastNoticeTick = now;
      // Passing true shows the message above the hotbar rather than in chat.
      minecraft.player.displayClientMessage(Component.translatable(translationKey), true);
   }
}
