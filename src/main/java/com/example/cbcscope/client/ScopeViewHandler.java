/*
 * Holds the client-side scope view as one lazily created instance: the view mode, the bound
 * position, zoom, key latches, display rotation and the aim-tracking state for a bound cannon.
 * activate binds the target cache and seeds tracking from the first world geometry, and deactivate
 * tears all of it down again. Each frame worldGeometry refreshes lastWorldGeometry, which
 * captureAim, nextAimPayload, acceptActualAim and alignTrackingToPhysical all read. Camera deltas
 * flow through captureAim into a desired world aim and an accumulated cannon-local target.
 * nextAimPayload sends that target to the server, and acceptActualAim maps the server's reported
 * local angles back into world space.
 */
package com.example.cbcscope.client;

import com.example.cbcscope.compat.SableCompat;
import com.example.cbcscope.control.AimAngles;
import com.example.cbcscope.control.AimDelta;
import com.example.cbcscope.control.AimTrackingMath;
import com.example.cbcscope.control.RemoteCannonController;
import com.example.cbcscope.network.ClientboundScopeAimStatePayload;
import com.example.cbcscope.network.ServerboundScopeAimPayload;
import com.example.cbcscope.target.ScopeBinding;
import com.example.cbcscope.target.WorldGeometry;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

public class ScopeViewHandler {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ScopeViewHandler INSTANCE;

    /**
     * NONE is the inactive state that isActive tests against.
     */
    public enum Mode { NONE, BARREL_TOP, BARREL_TIP }

    private Mode mode = Mode.NONE;
    @Nullable private GlobalPos boundPos = null;
    /**
     * Stays within 0..2 through cycleZoomUp and cycleZoomDown; it selects the FOV multiplier and
     * the camera rate tier passed to tracking.
     */
    private int zoomLevel = 0;
    /**
     * These three flags are only stored and returned by their setters and getters; the class
     * itself never reads them.
     */
    private boolean scopeViewKeyDown;
    private boolean scopeViewAltKeyDown;
    private boolean reticleKeyDown;
    private final ReticleStyleState reticleStyle = new ReticleStyleState();
    /**
     * Stored as given and returned unchanged; nothing here derives it.
     */
    private float displayYaw;
    private float displayPitch;
    private final ScopeTargetCache targetCache = new ScopeTargetCache();
    private final AimInputAccumulator aimInput = new AimInputAccumulator();
    private final HeadAimToggleState headAimToggle = new HeadAimToggleState();
    private final ClientAimTrackingState trackingState = new ClientAimTrackingState();
    /**
     * Cannon-local target that goes into each aim payload, with elevation positive upward; it is
     * reset to 0,0 on deactivate.
     */
    private AimAngles desiredLocal = new AimAngles(0f, 0f);
    /**
     * Latest result of worldGeometry, and null until the first successful call after activate;
     * world-to-local conversions are skipped while it is null.
     */
    @Nullable private WorldGeometry lastWorldGeometry;

    public static ScopeViewHandler getInstance() {
        if (INSTANCE == null) INSTANCE = new ScopeViewHandler();
        return INSTANCE;
    }

    private ScopeViewHandler() {}

    public boolean isActive() { return mode != Mode.NONE; }
    public Mode getMode() { return mode; }

    /**
     * NONE goes through deactivate so that every piece of state is cleared; any other mode only
     * changes the mode and binds nothing.
     */
    public void setMode(Mode m) {
        if (m == Mode.NONE) {
            deactivate();
        } else {
            this.mode = m;
        }
    }

