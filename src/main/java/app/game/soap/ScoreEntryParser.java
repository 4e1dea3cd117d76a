/*
 * Builds a ScoreEntry array from the sibling elements under an XmlParser, one entry per element,
 * with user and pet fields read from child elements by exact name. The array starts at 10 slots,
 * doubles when full and is trimmed afterwards; a null parser gives an empty array.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class ScoreEntryParser {
    public static ScoreEntry[] parseScores(XmlParser xml) {
        if (xml == null) {
            return new ScoreEntry[0];
        } else {
            ScoreEntry[] entries = new ScoreEntry[10];
            int counter = 0;
            while (xml.parseNext()) {
                // Resize if needed.
                if (counter == entries.length) {
                    // Doubling from 10 means 25 entries pass through sizes 10, 20 and 40 before
                    // the final trim to 25.
                    ScoreEntry[] temp = new ScoreEntry[entries.length * 2];
                    for (int i = 0; i < entries.length; i++) {
                        temp[i] = entries[i];
                    }
                    entries = temp;
                }
                XmlParser child = xml.getChild();
                ScoreEntry item;
                // An element with no children becomes a null entry in the result.
                if (child == null) {
                    item = null;
                } else {
                    item = new ScoreEntry();
                    while (child.parseNext()) {
                        String name = child.getName();
                        if (name.equals("UserId")) {
                            item.userId = Integer.parseInt(child.getContent());
                        } else if (name.equals("UserName")) {
                            // UserName and PetName keep the element text unchanged, while the
                            // three numeric fields throw NumberFormatException on non-integer
                            // text.
                            item.userName = child.getContent();
                        } else if (name.equals("PetId")) {
                            item.petId = Integer.parseInt(child.getContent());
                        } else if (name.equals("PetName")) {
                            item.petName = child.getContent();
                        } else if (name.equals("PetScore")) {
                            item.petScore = Integer.parseInt(child.getContent());
                        }
                    }
                }
                entries[counter++] = item;
            }
            // Trim extra space.
            if (counter < entries.length) {
                // With exactly 10 or 20 entries the array is already full and is returned without
                // copying.
                ScoreEntry[] temp = new ScoreEntry[counter];
                for (int i = 0; i < counter; i++) {
                    temp[i] = entries[i];
                }
                entries = temp;
            }
            return entries;
        }
    }
}
