/*
 * Drives the scope from the client side on each game tick. It reads the scope, reticle and
 * head-aim keys with edge detection and opens, switches or closes the scope view through
 * ScopeViewHandler. It drops the view when the player dies, loses the bound item or changes
 * dimension, then forwards aim and remote-fire state to the server. While the scope is active it
 * also forces first-person view, hides the hand and most GUI layers, clears movement input, turns
 * scrolling into zoom steps and scales the field of view. Per-tick state lives in static fields of
 * the nested handler class, and is reset when there is no player or level.
 */
package com.example.cbcscope.client;

import com.example.cbcscope.CBCScopeMod;
import com.example.cbcscope.init.ModKeyMappings;
import com.example.cbcscope.item.ScopeConnectorItem;
import com.example.cbcscope.network.ServerboundScopeFirePayload;
import com.example.cbcscope.target.ScopeBinding;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;

import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

public class ClientModEvents {

    /**
     * Declared without a bus, so its handlers receive game events such as ticks, rendering and
     * input rather than registration events.
     */
    @EventBusSubscriber(modid = "cbcscope", value = Dist.CLIENT)
    public static class GameBusEvents {

        // Saved camera type before scope activation
        private static CameraType prevCameraType = null;

        /** whether the head-aim toggle key was down on the previous tick */
        private static boolean headAimKeyDown = false;

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            ScopeViewHandler handler = ScopeViewHandler.getInstance();

            // With no player or level, everything is torn down: fire tracking is cleared without
            // sending any fire payload, the scope is closed and the saved camera restored.
            if (mc.player == null || mc.level == null) {
                remoteFireWasDown = false;
                remoteFireTarget = null;
                handler.deactivate();
                restoreCameraType(mc);
                return;
            }

            // Auto-deactivate if player died or scope item removed
            if (handler.isActive()) {
                // hasBinding searches the whole inventory and the offhand, so moving the connector
                // between slots keeps the scope open.
                if (mc.player.isDeadOrDying() || !hasBinding(mc.player, handler.activeBinding())) {
                    handler.deactivate();
                }
            }

            boolean scopeViewDown = ModKeyMappings.SCOPE_VIEW.get().isDown();
            boolean scopeViewAltDown = ModKeyMappings.SCOPE_VIEW_ALT.get().isDown();
            boolean reticleDown = ModKeyMappings.RETICLE_TOGGLE.get().isDown();
            boolean headAimDown = ModKeyMappings.HEAD_AIM_TOGGLE.get().isDown();

            // Toggle logic: scope view key -> BARREL_TOP, scope view alt key -> BARREL_TIP
            if (mc.screen == null && scopeViewDown && !handler.wasScopeViewKeyDown()) {
                toggleScope(mc, handler, ScopeViewHandler.Mode.BARREL_TOP);
            }
            handler.setScopeViewKeyDown(scopeViewDown);

            if (mc.screen == null && scopeViewAltDown && !handler.wasScopeViewAltKeyDown()) {
                toggleScope(mc, handler, ScopeViewHandler.Mode.BARREL_TIP);
            }
            handler.setScopeViewAltKeyDown(scopeViewAltDown);

            // The reticle and head-aim toggles work only while the scope is active, and each shows
            // its new state on the action bar.
            if (mc.screen == null && handler.isActive() && reticleDown && !handler.wasReticleKeyDown()) {
                ReticleStyle style = handler.toggleReticleStyle();
                String key = style == ReticleStyle.MINECRAFT
                        ? "message.cbcscope.reticle_minecraft"
                        : "message.cbcscope.reticle_classic";
                mc.player.displayClientMessage(Component.translatable(key), true);
            }
            handler.setReticleKeyDown(reticleDown);

            if (mc.screen == null && handler.isActive() && headAimDown && !headAimKeyDown) {
                boolean enabled = handler.toggleHeadAim();
                mc.player.displayClientMessage(Component.translatable(enabled
                        ? "message.cbcscope.head_aim_enabled"
                        : "message.cbcscope.head_aim_disabled"), true);
            }
            headAimKeyDown = headAimDown;

