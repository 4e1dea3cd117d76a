package app.ellatec.soap;

import app.markup.XmlParser;

public final class LeaderboardParser {

   // Parses an xml containing leaderboard data and returns the entries as an array
   public static ReportRecord[] parse(XmlParser xml) {
      // If xml is null there are no entries to return
      if (xml == null) {
         // Null input gives an empty array, never null.
         return new ReportRecord[0];
      }
      // Parse one report at a time
      ReportRecord[] reports = new ReportRecord[10];
      int reportCount;
      // Capacity starts at 10 and doubles when full.
      for (reportCount = 0; xml.next(); reportCount++) {
         // Resize reports if needed
         if (reportCount == reports.length) {
            ReportRecord[] resizedReports = new ReportRecord[reports.length * 2];
            for (int i = 0; i < reports.length; i++) {
               resizedReports[i] = reports[i];
            }
            reports = resizedReports;
         }

         XmlParser xmlChild = xml.getChild();
         ReportRecord report;
         // If xmlChild is null, report will remain null
         if (xmlChild == null) {
            // A child with no content leaves a null entry in the result.
            report = null;
         } else {
            report = new ReportRecord();
            while (xmlChild.next()) {
               String tagName = xmlChild.getTagName();
               if (tagName.equals("UserId")) {
                  // Non-numeric ids or scores throw NumberFormatException and abort the parse.
                  report.userId = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("UserName")) {
                  report.userName = xmlChild.getContent();
               } else if (tagName.equals("PetId")) {
                  report.petId = Integer.parseInt(xmlChild.getContent());
               } else if (tagName.equals("PetName")) {
                  report.petName = xmlChild.getContent();
               } else if (tagName.equals("PetScore")) {
                  report.petScore = Integer.parseInt(xmlChild.getContent());
               }
            }
         }
         reports[reportCount] = report;
      }
      // Remove empty reports from the array
      if (reportCount < reports.length) {
         // This trims spare slots; null entries stay. For example, 25 entries in 40 slots become
         // 25.
         ReportRecord[] trimmed = new ReportRecord[reportCount];
         for (int i = 0; i < reportCount; i++) {
            trimmed[i] = reports[i];
         }
         reports = trimmed;
      }

      return reports;
   }
}
