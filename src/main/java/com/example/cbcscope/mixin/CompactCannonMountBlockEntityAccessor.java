package com.example.cbcscope.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Pitch-axis accessors for CBC Compact Mount. Targeted by string because the
 * class belongs to an optional dependency that may be absent at runtime.
 */
@Pseudo
@Mixin(targets = "com.cubester.cbc_compact_mount.content.CompactCannonMountBlockEntity", remap = false)
public interface CompactCannonMountBlockEntityAccessor {
    /**
     * remap=false because the field names belong to an optional dependency and are used as
     * written.
     */
    @Accessor("cannonPitch")
    float cbcscope$getCannonPitch();

    @Accessor("cannonPitch")
    void cbcscope$setCannonPitch(float value);

    @Accessor("clientPitchDiff")
    void cbcscope$setClientPitchDiff(float value);

    /**
     * Pitch only: this target exposes no yaw fields here.
     */
    @Invoker("applyRotation")
    void cbcscope$applyRotation();
}
