/*
 * Keeps up to ten id, value and flag entries and draws one of two loaded displays with a score
 * string. An id of -1 marks a free slot, and activeSlot -1 turns drawing off.
 */
package app.map.tiles;

import app.animation2.Timeline;
import app.font.Screen;

public final class SlotDisplay {
    Timeline[] displays = new Timeline[2];
    int[] slotIds;
    int[] slotValues;
    int[] slotFlags;
    int activeSlot;
    int leftScore;
    int rightScore;

    public SlotDisplay() {
        displays[0] = Timeline.load((short) 12887);
        displays[1] = Timeline.load((short) 12886);

        // Both displays are stopped and rewound before any draw.
        for (int i = 0; i < 2; i++) {
            this.displays[i].stopEffects();
            this.displays[i].seek(0);
        }

        this.slotIds = new int[10];
        this.slotValues = new int[10];
        this.slotFlags = new int[10];

        for (int i = 0; i < 10; i++) {
            this.slotIds[i] = -1;
            this.slotValues[i] = 0;
            this.slotFlags[i] = 0;
        }

        this.activeSlot = -1;
        this.leftScore = 0;
        this.rightScore = 0;
    }

    public final void refresh() {
        if (this.activeSlot != -1) {
            // activeSlot indexes displays, so it must be 0 or 1 when not -1. The string is
            // leftScore, a plus sign and rightScore, such as 3+5.
            this.displays[this.activeSlot].draw(512, 600);
            Screen.drawString(562, 567, this.leftScore + "+" + this.rightScore, 0);
        }
    }

    public final void addEntry(int id, int value, int flags) {
        // Fills the first free slot; when all ten are taken, the entry is dropped without notice.
        for (int i = 0; i < 10; i++) {
            if (this.slotIds[i] == -1) {
                this.slotIds[i] = id;
                this.slotValues[i] = value;
                this.slotFlags[i] = flags;
                break;
            }
        }
    }
}
