// Stand-in for Minecraft's ParticleTypes: the particles that the mod sends, by the game's ids.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final ParticleOptions FLAME = new ParticleOptions(Identifier.parse("flame"));
    public static final ParticleOptions END_ROD = new ParticleOptions(Identifier.parse("end_rod"));
    public static final ParticleOptions SMOKE = new ParticleOptions(Identifier.parse("smoke"));
    public static final ParticleOptions HAPPY_VILLAGER = new ParticleOptions(Identifier.parse("happy_villager"));
    public static final ParticleOptions SOUL_FIRE_FLAME = new ParticleOptions(Identifier.parse("soul_fire_flame"));
}
