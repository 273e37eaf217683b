// Stand-in for Minecraft's ChatFormatting: the text colours that the screens use.
package net.minecraft;

public enum ChatFormatting { RED, LIGHT_PURPLE, GREEN }
