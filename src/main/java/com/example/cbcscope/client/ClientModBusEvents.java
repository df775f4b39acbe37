/*
 * Registers the five scope key mappings and the scope overlay GUI layer on the mod event bus, on
 * the client side only. The overlay is added above every other layer and rendered by
 * ScopeOverlay.renderScopeOverlay. The onRenderGuiLayer handler in ClientModEvents uses the same
 * id to let the overlay through while hiding other layers.
 */
package com.example.cbcscope.client;

import com.example.cbcscope.CBCScopeMod;
import com.example.cbcscope.init.ModKeyMappings;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "cbcscope", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientModBusEvents {
    private ClientModBusEvents() {
    }

    @SubscribeEvent
    public static void registerKeys(final RegisterKeyMappingsEvent event) {
        event.register(ModKeyMappings.SCOPE_VIEW.get());
        event.register(ModKeyMappings.SCOPE_VIEW_ALT.get());
        event.register(ModKeyMappings.RETICLE_TOGGLE.get());
        event.register(ModKeyMappings.HEAD_AIM_TOGGLE.get());
        event.register(ModKeyMappings.REMOTE_FIRE.get());
    }

    @SubscribeEvent
    public static void registerLayers(final RegisterGuiLayersEvent event) {
        event.registerAboveAll(CBCScopeMod.SCOPE_OVERLAY_ID, ScopeOverlay::renderScopeOverlay);
    }
}
