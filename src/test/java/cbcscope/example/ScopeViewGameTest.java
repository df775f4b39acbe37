/*
 * Covers mod start and the first-person scope view as the host plays them. It checks registration
 * of the item, payloads, key mappings and GUI layer, and reads mount angles through the mixin
 * accessors. It then checks binding the connector to each cannon kind, seating the camera at the
 * barrel's top or tip, forcing first person, hiding HUD parts and holding movement. Finally it
 * checks every way the view ends, scroll zoom and reticle toggling, and the exact HUD draw calls.
 */
package cbcscope.example;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cbcscope.CBCScopeMod;
import com.example.cbcscope.client.ReticleStyle;
import com.example.cbcscope.client.ScopeViewHandler.Mode;
import com.example.cbcscope.item.ScopeConnectorItem;
import com.example.cbcscope.mixin.*;
import com.example.cbcscope.network.*;
import com.example.cbcscope.target.ScopeBinding;

import java.util.List;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.cannon_control.carriage.CannonCarriageEntity;

/** Jobs 1-5 and 10: mod start, binding, the scope view, zoom, reticle and HUD, as the host plays them. */
class ScopeViewGameTest extends GameTest {
    /**
     * Registry id of the connector item; it is used for the registry check and to hand the player
     * a fresh, unbound connector.
     */
    private static final ResourceLocation CONNECTOR = ResourceLocation.fromNamespaceAndPath("cbcscope", "scope_connector");

    @Test
    void modStartRegistersItemPayloadsKeysLayerAndAppliesMixins() {
        assertInstanceOf(ScopeConnectorItem.class, BuiltInRegistries.ITEM.get(CONNECTOR));
        assertTrue(PayloadRegistrar.TO_SERVER.keySet().containsAll(List.of(
                ServerboundScopeAimPayload.TYPE.id(), ServerboundScopeFirePayload.TYPE.id())));
        assertTrue(PayloadRegistrar.TO_CLIENT.containsKey(ClientboundScopeAimStatePayload.TYPE.id()));
        // The key mappings must be registered in exactly this order.
        assertEquals(List.of("key.cbcscope.scope_view", "key.cbcscope.scope_view_alt", "key.cbcscope.toggle_reticle",
                        "key.cbcscope.toggle_head_aim", "key.cbcscope.remote_fire"),
                game.modBus.post(new RegisterKeyMappingsEvent()).mappings().stream().map(KeyMapping::getName).toList());
        assertTrue(game.modBus.post(new RegisterGuiLayersEvent(Map.of())).layers().containsKey(CBCScopeMod.SCOPE_OVERLAY_ID));
        // The camera and turn mixins are exercised by the view tests.
        assertEquals(270F, ((CannonMountBlockEntityAccessor) server("mount").getController()).cbcscope$getCannonYaw());
        assertEquals(270F, ((FixedCannonMountBlockEntityAccessor) server("fixed").getController()).cbcscope$getCannonYaw());
        assertEquals(0F, ((CompactCannonMountBlockEntityAccessor) server("compact").getController()).cbcscope$getCannonPitch());
    }

    @Test
    void connectorBindsEachKindOfCannonButNotAPlainBlock() {
        // A plain block is passed on and writes no binding into the held stack.
        assertEquals(InteractionResult.PASS, game.useOn(ExampleGame.PLAIN_BLOCK));
        assertTrue(ScopeBinding.from(game.serverPlayer.getMainHandItem()).isEmpty());

        // A static cannon binds by block position only. Each assembled cannon stores its entity
        // id, with the anchor at the carriage entity's own block position or else at the position
        // that was used.
        game.use("static");
        ScopeBinding binding = ScopeBinding.from(game.serverPlayer.getMainHandItem()).orElseThrow();
        assertEquals(GlobalPos.of(Level.OVERWORLD, ExampleGame.STATIC_CANNON), binding.anchor());
        assertFalse(binding.isAssembled());
        for (String name : List.of("mount", "fixed", "carriage", "compact")) {
            game.use(name);
            binding = ScopeBinding.from(game.serverPlayer.getMainHandItem()).orElseThrow();
            assertEquals(server(name).getUUID(), binding.entityId(), name);
            Object controller = server(name).getController();
            assertEquals(controller instanceof CannonCarriageEntity carriage ? carriage.blockPosition()
                    : game.cannons.get(name).usePos(), binding.anchor().pos(), name);
        }
    }

