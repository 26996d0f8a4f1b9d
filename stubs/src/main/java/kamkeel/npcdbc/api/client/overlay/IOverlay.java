// Stand-in for NPCDBC: IOverlay, a texture overlay on a body part.
package kamkeel.npcdbc.api.client.overlay;

public interface IOverlay {
    enum Type {
        ALL, Face, Eyebrows, EyeWhite, LeftEye, RightEye, Nose, Mouth, Chest, Arms, RightArm, LeftArm, Legs, RightLeg, LeftLeg
    }
}
