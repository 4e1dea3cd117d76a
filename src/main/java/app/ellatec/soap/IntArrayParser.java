/*
 * Reads each sibling XML node's text as an int and returns the values in document order, growing a
 * buffer by doubling and trimming it to the node count.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

/**
 * Converts XML nodes into int arrays.
 */
public final class IntArrayParser {

    /**
     * Parses integer nodes into an int array.
     * 
     * @param source Source parser
     * @return Parsed integer values
     */
    public static int[] parseIntArray(XmlParser source) {
        // A null source returns this empty array.
        int[] results = new int[0];

        if (source != null) {
            results = new int[10];
            int count = 0;

            while (source.next()) {
                if (count == results.length) {
                    int[] expanded = new int[results.length * 2];
                    for (int index = 0; index < results.length; index++) {
                        expanded[index] = results[index];
                    }
                    results = expanded;
                }

                int writeIndex = count;
                count++;
                // Uses the node's own content rather than its children; non-numeric text throws
                // NumberFormatException.
                results[writeIndex] = Integer.parseInt(source.getContent());
            }

            // Unused slots hold 0, so trimming keeps them from looking like parsed zeros.
            if (count < results.length) {
                int[] trimmed = new int[count];
                for (int copyIndex = 0; copyIndex < count; copyIndex++) {
                    trimmed[copyIndex] = results[copyIndex];
                }
                results = trimmed;
            }
        }

        return results;
    }

}
