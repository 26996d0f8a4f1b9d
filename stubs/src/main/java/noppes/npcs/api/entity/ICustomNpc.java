// Stand-in for CustomNPCs: ICustomNpc, the script API wrapper of an NPC.
package noppes.npcs.api.entity;

import noppes.npcs.entity.EntityNPCInterface;

public interface ICustomNpc {
    EntityNPCInterface getMCEntity();
}
