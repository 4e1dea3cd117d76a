package dk.torlatro.android;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads a download config: UTF-8 text whose first line is "version &lt;version&gt;", followed by
 * one line "&lt;file name&gt; &lt;size in bytes&gt;" for each file. File names are relative to the
 * config's own URL. Blank lines are skipped.
 */
public class ConfigReader {

    /**
     * Throws IOException when the version line is missing or a file line is malformed.
     */
    public static LocalConfig read(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        LocalConfig config = new LocalConfig();
        ArrayList<String> files = new ArrayList<String>();
        ArrayList<Long> sizes = new ArrayList<Long>();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            int space = line.lastIndexOf(' ');
            if (space <= 0) {
                throw new IOException("Malformed config line: " + line);
            }
            String key = line.substring(0, space).trim();
            String value = line.substring(space + 1);
            if (config.version == null) {
                if (!key.equals("version")) {
                    throw new IOException("Config does not start with its version");
                }
                config.version = value;
            } else {
                try {
                    sizes.add(Long.parseLong(value));
                } catch (NumberFormatException e) {
                    throw new IOException("Malformed file size: " + line);
                }
                files.add(key);
            }
        }
        if (config.version == null) {
            throw new IOException("Config has no version");
        }
        config.files = files.toArray(new String[files.size()]);
        config.sizes = new long[sizes.size()];
        for (int i = 0; i < config.sizes.length; i++) {
            config.sizes[i] = sizes.get(i);
        }
        return config;
    }
}
