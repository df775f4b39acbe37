// Stand-in for Minecraft 1.21.1 (not the real game): the client's copy of a dimension.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities.values();
    }
}