    @Test
    void scopeViewSeatsCameraForcesFirstPersonHidesHudAndHoldsMovement() {
        assertTrue(run("press scope_view").contains("No bound Scope Connector in your inventory"));
        assertFalse(scope.isActive());

        game.use("static");
        // Third person is set first so the test can see the scope force first person and restore
        // third person when it closes.
        game.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        game.player.input.forwardImpulse = 1F;
        // Unscoped, the forward input survives a tick; while scoped, forward and jump are cleared
        // on each tick.
        run("tick 1");
        assertEquals(1F, game.player.input.forwardImpulse);
        String frame = run("press scope_view", "frame");
        assertEquals(Mode.BARREL_TOP, scope.getMode());
        // Barrel top seats the camera at (0.85, 65.65, 0.5), while the tip is at (3.65, 64.5,
        // 0.5). Both face yaw -90 with a level pitch.
        assertCamera(new Vec3(0.85, 65.65, 0.5), -90F);
        assertEquals(CameraType.FIRST_PERSON, game.minecraft.options.getCameraType());
        assertTrue(frame.contains("hand hidden") && frame.contains("[chat]"), frame);
        assertFalse(frame.contains("[hotbar]") || frame.contains("[crosshair]"), frame);
        game.player.input.forwardImpulse = 1F;
        game.player.input.jumping = true;
        run("tick 1");
        assertEquals(0F, game.player.input.forwardImpulse);
        assertFalse(game.player.input.jumping);

        // From the top view, the alt key switches to the tip; pressing it again while at the tip
        // closes the view.
        run("press scope_view_alt", "frame");
        assertEquals(Mode.BARREL_TIP, scope.getMode());
        assertCamera(new Vec3(3.65, 64.5, 0.5), -90F);

        frame = run("press scope_view_alt", "frame");
        assertFalse(scope.isActive());
        assertEquals(CameraType.THIRD_PERSON_BACK, game.minecraft.options.getCameraType());
        assertTrue(frame.contains("hand shown") && frame.contains("[hotbar]"), frame);
    }

    @Test
    void viewEndsOnDeathDistanceLostTargetDropAndTravel() {
        game.use("mount");
        ScopeBinding mount = ScopeBinding.from(game.serverPlayer.getMainHandItem()).orElseThrow();
        scoped("press scope_view");
        // Each block here ends an active view a different way: death, moving 600 blocks off, the
        // cannon entity being discarded, switching to a stale binding, dropping the connector, and
        // travelling to another dimension.
        game.player.setHealth(0F);
        run("tick 1");
        assertFalse(scope.isActive());
        game.player.setHealth(20F);

        scoped("press scope_view");
        game.player.setPos(600, 64, 0);
        assertTrue(run("frame").contains("too far away for the scope"));
        assertFalse(scope.isActive());
        game.player.setPos(5.5, 64, -6.5);

        scoped("press scope_view");
        client("mount").discard();
        assertTrue(run("frame").contains("Lost sight"));
        assertFalse(scope.isActive());
        assertTrue(run("press scope_view").contains("cannot be found"));

        game.use("static");
        scoped("press scope_view");
        // Switching to a target that no longer resolves ends the view, not only its binding.
        assertFalse(scope.activate(game.minecraft, mount, Mode.BARREL_TIP));
        assertFalse(scope.isActive());
        assertNull(scope.getBoundPos());
        scoped("press scope_view");
        run("drop", "tick 1");
        assertFalse(scope.isActive());

        // The connector was dropped, so a fresh one is put into slot 0 before the static cannon is
        // bound again.
        game.serverPlayer.getInventory().setItem(0, new ItemStack(BuiltInRegistries.ITEM.get(CONNECTOR)));
        game.use("static");
        scoped("press scope_view");
        run("travel", "tick 1");
        assertFalse(scope.isActive());
        assertTrue(run("press scope_view").contains("in another dimension"));
    }

