// The host's part, not the mod: a stand-in for NeoForge and the game. It constructs the mod, registers its
// subscribers as the loader does, builds a server and a client world holding five cannons, and reads input lines
// as keyboard and mouse, printing what a player would see.
package cbcscope.example;

import com.cubester.cbc_compact_mount.content.CompactCannonMountBlockEntity;
import com.example.cbcscope.CBCScopeMod;
import com.example.cbcscope.control.RemoteCannonController;
import com.example.cbcscope.item.ScopeConnectorItem;
import com.example.cbcscope.mixin.CannonMountBlockEntityAccessor;
import com.example.cbcscope.mixin.CompactCannonMountBlockEntityAccessor;
import com.example.cbcscope.mixin.FixedCannonMountBlockEntityAccessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;
import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity;
import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountInterfaceBlockEntity;
import rbasamoyai.createbigcannons.cannon_control.carriage.CannonCarriageEntity;
import rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;
import rbasamoyai.createbigcannons.cannon_control.fixed_cannon_mount.FixedCannonMountBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonTubeBlock;

/**
 * Owns the two event buses, a server and a client copy of the world, the two players and the
 * camera. The constructor wires the mod in the loader's order, each run call handles one input
 * line, and close ends the session.
 */
public final class ExampleGame {
    /**
     * The unassembled barrel occupies x 0, 1 and 2 at this height and faces east; the "static"
     * target clicks its first block.
     */
    public static final BlockPos STATIC_CANNON = new BlockPos(0, 64, 0);
    /**
     * A stone block beside the barrel, with no block entity set on it by buildWorld.
     */
    public static final BlockPos PLAIN_BLOCK = new BlockPos(0, 64, 5);
    /**
     * One block instance serves every barrel block in both worlds; each BlockState carries its own
     * facing.
     */
    private static final BigCannonTubeBlock TUBE = new BigCannonTubeBlock();

    /**
     * Receives the registration events and the subscribers whose annotation names the MOD bus.
     */
    public final IEventBus modBus = new EventBus();
    /**
     * Receives ticks, input, interaction, rendering and server-stop events, plus every subscriber
     * not on the MOD bus.
     */
    public final IEventBus gameBus = new EventBus();
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel serverLevel = new ServerLevel(Level.OVERWORLD);
    /**
     * Only ticked and used as the destination of travel; no cannons are built in it.
     */
    public final ServerLevel serverNether = new ServerLevel(Level.NETHER);
    public final Minecraft minecraft = new Minecraft();
    public final ClientLevel clientLevel = new ClientLevel(Level.OVERWORLD);
    public final ServerPlayer serverPlayer = new ServerPlayer(serverLevel);
    /**
     * Assigned in the constructor once the client world exists, because it needs that level and a
     * packet listener built on serverPlayer.
     */
    public final LocalPlayer player;
    public final Camera camera = new Camera();
    /** The assembled cannons by name, server and client copy. */
    public final Map<String, Cannon> cannons = new LinkedHashMap<>();
    /**
     * Keyed by the mapping's name without its "key.cbcscope." prefix, so input lines use the short
     * name.
     */
    private final Map<String, KeyMapping> keys = new LinkedHashMap<>();
    /**
     * Iteration order of this map is the draw order used by render.
     */
    private final Map<ResourceLocation, LayeredDraw.Layer> layers;
    private final PrintStream out;

    /**
     * A cannon's clicked position, its server entity and its client entity with the same UUID.
     */
    public record Cannon(BlockPos usePos, PitchOrientedContraptionEntity server, PitchOrientedContraptionEntity client) {
        /**
         * Reads the server copy; tick compares its shot list before and after ticking.
         */
        public AbstractMountedCannonContraption contraption() {
            return (AbstractMountedCannonContraption) server.getContraption();
        }
    }

