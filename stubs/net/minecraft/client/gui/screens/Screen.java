// Stand-in for Minecraft 1.21.1 (not the real game): an open screen, such as the inventory.
package net.minecraft.client.gui.screens;

public class Screen {
}
