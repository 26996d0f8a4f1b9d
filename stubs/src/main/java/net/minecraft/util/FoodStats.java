// Stand-in for Minecraft 1.7.10: a player's food level and saturation.
package net.minecraft.util;

public class FoodStats {
    private int foodLevel = 20;
    private float saturation = 5.0F;

    public void func_75122_a(int food, float saturationModifier) {
        foodLevel = Math.min(food + foodLevel, 20);
        saturation = Math.min(saturation + food * saturationModifier * 2.0F, foodLevel);
    }

    public boolean func_75121_c() { return foodLevel < 20; }
}
