package com.example.cbcscope.client;

import net.minecraft.client.player.Input;

/** Keeps the player still while scoped: no walking, jumping or sneaking. */
public final class ScopedMovementSuppressor {
    private ScopedMovementSuppressor() {
    }

    /**
     * Both impulses and the key flags are cleared, because walking reads the impulses while
     * jumping and sneaking read the flags.
     */
    public static void clear(Input input) {
        input.leftImpulse = 0.0F;
        input.forwardImpulse = 0.0F;
        input.up = false;
        input.down = false;
        input.left = false;
        input.right = false;
        input.jumping = false;
        input.shiftKeyDown = false;
    }
}
