/*
 * Reads the repeated elements under a parser into an array of ScoreRecord, taking SlotNr,
 * CostCrown, CostRuby, CostSapphire and ChefHat from each element's children as ints. Entries land
 * in a buffer that doubles when full and is trimmed to the element count at the end. Elements
 * without children become null entries, and unknown tags are skipped.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class SlotArrayParser {
    
    public static ScoreRecord[] parseSlots(XmlParser parser) {
        
        ScoreRecord[] slots;
        
        // Null input gives an empty array, so a caller never receives null from this method.
        if (parser == null) {
            
            slots = new ScoreRecord[0];
            
        } else {
            
            ScoreRecord[] buffer = new ScoreRecord[10];
            int count = 0;
            
            while (parser.next()) {

                // The buffer starts at 10 slots. The eleventh element doubles it to 20 and the
                // twenty-first to 40, and each growth copies every existing entry.
                if (count == buffer.length) {
                    ScoreRecord[] temp = new ScoreRecord[buffer.length * 2];
                    for (int i = 0; i < buffer.length; i += 1) temp[i] = buffer[i];
                    buffer = temp;
                }
                
                int idx = count++;

                XmlParser child = parser.getChild();
                
                // The index was already taken, so a missing child still produces an entry, which
                // is null.
                if (child == null) {
                
                    buffer[idx] = null;
                    
                } else {
                    
                    ScoreRecord slot = new ScoreRecord();
                    
                    // Each tag is matched by exact, case-sensitive name. A later duplicate
                    // overwrites the earlier value, and a tag that is absent leaves the field at
                    // the starting value of a new ScoreRecord.
                    while (child.next()) {
                        
                        String tag = child.getTagName();
                        
                        if (tag.equals("SlotNr")) {

                            // Integer.parseInt throws NumberFormatException on empty or
                            // non-numeric text, and that aborts the whole array.
                            slot.slotNr = Integer.parseInt(child.getContent());
                            continue;
                        }
                        
                        if (tag.equals("CostCrown")) {
                            
                            slot.costCrown = Integer.parseInt(child.getContent());
                            continue;
                        }
                        
                        if (tag.equals("CostRuby")) {
                            
                            slot.costRuby = Integer.parseInt(child.getContent());
                            continue;
                        }
                        
                        if (tag.equals("CostSapphire")) {
                            
                            slot.costSapphire = Integer.parseInt(child.getContent());
                            continue;
                        }
                        
                        if (tag.equals("ChefHat")) {
                            
                            // ChefHat is the last check, so it needs no continue to skip the ones
                            // after it.
                            slot.chefHat = Integer.parseInt(child.getContent());
                        }
                        
                    }
                    
                    buffer[idx] = slot;
                }
            }
            
            // Exactly 10, 20 or 40 elements return the buffer itself; any other count is copied
            // into an array of that length.
            if (count < buffer.length) {
                
                slots = new ScoreRecord[count];
                
                for (int i = 0; i < count; i += 1) slots[i] = buffer[i];
                
            } else {
                
                slots = buffer;
            }
        }        
        return slots;
    }
}
