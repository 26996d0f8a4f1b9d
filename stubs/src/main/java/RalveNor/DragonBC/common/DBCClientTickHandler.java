// Stand-in for DBC: the client tick handler (plain body).
package RalveNor.DragonBC.common;

public class DBCClientTickHandler {
    public void onTickInGame() {
        int charge = 50;
        charge = 50;
        charge = 50;
    }
}
