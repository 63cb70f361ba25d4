/*
 * Mixin generates a getter and a setter for class_304's int field_1661, so other code can read and
 * overwrite it.
 */
package com.obvarex.immersive_controls.mixin;

import net.minecraft.class_304;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_304.class)
public interface KeyMappingAccessorMixin {
	@Accessor("field_1661")
	int immersiveControls$getClickCount();

	/**
	 * The setter replaces the stored value outright and does no range check.
	 */
	@Accessor("field_1661")
	void immersiveControls$setClickCount(int clicks);
}
