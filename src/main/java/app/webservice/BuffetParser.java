/*
 * Turns a list of buffet elements from a MarkupParser into a Buffet array: for each step of
 * parseNext, parseBuffets passes getChild() to parseBuffet, which fills one Buffet by matching
 * child element names.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class BuffetParser
{
	/**
	 * A null parser gives an empty array, not null; for 25 entries the buffer grows 10 to 20 to 40
	 * and is then trimmed to 25.
	 */
	public static Buffet[] parseBuffets(MarkupParser parser)
	{
		if (parser == null)
		return new Buffet[0];
		
		Buffet[] buffets = new Buffet[10];
		int count = 0;
		while (parser.parseNext())
		{
			// Grow the array by doubling when it is full
			if (count == buffets.length)
			{
				Buffet[] newBuffets = new Buffet[buffets.length * 2];
				for (int n = 0; n < buffets.length; n++)
				newBuffets[n] = buffets[n];
				buffets = newBuffets;
			}

			// A null child makes parseBuffet return null, which leaves a null slot in the returned
			// array.
			buffets[count++] = BuffetParser.parseBuffet(parser.getChild());
		}

		// Trim the array to the number of parsed entries
		if (count < buffets.length)
		{
			Buffet[] newBuffets = new Buffet[count];
			for (int n = 0; n < count; n++)
			newBuffets[n] = buffets[n];
			buffets = newBuffets;
		}

		return buffets;
	}

	private static Buffet parseBuffet(MarkupParser parser)
	{
		if (parser == null)
		return null;

		Buffet buffet = new Buffet();
		while (parser.parseNext())
		{
			String elementName = parser.getName();
			// Names are matched case-sensitively; unknown names are skipped, a missing name leaves
			// its field 0, and non-numeric content throws NumberFormatException.
			if (elementName.equals("BuffetId"))
			buffet.buffetId = Integer.parseInt(parser.getContent());
			else if (elementName.equals("CostCrown"))
			buffet.costCrown = Integer.parseInt(parser.getContent());
			else if (elementName.equals("CostRuby"))
			buffet.costRuby = Integer.parseInt(parser.getContent());
			else if (elementName.equals("CostSapphire"))
			buffet.costSapphire = Integer.parseInt(parser.getContent());
			else if (elementName.equals("ChefHat"))
			buffet.chefHat = Integer.parseInt(parser.getContent());
			else if (elementName.equals("Plates"))
			buffet.plates = Integer.parseInt(parser.getContent());
		}

		return buffet;
	}
}
