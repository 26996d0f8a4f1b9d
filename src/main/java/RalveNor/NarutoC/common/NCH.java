/*
 * Holds one static string, empty at start, that any code can reassign.
 */
package RalveNor.NarutoC.common;

public class NCH {

	public static String genKnvl = "";

}
