/*
 * Serialises profiles to a binary file named pmprofiles.bin through DataFileWriter and reads them
 * back through DataFileReader. Both methods synchronize on the store instance. Loading rebuilds
 * each Profile from the current definition tables and then copies saved progress and scores onto
 * entries whose names match, so only definitions that still exist receive saved data.
 */
package app.loader;

import app.storage2.DataFileReader;
import app.storage2.DataFileWriter;

import java.io.IOException;

public final class ProfileStore {
    public final synchronized void saveProfiles(Profile[] profiles) {
        DataFileWriter writer = DataFileWriter.open("pmprofiles.bin");
        if (writer == null) return;

        // File layout: a short profile count, then for each profile a UTF name, a short
        // achievement count followed by UTF class name and short progress pairs, and a short count
        // of submitted highscores followed by UTF id and long score pairs. Counts above 32767 wrap
        // when cast to short.
        writer.writeShort((short) profiles.length);
        for (int i = 0; i < profiles.length; i++) {
            writer.writeUTF(profiles[i].getName());

            Achievement[] achievements = profiles[i].getAchievements();
            writer.writeShort((short) achievements.length);
            for (int j = 0; j < achievements.length; j++) {
                writer.writeUTF(achievements[j].className);
                writer.writeShort((short) achievements[j].progress);
            }

            Highscore[] highscores = profiles[i].getHighscores();

            // Submitted entries are counted first because the count must precede them in the
            // stream, and unsubmitted entries are left out.
            int count = 0;
            for (int j = 0; j < highscores.length; j++)
                if (highscores[j].submitted)
                    ++count;
            writer.writeShort((short)count);
            for (int j = 0; j < highscores.length; j++) {
                if (highscores[j].submitted) {
                    writer.writeUTF(highscores[j].id);
                    try {
                        writer.out.writeLong(highscores[j].score);
                    } catch (IOException e) { }
                }
            }
        }

        try {
            writer.out.close();
        } catch (IOException e) { }
    }

    public final synchronized Profile[] loadProfiles() {
            DataFileReader reader = DataFileReader.open("pmprofiles.bin");
            // When the file cannot be opened, the result is an empty array rather than null.
            if (reader == null)
                return new Profile[0];

            Profile[] profiles = new Profile[reader.readShort()];
            for (int i = 0; i < profiles.length; i++) {
                String profileName = reader.readUTF();
                profiles[i] = new Profile(profileName);

                short achievementCount = reader.readShort();
                for (int j = 0; j < achievementCount; j++) {
                    String className = reader.readUTF();
                    int progress = reader.readShort();

                    // Each pair is read even when its name is unknown, which keeps the stream
                    // aligned for the next entry; unknown names are dropped.
                    Achievement a = profiles[i].findAchievement(className);
                    if (a != null) a.progress = progress;
                }

                short highscoreCount = reader.readShort();
                for (int j = 0; j < highscoreCount; j++) {
                    String id = reader.readUTF();
                    long score = reader.readLong();

                    Highscore s = profiles[i].findHighscore(id);
                    if (s != null) s.setScore(score);
                }
            }

            try {
                reader.in.close();
            } catch (IOException e) { }
            return profiles;
    }
}
