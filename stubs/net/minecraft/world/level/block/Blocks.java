// Stand-in for Minecraft 1.21.1 (not the real game): only the blocks that the example places.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block();
    public static final Block STONE = new Block();

    private Blocks() {
    }
}
