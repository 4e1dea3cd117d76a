/*
 * Builds an array of TimedItemRecord2 from the repeated elements under a parser, reading FloorNr,
 * FloorType, FinishTime and BuildingId from each element's children. A growable buffer collects
 * one entry per element, and it is then cut down to the number of elements seen. Parsing is
 * strict: text that is not a valid number throws, and no partial result is returned.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class FloorArrayParser {
    
    public static TimedItemRecord2[] parseFloors(XmlParser parser) {
        
        TimedItemRecord2[] floors;

        // Null input returns a zero-length array, never null.
        if (parser == null) {
            
            floors = new TimedItemRecord2[0];

        } else {
            
            TimedItemRecord2[] buffer = new TimedItemRecord2[10];
            int count = 0;
            
            while (parser.next()) {

                // When the count reaches capacity, the contents move to an array twice the size:
                // 10, then 20, then 40.
                if (count == buffer.length) {
                    TimedItemRecord2[] temp = new TimedItemRecord2[buffer.length * 2];
                    for (int i = 0; i < buffer.length; i += 1) temp[i] = buffer[i];
                    buffer = temp;
                }
                
                int idx = count++;

                XmlParser child = parser.getChild();
                
                // A childless element keeps its place as a null entry, so indexes still line up
                // with element order.
                if (child == null) {
                
                    buffer[idx] = null;
                    
                } else {
                    
                    TimedItemRecord2 floor = new TimedItemRecord2();
                    
                    // Tags that match none of the four names are ignored. A missing tag leaves
                    // that field at the value a new TimedItemRecord2 starts with.
                    while (child.next()) {
                        

                        String tag = child.getTagName();
                        
                        if (tag.equals("FloorNr")) {
                            
                            floor.floorNr = Integer.parseInt(child.getContent());
                            continue;
                        }
                        
                        if (tag.equals("FloorType")) {
                            
                            floor.floorType = Integer.parseInt(child.getContent());
                            continue;
                        }
                        
                        if (tag.equals("FinishTime")) {
                            
                            floor.timestamp = Long.parseLong(child.getContent());
                            continue;
                        }
                        
                        if (tag.equals("BuildingId")) {
                            
                            // Short.parseShort accepts only -32768 to 32767, so a BuildingId of
                            // 40000 throws NumberFormatException.
                            floor.buildingId = Short.parseShort(child.getContent());
                        }
                    }                    
                    buffer[idx] = floor;
                }
            }
            
            // A count equal to capacity, such as 10 or 20, returns the buffer itself without
            // copying.
            if (count < buffer.length) {
                
                floors = new TimedItemRecord2[count];
                
                for (int i = 0; i < count; i += 1) floors[i] = buffer[i];
                
            } else {
                
                floors = buffer;
            }
        }
        return floors;
    }
}
