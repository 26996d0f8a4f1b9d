/*
 * Keeps a per-thread current preview state of display, form and optional form display, which
 * rendering code can read through current() while a preview is drawn. Callers keep the State
 * returned by push and pass it to restore afterwards, so nested previews unwind in order. formFor
 * reads a FormDisplay's parent field by reflection and returns null on any failure.
 */
package com.zendarel.dbcadditions.integration.npcdbc;

import java.lang.reflect.Field;

import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.form.FormDisplay;
import kamkeel.npcdbc.data.npc.DBCDisplay;

public final class NpcdbcOverlayPreviewContext {
    private static final ThreadLocal<State> CURRENT = new ThreadLocal<>();
    private static Field parentFormField;
    private static boolean parentFormFieldResolved;

    private NpcdbcOverlayPreviewContext() {
    }

    public static final class State {
        public final DBCDisplay display;
        public final Form form;
        public final FormDisplay formDisplay;

        private State(DBCDisplay display, Form form, FormDisplay formDisplay) {
            this.display = display;
            this.form = form;
            this.formDisplay = formDisplay;
        }
    }

    public static State push(DBCDisplay display, Form form) {
        return push(display, form, null);
    }

    /**
     * Returns the state that was current before, or null; passing that value to restore brings
     * back the outer state.
     */
    public static State push(DBCDisplay display, Form form, FormDisplay formDisplay) {
        State previous = CURRENT.get();
        CURRENT.set(new State(display, form, formDisplay));
        return previous;
    }

    /**
     * A null previous clears the thread's slot entirely instead of storing null.
     */
    public static void restore(State previous) {
        if (previous == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(previous);
        }
    }

    public static State current() {
        return CURRENT.get();
    }

    public static Form formFor(FormDisplay display) {
        if (display == null) {
            return null;
        }
        try {
            // The parent form is read reflectively once; a missing field leaves it null.
            if (!parentFormFieldResolved) {
                parentFormFieldResolved = true;
                parentFormField = FormDisplay.class.getDeclaredField("parent");
                parentFormField.setAccessible(true);
            }
            Object value = parentFormField == null ? null : parentFormField.get(display);
            return value instanceof Form ? (Form) value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
