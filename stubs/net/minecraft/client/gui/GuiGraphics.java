// Stand-in for Minecraft 1.21.1 (not the real game): records what is drawn, in screen coordinates after the pose,
// and fails on a blitted texture that is not on the classpath.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public class GuiGraphics {
    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawn = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public PoseStack pose() { return pose; }
    public List<String> drawn() { return drawn; }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        // Vanilla draws a missing texture with its placeholder instead of throwing.
        if (GuiGraphics.class.getClassLoader().getResource(path) == null) {
            throw new IllegalStateException("Missing texture " + texture);
        }
        drawn.add("blit " + texture + " at " + at(x, y) + " size " + width + "x" + height);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        drawn.add(String.format("fill %s to %s colour %08X", at(minX, minY), at(maxX, maxY), color));
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        drawn.add("text \"" + text + "\" at " + at(x, y));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color);
    }

    private String at(int x, int y) {
        Vector3f point = pose.last().pose().transformPosition(new Vector3f(x, y, 0.0F));
        return Math.round(point.x) + "," + Math.round(point.y);
    }
}
