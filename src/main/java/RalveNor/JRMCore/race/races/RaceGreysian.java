/*
 * Supplies fixed race data for the "Greysian" id through the Race interface. It also gives an aura
 * color and a two-entry mind table, which RaceCell does not override. Each getter returns a newly
 * built array on every call.
 */
package RalveNor.JRMCore.race.races;

import RalveNor.JRMCore.race.Race;

public class RaceGreysian implements Race {
	@Override
	public String getId() {
		return "Greysian";
	}
	@Override
	public int[] getColorBodyDefault(){
		return new int[]{0x009E9E9E,0x00C3C3C3,0x00DDDDDD,0x00FFFFFF};
	}
	@Override
	public int getColorEyeDefault(){
		return 0x00191919;
	}
	@Override
	public int getColorAuraDefault(){
		return 0x00FF0000;
	}
	@Override
	public int[] getRules(){
		return new int[]{1, 2, 2, 2, 1, 0};
	}
	@Override
	public int getRulesBCP(){
		return 3;
	}
	@Override
	public int[] getDefaultTP(){
		// This table holds two entries, like getDefaultMind, while getAttrBPPSF holds six.
		return new int[]{5000, 15000};
	}
	@Override
	public int[] getDefaultMind(){
		return new int[]{10, 20};
	}
	@Override
	public double[] getAttrBPPSF() {
		return new double[]{0D, 0.075D, 0.075D, 0.075D, 0.0D, 0.12D};
	}
	@Override
	public boolean isCanHair(){
		return false;
	}
	@Override
	public boolean isCanColorHair(){
		return true;
	}
	@Override
	public int getColorHair(){
		return -1;
	}
	@Override
	public String getColor() {
		return "6";
	}
	@Override
	public String getSkillsType() {
		return "LimitBreaker";
	}
	@Override
	public byte[] getTransformationDescendToFormID() {
		return new byte[]{0, 0, 1, 2, 0};
	}
	@Override
	public String[] getTransformationNames() {
		return new String[]{
				"display.greysian.base",
				"display.greysian.calm",
				"display.greysian.emotions_unleashed",
				"display.greysian.full_emotions",
				"display.greysian.god"
		};
	}
	@Override
	public float[] getSizesHeight(){
		return new float[]{1.0F, 2.05F, 3.05F, 6.05F, 6.05F};
	}
	@Override
	public float[] getSizesWidth() {
		return new float[]{1.0F, 1.05F, 1.1F, 1.15F, 1.15F};
	}
}
