// Stand-in for Minecraft 1.21.1 (not the real game): position, rotation and life of an entity.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    public float xRotO;
    public float yRotO;
    private boolean removed;

    public Entity(Level level) {
        this.level = level;
    }

    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(position.x), (int) Math.floor(position.y), (int) Math.floor(position.z)); }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    /**
     * A fixed 0 here, where Minecraft takes the eye height from the entity's size and pose; Player
     * overrides it.
     */
    public float getEyeHeight() { return 0.0F; }
    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    public void discard() { removed = true; }

    /**
     * Only the old rotation is saved, where Minecraft's tick also records the old position and
     * runs the entity's base update.
     */
    public void tick() {
        xRotO = xRot;
        yRotO = yRot;
    }

    /** A mouse turn: 0.15 degree a unit, pitch clamped to straight up and down. */
    public void turn(double yRotDelta, double xRotDelta) {
        float pitch = (float) xRotDelta * 0.15F;
        float yaw = (float) yRotDelta * 0.15F;
        setXRot(Mth.clamp(getXRot() + pitch, -90.0F, 90.0F));
        setYRot(getYRot() + yaw);
        xRotO = Mth.clamp(xRotO + pitch, -90.0F, 90.0F);
        yRotO += yaw;
    }
}
