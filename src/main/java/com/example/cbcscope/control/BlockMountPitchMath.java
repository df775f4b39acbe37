/*
 * Gives the sign for pitch input on a block-mounted cannon: +1 when the axis-direction and x-axis
 * flags agree, and -1 otherwise. It also returns the fixed compact limits of 25 degrees of
 * depression and 50 of elevation; toCbcOriginalInput passes input through unchanged.
 */
package com.example.cbcscope.control;

final class BlockMountPitchMath {
    private BlockMountPitchMath() {
    }

    static float toLocalInput(float pitchInput, boolean positiveAxisDirection, boolean xAxis) {
        return pitchInput * orientationSign(positiveAxisDirection, xAxis);
    }

    static float toCbcOriginalInput(float physicalInput) {
        return physicalInput;
    }

    static float orientationSign(boolean positiveAxisDirection, boolean xAxis) {
        return positiveAxisDirection == xAxis ? 1f : -1f;
    }

    static float compactMaximumDepression() {
        return 25f;
    }

    static float compactMaximumElevation() {
        return 50f;
    }
}
