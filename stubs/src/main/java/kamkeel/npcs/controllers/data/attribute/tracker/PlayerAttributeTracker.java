// Stand-in for CustomNPCs (attributes add-on): PlayerAttributeTracker, a player's item attribute totals (none here).
package kamkeel.npcs.controllers.data.attribute.tracker;

public class PlayerAttributeTracker {
}
