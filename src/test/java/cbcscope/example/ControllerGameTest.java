/*
 * Drives RemoteCannonController through the host game on the mount, fixed, carriage and compact
 * controllers. The tests cover applying an input delta, keeping a client prediction over an older
 * server sync, taking tracking steps, rejecting server-side or NaN requests, and refusing
 * kinetically driven controllers. They also compare compact mounts that move pitch only with a
 * subclass whose yaw the mount sets itself.
 */
package cbcscope.example;

import static com.example.cbcscope.control.AimTrackingMath.shortestDifference;
import static com.example.cbcscope.control.RemoteCannonController.*;
import static com.example.cbcscope.control.RemoteCannonController.Result.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cubester.cbc_compact_mount.content.CompactCannonMountBlockEntity;
import com.example.cbcscope.control.AimAngles;
import com.example.cbcscope.control.AimDelta;
import com.example.cbcscope.control.CompactMountAdapter;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

/** Jobs 11 and 12: RemoteCannonController's direct calls on every controller type, and compact mounts. */
class ControllerGameTest extends GameTest {

    @Test
    void directCallsAimEveryControllerTypeWithClientPrediction() {
        // The compact controller here is pitch-only, so its yaw change is expected to be 0 where
        // the others turn by 2 degrees.
        for (String name : List.of("mount", "fixed", "carriage", "compact")) {
            PitchOrientedContraptionEntity cannon = client(name);
            float startYaw = cannon.yaw;
            AimAngles start = local(cannon);
            assertEquals(local(server(name)), start, name);
            assertEquals(APPLIED, status(cannon), name);

            // AimDelta(2, -3) turns yaw by +2, and its negative second component raises the
            // barrel, so pitch ends at 3 as checked below.
            assertEquals(APPLIED, apply(cannon, new AimDelta(2F, -3F)), name);
            AimAngles predicted = local(cannon);
            assertEquals(name.equals("compact") ? 0F : 2F, shortestDifference(startYaw, cannon.yaw), 1e-4, name);
            assertEquals(3F, cannon.pitch, 1e-4, name); // mouse up raises the barrel
            // An equal prevPitch means the client applied the new pitch with nothing left to
            // interpolate from.
            assertEquals(cannon.pitch, cannon.prevPitch, name);

            // The server's older angles come back with the sync; the prediction is enforced over them.
            run("tick 1");
            assertEquals(start, local(cannon), name);
            assertEquals(APPLIED, enforceClientPrediction(cannon), name);
            assertEquals(predicted, local(cannon), name);

            // A tracking step on the client becomes the prediction that is enforced.
            TrackingResult tracked = trackToward(cannon, start, 0.05F);
            assertEquals(APPLIED, tracked.status(), name);
            assertEquals(1.8F, cannon.pitch, 1e-4, name);
            assertNotEquals(cannon.pitch, cannon.prevPitch, name);
            clearClientInterpolation(cannon);
            assertEquals(cannon.pitch, cannon.prevPitch, name);
            assertEquals(APPLIED, enforceClientPrediction(cannon), name);
            assertEquals(1.8F, cannon.pitch, 1e-4, name);
            assertEquals(0F, shortestDifference(tracked.actual().yaw(), local(cannon).yaw()), 1e-4, name);

            // Prediction only applies to client entities, so the server copy gives INVALID. A NaN
            // target is also INVALID and leaves the angles exactly where they started.
            assertEquals(INVALID, enforceClientPrediction(server(name)), name);
            TrackingResult bad = trackToward(
                    server(name), new AimAngles(Float.NaN, 0F), 0.05F);
            assertEquals(INVALID, bad.status(), name);
            assertEquals(start, bad.actual(), name);
        }
        // After "gear 16" the mount is driven by its gears, and both status and apply report
        // KINETICALLY_DRIVEN. Giving the compact controller a speed of 8 has the same effect.
        run("gear 16");
        assertEquals(KINETICALLY_DRIVEN, status(client("mount")));
        assertEquals(KINETICALLY_DRIVEN, apply(client("mount"), new AimDelta(1F, 0F)));
        ((KineticBlockEntity) server("compact").getController()).setSpeed(8F);
        assertEquals(KINETICALLY_DRIVEN, status(server("compact")));
    }

    /**
     * Compact mount whose applyRotation forces the contraption's yaw to its own cannonYaw after
     * the base rotation, starting at 180. This is the kind of mount that supportsYaw reports true
     * for.
     */
    static class YawCompactMount extends CompactCannonMountBlockEntity {
        private float cannonYaw = 180F;

        YawCompactMount(BlockPos pos) {
            super(pos);
        }

        @Override
        protected void applyRotation() {
            super.applyRotation();
            if (mountedContraption != null) mountedContraption.yaw = cannonYaw;
        }
    }

    /**
     * Tracking toward (-140, 10) from (180, 0) at 0.05 moves elevation by 1.2. The pitch-only
     * mount keeps yaw at 180. The yaw mount turns the short way: -140 equals 220, which is +40
     * from 180, so one 1.5-degree step gives 181.5, written as -178.5.
     */
    @Test
    void compactMountsTrackPitchOnlyOrWithYaw() {
        PitchOrientedContraptionEntity pitchOnly = server("compact");
        assertFalse(CompactMountAdapter.supportsYaw(pitchOnly.getController()));
        TrackingResult tracked =
                trackToward(pitchOnly, new AimAngles(-140F, 10F), 0.05F);
        assertEquals(0F, shortestDifference(180F, tracked.actual().yaw()), 1e-4);
        assertEquals(1.2F, tracked.actual().elevation(), 1e-4);
        assertEquals(180F, pitchOnly.yaw);
        assertEquals(1.2F, pitchOnly.pitch, 1e-4);

        YawCompactMount mount = new YawCompactMount(new BlockPos(50, 64, 0));
        game.serverLevel.setBlockEntity(mount);
        PitchOrientedContraptionEntity cannon = new PitchOrientedContraptionEntity(
                game.serverLevel, new AbstractMountedCannonContraption(10F, 20F), Direction.NORTH, mount);
        assertTrue(CompactMountAdapter.supportsYaw(mount));
        assertEquals(new AimAngles(180F, 0F), local(cannon));
        tracked = trackToward(cannon, new AimAngles(-140F, 10F), 0.05F);
        assertEquals(APPLIED, tracked.status());
        assertEquals(new AimAngles(-178.5F, 1.2F), tracked.actual());
        assertEquals(-178.5F, cannon.yaw);
        // Input steers the yaw too, and elevation keeps to the cannon's own limits.
        assertEquals(APPLIED, apply(cannon, new AimDelta(2F, -90F)));
        assertEquals(new AimAngles(-176.5F, 20F), local(cannon));
        assertEquals(20F, cannon.pitch, 1e-4);
    }
}
