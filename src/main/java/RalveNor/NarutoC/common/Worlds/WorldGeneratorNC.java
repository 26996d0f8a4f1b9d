/*
 * Holds one static flag that stays false until other code sets it.
 */
package RalveNor.NarutoC.common.Worlds;

public class WorldGeneratorNC
{
	public static boolean KonohaSpawn = false;
}
