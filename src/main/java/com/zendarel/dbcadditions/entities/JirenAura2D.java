/*
 * Spawns small aura particles around a player, in the player's own color and a pale highlight. A
 * shared per-player tick record allows at most one burst per tick value, and each accepted burst
 * adds eight particles to the player's world.
 */
package com.zendarel.dbcadditions.entities;

import RalveNor.JRMCore.entity.EntityCusPar;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.player.EntityPlayer;

public final class JirenAura2D {
	/**
	 * Weak keys let an entry disappear once nothing else references the player; the synchronized
	 * block guards this shared static map.
	 */
	private static final Map<EntityPlayer, Long> LAST_SPAWN_TICK = new WeakHashMap<>();
	private static final String PARTICLE_TEXTURE = "jinryuumodscore:bens_particles.png";

	private JirenAura2D() {
	}

	public static void spawn(final EntityPlayer player, final int hairColor) {
		// Returns early for a null player, a null world, a false field_72995_K flag, or a set
		// field_70128_L flag.
		if (player == null || player.field_70170_p == null || !player.field_70170_p.field_72995_K || player.field_70128_L) {
			return;
		}

		long tick = player.field_70170_p.func_82737_E();
		synchronized (LAST_SPAWN_TICK) {
			Long last = LAST_SPAWN_TICK.get(player);
			// Repeated calls that fall within the same tick value return here, so they produce one
			// burst.
			if (last != null && last == tick) {
				return;
			}
			LAST_SPAWN_TICK.put(player, tick);
		}

		final int count = 4;

		// Base color is the given color as is.
		float baseR = ((hairColor >> 16) & 255);
		// Each channel is one byte of the packed color, on a 0 to 255 scale: 0xFF8000 gives red
		// 255, green 128 and blue 0.
		float baseG = ((hairColor >> 8) & 255);
		float baseB = (hairColor & 255);

		// Highlight: mostly white with small pink cast.
		float highlightR = baseR * 0.30F + 173.59999F;
		// Keeps 30% of each channel and adds a fixed offset. Red 255, green 128, blue 0 give about
		// 250.1, 200.1 and 165.2, and even full channels stay below 255.
		float highlightG = baseG * 0.30F + 161.7F;
		float highlightB = baseB * 0.30F + 165.2F;

		// Alternates base and highlight particles, four of each.
		for (int i = 0; i < count; ++i) {
			spawnParticle(player, baseR, baseG, baseB);
			spawnParticle(player, highlightR, highlightG, highlightB);
		}
	}

	private static void spawnParticle(final EntityPlayer player, final float baseR, final float baseG, final float baseB) {
		double pr = 1.04D;
		double ph = 1.76D;

		// Offsets center on zero: x and z fall in [-0.52, 0.52) and y in [-0.88, 0.88).
		double dx = (Math.random() - 0.5D) * pr;
		double dy = (Math.random() - 0.5D) * ph;
		double dz = (Math.random() - 0.5D) * pr;
		double particleSizeScale = 0.52D;

		// After the 0.52 scale, start size lies in [0.0156, 0.0312), end size in [0.0104, 0.0156),
		// and maxAge is 0.104.
		float size = ((float) Math.random() * 0.03F + 0.03F) * (float) particleSizeScale;
		float sizeEnd = ((float) Math.random() * 0.01F + 0.02F) * (float) particleSizeScale;
		float maxAge = 0.2F * (float) particleSizeScale;

		// The particle starts at the player's x and z, with y raised by half of field_70131_O; the
		// integer built from Math.random() is 8, 9 or 10.
		EntityCusPar particle = new EntityCusPar(
				PARTICLE_TEXTURE,
				player.field_70170_p,
				0.2F,
				0.2F,
				player.field_70165_t,
				player.field_70163_u + player.field_70131_O * 0.5D,
				player.field_70161_v,
				dx,
				dy,
				dz,
				0.0D,
				Math.random() * 0.05D,
				0.0D,
				0.0F,
				(int) (Math.random() * 3.0D) + 8,
				8,
				3,
				32,
				false,
				0.0F,
				false,
				0.0F,
				1,
				"",
				50,
				2,
				size,
				sizeEnd,
				maxAge,
				0,
				baseR,
				baseG,
				baseB,
				0.0F,
				0.0F,
				0.0F,
				1.0F,
				1.0F,
				1.0F,
				2,
				0.0F,
				0.0F,
				0.18F,
				0.21F,
				0.006F,
				false,
				-1,
				true,
				player
		);

		player.field_70170_p.func_72838_d(particle);
	}
}
