// Stand-in for DBC: an NPC model (draws nothing).
package RalveNor.DragonBC.common.Npcs;

import net.minecraft.client.model.ModelBase;

/**
 * Adds no model parts, unlike DBC's model, which builds its boxes.
 */
public class ModelBeerus extends ModelBase {
}
