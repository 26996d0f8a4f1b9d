// Stand-in for NPCDBC: Form, a custom form (id, names, race, multipliers, display, stacking, mastery) with NBT.
package kamkeel.npcdbc.data.form;

import kamkeel.npcdbc.api.form.IForm;
import kamkeel.npcdbc.data.dbcdata.DBCData;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public class Form implements IForm {
    private int id = -1;
    private String name = "";
    public String menuName = "";
    private int race = -1;
    private float strengthMulti = 1.0F, dexMulti = 1.0F, willMulti = 1.0F;
    public FormDisplay display = new FormDisplay(this);
    public FormStackable stackable = new FormStackable();
    public FormMastery mastery = new FormMastery();

    public Form() {}

    public Form(int id, String name) {
        this.id = id;
        this.name = name;
        this.menuName = name;
    }

    public int getID() { return id; }

    public void setID(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getMenuName() { return menuName; }

    public void setMenuName(String menuName) { this.menuName = menuName; }

    public int race() { return race; }

    public int getRace() { return race; }

    public void setRace(int race) { this.race = race; }

    public boolean raceEligible(int dbcRace) { return race == -1 || race == dbcRace; }

    public boolean raceEligible(EntityPlayer player) { return player != null && raceEligible(DBCData.get(player).Race); }

    public float[] getAllMulti() { return new float[] {strengthMulti, dexMulti, willMulti}; }

    public void setAllMulti(float multi) {
        strengthMulti = multi;
        dexMulti = multi;
        willMulti = multi;
    }

    public FormMastery getMastery() { return mastery; }

    public NBTTagCompound writeToNBT() {
        NBTTagCompound c = new NBTTagCompound();
        c.func_74768_a("ID", id);
        c.func_74778_a("name", name);
        c.func_74778_a("menuName", menuName);
        c.func_74768_a("race", race);
        c.func_74776_a("strengthMulti", strengthMulti);
        c.func_74776_a("dexMulti", dexMulti);
        c.func_74776_a("willMulti", willMulti);
        c.func_74782_a("display", display.writeToNBT(new NBTTagCompound()));
        c.func_74782_a("stackable", stackable.writeToNBT());
        c.func_74782_a("mastery", mastery.writeToNBT());
        return c;
    }

    public void readFromNBT(NBTTagCompound c) {
        id = c.func_74762_e("ID");
        name = c.func_74779_i("name");
        menuName = c.func_74779_i("menuName");
        race = c.func_74764_b("race") ? c.func_74762_e("race") : -1;
        strengthMulti = c.func_74764_b("strengthMulti") ? c.func_74760_g("strengthMulti") : 1.0F;
        dexMulti = c.func_74764_b("dexMulti") ? c.func_74760_g("dexMulti") : 1.0F;
        willMulti = c.func_74764_b("willMulti") ? c.func_74760_g("willMulti") : 1.0F;
        display.readFromNBT(c.func_74775_l("display"));
        stackable.readFromNBT(c.func_74775_l("stackable"));
        mastery.readFromNBT(c.func_74775_l("mastery"));
    }
}
