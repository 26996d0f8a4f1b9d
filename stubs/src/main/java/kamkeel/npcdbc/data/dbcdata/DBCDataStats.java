// Stand-in for NPCDBC: DBCDataStats, a player's attribute and resource values kept as fields (fusion scales by fusionMulti).
package kamkeel.npcdbc.data.dbcdata;

public class DBCDataStats {
    private final DBCData data;
    public int[] attributes = new int[6];
    /**
     * Plain settable fields in this stub; the real class computes these maxima from attributes and
     * race.
     */
    public int maxBody, maxKi, maxStamina;
    public boolean fused;
    public float fusionMulti = 1.0F;

    public DBCDataStats(DBCData data) { this.data = data; }

    public boolean isFused() { return fused; }

    public int getMaxFusionBody() { return (int) (maxBody * fusionMulti); }

    public int getMaxFusionKi() { return (int) (maxKi * fusionMulti); }

    public int getMaxFusionStamina() { return (int) (maxStamina * fusionMulti); }

    public int[] getAllAttributes(boolean applyFusion) {
        int[] out = attributes.clone();
        if (applyFusion && fused) for (int i = 0; i < out.length; i++) out[i] = (int) (out[i] * fusionMulti);
        return out;
    }

    public int getFullAttribute(int id) { return attributes[id]; }

    public int getMaxStat(int id) {
        switch (id) {
            case 2: return getMaxBody();
            case 3: return getMaxStamina();
            case 5: return getMaxKi();
            default: return attributes[id];
        }
    }

    public int getMaxBody() { return maxBody; }

    public int getMaxStamina() { return maxStamina; }

    public int getMaxKi() { return maxKi; }

    public float getCurrentBodyPercentage() { return maxBody <= 0 ? 0.0F : data.Body * 100.0F / maxBody; }

    public void restoreKiPercent(float perc) { restoreKiFlat((int) (getMaxKi() * perc / 100.0F)); }

    public void restoreKiFlat(int amount) { data.Ki = Math.min(getMaxKi(), data.Ki + amount); }

    public void restoreHealthPercent(float perc) { restoreHealthFlat((int) (getMaxBody() * perc / 100.0F)); }

    public void restoreHealthFlat(int amount) { data.Body = Math.min(getMaxBody(), data.Body + amount); }

    public void restoreStaminaPercent(float perc) { restoreStaminaFlat((int) (getMaxStamina() * perc / 100.0F)); }

    public void restoreStaminaFlat(int amount) { data.Stamina = Math.min(getMaxStamina(), data.Stamina + amount); }
}
