package dk.torlatro.android;

/**
 * A download config as ConfigReader reads it: the resources' version and the files that make
 * them up, each with its size in bytes. Kept in the data folder as ".downloadConfig" once every
 * file has arrived.
 */
public class LocalConfig {
    public String version;
    public String[] files;
    public long[] sizes;

    /** The sum of all file sizes. */
    public long totalBytes() {
        long total = 0;
        for (long size : sizes) {
            total += size;
        }
        return total;
    }
}
