/*
 * Mixin accessor that gives read and write access to a CBC cannon mount block entity's private yaw
 * and pitch. It also reads its pitch and yaw interface block entities, writes its client-side yaw
 * and pitch diffs, and invokes its private applyRotation, so callers can run the mount's own
 * rotation step after writing angles.
 */
package com.example.cbcscope.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity;
import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountInterfaceBlockEntity;

/** Exposes the block-mounted cannon's mount state (yaw/pitch, interfaces, client deltas). */
@Mixin(CannonMountBlockEntity.class)
public interface CannonMountBlockEntityAccessor {
    @Accessor("cannonYaw")
    float cbcscope$getCannonYaw();

    @Accessor("cannonYaw")
    void cbcscope$setCannonYaw(float value);

    @Accessor("cannonPitch")
    float cbcscope$getCannonPitch();

    @Accessor("cannonPitch")
    void cbcscope$setCannonPitch(float value);

    @Accessor("pitchInterface")
    CannonMountInterfaceBlockEntity cbcscope$getPitchInterface();

    @Accessor("yawInterface")
    CannonMountInterfaceBlockEntity cbcscope$getYawInterface();

    /**
     * The client diff fields can only be written through this interface; no getters are declared.
     */
    @Accessor("clientYawDiff")
    void cbcscope$setClientYawDiff(float value);

    @Accessor("clientPitchDiff")
    void cbcscope$setClientPitchDiff(float value);

    @Invoker("applyRotation")
    void cbcscope$applyRotation();
}
