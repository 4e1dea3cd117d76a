package app.game.view3;

import app.collections.ObjectList;
import app.game.view.effect.EffectSprite;
import app.ellatec.soap.CostInfo;
import app.ellatec.soap.ScoreRecord3;

/**
 * Static list of the live {@link EffectSprite}s, kept sorted by sheet.
 * Hit-testing reads this list via {@link WorldView#findActorAt}.
 */
public final class ActorList {

    /**
     * This is null between WorldView.release and WorldView.init; the callers do not check for
     * null.
     */
    public static ObjectList actorList;

    /**
     * Insert a newly-created actor and re-sort the whole list by sheet
     * index into a freshly allocated list.
     */
    public static void insertSortedActor(ScoreRecord3 base, CostInfo geometry) {
        short itemType = base.itemType;
        short itemId = base.itemId;
        long timestamp = base.timestamp;
        actorList.add(new EffectSprite(base, geometry));
        // Bubble-sort by sheet, restarting after every swap.
        EffectSprite[] sorted = new EffectSprite[actorList.getSize()];
        for (int i = 0; i < actorList.getSize(); i++) {
            sorted[i] = (EffectSprite) actorList.get(i);
        }
        for (int i = sorted.length - 1; i > 0; i--) {
            if (sorted[i].sheet < sorted[i - 1].sheet) {
                EffectSprite tmp = sorted[i];
                sorted[i] = sorted[i - 1];
                sorted[i - 1] = tmp;
                // With i set to length, the loop's i-- rechecks from the last pair.
                i = sorted.length;     // restart
            }
        }
        ObjectList sortedList = new ObjectList(sorted.length);
        for (int i = 0; i < actorList.getSize(); i++) {
            sortedList.add(sorted[i]);
        }
        // The reference is replaced, so code holding the old list does not see the new actor.
        actorList = sortedList;
    }

    /**
     * Snapshot of the current list as a raw array.
     */
    public static EffectSprite[] toActorArray() {
        EffectSprite[] out = new EffectSprite[actorList.getSize()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (EffectSprite) actorList.get(i);
        }
        return out;
    }

}
