// Stand-in for Minecraft 1.21.1 (not the real game): the client's connection, here to the server player in the same process.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer remotePlayer;

    public ClientPacketListener(ServerPlayer remotePlayer) {
        this.remotePlayer = remotePlayer;
    }

    public ServerPlayer remotePlayer() {
        return remotePlayer;
    }
}
