// Stand-in for Minecraft 1.21.1 (not the real game): a window's size, scaled for the GUI.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getGuiScaledWidth() { return (int) Math.ceil((double) width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil((double) height / guiScale); }
}
