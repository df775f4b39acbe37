// Stand-in for Minecraft 1.21.1 (not the real game): only the registries that cbcscope and its example use.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /**
     * Unknown ids give null here; Minecraft's item registry gives air.
     */
    public static final Registry<Item> ITEM = new Registry<>();

    private BuiltInRegistries() {
    }
}
