/*
 * Reads and writes the aim angles of a pitch-oriented cannon contraption by dispatching on its
 * controller: cannon mount, fixed cannon mount, carriage, or a compact mount reached through
 * CompactMountAdapter. status gates every write, so apply, trackToward and enforceClientPrediction
 * change angles only when it reports APPLIED. On the client, each write is also stored in a static
 * prediction cache keyed by the cannon's UUID. Later reads prefer the cached angles, and
 * enforceClientPrediction writes them back and clears render interpolation. Fixed mounts are
 * handled in full angles: their scroll-slot offsets are added on read and subtracted on write.
 */
package com.example.cbcscope.control;

import com.example.cbcscope.mixin.CannonMountBlockEntityAccessor;
import com.example.cbcscope.mixin.FixedCannonMountBlockEntityAccessor;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;
import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity;
import rbasamoyai.createbigcannons.cannon_control.carriage.CannonCarriageEntity;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;
import rbasamoyai.createbigcannons.cannon_control.fixed_cannon_mount.FixedCannonMountBlockEntity;

public final class RemoteCannonController {
    /**
     * Shared by all cannons and keyed by entity UUID. Entries are written only when the cannon's
     * level is client side, and are dropped through clearClientPrediction.
     */
    private static final ClientAimPredictionCache CLIENT_PREDICTIONS = new ClientAimPredictionCache();
    /**
     * Largest yaw change stepToward may make, scaled with the elapsed seconds passed to
     * trackToward.
     */
    private static final float TRACKING_YAW_RATE = 30.0F;
    private static final float TRACKING_PITCH_RATE = 24.0F;
    private RemoteCannonController() {}

    /**
     * Returns angles in the controller's own frame, or empty for a null or removed cannon, an
     * unrecognised controller, or any RuntimeException or LinkageError thrown while reading.
     * Catching LinkageError means a class that fails to load gives empty instead of propagating.
     */
    public static Optional<AimAngles> localAngles(PitchOrientedContraptionEntity cannon) {
        if (cannon == null || cannon.isRemoved()) return Optional.empty();
        ControlPitchContraption controller = cannon.getController();
        try {
            if (controller instanceof CannonMountBlockEntity mount) {
                CannonMountBlockEntityAccessor access = (CannonMountBlockEntityAccessor) mount;
                return Optional.of(new AimAngles(access.cbcscope$getCannonYaw(), access.cbcscope$getCannonPitch()));
            }
            if (controller instanceof FixedCannonMountBlockEntity fixed) {
                FixedCannonMountBlockEntityAccessor access = (FixedCannonMountBlockEntityAccessor) fixed;
                // Fixed mounts store angles relative to their scroll-slot adjustments.
                return Optional.of(new AimAngles(
                    access.cbcscope$getCannonYaw() + value(access.cbcscope$getYawSlot()),
                    access.cbcscope$getCannonPitch() + value(access.cbcscope$getPitchSlot())));
            }
            if (controller instanceof CannonCarriageEntity carriage) {
                return Optional.of(new AimAngles(carriage.getYRot(), carriage.getXRot()));
            }
            // Compact mount angles are read against the yaw of the cannon's initial facing
            // direction.
            if (CompactMountAdapter.isCompactMount(controller))
                return Optional.of(CompactMountAdapter.getAngles(controller, cannon.getInitialOrientation().toYRot()));
        } catch (RuntimeException | LinkageError ignored) {
            return Optional.empty();
        }
        return Optional.empty();
    }