    public ExampleGame(PrintStream out) {
        this.out = out;
        // Constructing the mod attaches its deferred item register to modBus, which must happen
        // before RegisterEvent is posted, otherwise the connector lookup further down finds
        // nothing.
        new CBCScopeMod(modBus);
        // Subscribers must be registered before the registration events below are posted, or their
        // handlers never see them.
        registerSubscribers();
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        // A mapping named key.cbcscope.foo is stored under foo.
        modBus.post(new RegisterKeyMappingsEvent()).mappings()
                .forEach(key -> keys.put(key.getName().substring("key.cbcscope.".length()), key));
        Map<ResourceLocation, LayeredDraw.Layer> vanilla = new LinkedHashMap<>();
        // Each vanilla layer only draws its id's path in brackets, so a frame's output shows which
        // layers survived cancellation.
        for (ResourceLocation id : List.of(VanillaGuiLayers.CROSSHAIR, VanillaGuiLayers.HOTBAR, VanillaGuiLayers.CHAT)) {
            vanilla.put(id, (graphics, delta) -> graphics.drawString(minecraft.font, "[" + id.getPath() + "]", 0, 0, -1));
        }
        // The map that comes back from the mod's subscribers becomes the fixed layer list for
        // every frame.
        layers = modBus.post(new RegisterGuiLayersEvent(vanilla)).layers();

        // The server pass runs first with null, so assemble records entries that hold only server
        // entities.
        buildWorld(serverLevel, null);
        // The client pass reads those entries, gives each client entity its server twin's UUID and
        // completes the entry.
        buildWorld(clientLevel, cannons);
        serverPlayer.setPos(5.5D, 64.0D, -6.5D);
        serverLevel.addFreshEntity(serverPlayer);
        server.getPlayerList().placeNewPlayer(serverPlayer);
        player = new LocalPlayer(clientLevel, new ClientPacketListener(serverPlayer));
        // Sharing the UUID lets both copies be treated as the same player.
        player.setUUID(serverPlayer.getUUID());
        player.setPos(5.5D, 64.0D, -6.5D);
        clientLevel.addFreshEntity(player);
        minecraft.level = clientLevel;
        minecraft.player = player;
        // Slot 0 gets the connector from the item registry; it exists because RegisterEvent was
        // posted above.
        serverPlayer.getInventory().setItem(0, new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("cbcscope", "scope_connector"))));
        // Copies the inventory and the server cannon angles to the client before any input is
        // read.
        sync();
    }

    /**
     * Reads standard input to its end, skipping blank lines and lines starting with #; each line
     * is echoed with "> ", trimmed and run, and end of input closes the game.
     */
    public static void main(String[] args) throws IOException {
        ExampleGame game = new ExampleGame(System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            game.run(line.trim());
        }
        game.close();
    }

    /** Registers each @EventBusSubscriber class of the mod for the client dist, as the loader does from its scan. */
    private void registerSubscribers() {
        try {
            // Walks the directory that holds CBCScopeMod's compiled classes.
            Path root = Path.of(CBCScopeMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            List<Path> classes;
            try (Stream<Path> files = Files.walk(root.resolve("com/example/cbcscope"))) {
                classes = files.filter(path -> path.toString().endsWith(".class")).toList();
            }
            for (Path file : classes) {
                // Turns a class file into a binary name, e.g.
                // root/com/example/cbcscope/item/ScopeConnectorItem.class becomes
                // com.example.cbcscope.item.ScopeConnectorItem once the suffix is cut.
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                name = name.substring(0, name.length() - ".class".length());
                // Mixin classes are never loaded directly; the loader reads annotations without loading either.
                if (name.startsWith("com.example.cbcscope.mixin.")) continue;
                // Loads the class without running its static initialisers; only its annotation is
                // read.
                Class<?> type = Class.forName(name, false, ExampleGame.class.getClassLoader());
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                // Only classes marked for modid cbcscope whose dist list includes CLIENT are
                // registered; a MOD bus value goes to modBus and any other value to gameBus.
                if (subscriber != null && subscriber.modid().equals("cbcscope") && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : gameBus).register(type);
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException failure) {
            // Any scan failure aborts construction.
            throw new IllegalStateException("Cannot scan the mod's classes", failure);
        }
    }

    /** One copy of the world: a static cannon, a cannon mount, a fixed mount, a carriage and a compact mount. */
    private void buildWorld(Level level, Map<String, Cannon> serverCannons) {
        // Three tubes at x 0, 1 and 2 facing east; resolving from x 0 walks to x 2 and puts the
        // muzzle at (3.0, 64.5, 0.5).
        for (int x = 0; x < 3; x++) level.setBlockAndUpdate(STATIC_CANNON.offset(x, 0, 0), new BlockState(TUBE, Direction.EAST));
        level.setBlockAndUpdate(PLAIN_BLOCK, Blocks.STONE.defaultBlockState());
        BlockPos mountPos = new BlockPos(10, 64, 0);
        CannonMountBlockEntity mount = new CannonMountBlockEntity(mountPos,
                new CannonMountInterfaceBlockEntity(mountPos.offset(0, -1, 0)), new CannonMountInterfaceBlockEntity(mountPos.offset(1, 0, 0)));
        level.setBlockEntity(mount);
        // The mount's cannon gets 30 degrees of depression and 60 of elevation.
        assemble(level, serverCannons, "mount", mountPos, mount, Direction.EAST, 30.0F, 60.0F);
        BlockPos fixedPos = new BlockPos(20, 64, 0);
        FixedCannonMountBlockEntity fixed = new FixedCannonMountBlockEntity(fixedPos);
        level.setBlockEntity(fixed);
        assemble(level, serverCannons, "fixed", fixedPos, fixed, Direction.EAST, 15.0F, 30.0F);
        CannonCarriageEntity carriage = new CannonCarriageEntity(level);
        carriage.setPos(30.5D, 64.0D, 0.5D);
        // On the client pass the carriage takes the UUID of the server carriage, found as the
        // controller of the server "carriage" cannon; on the server pass the map is null and this
        // is skipped.
        if (serverCannons != null) carriage.setUUID(((Entity) serverCannons.get("carriage").server().getController()).getUUID());
        level.addFreshEntity(carriage);
        // The carriage at (30.5, 64, 0.5) has block position (30, 64, 0), which becomes its
        // usePos.
        assemble(level, serverCannons, "carriage", carriage.blockPosition(), carriage, Direction.EAST, 20.0F, 40.0F);
        BlockPos compactPos = new BlockPos(40, 64, 0);
        CompactCannonMountBlockEntity compact = new CompactCannonMountBlockEntity(compactPos);
        level.setBlockEntity(compact);
        // Facing north, this barrel runs toward -Z.
        assemble(level, serverCannons, "compact", compactPos, compact, Direction.NORTH, 25.0F, 50.0F);
    }

    /**
     * Lays a three-block barrel in contraption-local space along the facing, e.g. EAST gives
     * (0,0,0), (1,0,0), (2,0,0) and NORTH gives (0,0,0), (0,0,-1), (0,0,-2).
     */
    private void assemble(Level level, Map<String, Cannon> serverCannons, String name, BlockPos controllerPos,
                          ControlPitchContraption controller, Direction facing, float depression, float elevation) {
        AbstractMountedCannonContraption contraption = new AbstractMountedCannonContraption(depression, elevation);
        for (int i = 0; i < 3; i++) {
            BlockPos local = BlockPos.ZERO.offset(facing.getStepX() * i, 0, facing.getStepZ() * i);
            contraption.getBlocks().put(local, new StructureBlockInfo(local, new BlockState(TUBE, facing), null));
        }
        PitchOrientedContraptionEntity cannon = new PitchOrientedContraptionEntity(level, contraption, facing, controller);
        // The entity sits at the centre of the block above its controller, e.g. the mount at (10,
        // 64, 0) puts it at (10.5, 65.5, 0.5).
        Vec3 origin = Vec3.atCenterOf(controllerPos.offset(0, 1, 0));
        cannon.setPos(origin.x, origin.y, origin.z);
        // Server pass: store the entity with no client copy yet.
        if (serverCannons == null) {
            cannons.put(name, new Cannon(controllerPos, cannon, null));
        } else {
            // Client pass: the server pass must already have stored this name; the entry keeps the
            // server entity and adds the client one.
            Cannon server = serverCannons.get(name);
            cannon.setUUID(server.server().getUUID());
            cannons.put(name, new Cannon(controllerPos, server.server(), cannon));
        }
        level.addFreshEntity(cannon);
    }

    public void run(String line) {
        // Commands that take arguments need them present; a missing word throws
        // ArrayIndexOutOfBoundsException, and a non-numeric one throws NumberFormatException.
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "use" -> use(words[1]);
            // The key is down during exactly one tick and up during the next.
            case "press" -> {
                key(words[1]).setDown(true);
                tick(1);
                key(words[1]).setDown(false);
                tick(1);
            }
            // Hold and release only change key state; their effect shows on the next tick.
            case "hold" -> key(words[1]).setDown(true);
            case "release" -> key(words[1]).setDown(false);
            // Goes through player.turn, the method EntityTurnMixin injects into.
            case "turn" -> player.turn(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "scroll" -> scroll(Double.parseDouble(words[1]));
            case "tick" -> tick(Integer.parseInt(words[1]));
            case "frame" -> frame();
            case "drop" -> drop();
            case "gear" -> gear(Float.parseFloat(words[1]));
            case "travel" -> travel();
            default -> out.println("unknown command: " + line);
        }
        // Prints, indented, the GUI messages collected while the command ran.
        minecraft.gui.takeMessages().forEach(message -> out.println("  " + message));
    }

    private KeyMapping key(String name) {
        KeyMapping key = keys.get(name);
        // Unknown names fail and list the known short names.
        if (key == null) throw new IllegalArgumentException("No key " + name + "; keys: " + keys.keySet());
        return key;
    }

    /** A right-click with the connector in the main hand, on the client and then on the server. */
    public void use(String target) {
        InteractionResult result;
        if (target.equals("static")) {
            result = useOn(STATIC_CANNON);
        } else if (target.equals("carriage")) {
            // The client event's outcome is ignored; only the server event's cancellation result
            // is reported.
            gameBus.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, carriage(clientLevel)));
            result = gameBus.post(new PlayerInteractEvent.EntityInteract(serverPlayer, InteractionHand.MAIN_HAND, carriage(serverLevel)))
                    .getCancellationResult();
        } else {
            // Any other target is looked up by cannon name; an unknown name fails with a
            // NullPointerException.
            result = useOn(cannons.get(target).usePos());
        }
        // The server may have written a binding into its stack, so the client inventory is
        // refreshed from it.
        syncInventory();
        out.println("  use " + target + ": " + result);
    }

    public InteractionResult useOn(BlockPos pos) {
        // The client item is used first and its result discarded; an empty hand skips it.
        ItemStack stack = player.getMainHandItem();
        if (!stack.isEmpty()) stack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, pos));
        ItemStack serverStack = serverPlayer.getMainHandItem();
        // An empty server hand yields PASS.
        return serverStack.isEmpty() ? InteractionResult.PASS
                : serverStack.getItem().useOn(new UseOnContext(serverPlayer, InteractionHand.MAIN_HAND, pos));
    }

    private Entity carriage(Level level) {
        Cannon cannon = cannons.get("carriage");
        // Any level other than serverLevel gets the client carriage.
        return (Entity) (level == serverLevel ? cannon.server() : cannon.client()).getController();
    }

    private void scroll(double delta) {
        // If no subscriber cancels the scroll, the client's hotbar selection moves against the
        // scroll's sign and wraps within 0..8: slot 0 with delta +1 gives floorMod(-1, 9) = 8, and
        // slot 8 with delta -1 gives 0.
        if (!gameBus.post(new InputEvent.MouseScrollingEvent(delta)).isCanceled()) {
            player.getInventory().selected = Math.floorMod(player.getInventory().selected - (int) Math.signum(delta), 9);
            out.println("  hotbar slot " + player.getInventory().selected);
        }
    }

    /** N game ticks: the server ticks, the game syncs it to the client, the client draws a frame and ticks. */
    public void tick(int count) {
        // Angles and shot counts are captured first, so afterwards only changed angles and new
        // shots are printed.
        Map<String, String> before = cannonAngles();
        Map<String, Integer> shots = new LinkedHashMap<>();
        cannons.forEach((name, cannon) -> shots.put(name, cannon.contraption().shots().size()));
        for (int i = 0; i < count; i++) {
            // Each tick runs server work, then the copy to the client, then a frame, then client
            // work; client handlers therefore see the server state from the same tick.
            serverLevel.tick();
            serverNether.tick();
            gameBus.post(new ServerTickEvent.Post(server));
            sync();
            render(1.0F);
            // These checks let ticks run after close or while the client has no world.
            if (minecraft.level != null) minecraft.level.tick();
            if (minecraft.player != null) gameBus.post(new MovementInputUpdateEvent(minecraft.player, minecraft.player.input));
            gameBus.post(new ClientTickEvent.Post());
        }
        cannonAngles().forEach((name, angles) -> {
            if (!angles.equals(before.get(name))) out.println("  " + name + " cannon: " + angles);
        });
        // Skips the shots counted before, e.g. 2 before and 3 after prints only the third.
        cannons.forEach((name, cannon) -> cannon.contraption().shots().stream().skip(shots.get(name))
                .forEach(direction -> out.println("  " + name + " cannon fired toward " + direction)));
    }

    private Map<String, String> cannonAngles() {
        Map<String, String> angles = new LinkedHashMap<>();
        // Cannons for which localAngles is empty are left out, and their lines are never printed.
        cannons.forEach((name, cannon) -> RemoteCannonController.localAngles(cannon.server()).ifPresent(local ->
                angles.put(name, String.format("yaw %.1f elevation %.1f", local.yaw(), local.elevation()))));
        return angles;
    }

    /** The game's sync: the server's cannon angles and the player's inventory reach their client copies. */
    private void sync() {
        // Runs for every cannon in the map, so both copies must already exist.
        syncInventory();
        for (Cannon cannon : cannons.values()) {
            // The first branch whose accessor type matches both controllers copies the angles and
            // reapplies them. The compact mount copies only pitch, the carriage uses entity
            // rotations, and other controller types are left unchanged.
            ControlPitchContraption from = cannon.server().getController();
            ControlPitchContraption to = cannon.client().getController();
            if (from instanceof CannonMountBlockEntityAccessor source && to instanceof CannonMountBlockEntityAccessor target) {
                target.cbcscope$setCannonYaw(source.cbcscope$getCannonYaw());
                target.cbcscope$setCannonPitch(source.cbcscope$getCannonPitch());
                target.cbcscope$applyRotation();
            } else if (from instanceof FixedCannonMountBlockEntityAccessor source && to instanceof FixedCannonMountBlockEntityAccessor target) {
                target.cbcscope$setCannonYaw(source.cbcscope$getCannonYaw());
                target.cbcscope$setCannonPitch(source.cbcscope$getCannonPitch());
                target.cbcscope$applyRotation();
            } else if (from instanceof CompactCannonMountBlockEntityAccessor source && to instanceof CompactCannonMountBlockEntityAccessor target) {
                target.cbcscope$setCannonPitch(source.cbcscope$getCannonPitch());
                target.cbcscope$applyRotation();
            } else if (from instanceof CannonCarriageEntity source && to instanceof CannonCarriageEntity target) {
                target.setYRot(source.getYRot());
                target.setXRot(source.getXRot());
                target.applyRotation();
            }
        }
    }

    private void syncInventory() {
        for (int slot = 0; slot < serverPlayer.getInventory().getContainerSize(); slot++) {
            // Each slot gets its own copy, so client stacks are never the server's objects.
            player.getInventory().setItem(slot, serverPlayer.getInventory().getItem(slot).copy());
        }
    }

    public void frame() {
        // Renders at partial tick 1 and then prints what that frame produced.
        render(1.0F);
        out.printf("  camera at %s yaw %.1f pitch %.1f%n", camera.getPosition(), camera.getYRot(), camera.getXRot());
        out.printf("  fov %.2f, %s, hand %s%n", lastFov, minecraft.options.getCameraType(), lastHandShown ? "shown" : "hidden");
        lastDrawn.forEach(drawn -> out.println("  " + drawn));
    }

    /**
     * Results of the last render, read by frame; before any render they hold 0, false and an empty
     * list.
     */
    private double lastFov;
    private boolean lastHandShown;
    private List<String> lastDrawn = new ArrayList<>();

    /** One frame: field of view, camera, hand and the GUI layers, each layer only when not cancelled. */
    private void render(float partialTick) {
        // Without a world or player nothing is drawn, and the last results stay as they were.
        if (minecraft.level == null || minecraft.player == null) return;
        // The FOV starts at the options value, and subscribers may change it.
        lastFov = gameBus.post(new ViewportEvent.ComputeFov(minecraft.options.fov().get())).getFOV();
        CameraType cameraType = minecraft.options.getCameraType();
        // The camera is detached whenever the view is not first person and mirrored only for
        // THIRD_PERSON_FRONT.
        camera.setup(minecraft.level, minecraft.player, !cameraType.isFirstPerson(), cameraType == CameraType.THIRD_PERSON_FRONT, partialTick);
        lastHandShown = !gameBus.post(new RenderHandEvent()).isCanceled();
        GuiGraphics graphics = new GuiGraphics(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        layers.forEach((id, layer) -> {
            // Each layer is drawn only if its Pre event is not cancelled, with the partial tick
            // given as a constant.
            if (!gameBus.post(new RenderGuiLayerEvent.Pre(id)).isCanceled()) layer.render(graphics, ignored -> partialTick);
        });
        lastDrawn = graphics.drawn();
    }

    private void drop() {
        // Clears every server slot holding a connector, then mirrors the result to the client.
        for (int slot = 0; slot < serverPlayer.getInventory().getContainerSize(); slot++) {
            if (serverPlayer.getInventory().getItem(slot).getItem() instanceof ScopeConnectorItem) {
                serverPlayer.getInventory().setItem(slot, ItemStack.EMPTY);
            }
        }
        syncInventory();
        out.println("  dropped the connector");
    }

    /** The mount's yaw interface turns under kinetic power, on both sides. */
    private void gear(float speed) {
        // The same speed is set on both copies, because sync does not copy interface speeds.
        for (PitchOrientedContraptionEntity cannon : List.of(cannons.get("mount").server(), cannons.get("mount").client())) {
            ((CannonMountBlockEntityAccessor) cannon.getController()).cbcscope$getYawInterface().setSpeed(speed);
        }
        out.println("  mount yaw interface speed " + speed);
    }

    /** The player goes to the Nether. */
    private void travel() {
        // Both players move to the Nether while every cannon stays in the overworld; the client
        // gets a new, empty Nether level.
        serverPlayer.setLevel(serverNether);
        serverNether.addFreshEntity(serverPlayer);
        ClientLevel nether = new ClientLevel(Level.NETHER);
        player.setLevel(nether);
        nether.addFreshEntity(player);
        minecraft.level = nether;
        out.println("  travelled to " + Level.NETHER.location());
    }

    /** Leaving the world: the client ticks without a world, then the server stops. */
    public void close() {
        // Keys are released first, so no key is held during the last client tick.
        keys.values().forEach(key -> key.setDown(false));
        minecraft.level = null;
        minecraft.player = null;
        // This client tick sees no world and no player.
        gameBus.post(new ClientTickEvent.Post());
        gameBus.post(new ServerStoppedEvent());
    }
}
