/*
 * Keeps ActorWidgets in entries in ascending slot order. addSortedObject appends a widget and
 * reorders the list by adjacent swaps, and getSortedObjects copies it into an array. entries must
 * be assigned first, which WorldRenderer.initWorld does.
 */
package app.game.mapview;

import app.collections2.ObjectList;
import app.hud.ActorWidget;
import app.webservice.CacheTimingData;
import app.webservice.ScoreConfig;

public final class SpriteSorter {
    public static ObjectList entries;

    /**
     * Equal slots are never swapped, so widgets with the same slot keep their insertion order, and
     * entries is replaced by a new list. For slots [1,3,2], the 3/2 pair swaps to give [1,2,3];
     * the rescan then finds no inversion and stops.
     */
    public static void addSortedObject(CacheTimingData timing, ScoreConfig config) {
        short off = timing.second;
        short fil = timing.third;
        long ms = timing.timestamp;
        entries.add(new ActorWidget(timing, config));
        ActorWidget[] tmp = new ActorWidget[entries.getSize()];
        for (int i = 0; i < entries.getSize(); i++) {
            tmp[i] = (ActorWidget)entries.get(i);
        }
        int i = tmp.length - 1;
        while(true) {
            if (i <= 0) {
                ObjectList list = new ObjectList(tmp.length);
                for (i = 0; i < entries.getSize(); i++) {
                    list.add(tmp[i]);
                }
                entries = list;
                return;
            }
            if (tmp[i].slot >= tmp[i - 1].slot) {
                --i;
            } else {
                ActorWidget tmpEntry = tmp[i];
                tmp[i] = tmp[i - 1];
                tmp[i - 1] = tmpEntry;
                // restart the scan from the end after every swap
                i = tmp.length - 1;
            }
        }
    }

    public static ActorWidget[] getSortedObjects() {
        ActorWidget[] widgets = new ActorWidget[entries.getSize()];
        for (int i = 0; i < widgets.length; i++) {
            widgets[i] = (ActorWidget)entries.get(i);
        }
        return widgets;
    }
}
