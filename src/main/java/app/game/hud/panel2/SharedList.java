package app.game.hud.panel2;

import app.core.state.ItemList.ObjectList;

// Static shared object list
public final class SharedList {
    /**
     * Starts null, and it is not created in this class.
     */
    public static ObjectList entries;
}