    /**
     * Moves the cannon one rate-limited step toward desiredLocal. A non-APPLIED status is passed
     * through unchanged. A null or non-finite target turns APPLIED into INVALID. For example, a
     * kinetically driven mount returns KINETICALLY_DRIVEN together with its current angles.
     */
    public static TrackingResult trackToward(
        PitchOrientedContraptionEntity cannon, AimAngles desiredLocal, float seconds) {
        Result controllerStatus = status(cannon);
        // Zero angles stand in only as the reported value when the angles cannot be read; the
        // early return ensures they are never written.
        AimAngles current = localAngles(cannon).orElse(new AimAngles(0.0F, 0.0F));
        if (controllerStatus != Result.APPLIED || desiredLocal == null
            || !Float.isFinite(desiredLocal.yaw()) || !Float.isFinite(desiredLocal.elevation())) {
            return new TrackingResult(
                controllerStatus == Result.APPLIED ? Result.INVALID : controllerStatus, current);
        }
        ControlPitchContraption controller = cannon.getController();
        // Only a compact mount that lacks yaw support keeps its current yaw; every other
        // controller may turn.
        boolean yawEnabled = !CompactMountAdapter.isCompactMount(controller)
            || CompactMountAdapter.supportsYaw(controller);
        // Elevation is clamped to the range from minus maximumDepression to maximumElevation, and
        // yaw is not clamped. For example, with depression 10 and elevation 60, a desired
        // elevation of 75 becomes 60.
        AimAngles target = new AimAngles(
            yawEnabled ? desiredLocal.yaw() : current.yaw(),
            clamp(desiredLocal.elevation(),
                -cannon.maximumDepression(), cannon.maximumElevation()));
        AimAngles next = AimTrackingMath.stepToward(
            current, target, TRACKING_YAW_RATE, TRACKING_PITCH_RATE, seconds);
        try {
            // The carriage and compact branches may return angles different from next, so the
            // returned value is what gets cached and reported.
            AimAngles applied = applyLocalAngles(cannon, controller, next);
            // On the client the step becomes the prediction, so enforcing does not undo it.
            if (cannon.level().isClientSide) CLIENT_PREDICTIONS.remember(cannon.getUUID(), applied);
            return new TrackingResult(Result.APPLIED, applied);
        } catch (RuntimeException | LinkageError failure) {
            return new TrackingResult(Result.UNSUPPORTED, current);
        }
    }

    /**
     * Cannon mounts and compact mounts are refused as KINETICALLY_DRIVEN when AimMath judges their
     * pitch and yaw interface speeds to be driving them. Fixed mounts and carriages are always
     * APPLIED. A null or removed cannon is INVALID, and any other controller is UNSUPPORTED.
     */
    public static Result status(PitchOrientedContraptionEntity cannon) {
        if (cannon == null || cannon.isRemoved()) return Result.INVALID;
        ControlPitchContraption controller = cannon.getController();
        if (controller instanceof CannonMountBlockEntity mount) {
            CannonMountBlockEntityAccessor access = (CannonMountBlockEntityAccessor) mount;
            return AimMath.isKineticallyDriven(access.cbcscope$getPitchInterface().getSpeed(), access.cbcscope$getYawInterface().getSpeed())
                ? Result.KINETICALLY_DRIVEN : Result.APPLIED;
        }
        if (controller instanceof FixedCannonMountBlockEntity || controller instanceof CannonCarriageEntity)
            return Result.APPLIED;
        if (CompactMountAdapter.isCompactMount(controller)) {
            try {
                CompactMountAdapter.KineticSpeeds speeds = CompactMountAdapter.getKineticSpeeds(controller);
                return AimMath.isKineticallyDriven(speeds.pitch(), speeds.yaw()) ? Result.KINETICALLY_DRIVEN : Result.APPLIED;
            } catch (RuntimeException | LinkageError failure) {
                return Result.UNSUPPORTED;
            }
        }
        return Result.UNSUPPORTED;
    }

