/*
 * Supplies fixed race data for the "BioAndroid" id through the Race interface: colors, rule and
 * point tables, size scales and form names. Each getter builds a fresh array on every call, so a
 * caller can change what it receives without affecting later results.
 */
package RalveNor.JRMCore.race.races;

import RalveNor.JRMCore.race.Race;

public class RaceCell implements Race{
	@Override
	public String getId(){
		return "BioAndroid";
	}
	@Override
	public int[] getColorBodyDefault(){
		return new int[]{0x00BBC741,0x005C8E3D,0x00243024,0x00C84757};
	}
	@Override
	public int getColorEyeDefault(){
		return 0x00FA0101;
	}
	@Override
	public int[] getRules(){
		return new int[]{1,4,1,1,1,2};
	}
	@Override
	public int getRulesBCP(){
		return 3;
	}
	@Override
	public int[] getDefaultTP(){
		// This table and the one in getAttrBPPSF each hold eight entries, fewer than the eleven
		// form names.
		return new int[]{3500, 7500, 15000, 30000, 60000, 90000, 120000, 240000};
	}
	@Override
	public double[] getAttrBPPSF() {
		return new double[]{0D, 0.075D, 0.075D, 0.075D, 0D, 0.1D, 0.12D, 0.15D};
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
	public String getColor(){
		return "a";
	}
	@Override
	public String getSkillsType(){
		return "Perfection";
	}
	@Override
	public float[] getSizesHeight(){
		return new float[]{1.0F, 2.05F, 3.05F, 6.05F};
	}
	@Override
	public float[] getSizesWidth() {
		return new float[]{1.0F, 1.05F, 1.1F, 1.15F};
	}
	@Override
	public byte[] getTransformationDescendToFormID(){
		return new byte[]{0, 0, 1, 2, 3, 4, 5, 6, 7, 0, 0};
	}
	@Override
	public String[] getTransformationNames(){
		return new String[]{
				"display.bioandroid.larva"
				, "display.bioandroid.imperfect"
				, "display.bioandroid.semi_perfect"
				, "display.bioandroid.perfect"
				, "display.bioandroid.super_perfect"
				, "display.bioandroid.perfect_god"
				, "display.bioandroid.cell_max_larva"
				, "display.bioandroid.uncontrolled_max"
				, "display.bioandroid.controlled_max"
				, "display.bioandroid.ultra_instinct"
				, "display.bioandroid.god_of_destruction"
		};
	}
}
