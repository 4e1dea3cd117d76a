/*
 * Per-unit parallel arrays sized to cells.length and filled in one pass. Each unit starts at state
 * 0 with 1000 of 1000 health and no cooldown. It gets a head Timeline from a shared id, and its
 * kind chooses its body Timeline and attack range.
 */
package app.render.map.state;

import app.game.play.GameConstants;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;

public final class UnitState {
    public Vec2[] cells;
    public Timeline[] headSprites;
    public Timeline[] bodySprites;
    public int[] states;
    public int[] healths;
    public int[] maxHealths;
    public int[] ranges;
    public int[] cooldowns;
    public int currentIndex;
    public int lastIndex;

    public UnitState(Vec2[] cells, int[] kinds) {
        this.cells = cells;
        this.headSprites = new Timeline[this.cells.length];
        this.bodySprites = new Timeline[this.cells.length];
        this.states = new int[this.cells.length];
        this.healths = new int[this.cells.length];
        this.maxHealths = new int[this.cells.length];
        this.ranges = new int[this.cells.length];
        this.cooldowns = new int[this.cells.length];

        for (int i = 0; i < this.cells.length; i++) {
            this.states[i] = 0;
            this.healths[i] = 1000;
            this.maxHealths[i] = 1000;

            this.headSprites[i] = Timeline.load((short)12852);

            // kinds must hold 0, 1 or 2 for every cell; any other value leaves the body Timeline
            // null, so the rewind below throws a NullPointerException.
            switch(kinds[i]) {
                case 0:
                    this.bodySprites[i] = Timeline.load((short)12853);
                    // Ranges are fixed-point tile multiples: kind 0 reaches three tiles, kind 1
                    // five and kind 2 seven.
                    this.ranges[i] = GameConstants.tileWidthFixed * 3;
                    break;
                case 1:
                    this.bodySprites[i] = Timeline.load((short)12854);
                    this.ranges[i] = GameConstants.tileWidthFixed * 5;
                    break;
                case 2:
                    this.bodySprites[i] = Timeline.load((short)12855);
                    this.ranges[i] = GameConstants.tileWidthFixed * 7;
                    break;
            }

            this.headSprites[i].rewind(0);
            this.bodySprites[i].rewind(0);
            this.cooldowns[i] = 0;
        }

        this.currentIndex = 0;
        this.lastIndex = -1;
    }
}
