// Stand-in for Minecraft 1.21.1 (not the real game): the server's copy of a player.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** The client shows server messages through its own player; nothing here sends them. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
    }
}
