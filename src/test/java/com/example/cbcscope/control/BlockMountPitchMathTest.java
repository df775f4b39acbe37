/*
 * Checks that orientationSign is 1 when the two flags agree and -1 when they differ, and that
 * toLocalInput multiplies the input by that sign.
 */
package com.example.cbcscope.control;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BlockMountPitchMathTest {
    @Test
    void signIsPositiveOnlyWhenDirectionFlagMatchesAxisFlag() {
        assertEquals(1f, BlockMountPitchMath.orientationSign(true, true));
        assertEquals(1f, BlockMountPitchMath.orientationSign(false, false));
        assertEquals(-1f, BlockMountPitchMath.orientationSign(true, false));
        assertEquals(-1f, BlockMountPitchMath.orientationSign(false, true));
        assertEquals(2.5f, BlockMountPitchMath.toLocalInput(2.5f, false, false));
        assertEquals(-2.5f, BlockMountPitchMath.toLocalInput(2.5f, false, true));
    }
}
