/*
 * Turns a run of sibling XML elements into a MinigameResult array, one entry per element in
 * document order. Each element's children are matched by exact tag name and copied into fields,
 * numbers through Integer.parseInt and flags by a case-insensitive compare with true. The array
 * starts with ten slots, doubles when full and is cut to the exact count at the end.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class FeatureItemParser {

   // Parses an XML document of feature items and returns them as an array
   public static MinigameResult[] parse(XmlParser xml) {
      // If xml is null there are no games to return
      if (xml == null) {
         return new MinigameResult[0];
      }
      // Parse one game at a time
      MinigameResult[] games = new MinigameResult[10];
      int gameCount;
      // The loop runs once per element that xml.next() moves to, so gameCount ends as the number
      // of elements read, including those stored as null.
      for (gameCount = 0; xml.next(); gameCount++) {
         // Resize games if needed
         if (gameCount == games.length) {
            // The eleventh element grows the array from 10 to 20 slots, the twenty-first from 20
            // to 40.
            MinigameResult[] resizedGames = new MinigameResult[games.length * 2];
            for (int i = 0; i < games.length; i++) {
               resizedGames[i] = games[i];
            }
            games = resizedGames;
         }

         XmlParser xmlChild = xml.getChild();
         MinigameResult game;
         // If xmlChild is null, game will remain null
         if (xmlChild == null) {
            game = null;
         } else {
            // Tags that never appear leave the field at the value MinigameResult gives it on
            // construction, and unknown tags are skipped.
            game = new MinigameResult();
            while (xmlChild.next()) {
               String tagName = xmlChild.getTagName();
               if (tagName.equals("UID")) {
                  // Non-numeric or empty content makes Integer.parseInt throw
                  // NumberFormatException, and the exception leaves this method.
                  game.uid = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("Type")) {
                  game.type = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("FeatureId")) {
                  game.featureId = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("CrownCost")) {
                  game.crownCost = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("RubyCost")) {
                  game.rubyCost = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("SapphireCost")) {
                  game.sapphireCost = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("IsInstrument")) {
                  // Lowercasing first means True or TRUE count as true; any other text, such as 1
                  // or yes, gives false.
                  game.isInstrument = "true".equals(xmlChild.getContent().toLowerCase());
               } else if (tagName.equals("UnlockLevel")) {
                  game.unlockLevel = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("isNew")) {
                  game.isNew = "true".equals(xmlChild.getContent().toLowerCase());
               }
            }
         }
         games[gameCount] = game;
      }
      // Remove empty games from the array
      if (gameCount < games.length) {
         // Trimming is skipped when the count equals the capacity, e.g. exactly 10 or 20 elements,
         // because the array is then already full.
         MinigameResult[] trimmed = new MinigameResult[gameCount];
         for (int i = 0; i < gameCount; i++) {
            trimmed[i] = games[i];
         }
         games = trimmed;
      }

      return games;
   }
}
