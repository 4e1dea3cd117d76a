/*
 * Writes an array of profiles to pmprofiles.bin and reads it back through SaveWriter and
 * SaveReader; both methods are synchronized on the store. Each profile is stored as its name, then
 * a count and title/progress pairs for every product, then a count and label/time pairs for
 * submitted highscores only. Loading rebuilds each profile from the current catalogs and applies
 * only the saved entries whose title or label still exists there.
 */
package app.model;

import app.bits.SaveReader;
import app.bits.SaveWriter;

import java.io.IOException;

public final class ProfileStore
{

    public ProfileStore()
    {
    }

    /**
     * If SaveWriter.open returns null, nothing is written and no error is reported.
     */
    public final synchronized void save(Profile aprofile[])
    {
        SaveWriter savewriter = SaveWriter.open("pmprofiles.bin");
        if(savewriter != null)
        {
            // Counts and progress are written as shorts, so values above 32767 would wrap. load
            // reads the fields back in exactly this order.
            savewriter.writeShort((short)aprofile.length);
            for(int i = 0; i < aprofile.length; i++)
            {
                savewriter.writeString(aprofile[i].getName());
                Product aproduct[] = aprofile[i].getItems();
                savewriter.writeShort((short)aproduct.length);
                for(int j = 0; j < aproduct.length; j++)
                {
                    savewriter.writeString(aproduct[j].title);
                    savewriter.writeShort((short)aproduct[j].progress);
                }

                Highscore ahighscore[] = aprofile[i].getScores();
                // Submitted scores are counted first because the count must come before their
                // entries. For example, two submitted out of three writes 2 and then two
                // label/time pairs.
                int k = 0;
                for(int l = 0; l < ahighscore.length; l++)
                    if(ahighscore[l].submitted)
                        k++;

                savewriter.writeShort((short)k);
                for(int i1 = 0; i1 < ahighscore.length; i1++)
                    if(ahighscore[i1].submitted)
                    {
                        savewriter.writeString(ahighscore[i1].label);
                        try
                        {
                            // The time goes straight through the output stream as a long, matching
                            // readLong in load; a write failure is silently skipped.
                            savewriter.output.writeLong(ahighscore[i1].time);
                        }
                        catch(IOException ioexception) { }
                    }

            }

            try
            {
                savewriter.output.close();
            }
            catch(IOException ioexception1) { }
        }
    }

    /**
     * Returns an empty array when the file cannot be opened. A saved product or score whose name
     * is absent from the rebuilt profile is still read, so the stream stays in step, and then
     * dropped.
     */
    public final synchronized Profile[] load()
    {
        SaveReader savereader = SaveReader.open("pmprofiles.bin");
        Profile aprofile[];
        if(savereader == null)
        {
            aprofile = new Profile[0];
        } else
        {
            aprofile = new Profile[savereader.readShort()];
            for(int i = 0; i < aprofile.length; i++)
            {
                String s = savereader.readString();
                aprofile[i] = new Profile(s);
                short word0 = savereader.readShort();
                for(int j = 0; j < word0; j++)
                {
                    String s1 = savereader.readString();
                    short word1 = savereader.readShort();
                    Product product = aprofile[i].findItem(s1);
                    if(product != null)
                        product.progress = word1;
                }

                short word2 = savereader.readShort();
                for(int k = 0; k < word2; k++)
                {
                    String s2 = savereader.readString();
                    long l = savereader.readLong();
                    Highscore highscore = aprofile[i].findScore(s2);
                    if(highscore != null)
                        highscore.recordTime(l);
                }

            }

            try
            {
                savereader.input.close();
            }
            catch(IOException ioexception) { }
        }
        return aprofile;
    }
}