    /**
     * Zeroes a cannon mount's client yaw and pitch diffs, or asks the adapter to do the same for a
     * compact mount. Then, for every controller, it snaps the contraption's previous-tick
     * rotation. Adapter failures are ignored here, so the snap still runs.
     */
    public static void clearClientInterpolation(PitchOrientedContraptionEntity cannon) {
        if (cannon == null) return;
        ControlPitchContraption controller = cannon.getController();
        if (controller instanceof CannonMountBlockEntityAccessor mount) {
            mount.cbcscope$setClientYawDiff(0.0F);
            mount.cbcscope$setClientPitchDiff(0.0F);
        } else if (CompactMountAdapter.isCompactMount(controller)) {
            try {
                CompactMountAdapter.clearClientInterpolation(controller);
            } catch (RuntimeException | LinkageError ignored) {}
        }
        snapContraptionInterpolation(cannon);
    }

    /**
     * Client only: writes the cached prediction back over the controller state, for example after
     * that state was overwritten. A non-APPLIED status drops the prediction. With no cached entry,
     * only interpolation is cleared. Any failure drops the prediction and reports UNSUPPORTED.
     */
    public static Result enforceClientPrediction(PitchOrientedContraptionEntity cannon) {
        if (cannon == null || cannon.isRemoved() || !cannon.level().isClientSide) return Result.INVALID;
        Result status = status(cannon);
        if (status != Result.APPLIED) {
            clearClientPrediction(cannon);
            return status;
        }
        Optional<AimAngles> cached = CLIENT_PREDICTIONS.get(cannon.getUUID());
        if (cached.isEmpty()) {
            clearClientInterpolation(cannon);
            return Result.APPLIED;
        }
        ControlPitchContraption controller = cannon.getController();
        AimAngles prediction = cached.orElseThrow();
        try {
            if (controller instanceof CannonMountBlockEntity mount) {
                CannonMountBlockEntityAccessor access = (CannonMountBlockEntityAccessor) mount;
                access.cbcscope$setCannonYaw(prediction.yaw());
                access.cbcscope$setCannonPitch(prediction.elevation());
                access.cbcscope$applyRotation();
            } else if (controller instanceof FixedCannonMountBlockEntity fixed) {
                FixedCannonMountBlockEntityAccessor access = (FixedCannonMountBlockEntityAccessor) fixed;
                // The prediction holds full angles, so slot offsets are removed before storing.
                // For example, a predicted yaw of 40 with a yaw slot of 15 stores 25, and
                // localAngles reads 25 + 15 = 40.
                access.cbcscope$setCannonYaw(prediction.yaw() - value(access.cbcscope$getYawSlot()));
                access.cbcscope$setCannonPitch(prediction.elevation() - value(access.cbcscope$getPitchSlot()));
                access.cbcscope$applyRotation();
            } else if (controller instanceof CannonCarriageEntity carriage) {
                carriage.setYRot(prediction.yaw());
                carriage.setXRot(prediction.elevation());
                carriage.applyRotation();
            } else if (CompactMountAdapter.isCompactMount(controller)) {
                AimAngles applied = CompactMountAdapter.setAngles(controller, prediction);
                // The adapter may adjust the angles it sets, so the cache is updated to what was
                // actually applied.
                CLIENT_PREDICTIONS.remember(cannon.getUUID(), applied);
            } else {
                clearClientPrediction(cannon);
                return Result.UNSUPPORTED;
            }
        } catch (RuntimeException | LinkageError failure) {
            clearClientPrediction(cannon);
            return Result.UNSUPPORTED;
        }
        // Runs after the write so rendering starts at the enforced angles instead of interpolating
        // from the old ones.
        clearClientInterpolation(cannon);
        return Result.APPLIED;
    }

    /**
     * On the server this does nothing, because the cache only ever holds client-side entries.
     */
    public static void clearClientPrediction(PitchOrientedContraptionEntity cannon) {
        if (cannon != null && cannon.level().isClientSide) clearClientPrediction(cannon.getUUID());
    }

    /**
     * Takes an id, so an entry can be dropped even when the entity object is unavailable.
     */
    public static void clearClientPrediction(UUID cannonId) {
        if (cannonId != null) CLIENT_PREDICTIONS.clear(cannonId);
    }