            // Auto-deactivate when the bound target is in another dimension.
            if (handler.isActive() && handler.getBoundPos() != null
                    && !mc.level.dimension().equals(handler.getBoundPos().dimension())) {
                handler.deactivate();
            }

            // Aim is ticked before the fire update, which may force out the latest aim command and
            // read its sequence.
            RemoteAimClient.tick(mc);
            sendRemoteFireUpdate(mc, handler);

            // Keep first person while aiming, then return to the player's selected camera.
            if (handler.isActive()) {
                // The player's camera choice is saved once, on the first tick it has to be
                // overridden; later ticks keep forcing first person without overwriting the saved
                // value.
                if (mc.options.getCameraType() != CameraType.FIRST_PERSON) {
                    if (prevCameraType == null) {
                        prevCameraType = mc.options.getCameraType();
                    }
                    mc.options.setCameraType(CameraType.FIRST_PERSON);
                }
            } else if (prevCameraType != null) {
                restoreCameraType(mc);
            }
        }

        /**
         * Sends fire payloads only while the scope is open, no screen is shown and the assembled
         * entity is the one the binding names. While the key is held, each tick sends one payload
         * for the scoped target with 15 and the sequence returned by
         * RemoteAimClient.forceSendLatest; its boolean is true on the first tick of a hold or
         * after the target changes. On release or target change, a payload with 0 and the last aim
         * sequence goes to the previous target first.
         */
        private static void sendRemoteFireUpdate(final Minecraft mc, final ScopeViewHandler handler) {
            final PitchOrientedContraptionEntity entity = handler.assembledEntity();
            final ScopeBinding binding = handler.activeBinding();
            final boolean scoped = mc.screen == null && handler.isActive() && entity != null
                    && binding != null && binding.isAssembled() && entity.getUUID().equals(binding.entityId());
            final UUID scopedTarget = scoped ? entity.getUUID() : null;
            final boolean fireDown = scoped && ModKeyMappings.REMOTE_FIRE.get().isDown();

            // When fireDown is false, the || short-circuits before scopedTarget, which may then be
            // null, is dereferenced; when fireDown is true, scoped is true and scopedTarget is
            // non-null.
            if (remoteFireWasDown && (!fireDown || !scopedTarget.equals(remoteFireTarget))) {
                PacketDistributor.sendToServer(new ServerboundScopeFirePayload(
                        remoteFireTarget, true, 0, handler.lastAimSequence()));
            }
            if (fireDown) {
                final long commandedSequence = RemoteAimClient.forceSendLatest(mc);
                final boolean beginHold = !remoteFireWasDown || !scopedTarget.equals(remoteFireTarget);
                PacketDistributor.sendToServer(new ServerboundScopeFirePayload(
                        scopedTarget, beginHold, 15, commandedSequence));
            }

            remoteFireWasDown = fireDown;
            // A target is remembered only while the key is held, so the next tick can tell whether
            // a hold is continuing.
            remoteFireTarget = fireDown ? scopedTarget : null;
        }

        private static UUID remoteFireTarget;
        private static boolean remoteFireWasDown;

        /**
         * Restores only if the camera is still first person, so a view the player picked after
         * closing the scope is kept; the saved type is dropped either way.
         */
        private static void restoreCameraType(Minecraft mc) {
            if (prevCameraType != null && mc.options.getCameraType() == CameraType.FIRST_PERSON) {
                mc.options.setCameraType(prevCameraType);
            }
            prevCameraType = null;
        }

        @SubscribeEvent
        public static void onRenderGuiLayer(RenderGuiLayerEvent.Pre event) {
            // While scoped, every GUI layer is cancelled except the scope overlay and chat.
            if (!ScopeViewHandler.getInstance().isActive()) return;

            ResourceLocation layer = event.getName();
            if (layer.equals(CBCScopeMod.SCOPE_OVERLAY_ID)) return;
            if (layer.equals(VanillaGuiLayers.CHAT)) return;

            event.setCanceled(true);
        }

