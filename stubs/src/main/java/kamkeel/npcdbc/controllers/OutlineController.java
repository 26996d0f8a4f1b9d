// Stand-in for NPCDBC: OutlineController, the outlines held by id.
package kamkeel.npcdbc.controllers;

import java.util.HashMap;

import kamkeel.npcdbc.data.outline.Outline;

public class OutlineController {
    public static OutlineController Instance = new OutlineController();
    public final HashMap<Integer, Outline> customOutlines = new HashMap<Integer, Outline>();

    public static OutlineController getInstance() { return Instance; }

    public boolean has(int id) { return customOutlines.containsKey(id); }

    public Outline get(int id) { return customOutlines.get(id); }
}
