// Stand-in for NPCDBC: PlayerDBCInfo, a player's unlocked and selected custom forms, with NBT.
package kamkeel.npcdbc.data;

import java.util.LinkedHashSet;
import java.util.Set;

import kamkeel.npcdbc.data.form.Form;
import net.minecraft.nbt.NBTTagCompound;

public class PlayerDBCInfo {
    public final Set<Integer> unlockedForms = new LinkedHashSet<Integer>();
    public int selectedForm = -1;
    public int selectedDBCForm = -1;
    public final int[] formWheel = {-1, -1, -1, -1, -1, -1};

    public void addForm(Form form) { unlockedForms.add(form.getID()); }

    /**
     * Sends nothing in this stub; the real method syncs the player's form data to the client.
     */
    public void updateClient() {}

    public NBTTagCompound writeToNBT() {
        NBTTagCompound c = new NBTTagCompound();
        int[] ids = new int[unlockedForms.size()];
        int i = 0;
        for (int id : unlockedForms) ids[i++] = id;
        c.func_74783_a("UnlockedForms", ids);
        c.func_74768_a("SelectedForm", selectedForm);
        c.func_74768_a("SelectedDBCForm", selectedDBCForm);
        c.func_74783_a("FormWheel", formWheel);
        return c;
    }

    public void readFromNBT(NBTTagCompound c) {
        unlockedForms.clear();
        for (int id : c.func_74759_k("UnlockedForms")) unlockedForms.add(id);
        selectedForm = c.func_74764_b("SelectedForm") ? c.func_74762_e("SelectedForm") : -1;
        selectedDBCForm = c.func_74764_b("SelectedDBCForm") ? c.func_74762_e("SelectedDBCForm") : -1;
        int[] wheel = c.func_74759_k("FormWheel");
        System.arraycopy(wheel, 0, formWheel, 0, Math.min(wheel.length, formWheel.length));
    }
}
