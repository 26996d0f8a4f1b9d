// Stand-in for Forge: finds a field under any of its names.
package cpw.mods.fml.relauncher;

import java.lang.reflect.Field;

public class ReflectionHelper {
    public static Field findField(Class<?> clazz, String... names) {
        for (String name : names) {
            try {
                Field f = clazz.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (Exception ignored) {
            }
        }
        // Throws a plain RuntimeException, not Forge's UnableToFindFieldException.
        throw new RuntimeException("Unable to locate any of " + java.util.Arrays.toString(names) + " in " + clazz.getName());
    }
}
