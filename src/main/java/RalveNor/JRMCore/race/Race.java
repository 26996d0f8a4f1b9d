/*
 * Describes one custom race whose values RaceManager appends to the shared per-race tables. The
 * defaults give a single "Base" form that descends to form 0, a mind cost of 15, 0xFFFFFFFF hair
 * and aura colors, and no blocking.
 */
package RalveNor.JRMCore.race;

public interface Race {
    String getId();

    int[] getColorBodyDefault();

    int getColorEyeDefault();

    int[] getRules();

    int getRulesBCP();

    int[] getDefaultTP();

    /**
     * Each default returns a new array on every call, so callers may store or change it.
     */
    default int[] getDefaultMind() {
        return new int[]{15};
    }

    double[] getAttrBPPSF();

    boolean isCanHair();

    boolean isCanColorHair();
    default int getColorHair() {
        return 0xFFFFFFFF;
    }

    default int getColorAuraDefault() {
        return 0xFFFFFFFF;
    }

    String getColor();

    String getSkillsType();

    float[] getSizesHeight();

    float[] getSizesWidth();

    default boolean isBlocked() {
        return false;
    }

    default byte[] getTransformationDescendToFormID() {
        return new byte[]{0};
    }

    default String[] getTransformationNames() {
        return new String[]{"Base"};
    }
}
