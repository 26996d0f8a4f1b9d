package com.zendarel.dbcadditions.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.entity.ai.attributes.IAttributeInstance;

/**
 * Helpers for the attribute system.
 *
 * <p>The field and method carry two names each: the MCP names used in development
 * ({@code baseValue}, {@code flagForUpdate}) and the SRG names used in the shipped jar
 * ({@code field_111133_e}, {@code func_111131_f}). Reflection looks up by string, so
 * both are tried and the dev name goes first.</p>
 */
public final class AttributeUtils {

    private AttributeUtils() {}

    /**
     * Sets the attribute's base value. When the normal setter does not leave the exact
     * value in place, the field is written directly and the instance flagged for update.
     */
    public static void setBaseValueNoClamp(IAttributeInstance attr, double value) {
        if (attr == null) return;

        // Use the supported path first.
        try {
            attr.func_111128_a(value);
            // Exact equality check. If the setter altered or rejected the value, the read-back
            // differs and the direct field write follows.
            if (attr.func_111125_b() == value) return;
        } catch (Throwable ignored) {
            // Fall through to direct writes.
        }

        for (String name : new String[] {"baseValue", "field_111133_e"}) {
            try {
                // getDeclaredField looks only at the runtime class itself, so the field must be
                // declared on attr's concrete class, not a superclass.
                Field f = attr.getClass().getDeclaredField(name);
                f.setAccessible(true);
                f.setDouble(attr, value);
                break;
            } catch (Throwable ignored) {
                // try next mapping
            }
        }

        // Runs even when no field name matched, so the instance is flagged after any direct write
        // attempt.
        for (String name : new String[] {"flagForUpdate", "func_111131_f"}) {
            try {
                Method m = attr.getClass().getDeclaredMethod(name);
                m.setAccessible(true);
                m.invoke(attr);
                break;
            } catch (Throwable ignored) {
                // try next mapping
            }
        }
    }
}
