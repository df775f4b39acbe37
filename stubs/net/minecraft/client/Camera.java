// Stand-in for Minecraft 1.21.1 (not the real game): the view's position and rotation, set up as vanilla does.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private static final Vector3f FORWARDS = new Vector3f(0.0F, 0.0F, -1.0F);
    private static final Vector3f UP = new Vector3f(0.0F, 1.0F, 0.0F);
    private static final Vector3f LEFT = new Vector3f(-1.0F, 0.0F, 0.0F);

    private boolean initialized;
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(FORWARDS);
    private final Vector3f up = new Vector3f(UP);
    private final Vector3f left = new Vector3f(LEFT);
    private float xRot;
    private float yRot;
    private float roll;

    /**
     * Unlike vanilla, this ignores mirrored and partialTick and does not shorten the back-off when
     * blocks are in the way.
     */
    public void setup(BlockGetter area, Entity focusEntity, boolean detached, boolean mirrored, float partialTick) {
        initialized = true;
        setRotation(focusEntity.getYRot(), focusEntity.getXRot());
        Vec3 eye = focusEntity.position().add(0.0D, focusEntity.getEyeHeight(), 0.0D);
        // A detached camera backs off four blocks from the eye, behind the view.
        setPosition(detached ? eye.subtract(new Vec3(forwards.x, forwards.y, forwards.z).scale(4.0D)) : eye);
    }

    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.roll = 0.0F;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
        FORWARDS.rotate(rotation, forwards);
        UP.rotate(rotation, up);
        LEFT.rotate(rotation, left);
    }

    public void setPosition(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
}
