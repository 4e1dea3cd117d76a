/*
 * Reads a sequence of XML elements into a ProfileRecord array, one record per element in the order
 * they appear. Each element's child tags fill the record's fields: ids, region, platform, price
 * tier and placement as ints, title, description, url and icon as raw text, and active as a
 * case-insensitive true test. Storage grows by doubling from ten slots and is trimmed to the
 * element count before returning.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class GameInfoParser {

   /**
    * A null parser gives an empty array rather than null, so callers can always loop over the
    * result.
    */
   public static ProfileRecord[] parse(XmlParser xml) {
      // If xml is null there are no games to return
      if (xml == null) {
         return new ProfileRecord[0];
      }
      // Parse one game at a time
      ProfileRecord[] games = new ProfileRecord[10];
      int gameCount;
      // Each pass stores exactly one slot, so gameCount equals the number of elements visited.
      for (gameCount = 0; xml.next(); gameCount++) {
         // Resize games if needed
         if (gameCount == games.length) {
            // With 25 elements the array grows once at 10 and once at 20, reaching 40 slots before
            // trimming back to 25.
            ProfileRecord[] resizedGames = new ProfileRecord[games.length * 2];
            for (int i = 0; i < games.length; i++) {
               resizedGames[i] = games[i];
            }
            games = resizedGames;
         }

         XmlParser xmlChild = xml.getChild();
         ProfileRecord game;
         // If xmlChild is null, game will remain null
         if (xmlChild == null) {
            // The null keeps its slot, so positions in the result still line up with the elements
            // in the document.
            game = null;
         } else {
            game = new ProfileRecord();
            while (xmlChild.next()) {
               String tagName = xmlChild.getTagName();
               if (tagName.equals("GameId")) {
                  // Non-numeric text here throws NumberFormatException out of parse; the text
                  // fields below take content as is.
                  game.gameId = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("Region")) {
                  game.region = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("Platform")) {
                  game.platform = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("PriceTier")) {
                  game.priceTier = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("Title")) {
                  game.title = xmlChild.getContent();
               } else if (tagName.equals("Desc")) {
                  game.description = xmlChild.getContent();
               } else if (tagName.equals("Url")) {
                  game.url = xmlChild.getContent();
               } else if (tagName.equals("Icon")) {
                  game.icon = xmlChild.getContent();
               } else if (tagName.equals("Active")) {
                  // Any value other than true in some casing, such as 1, gives false.
                  game.active = "true".equals(xmlChild.getContent().toLowerCase());
               } else if (tagName.equals("Placement")) {
                  game.placement = Integer.parseInt(xmlChild.getContent());
               }
            }
         }
         games[gameCount] = game;
      }
      // Remove empty games from the array
      if (gameCount < games.length) {
         // When the count is already equal to the length no copy is made.
         ProfileRecord[] trimmed = new ProfileRecord[gameCount];
         for (int i = 0; i < gameCount; i++) {
            trimmed[i] = games[i];
         }
         games = trimmed;
      }

      return games;
   }
}
