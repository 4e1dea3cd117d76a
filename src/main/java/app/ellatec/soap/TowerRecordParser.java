package app.ellatec.soap;

import app.markup.XmlParser;

public final class TowerRecordParser {

   // Parses an xml document containing tower records and returns them as an array
   public static TimedRecord2[] parse(XmlParser xml) {
      // If xml is null there are no records to return
      if (xml == null) {
         // Null input gives an empty array, never null.
         return new TimedRecord2[0];
      }
      // Parse one record at a time
      TimedRecord2[] towerRecords = new TimedRecord2[10];
      int recordCount;
      // Capacity starts at 10 and doubles when full: 10, 20, 40.
      for (recordCount = 0; xml.next(); recordCount++) {
         // Resize TimedRecord2s if needed
         if (recordCount == towerRecords.length) {
            TimedRecord2[] resizedTowerRecords = new TimedRecord2[towerRecords.length * 2];
            for (int i = 0; i < towerRecords.length; i++) {
               resizedTowerRecords[i] = towerRecords[i];
            }
            towerRecords = resizedTowerRecords;
         }

         XmlParser xmlChild = xml.getChild();
         TimedRecord2 towerRecord;
         // If xmlChild is null, towerRecord will remain null
         if (xmlChild == null) {
            // A child with no content leaves a null entry that is still counted.
            towerRecord = null;
         } else {
            towerRecord = new TimedRecord2();
            while (xmlChild.next()) {
               String tagName = xmlChild.getTagName();
               if (tagName.equals("PetId")) {
                  towerRecord.petId = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("FloorNr")) {
                  towerRecord.floorNr = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("FinishTime")) {
                  // FinishTime is parsed as long and may exceed the int range.
                  towerRecord.timestamp = Long.parseLong(xmlChild.getContent());
               } else if (tagName.equals("Score")) {
                  towerRecord.score = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("Name")) {
                  towerRecord.name = xmlChild.getContent();
               } else if (tagName.equals("BuildingId")) {
                  // BuildingId must fit a short, -32768..32767, or parsing throws and aborts the
                  // whole parse.
                  towerRecord.buildingId = Short.parseShort(xmlChild.getContent());
               }
            }
         }
         towerRecords[recordCount] = towerRecord;
      }
      // Remove empty TimedRecord2s from the array
      if (recordCount < towerRecords.length) {
         // This drops spare capacity only; null entries remain.
         TimedRecord2[] trimmed = new TimedRecord2[recordCount];
         for (int i = 0; i < recordCount; i++) {
            trimmed[i] = towerRecords[i];
         }
         towerRecords = trimmed;
      }

      return towerRecords;
   }
}
