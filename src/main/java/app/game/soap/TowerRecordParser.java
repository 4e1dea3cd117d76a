/*
 * Reads the sibling elements under an XmlParser into TowerRecord objects, one per element, with
 * pet, floor, time, score, name and building values taken from child elements by exact name. The
 * array starts at 10 slots, doubles when full and is trimmed at the end; a null parser gives an
 * empty array.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class TowerRecordParser {
    public static TowerRecord[] parseTowerRecords(XmlParser xml) {
        if (xml == null) {
            return new TowerRecord[0];
        } else {
            TowerRecord[] records = new TowerRecord[10];
            int counter = 0;
            while (xml.parseNext()) {
                // Resize if needed.
                if (counter == records.length) {
                    // For 25 records the array goes 10, 20, 40 and is trimmed to 25 afterwards.
                    TowerRecord[] temp = new TowerRecord[records.length * 2];
                    for (int i = 0; i < records.length; i++) {
                        temp[i] = records[i];
                    }
                    records = temp;
                }
                XmlParser child = xml.getChild();
                TowerRecord record;
                // A record element without children is kept as a null entry.
                if (child == null) {
                    record = null;
                } else {
                    record = new TowerRecord();
                    while (child.parseNext()) {
                        String name = child.getName();
                        if (name.equals("PetId")) {
                            record.petId = Integer.parseInt(child.getContent());
                        } else if (name.equals("FloorNr")) {
                            record.floorNr = Integer.parseInt(child.getContent());
                        } else if (name.equals("FinishTime")) {
                            // FinishTime is read as a long, so values past the int range are
                            // accepted.
                            record.finishTime = Long.parseLong(child.getContent());
                        } else if (name.equals("Score")) {
                            record.score = Integer.parseInt(child.getContent());
                        } else if (name.equals("Name")) {
                            record.name = child.getContent();
                        } else if (name.equals("BuildingId")) {
                            // Short.parseShort throws NumberFormatException for text outside
                            // -32768 to 32767, e.g. 40000.
                            record.buildingId = Short.parseShort(child.getContent());
                        }
                    }
                }
                records[counter++] = record;
            }
            // Trim extra space.
            if (counter < records.length) {
                // Exactly 10 or 20 records fill the array, so this copy is skipped.
                TowerRecord[] temp = new TowerRecord[counter];
                for (int i = 0; i < counter; i++) {
                    temp[i] = records[i];
                }
                records = temp;
            }
            return records;
        }
    }
}
