// Stand-in for Minecraft 1.21.1 (not the real game): key names for the few GLFW codes that appear here.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM, MOUSE;

        /** A key's display name, as vanilla's language file gives it. */
        public String displayName(int code) {
            if (this == MOUSE) return code == GLFW.GLFW_MOUSE_BUTTON_LEFT ? "Left Button" : "Button " + (code + 1);
            if (code == GLFW.GLFW_KEY_KP_DIVIDE) return "Keypad /";
            return code >= 32 && code < 97 ? String.valueOf((char) code) : "Key " + code;
        }
    }
}
