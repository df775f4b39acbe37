// Stand-in for Minecraft 1.21.1 (not the real game): a right-click on a block by a player's hand.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockPos clickedPos;

    /**
     * Takes only the clicked position, where Minecraft's context takes a block hit result carrying
     * the face and hit location.
     */
    public UseOnContext(Player player, InteractionHand hand, BlockPos clickedPos) {
        this.player = player;
        this.hand = hand;
        this.clickedPos = clickedPos;
    }

    public Level getLevel() { return player.level(); }
    public Player getPlayer() { return player; }
    public BlockPos getClickedPos() { return clickedPos; }
    public ItemStack getItemInHand() { return player.getItemInHand(hand); }
}
