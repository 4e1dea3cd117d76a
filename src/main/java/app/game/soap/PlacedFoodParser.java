/*
 * Turns an XML list of placed food entries into a TimedDetails array. parse steps through the
 * list's elements, reads each entry's named fields into a new TimedDetails, and gathers them in a
 * growable buffer that is trimmed to the exact count at the end. A null parser gives an empty
 * array rather than null.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * PlacedFoodParser object.
 */
public final class PlacedFoodParser {

	public static app.game.soap.TimedDetails [] parse( app.xml.XmlParser parser ) {
		if ( parser == null )
			return new TimedDetails[ 0 ];

		int itemCount = 0;
		// The buffer starts with room for 10 entries and doubles when full. The 11th entry grows
		// it to 20 and the 21st grows it to 40.
		TimedDetails [] items = new TimedDetails[ 10 ];

		while ( parser.parseNext() ) {
			if ( itemCount == items.length ) {
				TimedDetails [] tmp = new TimedDetails[ items.length * 2 ];
				for ( int i = 0; i < items.length; ++i ) {
					tmp[ i ] = items[ i ];
				}
				items = tmp;
			}

			// Read items from "parser" (the array)
			// Read one item
			TimedDetails item;
			XmlParser item_parser = parser.getChild();
			// An entry with no child content is stored as a null slot, so it keeps its position in
			// the list.
			if ( item_parser == null )
				item = null;
			else {
				item = new TimedDetails();
				while ( item_parser.parseNext() ) {
					String name = item_parser.getName();
					if ( name.equals( "UserId" ) ) {
						String value = item_parser.getContent();
						item.userId = Integer.parseInt( value );
					} else if ( name.equals( "FloorNr" ) ) {
						String value = item_parser.getContent();
						item.floorNr = Integer.parseInt( value );
					} else if ( name.equals( "FoodId" ) ) {
						String value = item_parser.getContent();
						item.foodId = Integer.parseInt( value );
					} else if ( name.equals( "LastChanged" ) ) {
						String value = item_parser.getContent();
						// The LastChanged element is stored as the long timestamp.
						item.timestamp = Long.parseLong( value );
					} else if ( name.equals( "ServingsLeft" ) ) {
						String value = item_parser.getContent();
						item.servingsLeft = Integer.parseInt( value );
					} else if ( name.equals( "Placement" ) ) {
						String value = item_parser.getContent();
						item.placement = Integer.parseInt( value );
					} else if ( name.equals( "BuildingId" ) ) {
						String value = item_parser.getContent();
						// Short.parseShort throws NumberFormatException for values outside -32768
						// to 32767.
						item.buildingId = Short.parseShort( value );
					}
				}
			}

			items[ itemCount++ ] = item;
		}

		// With no entries this returns a length 0 array. With exactly 10, 20, 40 and so on
		// entries, the buffer is already full and is returned as is.
		if ( itemCount < items.length ) {
			TimedDetails [] tmp = new TimedDetails[ itemCount ];
			for ( int i = 0; i < itemCount; ++i ) {
				tmp[ i ] = items[ i ];
			}
			return tmp;
		}

		// No need to shrink the result array
		return items;
	}
}
