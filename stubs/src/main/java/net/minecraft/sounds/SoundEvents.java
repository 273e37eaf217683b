// Stand-in for Minecraft's SoundEvents: the sounds that the mod plays, by the game's ids.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/**
 * Builds each sound straight from its id, whereas Minecraft's SoundEvents also registers every
 * sound in the game's sound registry.
 */
public final class SoundEvents {
    public static final SoundEvent ENDERMAN_TELEPORT = new SoundEvent(Identifier.parse("entity.enderman.teleport"));
    public static final SoundEvent BLAZE_SHOOT = new SoundEvent(Identifier.parse("entity.blaze.shoot"));
    public static final SoundEvent CHORUS_FRUIT_TELEPORT = new SoundEvent(Identifier.parse("item.chorus_fruit.teleport"));
    public static final SoundEvent BEACON_ACTIVATE = new SoundEvent(Identifier.parse("block.beacon.activate"));
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = new Holder<>(new SoundEvent(Identifier.parse("ui.button.click")));
}
