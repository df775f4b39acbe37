/*
 * Mixin accessor for a CBC fixed cannon mount's private state. It provides getters and setters for
 * cannonYaw and cannonPitch, read access to the yaw and pitch scroll-value slots, and an invoker
 * for the private applyRotation. Unlike the regular mount accessor, it exposes slots in place of
 * interface block entities and has no client diff fields.
 */
package com.example.cbcscope.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

import rbasamoyai.createbigcannons.cannon_control.fixed_cannon_mount.FixedCannonMountBlockEntity;

/** Exposes the fixed cannon mount's mount state (yaw/pitch and their slots). */
@Mixin(FixedCannonMountBlockEntity.class)
public interface FixedCannonMountBlockEntityAccessor {
    @Accessor("cannonYaw")
    float cbcscope$getCannonYaw();

    @Accessor("cannonYaw")
    void cbcscope$setCannonYaw(float value);

    @Accessor("cannonPitch")
    float cbcscope$getCannonPitch();

    @Accessor("cannonPitch")
    void cbcscope$setCannonPitch(float value);

    @Accessor("pitchSlot")
    FixedCannonMountBlockEntity.FixedCannonMountScrollValueBehaviour cbcscope$getPitchSlot();

    @Accessor("yawSlot")
    FixedCannonMountBlockEntity.FixedCannonMountScrollValueBehaviour cbcscope$getYawSlot();

    @Invoker("applyRotation")
    void cbcscope$applyRotation();
}
