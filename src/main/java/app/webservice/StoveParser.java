package app.webservice;

import c.a.a.a.markup.MarkupParser;

/**
 * Builds Gift objects from a parsed stove list, storing each element in the Gift field chosen
 * below.
 */
public final class StoveParser {

	/** Method for parsing stoves (Matches: UserId, FloorNr, StoveId, StoveNr, BuildingId)
	 * @param p Parser positioned at the list of stoves
	 */
	public static Gift[] parseStoves(MarkupParser p) {
		// Error check
		if(p == null) {
			// A null parser yields an empty array, never null.
			return new Gift[0];
		}

		
		// Temp variables
		Gift tmp;
		int index;
		String name;
		
		// Create temp result
		Gift[] result = new Gift[10];

		// Loop through all stoves
		index = 0;
		// Each parseNext moves to the next stove element of the list.
		while(p.parseNext()) {
			// Resize result
			if(index == result.length) {
				// Capacity doubles when full: 10, then 20, then 40.
				Gift[] tmp2 = new Gift[result.length * 2];
				for(int i = 0; i < result.length; i++) {
					tmp2[i] = result[i];
				}
				
				result = tmp2;
			}
			
			// A stove without children leaves a null entry in the result. Inside a stove, UserId
			// goes to id, FloorNr to amount, StoveId to fromUserId, StoveNr to toUserId and
			// BuildingId to kind. Unknown elements are skipped, and non-numeric content throws
			// NumberFormatException.
			MarkupParser pNext = p.getChild();
			// Error check
			if(pNext == null)
				tmp = null;
			else {		
				// Create new stove
				tmp = new Gift();

				// Loop through all elements in stove
				while(pNext.parseNext()) {
					// Get name of element
					name = pNext.getName();
					// Handle element
					if(name.equals("UserId"))
						tmp.id = Integer.parseInt(pNext.getContent());
					else if(name.equals("FloorNr"))
						tmp.amount = Integer.parseInt(pNext.getContent());
					else if(name.equals("StoveId"))
						tmp.fromUserId = Integer.parseInt(pNext.getContent());
					else if(name.equals("StoveNr"))
						tmp.toUserId = Integer.parseInt(pNext.getContent());
					else if(name.equals("BuildingId"))
						tmp.kind = Short.parseShort(pNext.getContent());
				}
			}
			
			// Add stove to result list
			result[index] = tmp;	
			index++;
		}

		// Crop result
		if(index < result.length) {
			// Trims to the exact count; for example, 13 stoves in a 20-slot array give a 13-slot
			// result.
			Gift[] tmp2 = new Gift[index];
			for(int i = 0; i < index; i++)
				tmp2[i] = result[i];
			
			result = tmp2;
		}
		
		// Return new stoves
		return result;
	}

}
