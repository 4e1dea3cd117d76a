/*
 * Collects the repeated elements under a parser into an array of FlagRecord, reading an int Id and
 * a boolean Unlocked flag from each element's children. The buffer doubles from 10 slots as needed
 * and is trimmed to the element count.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class UnlockedItemArrayParser {

    public static FlagRecord[] parseUnlockedItems(XmlParser parser) {

        FlagRecord[] unlockedItems;

        // Null input produces a zero-length array, never null.
        if (parser == null) {

            unlockedItems = new FlagRecord[0];

        } else {

            FlagRecord[] buffer = new FlagRecord[10];
            int count = 0;

            while (parser.next()) {

                if (count == buffer.length) {
                    FlagRecord[] temp = new FlagRecord[buffer.length * 2];
                    for (int i = 0; i < buffer.length; i += 1) {
                        temp[i] = buffer[i];
                    }
                    buffer = temp;
                }

                int idx = count++;

                XmlParser child = parser.getChild();

                if (child == null) {

                    // A childless element leaves a null entry at its position.
                    buffer[idx] = null;

                } else {

                    FlagRecord unlockedItem = new FlagRecord();

                    while (child.next()) {

                        String tag = child.getTagName();

                        if (tag.equals("Id")) {

                            unlockedItem.id = Integer.parseInt(child.getContent());
                            continue;
                        }
                        if (tag.equals("Unlocked")) {

                            // The flag is true only when the text is true in any letter case, such
                            // as True or TRUE. Other text, for example 1 or yes, gives false.
                            unlockedItem.enabled = "true".equals(child.getContent().toLowerCase());
                        }
                    }
                    buffer[idx] = unlockedItem;
                }
            }
            // A count that equals the capacity, for instance 10, returns the buffer without
            // copying.
            if (count < buffer.length) {

                unlockedItems = new FlagRecord[count];

                for (int i = 0; i < count; i += 1) {
                    unlockedItems[i] = buffer[i];
                }

            } else {

                unlockedItems = buffer;
            }
        }
        return unlockedItems;
    }
}