        private static void toggleScope(Minecraft mc, ScopeViewHandler handler,
                                        ScopeViewHandler.Mode targetMode) {
            // Pressing the key of the open mode closes the scope; pressing the other mode's key
            // switches mode without reactivating.
            if (handler.isActive()) {
                if (handler.getMode() == targetMode) {
                    // Same scope turned off.
                    handler.deactivate();
                } else {
                    // Switch between BARREL_TOP <-> BARREL_TIP
                    handler.setMode(targetMode);
                }
            } else {
                ScopeBinding binding = findBoundScope(mc.player);
                if (binding != null) {
                    // The binding's anchor dimension is checked before activating, so this case
                    // gets its own message instead of the generic unavailable one.
                    if (!mc.level.dimension().equals(binding.anchor().dimension())) {
                        mc.player.displayClientMessage(
                                Component.translatable("message.cbcscope.wrong_dimension"),
                                true);
                        return;
                    }
                    if (!handler.activate(mc, binding, targetMode)) {
                        mc.player.displayClientMessage(
                                Component.translatable("message.cbcscope.target_unavailable"),
                                true);
                    }
                } else {
                    mc.player.displayClientMessage(
                            Component.translatable("message.cbcscope.no_bound_connector"),
                            true);
                }
            }
        }

        @SubscribeEvent
        public static void onRenderHand(RenderHandEvent event) {
            if (ScopeViewHandler.getInstance().isActive()) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onMovementInput(final MovementInputUpdateEvent event) {
            final Minecraft minecraft = Minecraft.getInstance();
            // Only input events for the local player are cleared.
            if (ScopeViewHandler.getInstance().isActive() && event.getEntity() == minecraft.player) {
                ScopedMovementSuppressor.clear(event.getInput());
            }
        }

        @SubscribeEvent
        public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
            ScopeViewHandler handler = ScopeViewHandler.getInstance();
            if (!handler.isActive() || Minecraft.getInstance().screen != null) return;

            // A positive delta zooms up; zero or negative zooms down. Cancelling keeps the scroll
            // from also reaching other handlers such as hotbar selection.
            if (event.getScrollDeltaY() > 0) {
                handler.cycleZoomUp();
            } else {
                handler.cycleZoomDown();
            }
            event.setCanceled(true);
        }

        @SubscribeEvent
        public static void onFov(ViewportEvent.ComputeFov event) {
            ScopeViewHandler handler = ScopeViewHandler.getInstance();
            if (!handler.isActive()) return;
            // The multiplier scales the FOV already computed for this frame; for example, 0.25
            // turns 70 into 17.5.
            event.setFOV(event.getFOV() * handler.getFovMultiplier());
        }
    }

    // Returns the first ScopeBinding found, or null.
    private static ScopeBinding findBoundScope(Player player) {
        // The main hand wins over the offhand, which wins over inventory slots; in the hands any
        // item with a binding counts, while inventory slots must hold a ScopeConnectorItem.
        Optional<ScopeBinding> main = ScopeBinding.from(player.getMainHandItem());
        if (main.isPresent()) return main.get();

        Optional<ScopeBinding> off = ScopeBinding.from(player.getOffhandItem());
        if (off.isPresent()) return off.get();

        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() instanceof ScopeConnectorItem) {
                Optional<ScopeBinding> b = ScopeBinding.from(stack);
                if (b.isPresent()) return b.get();
            }
        }

        return null;
    }

    /**
     * Compares by equals against the active binding, scanning inventory slots for any item first
     * and then the offhand.
     */
    private static boolean hasBinding(final Player player, final ScopeBinding binding) {
        if (binding == null) {
            return false;
        }
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            final Optional<ScopeBinding> found = ScopeBinding.from(player.getInventory().getItem(i));
            if (found.isPresent() && found.get().equals(binding)) {
                return true;
            }
        }
        return ScopeBinding.from(player.getOffhandItem()).filter(binding::equals).isPresent();
    }
}
