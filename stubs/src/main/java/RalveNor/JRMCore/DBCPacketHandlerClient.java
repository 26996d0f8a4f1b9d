// Stand-in for JRMCore: DBC's client packet handler (named by a transformer only).
package RalveNor.JRMCore;

public class DBCPacketHandlerClient {
}
