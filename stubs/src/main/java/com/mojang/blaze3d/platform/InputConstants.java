// Stand-in for Blaze3D's InputConstants: the kinds of input a key mapping is bound to, and the G key's code.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_G = 71;

    public enum Type { KEYSYM }
}
