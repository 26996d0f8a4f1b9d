// Stand-in for NPCDBC: Color, an RGB colour with alpha.
package kamkeel.npcdbc.api;

public class Color {
    public int color;
    public float alpha;

    public Color(int color, float alpha) {
        this.color = color;
        this.alpha = alpha;
    }

    public void setColor(int color, float alpha) {
        this.color = color;
        this.alpha = alpha;
    }
}
