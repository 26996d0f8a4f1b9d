/*
 * Builds and caches placeholder NPCDBC Form objects for DBCA forms, the base form and encoded form
 * items, so repeated lookups return the same instance. All three methods share one id-keyed cache.
 * The first call for an id fixes the cached form, and later calls with that id return it whatever
 * names they pass, including getFakeBaseForm's id 0.
 */
package com.zendarel.dbcadditions.integration.npcdbc;

import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.utils.DBCAUtils;

import java.util.HashMap;

import kamkeel.npcdbc.data.form.Form;

public final class NpcdbcFormUtils {
    private static HashMap<Integer, Object> formCache = new HashMap<Integer, Object>();

    private NpcdbcFormUtils() {
    }

    public static Form getFakeForm(int formID, DBCAForm dbcaForm) {
        if (formCache.containsKey(formID))
            return (Form) formCache.get(formID);

        Form fakeForm = new Form(formID, dbcaForm.getName());
        // A set DisplayName wins; otherwise the translated internal name becomes the menu name.
        fakeForm.menuName = dbcaForm.DisplayName == null ? DBCAUtils.translate(dbcaForm.getName()) : dbcaForm.DisplayName;
        formCache.put(formID, fakeForm);
        return fakeForm;
    }

    public static Form getFakeBaseForm() {
        if (formCache.containsKey(0))
            return (Form) formCache.get(0);

        Form fakeForm = new Form(0, "Bio-Android");
        fakeForm.menuName = DBCAUtils.translate("Bio-Android-BaseName");
        formCache.put(0, fakeForm);
        return fakeForm;
    }

    public static Form getFakeFormItem(int npcdbcEncodedFormId, String internalName, String menuName) {
        if (formCache.containsKey(npcdbcEncodedFormId))
            return (Form) formCache.get(npcdbcEncodedFormId);

        Form fakeForm = new Form(npcdbcEncodedFormId, internalName);
        fakeForm.menuName = menuName;
        formCache.put(npcdbcEncodedFormId, fakeForm);
        return fakeForm;
    }
}
