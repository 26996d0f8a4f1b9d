/*
 * Holds two static fields that any code can read and replace.
 */
package RalveNor.NarutoC.common;

public class NCCommonTickHandler {

	public static Object sentDatnc0;
	public static Object sentDatnc1;

}
