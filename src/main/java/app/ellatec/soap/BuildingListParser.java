/*
 * Turns each child of a list element into an ItemRecord and returns them as an exactly sized
 * array. parseBuildings grows a buffer and hands every child parser to parseBuilding, which fills
 * one record field by field.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

/**
 * Converts a list of building elements into an ItemRecord array with no unused slots.
 */
public final class BuildingListParser
{
	public static ItemRecord[] parseBuildings(XmlParser parser)
	{
		// A null parser gives an empty array, not null.
		if (parser == null) return new ItemRecord[0];
		
		ItemRecord[] buildings = new ItemRecord[10];
		int count = 0;
        
        while (parser.next())
        {
        	// A full buffer doubles, so the eleventh building grows it from 10 to 20 slots.
        	if (count == buildings.length)
        	{
        		ItemRecord[] newBuildings = new ItemRecord[buildings.length * 2];
        		for(int i = 0; i < buildings.length; i++) newBuildings[i] = buildings[i];
        		buildings = newBuildings;
            }
            
            buildings[count++] = parseBuilding(parser.getChild());
        }
        
        // Eleven buildings in 20 slots are copied into an 11-slot array, and zero buildings give a
        // 0-length array; exactly 10 skip the copy.
        if (count < buildings.length)
        {
        	ItemRecord[] newBuildings = new ItemRecord[count];
    		for(int i = 0; i < newBuildings.length; i++) newBuildings[i] = buildings[i];
    		buildings = newBuildings;
        }

        return buildings;
	}
	
	private static ItemRecord parseBuilding(XmlParser parser)
	{
		if (parser == null) return null;
		ItemRecord building = new ItemRecord();

        while (parser.next())
        {
        	String nodeName = parser.getTagName();
            
            // Unknown tags are skipped, and a repeated tag overwrites the earlier value.
            if (nodeName.equals("BuffetId"))
            {
            	building.buffetId = Integer.parseInt(parser.getContent());
            }
            else if (nodeName.equals("BuildingId"))
            {
            	building.buildingId = Short.parseShort(parser.getContent());
            }
            else if (nodeName.equals("FloorNr"))
            {
            	building.floorNr = Integer.parseInt(parser.getContent());
            }
            else if (nodeName.equals("Score"))
            {
            	building.score = Integer.parseInt(parser.getContent());
            }
        }
		
		return building;
	}
}