    public boolean activate(Minecraft minecraft, ScopeBinding binding, Mode mode) {
        ScopeOverlay.resetActualMuzzleMarker();
        // This must run before targetCache.activate, because it reads the cache's current binding,
        // which is the old one at this point.
        clearActivePrediction();
        // The cache has dropped any old binding by now, so a failure ends the view entirely.
        if (!targetCache.activate(minecraft, binding)) {
            deactivate();
            return false;
        }
        this.boundPos = binding.anchor();
        this.mode = mode;
        lastWorldGeometry = null;
        aimInput.clear();
        headAimToggle.activateScope();
        // A partial tick of 1 takes the geometry at the end of the tick, matching the value passed
        // to toWorld.
        Optional<WorldGeometry> initialGeometry = targetCache.geometry(1f)
                .map(g -> SableCompat.toWorld(minecraft.level, g, 1f));
        // Tracking is only seeded for an assembled binding that has an entity id and resolvable
        // geometry; otherwise it is reset.
        if (binding.isAssembled() && binding.entityId() != null && initialGeometry.isPresent()) {
            WorldGeometry world = initialGeometry.orElseThrow();
            trackingState.activate(binding.entityId(), new AimAngles(world.yaw(), world.pitch()));
            // The fallback negates world pitch, since world pitch is positive when looking down
            // while local elevation is positive upward.
            desiredLocal = RemoteCannonController.localAngles(assembledEntity())
                    .orElse(new AimAngles(world.yaw(), -world.pitch()));
        } else {
            trackingState.reset();
        }
        return true;
    }

    /**
     * Prediction clearing must come before targetCache.clear, since clearActivePrediction reads
     * the binding from the cache.
     */
    public void deactivate() {
        ScopeOverlay.resetActualMuzzleMarker();
        RemoteAimClient.stopTracking(this);
        clearActivePrediction();
        mode = Mode.NONE;
        boundPos = null;
        lastWorldGeometry = null;
        aimInput.clear();
        headAimToggle.deactivateScope();
        trackingState.reset();
        desiredLocal = new AimAngles(0f, 0f);
        targetCache.clear();
    }

    /**
     * Only an assembled binding has an entity id whose client prediction can be cleared.
     */
    private void clearActivePrediction() {
        ScopeBinding active = targetCache.binding();
        if (active != null && active.isAssembled()) {
            RemoteCannonController.clearClientPrediction(active.entityId());
        }
    }

    /**
     * Meant to be called every frame: it replaces lastWorldGeometry, or sets it to null when no
     * geometry is available, and feeds the physical aim into tracking.
     */
    public Optional<WorldGeometry> worldGeometry(Level level, float partialTick) {
        Optional<WorldGeometry> world = targetCache.geometry(partialTick)
                .map(g -> SableCompat.toWorld(level, g, partialTick));
        lastWorldGeometry = world.orElse(null);
        world.ifPresent(g -> trackingState.observePhysical(new AimAngles(g.yaw(), g.pitch())));
        return world;
    }
    public ScopeBinding activeBinding() { return targetCache.binding(); }
    @Nullable public PitchOrientedContraptionEntity assembledEntity() { return targetCache.assembledEntity(); }
    public boolean isHeadAimEnabled() { return headAimToggle.isEnabled(); }
    /**
     * Turning head aim off realigns tracking to the physical aim, so the desired aim does not keep
     * a stale target.
     */
    public boolean toggleHeadAim() {
        boolean enabled = headAimToggle.toggle();
        ScopeOverlay.resetActualMuzzleMarker();
        if (!enabled) alignTrackingToPhysical();
        return enabled;
    }