    /**
     * Input is sanitized before status is checked, so unusable input reports INVALID whatever the
     * cannon's state. Only the compact path turns an exception into UNSUPPORTED and drops the
     * prediction.
     */
    public static Result apply(PitchOrientedContraptionEntity cannon, AimDelta rawInput) {
        Optional<AimDelta> safe = AimMath.sanitize(rawInput);
        if (safe.isEmpty()) return Result.INVALID;
        Result status = status(cannon);
        if (status != Result.APPLIED) return status;
        ControlPitchContraption controller = cannon.getController();
        if (controller instanceof CannonMountBlockEntity mount)
            return applyCannonMount(cannon, mount, safe.orElseThrow());
        if (controller instanceof FixedCannonMountBlockEntity fixed)
            return applyFixedMount(cannon, fixed, safe.orElseThrow());
        if (controller instanceof CannonCarriageEntity carriage)
            return applyCarriage(cannon, carriage, safe.orElseThrow());
        if (CompactMountAdapter.isCompactMount(controller)) {
            try {
                return applyCompactMount(cannon, controller, safe.orElseThrow());
            } catch (RuntimeException | LinkageError failure) {
                clearClientPrediction(cannon);
                return Result.UNSUPPORTED;
            }
        }
        return Result.UNSUPPORTED;
    }

    /**
     * Starts from the client prediction when one exists, so several inputs between server updates
     * build on the predicted angles instead of stale ones.
     */
    private static Result applyCannonMount(
        PitchOrientedContraptionEntity cannon, CannonMountBlockEntity mount, AimDelta input) {
        CannonMountBlockEntityAccessor access = (CannonMountBlockEntityAccessor) mount;
        if (AimMath.isKineticallyDriven(access.cbcscope$getPitchInterface().getSpeed(), access.cbcscope$getYawInterface().getSpeed()))
            return Result.KINETICALLY_DRIVEN;
        AimAngles current = preferClientPrediction(cannon, new AimAngles(access.cbcscope$getCannonYaw(), access.cbcscope$getCannonPitch()));
        // Only pitch goes through toCbcOriginalInput, and yaw is passed raw. The fixed and compact
        // mounts instead use blockMountInput, which depends on facing.
        AimAngles next = nextAngles(cannon, current, new AimDelta(input.yaw(), BlockMountPitchMath.toCbcOriginalInput(input.pitch())));
        access.cbcscope$setCannonYaw(next.yaw());
        access.cbcscope$setCannonPitch(next.elevation());
        access.cbcscope$applyRotation();
        mount.setChanged();
        rememberClientPrediction(cannon, next);
        return Result.APPLIED;
    }

    /**
     * Slot offsets are read once and used both to build full angles and to convert back. For
     * example, stored pitch 10 plus slot 5 gives 15; if input moves it to 20, the stored value
     * becomes 15.
     */
    private static Result applyFixedMount(
        PitchOrientedContraptionEntity cannon, FixedCannonMountBlockEntity mount, AimDelta input) {
        FixedCannonMountBlockEntityAccessor access = (FixedCannonMountBlockEntityAccessor) mount;
        float pitchAdjustment = value(access.cbcscope$getPitchSlot());
        float yawAdjustment = value(access.cbcscope$getYawSlot());
        AimAngles current = preferClientPrediction(cannon, new AimAngles(
            access.cbcscope$getCannonYaw() + yawAdjustment,
            access.cbcscope$getCannonPitch() + pitchAdjustment));
        AimAngles next = nextAngles(cannon, current, blockMountInput(cannon, input, true));
        access.cbcscope$setCannonYaw(next.yaw() - yawAdjustment);
        access.cbcscope$setCannonPitch(next.elevation() - pitchAdjustment);
        access.cbcscope$applyRotation();
        mount.setChanged();
        rememberClientPrediction(cannon, next);
        return Result.APPLIED;
    }

