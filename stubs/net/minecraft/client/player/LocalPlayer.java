// Stand-in for Minecraft 1.21.1 (not the real game): the client's own player, its movement input and connection.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    public Input input = new Input();

    public LocalPlayer(ClientLevel level, ClientPacketListener connection) {
        super(level);
        this.connection = connection;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Minecraft.getInstance().gui.showMessage(message, actionBar);
    }
}