    /**
     * Works out the half FOV for the current zoom. With fov 70 at zoom 0 this is 70*0.5*0.5 = 17.5
     * degrees vertical; at an aspect of 16:9 it gives atan(tan 17.5° * 1.778) ≈ 29.3 degrees
     * horizontal. The resulting change in desired aim is then applied to desiredLocal.
     */
    public void captureAim(double yawDegrees, double pitchDegrees, float deltaSeconds) {
        if (!trackingState.isActive()) return;
        Minecraft minecraft = Minecraft.getInstance();
        // Clamping the height to at least 1 keeps the aspect division finite when the window
        // height is 0.
        int height = Math.max(1, minecraft.getWindow().getGuiScaledHeight());
        float aspect = (float) minecraft.getWindow().getGuiScaledWidth() / height;
        float verticalFov = minecraft.options.fov().get() * getFovMultiplier();
        float halfVertical = verticalFov * 0.5f;
        float halfHorizontal = (float) Math.toDegrees(Math.atan(
                Math.tan(Math.toRadians(halfVertical)) * aspect
        ));
        AimAngles oldDesired = trackingState.desired();
        trackingState.capture(
                new AimDelta((float) yawDegrees, (float) pitchDegrees),
                deltaSeconds,
                zoomLevel,
                halfHorizontal,
                halfVertical
        );
        AimAngles newDesired = trackingState.desired();
        // The shortest difference keeps a wrap small: a move from 179 to -179 gives 2, not -358.
        float yawDelta = AimTrackingMath.shortestDifference(oldDesired.yaw(), newDesired.yaw());
        float pitchDelta = newDesired.elevation() - oldDesired.elevation();
        PitchOrientedContraptionEntity cannon = assembledEntity();
        // Without a cannon, elevation is only bounded to ±90.
        float minElevation = cannon == null ? -90f : -cannon.maximumDepression();
        float maxElevation = cannon == null ? 90f : cannon.maximumElevation();
        // The pitch delta is subtracted because world pitch grows downward while local elevation
        // grows upward.
        desiredLocal = new AimAngles(
                AimTrackingMath.wrapDegrees(desiredLocal.yaw() + yawDelta),
                Math.max(minElevation, Math.min(maxElevation, desiredLocal.elevation() - pitchDelta))
        );
    }

    public Optional<AimDelta> consumeAim() { return aimInput.consume(); }
    public void clearAimInput() { aimInput.clear(); }
    public AimAngles desiredAim() { return trackingState.desired(); }
    public AimAngles actualAim(float partialTick) { return trackingState.actual(partialTick); }
    public AimAngles desiredLocalAim() { return desiredLocal; }
    public long lastAimSequence() { return trackingState.lastSentSequence(); }

    /**
     * Returns null when tracking is inactive. Each payload takes trackingState.nextSequence(), so
     * the server can report which sequence it has processed.
     */
    public ServerboundScopeAimPayload nextAimPayload(boolean active) {
        if (!trackingState.isActive()) return null;
        // While active, the local target is recomputed from the world error against the cannon's
        // current local angles instead of the accumulated deltas.
        if (active && lastWorldGeometry != null) {
            PitchOrientedContraptionEntity cannon = assembledEntity();
            // The lambda only runs when local angles are present, so the cannon is only
            // dereferenced when localAngles found angles for it.
            RemoteCannonController.localAngles(cannon).ifPresent(actual ->
                    desiredLocal = AimTrackingMath.localTargetFromWorld(
                            new AimAngles(lastWorldGeometry.yaw(), lastWorldGeometry.pitch()),
                            trackingState.desired(),
                            actual,
                            cannon.maximumDepression(),
                            cannon.maximumElevation()
                    )
            );
        }
        return new ServerboundScopeAimPayload(
                trackingState.targetId(), desiredLocal.yaw(), desiredLocal.elevation(), trackingState.nextSequence(), active);
    }

    /**
     * Payloads for other targets are ignored. The server's local angles are moved into world space
     * by offsetting the last world aim. With a world yaw of 10, a current local yaw of 50 and a
     * reported yaw of 55, the world yaw is 15. A reported elevation that is 3 higher gives a world
     * pitch 3 lower. Without geometry, the raw local angles are passed on.
     */
    public void acceptActualAim(ClientboundScopeAimStatePayload payload) {
        if (payload == null || !trackingState.isActiveFor(payload.targetId())) return;
        AimAngles localActual = new AimAngles(payload.actualYaw(), payload.actualPitch());
        AimAngles actual = localActual;
        PitchOrientedContraptionEntity cannon = assembledEntity();
        Optional<AimAngles> currentLocal = RemoteCannonController.localAngles(cannon);
        if (lastWorldGeometry != null && currentLocal.isPresent()) {
            AimAngles now = currentLocal.orElseThrow();
            actual = new AimAngles(
                    AimTrackingMath.wrapDegrees(lastWorldGeometry.yaw()
                            + AimTrackingMath.shortestDifference(now.yaw(), localActual.yaw())),
                    lastWorldGeometry.pitch() - (localActual.elevation() - now.elevation())
            );
        }
        trackingState.accept(payload.targetId(), actual, payload.processedSequence(), payload.serverTick());
    }

