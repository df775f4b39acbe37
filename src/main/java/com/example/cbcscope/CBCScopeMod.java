package com.example.cbcscope;

import com.example.cbcscope.item.ScopeConnectorItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the Scope Connector. Payloads, key mappings and the scope layer are registered by the
 * mod-bus subscribers.
 */
@Mod("cbcscope")
public final class CBCScopeMod {
    /** The scope GUI layer, drawn above all others while the scope is active. */
    public static final ResourceLocation SCOPE_OVERLAY_ID = ResourceLocation.fromNamespaceAndPath("cbcscope", "scope_overlay");

    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("cbcscope");

    static {
        // One per stack, because the binding is stored on the stack itself.
        ITEMS.register("scope_connector", () -> new ScopeConnectorItem(new Item.Properties().stacksTo(1)));
    }

    public CBCScopeMod(IEventBus modEventBus) {
        // The item itself is created when RegisterEvent is posted on this bus.
        ITEMS.register(modEventBus);
    }
}
