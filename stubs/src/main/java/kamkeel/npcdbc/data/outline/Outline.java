// Stand-in for NPCDBC: Outline, an outline effect's name and settings.
package kamkeel.npcdbc.data.outline;

import kamkeel.npcdbc.api.Color;

public class Outline {
    public String name = "";
    public String menuName = "";
    public Color innerColor = new Color(0xFFFFFF, 1.0F);
    public Color outerColor = new Color(0xFFFFFF, 1.0F);
    public float size = 1.0F, noiseSize = 1.0F, speed = 1.0F, colorSmoothness, colorInterpolation, pulsingSpeed;
}
