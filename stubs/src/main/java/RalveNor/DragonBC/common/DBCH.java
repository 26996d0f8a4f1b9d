// Stand-in for DBC: its helpers; the list of wishes.
package RalveNor.DragonBC.common;

import java.util.ArrayList;
import java.util.List;

public class DBCH {
    public static List<String> wishS = new ArrayList<String>();
}
