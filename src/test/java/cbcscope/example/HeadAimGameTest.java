/*
 * Plays head aim through the host game. Scoped mouse turns move the desired aim instead of the
 * player, and aim packets with rising sequence numbers feed a server session keyed by the player.
 * The tests also check that zoom narrows the lead, the server slews each controller per tick, and
 * sessions end on the off packet, on logout or when the connector leaves. Further checks cover the
 * actual aim following only the server echo, remote fire along the barrel, and a geared mount
 * refusing head aim.
 */
package cbcscope.example;

import static com.example.cbcscope.control.AimTrackingMath.shortestDifference;
import static org.junit.jupiter.api.Assertions.*;

import com.example.cbcscope.control.AimAngles;
import com.example.cbcscope.mixin.CannonMountBlockEntityAccessor;
import com.example.cbcscope.network.*;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

/** Jobs 6-9: head aim, server tracking, actual-aim feedback and remote fire, as the host plays them. */
class HeadAimGameTest extends GameTest {

    /**
     * Empty whenever the server has no tracking session for this player.
     */
    private Optional<ServerAimTracker.Session> session() {
        return ServerAimTracker.instance().session(game.serverPlayer.getUUID());
    }

    @Test
    void scopedMouseTurnBecomesDesiredAimAndHeadAimOffAlignsToBarrel() {
        game.use("mount");
        // One unscoped turn of 10 rotates the player 1.5 degrees; another 10 later brings it to 3.
        run("turn 10 0");
        assertEquals(1.5F, game.player.getYRot(), 1e-4); // unscoped, the player turns
        run("press scope_view");
        AimAngles local = scope.desiredLocalAim();
        AimAngles world = scope.desiredAim();
        // Scoped, the same kind of turn changes the desired local and world aim, while the
        // player's yaw and pitch stay put and the camera follows the desired yaw.
        run("turn 40 -40", "frame");
        assertEquals(1.5F, game.player.getYRot(), 1e-4);
        assertEquals(0F, game.player.getXRot());
        assertTrue(shortestDifference(local.yaw(), scope.desiredLocalAim().yaw()) > 0);
        assertTrue(scope.desiredLocalAim().elevation() > local.elevation());
        assertTrue(shortestDifference(world.yaw(), scope.desiredAim().yaw()) > 0);
        assertTrue(scope.desiredAim().elevation() < world.elevation()); // camera pitch: up is negative
        assertEquals(scope.desiredAim().yaw(), game.camera.getYRot(), 1e-4);

        // Each tick sends one aim update: the sequence the server processed equals the last one
        // sent, and the next tick sends one more.
        run("tick 1");
        long sequence = scope.lastAimSequence();
        assertEquals(server("mount").getUUID(), session().orElseThrow().targetId());
        assertEquals(sequence, session().orElseThrow().processedSequence());
        run("tick 1");
        assertEquals(sequence + 1, scope.lastAimSequence());

        // Turning head aim off ends the session and snaps the desired aim to the barrel's current
        // angles. Later turns then move neither the aim nor the player.
        assertTrue(run("press toggle_head_aim").contains("Head aim off"));
        assertEquals(local(client("mount")), scope.desiredLocalAim());
        assertEquals(scope.actualAim(1F), scope.desiredAim());
        assertEquals(scope.getDisplayYaw(), scope.desiredAim().yaw(), 1e-4);
        assertTrue(session().isEmpty());
        AimAngles aligned = scope.desiredAim();
        run("turn 40 -40");
        assertEquals(aligned, scope.desiredAim());
        assertEquals(1.5F, game.player.getYRot(), 1e-4); // still the scope's turn

        run("press scope_view", "turn 10 0");
        assertEquals(3F, game.player.getYRot(), 1e-4);
    }

    @Test
    void zoomingInPullsTheDesiredAimIntoTheNarrowerLeadWindow() {
        game.use("mount");
        run("press scope_view");
        // Five captured mouse moves of 30 push the desired aim more than 8 degrees ahead of the
        // actual aim at the default zoom.
        for (int i = 0; i < 5; i++) scope.captureAim(30, 0, 0.1F); // the turn hook's call
        assertTrue(lead() > 8F, "lead " + lead());
        run("scroll 1", "scroll 1");
        assertEquals(2.72F, lead(), 0.01F); // 35% of the 8x half-width
        // Zoom is reset because the scope handler is shared with later tests.
        run("scroll -1", "scroll -1");
    }

    private float lead() {
        // Lead is the shortest yaw difference from the actual aim to the desired aim.
        return shortestDifference(scope.actualAim(1F).yaw(), scope.desiredAim().yaw());
    }

    @Test
    void serverSlewsEachControllerAtItsRateForTheBoundPlayerUntilUpdatesStop() {
        for (String name : List.of("mount", "fixed", "carriage", "compact")) {
            PitchOrientedContraptionEntity cannon = server(name);
            AimAngles start = local(cannon);
            // The target is 40 degrees of yaw and 20 of elevation away, so ten ticks at 1.5 and
            // 1.2 per tick (15 and 12) never reach it and every tick moves by the full rate.
            ServerboundScopeAimPayload aim = new ServerboundScopeAimPayload(
                    cannon.getUUID(), start.yaw() + 40F, start.elevation() + 20F, 1L, true);
            PacketDistributor.sendToServer(aim);
            // Sent before any connector is bound to this cannon, so the server opens no session.
            assertTrue(session().isEmpty(), name); // no connector bound to this cannon
            game.use(name);
            PacketDistributor.sendToServer(aim);
            for (int tick = 1; tick <= 10; tick++) {
                run("tick 1");
                AimAngles now = local(cannon);
                assertEquals(name.equals("compact") ? 0F : 1.5F * tick, shortestDifference(start.yaw(), now.yaw()), 1e-3, name);
                assertEquals(1.2F * tick, now.elevation() - start.elevation(), 1e-3, name);
            }
            run("tick 1"); // the eleventh tick without an update ends the session
            assertTrue(session().isEmpty(), name);
            AimAngles last = local(cannon);
            run("tick 1");
            // With the session gone, a further tick leaves the angles unchanged.
            assertEquals(last, local(cannon), name);
        }
    }

