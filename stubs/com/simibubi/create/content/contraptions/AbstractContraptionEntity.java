// Stand-in for Create 6 (not the real mod): an entity carrying a contraption; its position is the world point where
// the centre of the contraption's origin block sits.
package com.simibubi.create.content.contraptions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractContraptionEntity extends Entity {
    private static final Vec3 CENTER_OF_ORIGIN = new Vec3(0.5D, 0.5D, 0.5D);

    private final Contraption contraption;

    protected AbstractContraptionEntity(Level level, Contraption contraption) {
        super(level);
        this.contraption = contraption;
    }

    public Contraption getContraption() {
        return contraption;
    }

    /** Maps a contraption-local point to the world with the entity's pose at the partial tick. */
    public Vec3 toGlobalVector(Vec3 localVec, float partialTicks) {
        return applyRotation(localVec.subtract(CENTER_OF_ORIGIN), partialTicks).add(position());
    }

    protected abstract Vec3 applyRotation(Vec3 localVec, float partialTicks);
}
