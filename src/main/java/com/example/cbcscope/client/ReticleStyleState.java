package com.example.cbcscope.client;

/** The chosen reticle; the scope starts on the classic one. */
public final class ReticleStyleState {
    private ReticleStyle style = ReticleStyle.CLASSIC;

    public ReticleStyle get() {
        return style;
    }

    public ReticleStyle toggle() {
        // Flips between the two styles and returns the new one.
        style = style == ReticleStyle.CLASSIC ? ReticleStyle.MINECRAFT : ReticleStyle.CLASSIC;
        return style;
    }
}
