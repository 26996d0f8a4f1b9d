package com.zendarel.dbcadditions.client;

import com.zendarel.dbcadditions.data.ability.AbilityData;
import com.zendarel.dbcadditions.data.ability.DBCAAbilities;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.client.event.RenderLivingEvent;

import org.lwjgl.opengl.GL11;

/**
 * Client-side visual half of the "Absorbing" ability: scales non-player entities being
 * absorbed down toward a 0.3 floor, driven by AbilityData.confirmedFraction.
 */
public final class DBCAAbsorptionVisuals {

	/** Entities whose render was scaled this frame, restored on Post. */
	private final Set<EntityLivingBase> scaled = Collections.newSetFromMap(new IdentityHashMap<EntityLivingBase, Boolean>());

	/**
	 * LOWEST on Pre and HIGHEST on Post make this push/pop the innermost wrap around the entity
	 * render.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public void before(RenderLivingEvent.Pre event) {
		EntityLivingBase le = event.entity;
		if (le == null || le instanceof EntityPlayer || le.field_70170_p == null) return;
		// Strongest (most-absorbed) caster wins if multiple players absorb the same mob.
		float frac = 0f;
		for (AbilityData data : DBCAAbilities.AbsorbingMap.values()) {
			if (data.target == le.func_145782_y() && data.confirmedFraction > frac)
				frac = data.confirmedFraction;
		}
		if (frac <= 0f) return;
		// Shrink linearly from full size to a 0.3 floor.
		float s = Math.max(0.3f, 1f - frac * 0.7f);
		GL11.glPushMatrix();
		// Translating by pos*(1-s) before scaling keeps the render origin fixed, because s*pos +
		// (1-s)*pos = pos.
		GL11.glTranslated(event.x * (1 - s), event.y * (1 - s), event.z * (1 - s));
		GL11.glScalef(s, s, s);
		// Recording the entity here means Post pops only for entities that pushed, keeping the
		// matrix stack balanced.
		scaled.add(le);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public void after(RenderLivingEvent.Post event) {
		if (scaled.remove(event.entity)) GL11.glPopMatrix();
	}
}
