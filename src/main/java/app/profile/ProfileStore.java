/*
 * Saves and restores every profile in one binary file through DataFileWriter and DataFileReader.
 * For each profile it writes the name, each trophy's key and progress, and only the submitted
 * scores. Loading rebuilds each profile from the current trophy and leaderboard tables, then
 * copies stored values onto entries whose keys still exist. Both methods synchronise on the store
 * instance, so a save and a load never interleave.
 */
package app.profile;

import app.storage.DataFileReader;
import app.storage.DataFileWriter;

import java.io.IOException;

public final class ProfileStore {

    public final synchronized void saveProfiles(Profile[] profiles) {
        DataFileWriter writer = DataFileWriter.open("pmprofiles.bin");
        if(writer != null) {
            // Counts and trophy progress are written as shorts, so they must stay within short
            // range to read back unchanged.
            writer.writeShort((short) profiles.length);
            for(int i = 0; i < profiles.length; i++) {
                writer.writeString(profiles[i].getName());
                Trophy[] trophies = profiles[i].getTrophies();
                writer.writeShort((short) trophies.length);
                for(int j = 0; j < trophies.length; j++) {
                    writer.writeString(trophies[j].key);
                    writer.writeShort((short) trophies[j].progress);
                }
                Score[] scores = profiles[i].getScores();
                // Submitted scores are counted first because the count is written before the
                // entries. For example, three scores with one submitted write 1, then that one key
                // and its long value.
                int submitted = 0;
                for(int j = 0; j < scores.length; j++) {
                    if(scores[j].submitted) {
                        submitted++;
                    }
                }
                writer.writeShort((short) submitted);
                for(int j = 0; j < scores.length; j++) {
                    if(scores[j].submitted) {
                        writer.writeString(scores[j].key);
                        try {
                            writer.out.writeLong(scores[j].value);
                        }
                        catch(IOException e) {
                        }
                    }
                }
            }
            try {
                writer.out.close();
            }
            catch(IOException e) {
            }
        }
    }

    public final synchronized Profile[] loadProfiles() {
        Profile[] profiles;
        DataFileReader reader = DataFileReader.open("pmprofiles.bin");
        // A missing or unopenable file yields an empty profile array.
        if(reader == null) {
            profiles = new Profile[0];
        }
        else {
            // Fields are read in exactly the order saveProfiles writes them.
            profiles = new Profile[reader.readShort()];
            for(int i = 0; i < profiles.length; i++) {
                String name = reader.readString();
                profiles[i] = new Profile(name);
                int trophyCount = reader.readShort();
                for(int j = 0; j < trophyCount; j++) {
                    String key = reader.readString();
                    int progress = reader.readShort();
                    // Keys no longer in the trophy table are still read and then dropped, which
                    // keeps the stream aligned.
                    Trophy trophy = profiles[i].findTrophy(key);
                    if(trophy != null) {
                        trophy.progress = progress;
                    }
                }
                int scoreCount = reader.readShort();
                for(int j = 0; j < scoreCount; j++) {
                    String key = reader.readString();
                    long value = reader.readLong();
                    Score score = profiles[i].findScore(key);
                    if(score != null) {
                        // setValue marks the score as submitted, so it is written again on the
                        // next save.
                        score.setValue(value);
                    }
                }
            }
            try {
                reader.in.close();
            }
            catch(IOException e) {
            }
        }
        return profiles;
    }
}