    @Test
    void sessionEndsOnTheOffPacketLogoutAndWhenTheConnectorLeaves() {
        game.use("mount");
        run("press scope_view");
        assertTrue(session().isPresent());
        // Pressing scope_view again sends the off state, which ends the session.
        run("press scope_view");
        assertTrue(session().isEmpty());
        run("press scope_view");
        game.server.getPlayerList().remove(game.serverPlayer); // logout
        // The player is removed from the list, then a server tick runs so the tracker can notice
        // the logout.
        game.gameBus.post(new ServerTickEvent.Post(game.server));
        assertTrue(session().isEmpty());
        game.server.getPlayerList().placeNewPlayer(game.serverPlayer);
        // After rejoining, a tick restarts the session; dropping the connector leaves it in place
        // until the next server tick.
        run("tick 1", "drop");
        assertTrue(session().isPresent());
        game.gameBus.post(new ServerTickEvent.Post(game.server)); // the server's own check, before the client's
        assertTrue(session().isEmpty());
    }

    @Test
    void actualAimFollowsTheServersEchoAndIsMarked() {
        game.use("mount");
        String frame = run("press scope_view", "turn 40 -40", "tick 10", "frame");
        assertTrue(frame.contains("actual_muzzle_reticle.png at 206,110"), frame); // caught up: centred
        AimAngles actual = scope.actualAim(1F);
        assertEquals(scope.getDisplayYaw(), actual.yaw(), 1e-3);
        // The client's copy drifts without an echo: the actual aim stays with the server.
        CannonMountBlockEntityAccessor copy = (CannonMountBlockEntityAccessor) client("mount").getController();
        copy.cbcscope$setCannonYaw(copy.cbcscope$getCannonYaw() + 10F);
        copy.cbcscope$applyRotation();
        run("frame");
        assertEquals(actual, scope.actualAim(1F));

        AimAngles echoed = local(server("mount"));
        // An echo 5 degrees further in yaw moves the actual aim by exactly that amount; the marker
        // then jumps from x 206 to 227.
        PacketDistributor.sendToPlayer(game.serverPlayer, new ClientboundScopeAimStatePayload(server("mount").getUUID(),
                echoed.yaw() + 5F, echoed.elevation(), 1_000L, game.serverLevel.getGameTime()));
        assertEquals(5F, shortestDifference(actual.yaw(), scope.actualAim(1F).yaw()), 1e-3);
        // A jump of more than 2 pixels snaps the marker to the new aim.
        assertTrue(run("frame").contains("actual_muzzle_reticle.png at 227,110"));
    }

    @Test
    void holdingFireShootsOnceAlongTheBarrelAndOnlyWithAConnector() {
        game.use("mount");
        List<Vec3> shots = game.cannons.get("mount").contraption().shots();
        // A held fire key shoots once on the first tick. The shot direction must equal the unit
        // barrel vector, x = -sin(yaw)·cos(el), y = sin(el), z = cos(yaw)·cos(el).
        run("press scope_view", "turn 40 -40", "tick 5", "hold remote_fire", "tick 1");
        assertEquals(1, shots.size());
        AimAngles aim = local(server("mount"));
        assertNotEquals(0F, aim.elevation());
        double yaw = Math.toRadians(aim.yaw()), elevation = Math.toRadians(aim.elevation());
        Vec3 barrel = new Vec3(-Math.sin(yaw) * Math.cos(elevation), Math.sin(elevation), Math.cos(yaw) * Math.cos(elevation));
        assertEquals(0, shots.get(0).distanceToSqr(barrel), 1e-8, shots.get(0).toString());
        // Holding for more ticks fires nothing more; only a fresh hold after release fires the
        // second shot.
        run("tick 3", "release remote_fire", "tick 2");
        assertEquals(1, shots.size());
        run("hold remote_fire", "tick 1", "release remote_fire", "press scope_view");
        assertEquals(2, shots.size());

        // A fire payload sent straight to the server shoots while the connector is held, even with
        // the scope off. The same payload does nothing once the connector is dropped.
        ServerboundScopeFirePayload fire = new ServerboundScopeFirePayload(server("mount").getUUID(), true, 99, 0L);
        PacketDistributor.sendToServer(fire);
        assertEquals(3, shots.size());
        run("drop");
        PacketDistributor.sendToServer(fire);
        assertEquals(3, shots.size());
    }

    @Test
    void gearedMountRefusesHeadAimWithANotice() {
        game.use("mount");
        run("press scope_view", "gear 16");
        AimAngles before = local(server("mount"));
        String seen = run("turn 40 -40", "tick 3", "frame");
        assertTrue(seen.contains("driven by its gears"), seen);
        assertTrue(seen.contains("head aim: geared |"), seen);
        assertEquals(before, local(server("mount")));
        assertTrue(session().isEmpty());
    }
}
