// Stand-in for Minecraft 1.21.1 (not the real game): the action bar and chat keep the messages shown to the player.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class Gui {
    private final List<String> shown = new ArrayList<>();

    public void showMessage(Component message, boolean actionBar) {
        shown.add((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    /** The messages shown since the last call. */
    public List<String> takeMessages() {
        List<String> taken = List.copyOf(shown);
        shown.clear();
        return taken;
    }
}
