// Stand-in for Minecraft 1.21.1 (not the real game): there is no renderer, only the blend switch.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static boolean blend;

    private RenderSystem() {
    }

    /**
     * This only sets a field; vanilla also changes the GL blend state.
     */
    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
}
