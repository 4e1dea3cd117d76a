/*
 * Keeps two preloaded tracks and a ten-entry table of slot ids, values and flags. flush draws the
 * track chosen by activeSlot with a cueBar+cueBeat label, and addSlot fills the table.
 */
package app.flow;

import app.fx.tween.Track;
import app.graphics.TextRenderer;

public final class ChannelSlots {
    Track[] channels;
    int[] slotIds;
    int[] slotValues;
    int[] slotFlags;
    int activeSlot;
    int cueBar;
    int cueBeat;

    public ChannelSlots() {
        this.channels = new Track[2];
        // Tracks are loaded by numeric id, then each is reset and sought to position 0 before use.
        this.channels[0] = Track.load((short) 12887);
        this.channels[1] = Track.load((short) 12886);
        for (int i = 0; i < 2; i++) {
            this.channels[i].reset();
            this.channels[i].seek(0);
        }
        this.slotIds = new int[10];
        this.slotValues = new int[10];
        this.slotFlags = new int[10];
        for (int j = 0; j < 10; j++) {
            // -1 marks a free entry, which addSlot looks for.
            this.slotIds[j] = -1;
            this.slotValues[j] = 0;
            this.slotFlags[j] = 0;
        }
        this.activeSlot = -1;
        this.cueBar = 0;
        this.cueBeat = 0;
    }

    public final void flush() {
        // -1 means no slot is shown, so nothing is drawn; otherwise activeSlot indexes channels
        // and must be 0 or 1.
        if (this.activeSlot != -1) {
            this.channels[this.activeSlot].drawChannels(512, 600);
            TextRenderer.drawString(562, 567, this.cueBar + "+" + this.cueBeat, 0);
        }
    }

    public final void addSlot(int id, int value, int flags) {
        // Fills only the first free entry and does not check for duplicate ids; once all ten are
        // taken, a new slot is dropped silently.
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