    @Test
    void scrollZoomsAndKeypadSlashTogglesReticle() {
        assertTrue(run("scroll 1").contains("hotbar slot"));
        // The unscoped scroll moved the hotbar selection, so slot 0 is selected again before
        // binding.
        game.player.getInventory().selected = 0;
        game.use("static");
        run("press scope_view");
        // A multiplier of 0.5 gives a 35-degree fov at 2x. Each scroll step halves it, to 17.50 at
        // 4x and then 8.75 at 8x, and a further step stays at 8.75. Two steps back return to
        // 35.00.
        assertEquals(0.5F, scope.getFovMultiplier());
        String zoomed = run("scroll 1", "frame");
        assertTrue(zoomed.contains("fov 17.50") && zoomed.contains("\"4x\"") && !zoomed.contains("hotbar slot"), zoomed);
        assertTrue(run("scroll 1", "frame").contains("fov 8.75"));
        assertTrue(run("scroll 1", "frame").contains("fov 8.75"));
        assertTrue(run("scroll -1", "scroll -1", "frame").contains("fov 35.00"));

        // The style cycles classic, Minecraft, classic, so it ends as it started for the shared
        // handler.
        assertTrue(run("press toggle_reticle").contains("Reticle: Minecraft"));
        assertEquals(ReticleStyle.MINECRAFT, scope.getReticleStyle());
        assertTrue(run("press toggle_reticle").contains("Reticle: classic"));
        assertEquals(ReticleStyle.CLASSIC, scope.getReticleStyle());
    }

    @Test
    void hudDrawsReticleBarsReadoutsZoomAndHint() {
        game.use("static");
        String frame = run("press scope_view", "frame");
        for (String drawn : List.of("blit cbcscope:textures/misc/scope_reticle.png at 105,0 size 270x270",
                "fill 0,0 to 106,270 colour FF000000", "fill 374,0 to 480,270 colour FF000000",
                "\"ELEV\"", "\"+000.0°\"", "\"AZIM\"", "\"090.0°\"", "\"2x\"",
                "\"Barrel top | [=] top [,] tip [Keypad /] reticle [H] head aim: n/a | [Left Button] fire\"")) {
            assertTrue(frame.contains(drawn), drawn + " in " + frame);
        }
        assertFalse(frame.contains("actual_muzzle"), frame);
        run("press toggle_reticle");
        assertTrue(run("frame").contains("scope_reticle_mc.png"));

        game.use("mount");
        frame = run("tick 1", "press scope_view_alt", "frame");
        // On an assembled mount with head aim on, the tracking variant of the Minecraft reticle is
        // used. Turning head aim off goes back to the plain one, and the last toggle restores the
        // classic style.
        assertTrue(frame.contains("scope_reticle_mc_tracking.png") && frame.contains("Barrel tip |")
                && frame.contains("head aim: on |"), frame);
        frame = run("press toggle_head_aim", "frame");
        assertTrue(frame.contains("scope_reticle_mc.png") && frame.contains("head aim: off |"), frame);
        run("press toggle_reticle");
    }

    private void assertCamera(Vec3 expected, float yaw) {
        Vec3 at = game.camera.getPosition();
        // The camera must lie within 0.001 blocks of the expected point, since the tolerance
        // applies to the squared distance, and its pitch must be level.
        assertEquals(0, at.distanceToSqr(expected), 1e-6, at.toString());
        assertEquals(yaw, game.camera.getYRot(), 1e-3);
        assertEquals(0F, game.camera.getXRot(), 1e-3);
    }
}
