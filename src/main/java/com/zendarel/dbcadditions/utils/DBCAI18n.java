/*
 * Turns message text into display text by looking up a translation key built from the text's hash
 * under "dbcadditions.inline.", returning the text itself when no translation exists. A fixed set
 * of Spanish message shapes is first matched and rebuilt from an English pattern plus the captured
 * part, and format localizes that pattern, so the English pattern is what gets translated. chat
 * sends the same hashed key in a chat component instead of resolved text.
 */
package com.zendarel.dbcadditions.utils;

import java.util.Locale;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.StatCollector;

public final class DBCAI18n {

    private static final String PREFIX = "dbcadditions.inline.";

    private DBCAI18n() {}

    public static String localize(final String source) {
        if (source == null || source.isEmpty()) return source;

        // The trailing reason is localized recursively, e.g. "No se guardó: X" becomes the
        // localized "Save failed: %s" around localize("X"); names captured by the other cases are
        // inserted verbatim.
        if (source.startsWith("No se guardó: ")) {
            return format("Save failed: %s", localize(source.substring("No se guardó: ".length())));
        }
        if (source.startsWith("No se guardó el cabello: ")) {
            return format("Hair save failed: %s", localize(source.substring("No se guardó el cabello: ".length())));
        }
        if (source.startsWith("No se pudo recargar: ")) {
            return format("Reload failed: %s", localize(source.substring("No se pudo recargar: ".length())));
        }
        // Excluding the exact pattern prevents endless recursion, since format localizes "Could
        // not create %s", which itself starts with "Could not create ".
        if (source.startsWith("Could not create ") && !source.equals("Could not create %s")) {
            return format("Could not create %s", source.substring("Could not create ".length()));
        }
        // Both hair cases share the prefix and differ by suffix; the name between them is cut out
        // by length.
        if (source.startsWith("El perfil de cabello de ") && source.endsWith(" no es válido.")) {
            return format("Hair profile for %s is invalid.",
                    source.substring("El perfil de cabello de ".length(),
                            source.length() - " no es válido.".length()));
        }
        if (source.startsWith("El perfil de cabello de ") &&
                source.endsWith(" está dañado o supera el límite.")) {
            return format("Hair profile for %s is damaged or exceeds the limit.",
                    source.substring("El perfil de cabello de ".length(),
                            source.length() - " está dañado o supera el límite.".length()));
        }
        if (source.startsWith("Nombre de forma repetido: ")) {
            return format("Duplicate form name: %s", source.substring("Nombre de forma repetido: ".length()));
        }
        if (source.startsWith("La forma ya existe: ")) {
            return format("Form already exists: %s", source.substring("La forma ya existe: ".length()));
        }
        if (source.startsWith("La skill ya existe o su ID está ocupado: ")) {
            return format("Skill already exists or its ID is in use: %s",
                    source.substring("La skill ya existe o su ID está ocupado: ".length()));
        }
        if (source.startsWith("Nombre de skill repetido: ")) {
            return format("Duplicate skill name: %s", source.substring("Nombre de skill repetido: ".length()));
        }
        if (source.startsWith("El código de la skill ya está ocupado: ")) {
            return format("Skill code is already in use: %s",
                    source.substring("El código de la skill ya está ocupado: ".length()));
        }
        if (source.startsWith("Maestro desconocido: ")) {
            return format("Unknown master: %s", source.substring("Maestro desconocido: ".length()));
        }
        if (source.startsWith("Raza no reconocida: ")) {
            return format("Unrecognized race: %s", source.substring("Raza no reconocida: ".length()));
        }
        if (source.startsWith("Usa solo letras, números, guion y guion bajo en el nombre: ")) {
            return format("Use only letters, numbers, hyphens, and underscores in the name: %s",
                    source.substring("Usa solo letras, números, guion y guion bajo en el nombre: ".length()));
        }
        // Splits at the first ": ", e.g. "No se pudo guardar a.json: X" gives name "a.json" and
        // localize("X").
        if (source.startsWith("No se pudo guardar ") && source.indexOf(": ") > 0) {
            final int separator = source.indexOf(": ");
            return format("Could not save %s: %s",
                    source.substring("No se pudo guardar ".length(), separator),
                    localize(source.substring(separator + 2)));
        }

        // StatCollector returns the key itself when no translation exists; that case is detected
        // so the original text is returned instead.
        final String key = key(source);
        final String translated = StatCollector.func_74838_a(key);
        return key.equals(translated) ? source : translated;
    }

    public static String format(final String sourcePattern, final Object... arguments) {
        // Locale.ROOT keeps number formatting independent of the default locale; only the pattern
        // is localized, not the arguments.
        return String.format(Locale.ROOT, localize(sourcePattern), arguments);
    }

    public static String key(final String source) {
        // Hex of String.hashCode, e.g. null gives "dbcadditions.inline.0"; negative hashes print
        // as eight two's-complement hex digits.
        return PREFIX + Integer.toHexString(source == null ? 0 : source.hashCode());
    }

    public static String translateKey(final String key) {
        return key == null ? "" : StatCollector.func_74838_a(key);
    }

    public static IChatComponent chat(final String source, final Object... arguments) {
        // Unlike localize, there is no Spanish-shape matching and no fallback to the source text:
        // only the hashed key and raw arguments are sent.
        return new ChatComponentTranslation(key(source), arguments);
    }
}