    /**
     * Snaps both desired and actual tracking to the last observed physical aim, and desiredLocal
     * to the cannon's current local angles. Each step happens only if its source is available.
     */
    public void alignTrackingToPhysical() {
        if (lastWorldGeometry != null) {
            AimAngles physical = new AimAngles(lastWorldGeometry.yaw(), lastWorldGeometry.pitch());
            trackingState.alignDesiredTo(physical);
            trackingState.replaceActual(physical);
        }
        RemoteCannonController.localAngles(assembledEntity()).ifPresent(angles -> desiredLocal = angles);
    }

    @Nullable
    public Vec3 activeMuzzle() { return lastWorldGeometry == null ? null : lastWorldGeometry.muzzle(); }
    @Nullable public GlobalPos getBoundPos() { return boundPos; }

    public int getZoomLevel() { return zoomLevel; }
    /**
     * Zooming changes the FOV, so the tracking lead is re-constrained to fit the new window.
     */
    public void cycleZoomUp() {
        zoomLevel = Math.min(zoomLevel + 1, 2);
        constrainTrackingToCurrentFov();
    }
    public void cycleZoomDown() {
        zoomLevel = Math.max(zoomLevel - 1, 0);
        constrainTrackingToCurrentFov();
    }

    public ReticleStyle getReticleStyle() { return reticleStyle.get(); }
    public ReticleStyle toggleReticleStyle() { return reticleStyle.toggle(); }

    /**
     * With fov 70, zoom levels 0, 1 and 2 give 35, 17.5 and 8.75 degrees. The default matches zoom
     * 0.
     */
    public float getFovMultiplier() {
        return switch (zoomLevel) {
            case 0 -> 0.50f;
            case 1 -> 0.25f;
            case 2 -> 0.125f;
            default -> 0.50f;
        };
    }

    public boolean wasScopeViewKeyDown() { return scopeViewKeyDown; }
    public void setScopeViewKeyDown(boolean v) { this.scopeViewKeyDown = v; }
    public boolean wasScopeViewAltKeyDown() { return scopeViewAltKeyDown; }
    public void setScopeViewAltKeyDown(boolean v) { this.scopeViewAltKeyDown = v; }
    public boolean wasReticleKeyDown() { return reticleKeyDown; }
    public void setReticleKeyDown(boolean v) { this.reticleKeyDown = v; }

    public void setDisplayRot(float yaw, float pitch) {
        this.displayYaw = yaw;
        this.displayPitch = pitch;
    }
    public float getDisplayYaw() { return displayYaw; }
    public float getDisplayPitch() { return displayPitch; }

    /**
     * Uses the same half-FOV formula as captureAim; the two must stay in agreement or the
     * constraints will disagree.
     */
    private void constrainTrackingToCurrentFov() {
        Minecraft minecraft = Minecraft.getInstance();
        int height = Math.max(1, minecraft.getWindow().getGuiScaledHeight());
        float aspect = (float) minecraft.getWindow().getGuiScaledWidth() / height;
        float halfVertical = minecraft.options.fov().get() * getFovMultiplier() * 0.5f;
        float halfHorizontal = (float) Math.toDegrees(Math.atan(
                Math.tan(Math.toRadians(halfVertical)) * aspect));
        trackingState.constrain(halfHorizontal, halfVertical);
    }
}