    /**
     * Carriage input needs no facing-dependent pitch conversion. The previous-rotation fields are
     * set to the angles being left before the new ones are written.
     */
    private static Result applyCarriage(
        PitchOrientedContraptionEntity cannon, CannonCarriageEntity carriage, AimDelta input) {
        AimAngles current = preferClientPrediction(cannon, new AimAngles(carriage.getYRot(), carriage.getXRot()));
        AimAngles next = nextAngles(cannon, current, input);
        carriage.yRotO = carriage.getYRot();
        carriage.xRotO = carriage.getXRot();
        carriage.setYRot(next.yaw());
        carriage.setXRot(next.elevation());
        carriage.applyRotation();
        rememberClientPrediction(cannon, next);
        return Result.APPLIED;
    }

    /**
     * Without yaw support, the fixed compact limits from BlockMountPitchMath apply. With yaw
     * support, the cannon's own limits apply, except that 0 and 0 become 90 and 90. AimMath.next
     * is called directly because these limits differ from those used by nextAngles.
     */
    private static Result applyCompactMount(
        PitchOrientedContraptionEntity cannon, ControlPitchContraption mount, AimDelta input) {
        CompactMountAdapter.KineticSpeeds speeds = CompactMountAdapter.getKineticSpeeds(mount);
        if (AimMath.isKineticallyDriven(speeds.pitch(), speeds.yaw())) return Result.KINETICALLY_DRIVEN;
        Direction orientation = cannon.getInitialOrientation();
        boolean yawEnabled = CompactMountAdapter.supportsYaw(mount);
        AimAngles current = preferClientPrediction(cannon, CompactMountAdapter.getAngles(mount, orientation.toYRot()));
        float maximumDepression = BlockMountPitchMath.compactMaximumDepression();
        float maximumElevation = BlockMountPitchMath.compactMaximumElevation();
        if (yawEnabled) {
            maximumDepression = cannon.maximumDepression();
            maximumElevation = cannon.maximumElevation();
            // No limits reported by the cannon: allow the full vertical range.
            if (maximumDepression == 0.0F && maximumElevation == 0.0F) {
                maximumDepression = 90.0F;
                maximumElevation = 90.0F;
            }
        }
        AimAngles next = AimMath.next(current,
            blockMountInput(cannon, input, CompactMountAdapter.supportsYaw(mount)), cannon.getRotationCoefficient(),
            maximumDepression, maximumElevation);
        AimAngles applied = CompactMountAdapter.setAngles(mount, next);
        if (mount instanceof BlockEntity blockEntity) blockEntity.setChanged();
        rememberClientPrediction(cannon, applied);
        return Result.APPLIED;
    }

    /**
     * Zeroes yaw when it is disabled, and converts pitch according to the sign and axis of the
     * initial facing. For example, EAST is positive on X, while NORTH is negative on Z.
     */
    private static AimDelta blockMountInput(PitchOrientedContraptionEntity cannon, AimDelta input, boolean yawEnabled) {
        Direction orientation = cannon.getInitialOrientation();
        boolean positiveAxisDirection = orientation.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        boolean xAxis = orientation.getAxis() == Direction.Axis.X;
        return new AimDelta(
            yawEnabled ? input.yaw() : 0.0F,
            BlockMountPitchMath.toLocalInput(input.pitch(), positiveAxisDirection, xAxis));
    }

    /**
     * Uses the cannon's own depression and elevation limits together with its rotation
     * coefficient.
     */
    private static AimAngles nextAngles(
        PitchOrientedContraptionEntity cannon, AimAngles current, AimDelta input) {
        return AimMath.next(current, input, cannon.getRotationCoefficient(),
            cannon.maximumDepression(), cannon.maximumElevation());
    }

    /**
     * A missing scroll behaviour counts as a zero offset.
     */
    private static float value(FixedCannonMountBlockEntity.FixedCannonMountScrollValueBehaviour behaviour) {
        return behaviour == null ? 0.0F : behaviour.getValue();
    }

