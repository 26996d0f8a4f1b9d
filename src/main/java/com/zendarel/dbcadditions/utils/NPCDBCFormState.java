/*
 * Reports through reflection whether an NPC form-info object is in a custom form; null gives
 * false.
 */
package com.zendarel.dbcadditions.utils;

/** Shared read-only checks for NPC DBC form state. */
public final class NPCDBCFormState {
    private NPCDBCFormState() {
    }

    public static boolean isActive(Object info) {
        if (info == null) {
            return false;
        }
        try {
            // A Boolean from a public isInCustomForm decides the answer; a non-Boolean result or a
            // missing method falls through to the field check, while other reflection errors give
            // false.
            Object active = info.getClass().getMethod("isInCustomForm").invoke(info);
            if (active instanceof Boolean) {
                return ((Boolean) active).booleanValue();
            }
        } catch (NoSuchMethodException ignored) {
            // Fall through to the field-based check.
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
        try {
            // The fallback needs a public numeric currentForm above -1 and a non-null result from
            // getCurrentForm.
            Object id = info.getClass().getField("currentForm").get(info);
            return id instanceof Number && ((Number) id).intValue() > -1
                && info.getClass().getMethod("getCurrentForm").invoke(info) != null;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }
}
