package com.example.cbcscope.compat;

import com.example.cbcscope.target.CannonGeometry;
import com.example.cbcscope.target.WorldGeometry;

import net.minecraft.world.level.Level;

/**
 * Places a cannon's geometry in the world. The optional Sable physics mod is not present, so the
 * geometry is already in world space and carries over as it is.
 */
public final class SableCompat {
    private SableCompat() {
    }

    /**
     * level and partialTick go unused. Points and angles pass through unchanged.
     */
    public static WorldGeometry toWorld(Level level, CannonGeometry geometry, float partialTick) {
        return new WorldGeometry(geometry.anchor(), geometry.muzzle(), geometry.forward(), geometry.up(),
                geometry.yaw(), geometry.pitch());
    }
}
