// Stand-in for JRMCore: the attribute-bonus command's short attribute names.
package RalveNor.JRMCore;

public class ComJrmcaBonus {
    public static final String[] ATTRIBUTES_SHORT = {"STR", "DEX", "CON", "WIL", "MND", "SPI"};
}
