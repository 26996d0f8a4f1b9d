// Stand-in for NPCDBC: FormController, the custom forms held by id.
package kamkeel.npcdbc.controllers;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kamkeel.npcdbc.api.form.IForm;
import kamkeel.npcdbc.data.form.Form;

public class FormController {
    private static final FormController INSTANCE = new FormController();
    public final LinkedHashMap<Integer, Form> customForms = new LinkedHashMap<Integer, Form>();

    public static FormController getInstance() { return INSTANCE; }

    public IForm get(int id) { return customForms.get(id); }

    public boolean has(int id) { return customForms.containsKey(id); }

    public IForm[] getForms() { return customForms.values().toArray(new IForm[0]); }

    public Form getFormFromName(String name) {
        for (Form f : customForms.values()) {
            if (f.getName().equalsIgnoreCase(name)) return f;
        }
        return null;
    }

    public IForm createForm(String name) {
        int id = 0;
        while (customForms.containsKey(id)) id++;
        Form form = new Form(id, name);
        customForms.put(id, form);
        return form;
    }

    public IForm saveForm(Form form) {
        for (Iterator<Map.Entry<Integer, Form>> it = customForms.entrySet().iterator(); it.hasNext();) {
            if (it.next().getValue() == form) it.remove();
        }
        customForms.put(form.getID(), form);
        return form;
    }
}
