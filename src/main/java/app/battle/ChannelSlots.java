/*
 * Holds two loaded timelines and ten parallel slots of an id with an x and y position, where -1 in
 * slotIds marks a free slot. The constructor loads, resets and rewinds both timelines. drawScore
 * renders the timeline chosen by activeSlot with the score and combo text, and it draws nothing
 * while activeSlot is -1.
 */
package app.battle;

import app.game.play.Timeline;
import app.render.ScreenRenderer;

/**
 * Renders the score panel and keeps up to 10 slots of an id and a position.
 */
public final class ChannelSlots {
    Timeline[] tracks = new Timeline[2];
    int[] slotIds;
    int[] slotX;
    int[] slotY;
    int activeSlot;
    int score;
    int combo;

    public ChannelSlots() {
        this.tracks[0] = Timeline.load((short) 0x3257);
        tracks[1] = Timeline.load((short) 0x3256);

        for (int i = 0; i < 2; ++i) {
            this.tracks[i].reset();
            tracks[i].rewind(0);
        }
        slotIds = new int[10];
        slotX = new int[10];
        slotY = new int[10];
        for (int i = 0; i < 10; ++i) {
            slotIds[i] = -1;
            slotX[i] = 0;
            slotY[i] = 0;
        }
        activeSlot = -1;
        score = 0;
        combo = 0;
    }

    public final void drawScore() {
        if (activeSlot != -1) {
            this.tracks[activeSlot].render(240, 270);
            ScreenRenderer.drawString(270, 254, score + "+" + combo, 0);
        }
    }

    /**
     * Fills the first slot whose id is -1; when all ten are taken, the call changes nothing.
     */
    public final void addSlot(int slotId, int x, int y) {
        for (int i = 0; i < 10; i++) {
            if (slotIds[i] != -1) continue;
            slotIds[i] = slotId;
            slotX[i] = x;
            slotY[i] = y;
            break;
        }
    }
}
