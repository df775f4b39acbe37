/*
 * Reads and writes a cannon controller's pitch and yaw, clears its client-side interpolation
 * offsets and reports kinetic speeds, all through reflection on fields and methods looked up by
 * name. Each public method first resolves a per-class Members record, which is built by walking
 * the class and its superclasses and then cached. A class lacking the required cannonPitch field
 * or applyRotation method fails that lookup with IllegalStateException. isCompactMount turns such
 * failures into false, so callers can probe a controller before using the other methods, which
 * throw instead.
 */
package com.example.cbcscope.control;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;

/** Reflection-only access to a compact mount controller's angle, interpolation and kinetic members. */
public final class CompactMountAdapter {

    /**
     * Keyed by the controller's runtime class; a lookup that throws leaves no entry in
     * computeIfAbsent, so an unsupported class is searched again on every call.
     */
    private static final Map<Class<?>, Members> MEMBERS = new ConcurrentHashMap<>();

    private CompactMountAdapter() {
    }

    /**
     * Null gives false; otherwise the answer is whether the member lookup succeeds, with linkage
     * errors from reflection also reported as false.
     */
    public static boolean isCompactMount(ControlPitchContraption controller) {
        if (controller == null) {
            return false;
        }

        try {
            member(controller);
            return true;
        } catch (RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Uses the cached lookup, so an unsupported or null controller throws here rather than
     * returning false.
     */
    public static boolean supportsYaw(ControlPitchContraption controller) {
        return member(controller).cannonYaw != null;
    }

    /**
     * Without a yaw field the caller's fallbackYaw is returned unchanged, e.g. fallbackYaw 90
     * yields AimAngles(90, current pitch).
     */
    public static AimAngles getAngles(ControlPitchContraption controller, float fallbackYaw) {
        Members members = member(controller);
        try {
            float yaw = members.cannonYaw == null ? fallbackYaw : members.cannonYaw.getFloat(controller);
            return new AimAngles(yaw, members.cannonPitch.getFloat(controller));
        } catch (IllegalAccessException failure) {
            throw new IllegalStateException("Unable to read compact mount angles", failure);
        }
    }

    /**
     * Each axis goes through the controller's own limiter when present, and the stored values are
     * returned. For example, if the pitch limiter caps at 60, a requested elevation of 95 is
     * stored and returned as 60. Without a yaw field the requested yaw is echoed back unclamped
     * and not stored.
     */
    public static AimAngles setAngles(ControlPitchContraption controller, AimAngles requested) {
        Members members = member(controller);
        try {
            float pitch = clampWith(controller, members.clampPitch, requested.elevation());
            float yaw = members.cannonYaw == null
                ? requested.yaw()
                : clampWith(controller, members.clampYaw, requested.yaw());
            members.cannonPitch.setFloat(controller, pitch);
            if (members.cannonYaw != null) {
                members.cannonYaw.setFloat(controller, yaw);
            }

            // Runs after both writes, so the rotation is applied from the new pitch and yaw
            // together.
            invoke(controller, members.applyRotation);
            return new AimAngles(yaw, pitch);
        } catch (IllegalAccessException failure) {
            throw new IllegalStateException("Unable to update compact mount angles", failure);
        }
    }

    /**
     * Zeroes whichever interpolation fields exist; a class with neither is left untouched without
     * error.
     */
    public static void clearClientInterpolation(ControlPitchContraption controller) {
        Members members = member(controller);
        try {
            if (members.clientPitchDiff != null) {
                members.clientPitchDiff.setFloat(controller, 0f);
            }
            if (members.clientYawDiff != null) {
                members.clientYawDiff.setFloat(controller, 0f);
            }
        } catch (IllegalAccessException failure) {
            throw new IllegalStateException("Unable to clear compact mount interpolation", failure);
        }
    }

    public static KineticSpeeds getKineticSpeeds(ControlPitchContraption controller) {
        // Resolved even when unused below, so an unsupported class throws on every path.
        Members members = member(controller);
        // A controller that is itself kinetic reports its own speed as pitch and 0 as yaw.
        if (controller instanceof KineticBlockEntity kinetic) {
            return new KineticSpeeds(kinetic.getSpeed(), 0f);
        }
        return new KineticSpeeds(
            speedOf(controller, members.pitchInterface),
            speedOf(controller, members.yawInterface)
        );
    }

    /**
     * An absent field, or a value that is not a KineticBlockEntity (including null), counts as
     * speed 0.
     */
    private static float speedOf(ControlPitchContraption controller, Field field) {
        if (field == null) {
            return 0f;
        }
        try {
            Object value = field.get(controller);
            return value instanceof KineticBlockEntity kinetic ? kinetic.getSpeed() : 0f;
        } catch (IllegalAccessException failure) {
            throw new IllegalStateException("Unable to read compact mount kinetic speed", failure);
        }
    }

    /**
     * An absent limiter passes the value through; a present one must return a Number, whose float
     * value is used.
     */
    private static float clampWith(Object target, Method clamp, float value) {
        if (clamp == null) {
            return value;
        }
        Object clamped = invoke(target, clamp, value);
        if (clamped instanceof Number number) {
            return number.floatValue();
        }
        throw new IllegalStateException("Compact mount limiter returned a non-number");
    }

    /**
     * Unwraps InvocationTargetException so runtime exceptions and errors raised inside the target
     * propagate as they were thrown; only checked causes are wrapped.
     */
    private static Object invoke(Object target, Method method, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException failure) {
            throw new IllegalStateException("Unable to invoke compact mount member", failure);
        } catch (InvocationTargetException failure) {
            Throwable cause = failure.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("Compact mount member failed", cause);
        }
    }

    private static Members member(ControlPitchContraption controller) {
        return MEMBERS.computeIfAbsent(controller.getClass(), CompactMountAdapter::findMembers);
    }

    /**
     * Only cannonPitch and applyRotation are required; every other member may be null. Any
     * reflective or runtime failure, including one from setAccessible, is rethrown naming the
     * class.
     */
    private static Members findMembers(Class<?> type) {
        try {
            Field cannonPitch = findField(type, "cannonPitch");
            Field cannonYaw = findOptionalField(type, "cannonYaw");
            Field clientPitchDiff = findOptionalField(type, "clientPitchDiff");
            Field clientYawDiff = findOptionalField(type, "clientYawDiff");
            Field pitchInterface = findOptionalField(type, "pitchInterface");
            Field yawInterface = findOptionalField(type, "yawInterface");
            Method applyRotation = findMethod(type, "applyRotation");
            Method clampPitch = findOptionalMethod(type, "clampPitchToLimits", float.class);
            Method clampYaw = findOptionalMethod(type, "clampYawToLimits", float.class);
            makeAccessible(
                cannonPitch, cannonYaw, clientPitchDiff, clientYawDiff,
                pitchInterface, yawInterface
            );
            applyRotation.setAccessible(true);
            if (clampPitch != null) {
                clampPitch.setAccessible(true);
            }
            if (clampYaw != null) {
                clampYaw.setAccessible(true);
            }
            return new Members(
                cannonPitch, cannonYaw, clientPitchDiff, clientYawDiff,
                pitchInterface, yawInterface, applyRotation, clampPitch, clampYaw
            );
        } catch (ReflectiveOperationException | RuntimeException failure) {
            throw new IllegalStateException("Unsupported compact mount implementation: " + type.getName(), failure);
        }
    }

    private static void makeAccessible(Field... fields) {
        for (Field field : fields) {
            if (field != null) {
                field.setAccessible(true);
            }
        }
    }

    /**
     * Searches from the given class up to the root, so a subclass field shadows a superclass field
     * of the same name.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Field findOptionalField(Class<?> type, String name) {
        try {
            return findField(type, name);
        } catch (NoSuchFieldException ignored) {
            return null;
        }
    }

    /**
     * Parameter types must match exactly: applyRotation is sought with no parameters and the
     * limiters with a single primitive float.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>... parameters)
        throws NoSuchMethodException {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredMethod(name, parameters);
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Method findOptionalMethod(Class<?> type, String name, Class<?>... parameters) {
        try {
            return findMethod(type, name, parameters);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    /**
     * Optional members are null when absent; cannonPitch and applyRotation are always present.
     */
    private record Members(
        Field cannonPitch, Field cannonYaw, Field clientPitchDiff, Field clientYawDiff,
        Field pitchInterface, Field yawInterface,
        Method applyRotation, Method clampPitch, Method clampYaw
    ) {
    }

    /**
     * yaw is 0 when the controller is itself kinetic or has no usable yaw interface.
     */
    public record KineticSpeeds(float pitch, float yaw) {
    }
}
