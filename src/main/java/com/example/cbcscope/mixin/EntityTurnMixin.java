package com.example.cbcscope.mixin;

import com.example.cbcscope.client.RemoteAimClient;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands mouse turns to the scope, which steers the bound cannon with them; a captured turn leaves the
 * player's own view as it was.
 */
@Mixin(Entity.class)
public class EntityTurnMixin {
    /** Vanilla turns 0.15 degree per unit of mouse movement. */
    @Unique private static final double cbcscope$DEGREES_PER_UNIT = 0.15D;

    @Inject(method = "turn", at = @At("HEAD"), cancellable = true)
    private void cbcscope$captureTurn(double yRot, double xRot, CallbackInfo ci) {
        // Mouse units are scaled to degrees: a turn of 100 units is 15 degrees. captureTurn sees
        // every entity's turn, and only a true result cancels the vanilla turn.
        if (RemoteAimClient.captureTurn((Entity) (Object) this, yRot * cbcscope$DEGREES_PER_UNIT, xRot * cbcscope$DEGREES_PER_UNIT)) {
            ci.cancel();
        }
    }
}
