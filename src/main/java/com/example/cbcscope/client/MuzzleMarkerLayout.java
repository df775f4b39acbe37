/*
 * Computes pixel rectangles for the muzzle marker and measurement bars from the scope's square
 * side, with sizes scaled from a 512-unit design. It also computes a translation that moves the
 * marker by the projected muzzle offset. The marker is centered on the screen, while the bars are
 * placed relative to the scope's top-left corner x0, y0.
 */
package com.example.cbcscope.client;

/** Pure layout calculations for the bottom measurement bars and center-anchored muzzle marker. */
final class MuzzleMarkerLayout {
    private MuzzleMarkerLayout() {
    }

    static Layout calculate(
            final int x0,
            final int y0,
            final int side,
            final int screenWidth,
            final int screenHeight,
            final float normalizedX,
            final float normalizedY
    ) {
        // For side 256: marker 64×48, bars 32 wide at x0+40, y0+156; max(1, …) keeps tiny sides
        // from giving zero sizes.
        final int markerWidth = Math.max(1, Math.round(side * 128.0f / 512.0f));
        final int markerHeight = Math.max(1, Math.round(side * 96.0f / 512.0f));
        final int markerX = screenWidth / 2 - markerWidth / 2;
        final int markerY = screenHeight / 2 - markerHeight / 2;
        final int barsWidth = Math.max(1, Math.round(side * 64.0f / 512.0f));
        final int barsHeight = markerHeight;
        final int barsX = x0 + Math.round(side * 80.0f / 512.0f);
        final int barsY = y0 + Math.round(side * 312.0f / 512.0f);
        // A normalized value of ±1 moves half a side, so 0.5 at side 256 translates by 64 pixels.
        final float translateX = normalizedX * side * 0.5f;
        final float translateY = normalizedY * side * 0.5f;
        return new Layout(
                translateX,
                translateY,
                markerX,
                markerY,
                markerWidth,
                markerHeight,
                barsX,
                barsY,
                barsWidth,
                barsHeight
        );
    }

    record Layout(
            float translateX,
            float translateY,
            int markerX,
            int markerY,
            int markerWidth,
            int markerHeight,
            int barsX,
            int barsY,
            int barsWidth,
            int barsHeight
    ) {
    }
}
