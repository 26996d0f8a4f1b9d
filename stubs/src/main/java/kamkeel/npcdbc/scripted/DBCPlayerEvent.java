// Stand-in for NPCDBC: DBCPlayerEvent, the script events of a player (only the knockout event).
package kamkeel.npcdbc.scripted;

import net.minecraft.util.DamageSource;
import noppes.npcs.api.entity.IPlayer;

public class DBCPlayerEvent {
    public final IPlayer player;
    public boolean cancelled;

    public DBCPlayerEvent(IPlayer player) { this.player = player; }

    public static class KnockoutEvent extends DBCPlayerEvent {
        public final DamageSource source;

        public KnockoutEvent(IPlayer player, DamageSource source) {
            super(player);
            this.source = source;
        }
    }
}
