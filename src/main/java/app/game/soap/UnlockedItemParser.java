/*
 * Collects the id and unlocked state of each list item into a ResultFlag array, using the same
 * grow-then-trim buffer as the other list parsers; a null node gives an empty array.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parses a list element of id/unlocked pairs into a ResultFlag array.
 */
public final class UnlockedItemParser {

    public static ResultFlag[] parseUnlockedItems(XmlParser collectibleListNode) {
        if (collectibleListNode == null) {
            return new ResultFlag[0];
        }

        // Ten initial slots; a full buffer is replaced by one twice its size.
        ResultFlag[] collectibles = new ResultFlag[10];
        int count = 0;

        while (collectibleListNode.parseNext()) {
            if (count == collectibles.length) {
                ResultFlag[] expanded = new ResultFlag[collectibles.length * 2];
                for (int k = 0; k < collectibles.length; k++) {
                    expanded[k] = collectibles[k];
                }
                collectibles = expanded;
            }

            XmlParser child = collectibleListNode.getChild();
            // An item with no child parser yields a null entry.
            ResultFlag collectible = null;
            if (child != null) {
                collectible = new ResultFlag();
                while (child.parseNext()) {
                    String tagname = child.getName();
                    if (tagname.equals("Id")) {
                        collectible.id = Integer.parseInt(child.getContent());
                    } else if (tagname.equals("Unlocked")) {
                        // The comparison ignores case, so True and TRUE give true, and any other
                        // text gives false.
                        collectible.unlocked = "true".equals(child.getContent().toLowerCase());
                    }
                }
            }
            collectibles[count++] = collectible;
        }

        // Shrinks the buffer so its length equals the number of items read.
        if (count < collectibles.length) {
            ResultFlag[] trimmed = new ResultFlag[count];
            for (int k = 0; k < count; k++) {
                trimmed[k] = collectibles[k];
            }
            collectibles = trimmed;
        }

        return collectibles;
    }
}