    /**
     * On the client, the cache chooses between its entry and the authoritative angles; on the
     * server the authoritative angles are always used.
     */
    private static AimAngles preferClientPrediction(
        PitchOrientedContraptionEntity cannon, AimAngles authoritative) {
        return cannon.level().isClientSide
            ? CLIENT_PREDICTIONS.prefer(cannon.getUUID(), authoritative) : authoritative;
    }

    /**
     * Server calls return at once. Client calls cache the prediction and snap interpolation so the
     * change shows without a render lag.
     */
    private static void rememberClientPrediction(PitchOrientedContraptionEntity cannon, AimAngles prediction) {
        if (!cannon.level().isClientSide) return;
        CLIENT_PREDICTIONS.remember(cannon.getUUID(), prediction);
        snapContraptionInterpolation(cannon);
    }

    // Copies current rotation into the previous-tick fields so rendering does not interpolate.
    private static void snapContraptionInterpolation(PitchOrientedContraptionEntity cannon) {
        // Both the contraption's own pitch and yaw pair and the entity's rotation pair are
        // snapped.
        cannon.prevPitch = cannon.pitch;
        cannon.prevYaw = cannon.yaw;
        cannon.xRotO = cannon.getXRot();
        cannon.yRotO = cannon.getYRot();
    }

    /**
     * Writes angles that are already stepped and clamped. The two mount branches return the
     * request unchanged. The carriage returns what the entity reports after setting, and the
     * compact branch returns the adapter's result.
     */
    private static AimAngles applyLocalAngles(
        PitchOrientedContraptionEntity cannon, ControlPitchContraption controller, AimAngles requested) {
        if (controller instanceof CannonMountBlockEntity mount) {
            CannonMountBlockEntityAccessor access = (CannonMountBlockEntityAccessor) mount;
            access.cbcscope$setCannonYaw(requested.yaw());
            access.cbcscope$setCannonPitch(requested.elevation());
            access.cbcscope$applyRotation();
            mount.setChanged();
            return requested;
        }
        if (controller instanceof FixedCannonMountBlockEntity fixed) {
            FixedCannonMountBlockEntityAccessor access = (FixedCannonMountBlockEntityAccessor) fixed;
            access.cbcscope$setCannonYaw(requested.yaw() - value(access.cbcscope$getYawSlot()));
            access.cbcscope$setCannonPitch(requested.elevation() - value(access.cbcscope$getPitchSlot()));
            access.cbcscope$applyRotation();
            fixed.setChanged();
            return requested;
        }
        if (controller instanceof CannonCarriageEntity carriage) {
            carriage.yRotO = carriage.getYRot();
            carriage.xRotO = carriage.getXRot();
            carriage.setYRot(requested.yaw());
            carriage.setXRot(requested.elevation());
            carriage.applyRotation();
            return new AimAngles(carriage.getYRot(), carriage.getXRot());
        }
        if (CompactMountAdapter.isCompactMount(controller)) {
            AimAngles applied = CompactMountAdapter.setAngles(controller, requested);
            if (controller instanceof BlockEntity blockEntity) blockEntity.setChanged();
            return applied;
        }
        // trackToward catches this as a RuntimeException and reports UNSUPPORTED.
        throw new IllegalStateException("Unsupported cannon controller");
    }

    /**
     * Holds the status plus the angles now on the cannon, or the angles read before the step when
     * nothing was written.
     */
    public record TrackingResult(Result status, AimAngles actual) {}

    public enum Result { APPLIED, KINETICALLY_DRIVEN, UNSUPPORTED, INVALID }

    /**
     * The minimum is applied last, so it wins when it exceeds the maximum. For example, clamp(75,
     * -10, 60) gives min(60, 75) = 60, then max(-10, 60) = 60.
     */
    private static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
