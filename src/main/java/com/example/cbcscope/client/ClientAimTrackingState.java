/*
 * Holds the client's view of one scope target: the desired aim the player is steering toward, two
 * server-reported actual aims used as interpolation endpoints, and sequence counters that order
 * commands and replies. activate() seeds everything from the physical aim. capture() and
 * constrain() move desired through AimTrackingMath's delta limit and lead constraint, relative to
 * the current actual aim. accept() advances the endpoints when a newer server reply arrives. Every
 * mutator except activate and reset does nothing while no target is set, and reset() returns every
 * field to its idle values.
 */
package com.example.cbcscope.client;

import com.example.cbcscope.control.AimAngles;
import com.example.cbcscope.control.AimDelta;
import com.example.cbcscope.control.AimTrackingMath;

import java.util.UUID;

/** Client-side target prediction and actual-orientation interpolation. */
public final class ClientAimTrackingState {
    private UUID targetId;
    private AimAngles desired = new AimAngles(0.0f, 0.0f);
    private AimAngles previousActual = desired;
    private AimAngles currentActual = desired;
    /**
     * lastSentSequence numbers outgoing commands; lastAcceptedSequence is the newest server reply
     * taken and stays 0 until the first one arrives, which observePhysical relies on.
     */
    private long lastSentSequence;
    private long lastAcceptedSequence;
    private long lastServerTick;

    public void activate(final UUID targetId, final AimAngles physicalAim) {
        if (targetId == null || !finite(physicalAim)) {
            reset();
            return;
        }
        this.targetId = targetId;
        this.desired = normalized(physicalAim);
        this.previousActual = desired;
        this.currentActual = desired;
        this.lastSentSequence = 0L;
        this.lastAcceptedSequence = 0L;
        this.lastServerTick = 0L;
    }

    public void capture(
            final AimDelta raw,
            final float elapsedFrameSeconds,
            final int zoomLevel,
            final float horizontalLimitDegrees,
            final float verticalLimitDegrees
    ) {
        if (!isActive()) {
            return;
        }
        final AimDelta limited = AimTrackingMath.limitCameraDelta(raw, elapsedFrameSeconds, zoomLevel);
        desired = AimTrackingMath.applyLeadConstraint(
                desired, currentActual, limited, horizontalLimitDegrees, verticalLimitDegrees
        );
    }

    public void constrain(final float horizontalLimitDegrees, final float verticalLimitDegrees) {
        if (!isActive()) {
            return;
        }
        // A zero delta re-applies the lead constraint with new limits without moving the aim by
        // input.
        desired = AimTrackingMath.applyLeadConstraint(
                desired, currentActual, AimDelta.ZERO, horizontalLimitDegrees, verticalLimitDegrees
        );
    }

    public boolean accept(
            final UUID sourceId,
            final AimAngles actual,
            final long processedSequence,
            final long serverGameTime
    ) {
        // Replies for another target, stale or repeated sequences, and server time going backwards
        // are dropped; sequence 0 can never pass, since lastAcceptedSequence starts at 0.
        if (!isActiveFor(sourceId) || !finite(actual)
                || processedSequence <= lastAcceptedSequence
                || serverGameTime < lastServerTick) {
            return false;
        }
        previousActual = currentActual;
        currentActual = normalized(actual);
        lastAcceptedSequence = processedSequence;
        lastServerTick = serverGameTime;
        return true;
    }

    public void observePhysical(final AimAngles actual) {
        // Physical readings seed the endpoints only until the first server reply is accepted;
        // after that, server data wins.
        if (!isActive() || !finite(actual) || lastAcceptedSequence != 0L) {
            return;
        }
        previousActual = normalized(actual);
        currentActual = previousActual;
    }

    /** Replaces both interpolation endpoints with the given actual aim. */
    public void replaceActual(final AimAngles actual) {
        if (!isActive() || !finite(actual)) {
            return;
        }
        previousActual = normalized(actual);
        currentActual = previousActual;
    }

    public AimAngles actual(final float partialTick) {
        final float clamped = Math.max(0.0f, Math.min(1.0f, partialTick));
        // Yaw goes through shortestDifference and is wrapped afterwards, while elevation is
        // blended linearly without wrapping; a partialTick outside 0..1 is clamped, so 1.5 returns
        // currentActual.
        final float yawDelta = AimTrackingMath.shortestDifference(previousActual.yaw(), currentActual.yaw());
        return new AimAngles(
                AimTrackingMath.wrapDegrees(previousActual.yaw() + yawDelta * clamped),
                previousActual.elevation() + (currentActual.elevation() - previousActual.elevation()) * clamped
        );
    }

    public long nextSequence() {
        // Pre-increment makes the first sequence 1, keeping 0 free as the value for nothing sent.
        return ++lastSentSequence;
    }

    public void alignDesiredTo(final AimAngles physicalAim) {
        if (isActive() && finite(physicalAim)) {
            desired = normalized(physicalAim);
        }
    }

    public void reset() {
        targetId = null;
        desired = new AimAngles(0.0f, 0.0f);
        previousActual = desired;
        currentActual = desired;
        lastSentSequence = 0L;
        lastAcceptedSequence = 0L;
        lastServerTick = 0L;
    }

    public boolean isActive() {
        return targetId != null;
    }

    public boolean isActiveFor(final UUID sourceId) {
        return targetId != null && targetId.equals(sourceId);
    }

    public UUID targetId() {
        return targetId;
    }

    public AimAngles desired() {
        return desired;
    }

    public long lastSentSequence() {
        return lastSentSequence;
    }

    public long lastAcceptedSequence() {
        return lastAcceptedSequence;
    }

    /**
     * Only yaw is wrapped; elevation passes through unchanged.
     */
    private static AimAngles normalized(final AimAngles angles) {
        return new AimAngles(AimTrackingMath.wrapDegrees(angles.yaw()), angles.elevation());
    }

    private static boolean finite(final AimAngles angles) {
        return angles != null && Float.isFinite(angles.yaw()) && Float.isFinite(angles.elevation());
    }
}
