// Stand-in for Minecraft 1.21.1 (not the real game): the server's copy of a dimension.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension, false);
    }

    public Entity getEntity(UUID id) {
        return entities.get(id);
    }
}
