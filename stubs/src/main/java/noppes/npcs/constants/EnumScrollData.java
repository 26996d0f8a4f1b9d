// Stand-in for CustomNPCs: EnumScrollData, what a scroll list shows.
package noppes.npcs.constants;

public enum EnumScrollData {
    OPTIONS
}
