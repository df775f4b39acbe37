/*
 * Draws the scope HUD each frame: a square reticle centred on screen, black bars over the
 * remaining edges, the actual-muzzle marker when head aim is tracking an assembled cannon,
 * elevation and azimuth readouts, the zoom label and a key-hint line. The muzzle marker path runs
 * from AimProjection, which gives the offset between desired and actual aim, through the shared
 * MuzzleMarkerSmoother in pixel space, to MuzzleMarkerLayout. The smoother, the binding it belongs
 * to and the frame clock are static state cleared together by resetActualMuzzleMarker whenever the
 * marker cannot be drawn or the binding changes.
 */
package com.example.cbcscope.client;

import com.example.cbcscope.control.RemoteCannonController;
import com.example.cbcscope.init.ModKeyMappings;
import com.example.cbcscope.target.ScopeBinding;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ScopeOverlay {
   private static final ResourceLocation RETICLE_CLASSIC = ResourceLocation.fromNamespaceAndPath("cbcscope", "textures/misc/scope_reticle.png");
   private static final ResourceLocation RETICLE_MINECRAFT = ResourceLocation.fromNamespaceAndPath("cbcscope", "textures/misc/scope_reticle_mc.png");
   private static final ResourceLocation RETICLE_MINECRAFT_TRACKING = ResourceLocation.fromNamespaceAndPath("cbcscope", "textures/misc/scope_reticle_mc_tracking.png");
   private static final ResourceLocation ACTUAL_MUZZLE_RETICLE = ResourceLocation.fromNamespaceAndPath("cbcscope", "textures/misc/actual_muzzle_reticle.png");
   private static final ResourceLocation ACTUAL_MUZZLE_BARS = ResourceLocation.fromNamespaceAndPath("cbcscope", "textures/misc/actual_muzzle_range_bars.png");

   private static final int EDGE_BLACK = 0xFF000000;
   private static final MuzzleMarkerSmoother ACTUAL_MUZZLE_SMOOTHER = new MuzzleMarkerSmoother();

   /**
    * Binding that the smoother's current state belongs to, compared with equals each frame.
    */
   private static ScopeBinding actualMuzzleBinding;
   /**
    * System.nanoTime of the previous marker frame, or 0 when the next frame should report no
    * elapsed time.
    */
   private static long lastMarkerFrameNanos;

   public static void renderScopeOverlay(GuiGraphics graphics, DeltaTracker deltaTracker) {
      Minecraft mc = Minecraft.getInstance();
      ScopeViewHandler handler = ScopeViewHandler.getInstance();

      if (mc.player == null || !handler.isActive()) {
         resetActualMuzzleMarker();
         return;
      }

      int sw = graphics.guiWidth();
      int sh = graphics.guiHeight();
      // The reticle is the largest centred square that fits. For example, a 480 by 270 GUI gives
      // side 270, x0 105 and y0 0.
      int side = Math.min(sw, sh);

      int x0 = (sw - side) / 2;
      int y0 = (sh - side) / 2;

      RenderSystem.enableBlend();

      boolean trackingHud = handler.isHeadAimEnabled() && handler.assembledEntity() != null;
      ResourceLocation reticle = handler.getReticleStyle() == ReticleStyle.MINECRAFT
         ? (trackingHud ? RETICLE_MINECRAFT_TRACKING : RETICLE_MINECRAFT) : RETICLE_CLASSIC;
      // The whole 1024 by 1024 texture is scaled down to the square.
      graphics.blit(reticle, x0, y0, side, side, 0.0F, 0.0F, 1024, 1024, 1024, 1024);

      RenderSystem.disableBlend();

      if (x0 > 0) {
         // Each bar reaches one pixel into the reticle square, so the bars and the reticle overlap
         // instead of meeting edge to edge.
         graphics.fill(0, 0, x0 + 1, sh, EDGE_BLACK);
         graphics.fill(sw - x0 - 1, 0, sw, sh, EDGE_BLACK);
      }
      if (y0 > 0) {
         graphics.fill(0, 0, sw, y0 + 1, EDGE_BLACK);
         graphics.fill(0, sh - y0 - 1, sw, sh, EDGE_BLACK);
      }

      if (!trackingHud) {
         resetActualMuzzleMarker();
      } else {
         ScopeBinding binding = handler.activeBinding();
         if (binding == null || !binding.isAssembled()) {
            resetActualMuzzleMarker();
         } else {
            // A new binding restarts the smoother, so the marker does not spring over from where
            // the previous cannon's marker was.
            if (!binding.equals(actualMuzzleBinding)) {
               resetActualMuzzleMarker();
               actualMuzzleBinding = binding;
            }
            renderActualMuzzleMarker(graphics, deltaTracker, mc, handler, x0, y0, side, sw, sh);
         }
      }

      float pitch = -handler.getDisplayPitch();
      // Adds 180 and wraps into [0, 360). The second modulo handles negative input: -250 becomes
      // -70, then 290.
      float yaw = ((handler.getDisplayYaw() + 180.0f) % 360.0f + 360.0f) % 360.0f;

      // Signed and zero-padded to width 6, so a pitch of 5.0 shows as +005.0, and a yaw of 20.0
      // shows as 020.0.
      String pitchStr = String.format("%+06.1f", pitch);
      String yawStr = String.format("%05.1f", yaw);

      PoseStack pose = graphics.pose();
      pose.pushPose();
      pose.translate(12.0f, sh / 2.0f - 32.0f, 0.0f);
      pose.scale(1.5f, 1.5f, 1.0f);
      graphics.drawString(mc.font, Component.translatable("hud.cbcscope.elevation"), 0, 0, 0xCCFFFFFF);
      graphics.drawString(mc.font, pitchStr + "°", 0, 12, 0xFF7CFC00);
      graphics.drawString(mc.font, Component.translatable("hud.cbcscope.azimuth"), 0, 30, 0xCCFFFFFF);
      graphics.drawString(mc.font, yawStr + "°", 0, 42, 0xFF7CFC00);
      pose.popPose();

      // Any zoom level other than 1 or 2 is labelled 2x.
      String zoomStr = switch (handler.getZoomLevel()) {
         case 1 -> "4x";
         case 2 -> "8x";
         default -> "2x";
      };
      graphics.drawString(mc.font, zoomStr, sw / 2 - mc.font.width(zoomStr) / 2, sh / 2 + side / 6, 0xAAFFFFFF);

      Component modeText = Component.translatable(
         handler.getMode() == ScopeViewHandler.Mode.BARREL_TOP ? "hud.cbcscope.mode_top" : "hud.cbcscope.mode_tip");
      Component headAimText = headAimState(handler);
      Component hint = Component.translatable(
         "hud.cbcscope.hint",
         modeText,
         ModKeyMappings.SCOPE_VIEW.get().getTranslatedKeyMessage(),
         ModKeyMappings.SCOPE_VIEW_ALT.get().getTranslatedKeyMessage(),
         ModKeyMappings.RETICLE_TOGGLE.get().getTranslatedKeyMessage(),
         ModKeyMappings.HEAD_AIM_TOGGLE.get().getTranslatedKeyMessage(),
         headAimText,
         ModKeyMappings.REMOTE_FIRE.get().getTranslatedKeyMessage()
      );
      graphics.drawString(mc.font, hint, sw / 2 - mc.font.width(hint) / 2, sh - 12, 0x88FFFFFF);
   }

   private static void renderActualMuzzleMarker(
      GuiGraphics graphics,
      DeltaTracker deltaTracker,
      Minecraft mc,
      ScopeViewHandler handler,
      int x0,
      int y0,
      int side,
      int screenWidth,
      int screenHeight
   ) {
      float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
      // The projection uses the effective scope FOV: the player's FOV setting times the handler's
      // zoom multiplier.
      float fov = mc.options.fov().get().floatValue() * handler.getFovMultiplier();
      AimProjection.Offset projected = AimProjection.project(
         handler.desiredAim(),
         handler.actualAim(partialTick),
         fov,
         (float)screenWidth / Math.max(1, screenHeight)
      );

      // An offset that is off-view or non-finite clears the smoother, so the marker reappears by
      // reseeding instead of sliding in.
      if (!projected.visible() || !Float.isFinite(projected.x()) || !Float.isFinite(projected.y())) {
         resetActualMuzzleMarker();
         return;
      }

      // The smoother works in screen pixels; one unit of offset is half the reticle side.
      float pixelsPerUnit = side * 0.5F;
      MuzzleMarkerSmoother.Position displayed = ACTUAL_MUZZLE_SMOOTHER.update(
         projected.x() * pixelsPerUnit,
         projected.y() * pixelsPerUnit,
         markerFrameDeltaSeconds()
      );
      if (!displayed.valid() || !Float.isFinite(displayed.x()) || !Float.isFinite(displayed.y())) {
         resetActualMuzzleMarker();
         return;
      }

      MuzzleMarkerLayout.Layout layout = MuzzleMarkerLayout.calculate(
         x0,
         y0,
         side,
         screenWidth,
         screenHeight,
         displayed.x() / pixelsPerUnit,
         displayed.y() / pixelsPerUnit
      );
      PoseStack pose = graphics.pose();
      pose.pushPose();
      pose.translate(layout.translateX(), layout.translateY(), 0.0F);
      RenderSystem.enableBlend();
      // The finally block keeps blend state and the pose stack balanced even if a blit throws.
      try {
         graphics.blit(
            ACTUAL_MUZZLE_RETICLE,
            layout.markerX(),
            layout.markerY(),
            layout.markerWidth(),
            layout.markerHeight(),
            0.0F,
            0.0F,
            256,
            192,
            256,
            192
         );
         graphics.blit(
            ACTUAL_MUZZLE_BARS,
            layout.barsX(),
            layout.barsY(),
            layout.barsWidth(),
            layout.barsHeight(),
            0.0F,
            0.0F,
            128,
            192,
            128,
            192
         );
      } finally {
         RenderSystem.disableBlend();
         pose.popPose();
      }
   }

   /**
    * Package-visible so other client code can clear the marker state. Zeroing the clock makes the
    * next marker frame report 0 s, and the smoother then reseeds because it is uninitialized.
    */
   static void resetActualMuzzleMarker() {
      ACTUAL_MUZZLE_SMOOTHER.reset();
      actualMuzzleBinding = null;
      lastMarkerFrameNanos = 0L;
   }

   /**
    * The first call after a reset only records the time and returns 0. Later calls return the
    * seconds since the previous call, never negative.
    */
   private static float markerFrameDeltaSeconds() {
      long now = System.nanoTime();
      if (lastMarkerFrameNanos == 0L) {
         lastMarkerFrameNanos = now;
         return 0.0F;
      }
      long nanoseconds = Math.max(0L, now - lastMarkerFrameNanos);
      lastMarkerFrameNanos = now;
      return nanoseconds * 1.0E-9F;
   }

   /**
    * Checked in priority order: no assembled cannon, head aim off, kinetically driven, then
    * enabled. Other controller results count as enabled here.
    */
   private static Component headAimState(ScopeViewHandler handler) {
      if (handler.assembledEntity() == null) {
         return Component.translatable("hud.cbcscope.head_aim_unavailable");
      }
      if (!handler.isHeadAimEnabled()) {
         return Component.translatable("hud.cbcscope.head_aim_disabled");
      }
      if (RemoteCannonController.status(handler.assembledEntity()) == RemoteCannonController.Result.KINETICALLY_DRIVEN) {
         return Component.translatable("hud.cbcscope.head_aim_geared");
      }
      return Component.translatable("hud.cbcscope.head_aim_enabled");
   }
}
