/*
 * Reads each element the parser steps through into an ItemIdHolder, keeping only the integer
 * content of a BuildingId child tag. Results go into a ten-slot array that doubles when full and
 * is trimmed to the record count before it is returned.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parser for list of building references.
 */
public final class BuildingRefParser
{
    /**
     * Parses list of building references from a XML parser.
     *
     * @param xmlParser the XML parser.
     * @return the list of building references.
     */
    public static ItemIdHolder[] parseBuildingRefs(final XmlParser xmlParser)
    {
        // A null parser gives an empty array rather than null.
        if (xmlParser == null)
        {
            return new ItemIdHolder[0];
        }

        ItemIdHolder[] buildingRefs = new ItemIdHolder[10];
        int buildingRefNr = 0;

        while (xmlParser.parseNext())
        {
            // Grow list?
            if (buildingRefNr == buildingRefs.length)
            {
                // Doubling the capacity when full, so 10 slots become 20 and the existing
                // references are copied over.
                ItemIdHolder[] nextList = new ItemIdHolder[buildingRefs.length * 2];

                for (int i = 0; i < buildingRefs.length; i++)
                {
                    nextList[i] = buildingRefs[i];
                }

                buildingRefs = nextList;
            }

            // Parse building ref.
            ItemIdHolder buildingRef = null;
            // An element without a child parser still adds a slot, holding null.
            XmlParser refParser = xmlParser.getChild();

            if (refParser != null)
            {
                buildingRef = new ItemIdHolder();

                while (refParser.parseNext())
                {
                    String staticName = refParser.getName();

                    // Other tags are ignored; without a BuildingId tag the holder's field is left
                    // untouched, and non-numeric content throws NumberFormatException.
                    if (staticName.equals("BuildingId"))
                    {
                        buildingRef.buildingId = Integer.parseInt(refParser.getContent());
                    }
                }
            }

            buildingRefs[buildingRefNr++] = buildingRef;
        }

        // Clean up list.
        if (buildingRefNr < buildingRefs.length)
        {
            // Trims to the exact count, for example 4 references give a 4-element array.
            ItemIdHolder[] newList = new ItemIdHolder[buildingRefNr];

            for (int i = 0; i < newList.length; i++)
            {
                newList[i] = buildingRefs[i];
            }

            buildingRefs = newList;
        }

        return buildingRefs;
    }
}
