/*
 * Reads a flat list of integers from a MarkupParser: each parseNext step adds the current content,
 * parsed with Integer.parseInt, to an int array that doubles when full and is trimmed at the end.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class IntArrayParser {

    static public int[] parseInts(MarkupParser parser) {
        int[] ia;
        int index;

        if (parser == null) {
            return new int[0];
        }

        index = 0;
        ia = new int[10];

        while (parser.parseNext()) {
            // grow array if needed
            if (index == ia.length) {
                int[] tmp = new int[ia.length * 2];
                for (int i = 0; i < ia.length; i++)
                    tmp[i] = ia[i];
                ia = tmp;
            }

            // Unlike the record parsers, this reads content from the outer parser itself; no child
            // parser is taken.
            ia[index++] = Integer.parseInt(parser.getContent());
        }

        // trim array to actual size
        if (index < ia.length) {
            int[] tmp = new int[index];
            for (int i = 0; i < index; i++)
                tmp[i] = ia[i];
            ia = tmp;
        }

        return ia;
    }
}
