/*
 * Defines the mod's five key bindings under one shared category. Each binding sits inside a
 * NeoForge Lazy, so its KeyMapping object is built on the first get call rather than when the
 * class loads.
 */
package com.example.cbcscope.init;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.common.util.Lazy;

import org.lwjgl.glfw.GLFW;

/** Keybind catalogue. */
public class ModKeyMappings {
    /**
     * Translation key for the category that every mapping below uses, which groups them together
     * on the controls screen.
     */
    public static final String KEY_CATEGORY = "key.category.cbcscope";

    public static final Lazy<KeyMapping> SCOPE_VIEW = Lazy.of(() -> new KeyMapping(
            "key.cbcscope.scope_view",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_EQUAL,
            KEY_CATEGORY));

    public static final Lazy<KeyMapping> SCOPE_VIEW_ALT = Lazy.of(() -> new KeyMapping(
            "key.cbcscope.scope_view_alt",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_COMMA,
            KEY_CATEGORY));

    public static final Lazy<KeyMapping> RETICLE_TOGGLE = Lazy.of(() -> new KeyMapping(
            "key.cbcscope.toggle_reticle",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_KP_DIVIDE,
            KEY_CATEGORY));

    public static final Lazy<KeyMapping> HEAD_AIM_TOGGLE = Lazy.of(() -> new KeyMapping(
            "key.cbcscope.toggle_head_aim",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            KEY_CATEGORY));

    /**
     * This is the only binding that defaults to a mouse button instead of a keyboard key, chosen
     * through InputConstants.Type.MOUSE with the left button.
     */
    public static final Lazy<KeyMapping> REMOTE_FIRE = Lazy.of(() -> new KeyMapping(
            "key.cbcscope.remote_fire",
            InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_LEFT,
            KEY_CATEGORY));
}
