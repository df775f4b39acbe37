// Stand-in for Minecraft 1.21.1's client (not the real game): the state that cbcscope reads; the example fills it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    private final Window window = new Window(1920, 1080, 4);

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }
    public Window getWindow() { return window; }
    /**
     * Always returns the player here, whereas vanilla returns its camera entity, which differs
     * when spectating another entity.
     */
    public Entity getCameraEntity() { return player; }
    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }
}
