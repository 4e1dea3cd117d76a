/*
 * Collects Reward objects from an XML list. The outer parser is advanced per entry, and that
 * entry's child parser supplies the action count, three reward amounts, item type and feature ids,
 * and a reason id. Storage is a doubling buffer of initial size 10, trimmed to the exact entry
 * count at the end.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parses an XML list into an array of {@link Reward} models. The reader
 * returns an array (never {@code null}); a null parser yields a zero-length
 * array. Unknown element names are ignored.
 */
public final class RewardArrayReader {

    /** Maps child element names to {@link Reward} fields. */
    public static Reward[] read(final XmlParser xml) {
        if (xml == null) {
            return new Reward[0];
        }
        Reward[] out = new Reward[10];
        int used = 0;
        while (xml.parseNext()) {
            if (used == out.length) {
                // Doubling means 41 entries pass through capacities 10, 20, 40 and 80 before the
                // trim to 41.
                Reward[] grown = new Reward[out.length * 2];
                for (int i = 0; i < out.length; i++) {
                    grown[i] = out[i];
                }
                out = grown;
            }
            XmlParser child = xml.getChild();
            // Null is kept for entries without a child parser and stored in sequence.
            Reward r = null;
            if (child != null) {
                r = new Reward();
                while (child.parseNext()) {
                    String name = child.getName();

                    // Case-sensitive match; a name that appears twice overwrites the first value.
                    if (name.equals("NrOfRewardedActions")) {
                        // A non-integer value throws NumberFormatException, abandoning the
                        // partially built array.
                        r.nrOfRewardedActions = Integer.parseInt(child.getContent());
                    } else if (name.equals("RewardCrowns")) {
                        r.rewardCrowns = Integer.parseInt(child.getContent());
                    } else if (name.equals("RewardRubies")) {
                        r.rewardRubies = Integer.parseInt(child.getContent());
                    } else if (name.equals("RewardSapphires")) {
                        r.rewardSapphires = Integer.parseInt(child.getContent());
                    } else if (name.equals("RewardItemTypeId")) {
                        r.rewardItemTypeId = Integer.parseInt(child.getContent());
                    } else if (name.equals("RewardItemFeatureId")) {
                        r.rewardItemFeatureId = Integer.parseInt(child.getContent());
                    } else if (name.equals("RewardReasonId")) {
                        r.rewardReasonId = Integer.parseInt(child.getContent());
                    }
                }
            }
            out[used++] = r;
        }
        // The trim makes the returned length equal the entry count, so zero entries give a
        // zero-length array.
        if (used < out.length) {
            Reward[] trimmed = new Reward[used];
            for (int i = 0; i < used; i++) {
                trimmed[i] = out[i];
            }
            return trimmed;
        }
        // Returned without a copy only when the count lands exactly on the buffer capacity.
        return out;
    }
}
