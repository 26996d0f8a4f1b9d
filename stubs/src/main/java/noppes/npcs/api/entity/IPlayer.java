// Stand-in for CustomNPCs: IPlayer, the script API wrapper of a player.
package noppes.npcs.api.entity;

import net.minecraft.entity.player.EntityPlayer;

public interface IPlayer {
    EntityPlayer getMCEntity();
}
