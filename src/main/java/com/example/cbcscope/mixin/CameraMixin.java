/*
 * Overrides the vanilla camera after its own setup whenever the scope view handler is active. Each
 * setup asks the handler for the cannon's world geometry at the current partial tick, derives an
 * eye point from the muzzle or the mount anchor depending on the mode, then writes the position
 * and rotation straight into the camera. If there is no level or player, the geometry lookup
 * throws or comes back empty, or the point is non-finite or too far away, the handler is
 * deactivated, so the view never stays at a stale place.
 */
package com.example.cbcscope.mixin;

import com.example.cbcscope.client.ScopeViewHandler;
import com.example.cbcscope.control.AimAngles;
import com.example.cbcscope.target.WorldGeometry;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Seats the camera at a cannon-view position with an explicit rotation while the
 * scope view is active.
 */
@Mixin(Camera.class)
public class CameraMixin {
    @Shadow private boolean initialized;
    @Shadow @Final private static Vector3f FORWARDS;
    @Shadow @Final private static Vector3f UP;
    @Shadow @Final private static Vector3f LEFT;
    @Shadow @Final private Quaternionf rotation;
    @Shadow @Final private Vector3f forwards;
    @Shadow @Final private Vector3f up;
    @Shadow @Final private Vector3f left;
    @Shadow private float xRot;
    @Shadow private float yRot;
    @Shadow private float roll;

    /**
     * Game time of the last camera-guard message. Starting at -100 lets the first warning show at
     * once, since any tick from 0 upward is more than 40 past it.
     */
    @Unique private static long cbcscope$lastGuardWarn = -100L;

    /**
     * Composes the camera rotation directly through the shadowed fields and
     * refreshes the forward, up and left vectors from it.
     */
    @Unique
    private void cbcscope$applyRotation(float yaw, float pitch) {
        this.xRot = pitch;
        this.yRot = yaw;
        this.roll = 0.0F;
        // Builds a yaw-then-pitch quaternion from angles in degrees: yaw is converted to radians
        // and subtracted from pi, pitch is negated, and roll is always zero.
        this.rotation.rotationYXZ((float) Math.PI - yaw * ((float) Math.PI / 180F), -pitch * ((float) Math.PI / 180F), 0.0F);
        // The three direction vectors must be rotated from the new quaternion; otherwise anything
        // reading the look, up or left vectors would still see the old orientation.
        FORWARDS.rotate(this.rotation, this.forwards);
        UP.rotate(this.rotation, this.up);
        LEFT.rotate(this.rotation, this.left);
    }

    /**
     * Injecting at RETURN lets vanilla finish its own positioning first, so these writes are the
     * ones that hold for this frame.
     */
    @Inject(method = "setup", at = @At("RETURN"))
    private void cbcscope$onCameraSetup(BlockGetter area, Entity focusEntity, boolean detached, boolean mirrored, float partialTick, CallbackInfo ci) {
        // Nothing is overridden until vanilla setup has run at least once.
        if (!this.initialized) {
            return;
        }

        ScopeViewHandler handler = ScopeViewHandler.getInstance();
        if (!handler.isActive()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            handler.deactivate();
            return;
        }

        Optional<WorldGeometry> geometry;
        try {
            // A runtime exception from the geometry lookup is handled the same way as an empty
            // result, so a failing lookup ends the view and does not propagate out of camera
            // setup.
            geometry = handler.worldGeometry(minecraft.level, partialTick);
        } catch (RuntimeException runtimeException) {
            geometry = Optional.empty();
        }
        if (geometry.isEmpty()) {
            handler.deactivate();
            minecraft.player.displayClientMessage(Component.translatable("message.cbcscope.target_lost"), true);
            return;
        }

        WorldGeometry world = geometry.get();
        Vec3 target;
        // In BARREL_TIP mode the eye sits 0.65 blocks ahead of the muzzle along the barrel's
        // forward axis. Other modes place it 1.15 up from the anchor and 0.35 forward.
        if (handler.getMode() == ScopeViewHandler.Mode.BARREL_TIP) {
            target = world.muzzle().add(world.forward().scale(0.65D));
        } else {
            target = world.anchor().add(world.up().scale(1.15D)).add(world.forward().scale(0.35D));
        }
        // Rejects NaN or infinite points and points more than 512 blocks from the player. The
        // distance is compared squared (262144), which avoids a square root.
        if (!isFinite(target) || target.distanceToSqr(minecraft.player.position()) > 512.0D * 512.0D) {
            long gameTime = minecraft.level.getGameTime();
            // Shows the message at most once per 40 ticks. The second test re-arms it if game time
            // has gone backwards below the stored tick.
            if (gameTime - cbcscope$lastGuardWarn > 40L || gameTime < cbcscope$lastGuardWarn) {
                cbcscope$lastGuardWarn = gameTime;
                minecraft.player.displayClientMessage(Component.translatable("message.cbcscope.camera_guard"), true);
            }
            handler.deactivate();
            return;
        }

        // The display rotation always receives the rendered barrel angles, even when the camera
        // below follows the desired aim.
        handler.setDisplayRot(world.yaw(), world.pitch());
        // With head aim on an assembled cannon the camera follows the desired aim
        // instead of the rendered barrel orientation.
        AimAngles orientation = handler.isHeadAimEnabled() && handler.assembledEntity() != null
                ? handler.desiredAim()
                : new AimAngles(world.yaw(), world.pitch());
        float yaw = orientation.yaw();
        // Elevation is used unchanged as the camera pitch.
        float pitch = orientation.elevation();

        // The double cast is needed because the mixin class is not statically typed as a Camera.
        Camera camera = (Camera) (Object) this;
        camera.setPosition(target.x, target.y, target.z);
        this.cbcscope$applyRotation(yaw, pitch);
    }

    @Unique
    private static boolean isFinite(Vec3 vector) {
        return Double.isFinite(vector.x) && Double.isFinite(vector.y) && Double.isFinite(vector.z);
    }
}
