package dk.torlatro.android;

import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The download thread of PMDownloadActivity. It fetches the config from the config URL, reports
 * the total size (message 4) and waits for setAllowed (unless the user agreed before a retry),
 * then fetches every file the config names into the data folder, reporting the bytes so far
 * (message 2). The config is written last, as
 * ".downloadConfig", so only a finished download satisfies ensureDownloaded; then message 0.
 * Any failure sends message 1 with a text whose first line is for the user. It stops when
 * interrupted.
 */
public class Downloader implements Runnable {
    private static final int MESSAGE_COMPLETE = 0;
    private static final int MESSAGE_ERROR = 1;
    private static final int MESSAGE_PROGRESS = 2;
    private static final int MESSAGE_BEGIN_DOWNLOAD = 4;
    private static final int TIMEOUT_MS = 15000;

    private final PMDownloadActivity activity;
    /** null until the user has answered the size question. */
    private Boolean allowed;

    /** Total bytes of the files the config names; set before message 4. */
    public long totalBytes;

    public Downloader(PMDownloadActivity activity) {
        this.activity = activity;
    }

    /** The user's answer to the size question; wakes the waiting thread. */
    public synchronized void setAllowed(boolean allowed) {
        this.allowed = allowed;
        notifyAll();
    }

    private synchronized boolean awaitAllowed() throws InterruptedException {
        while (allowed == null) {
            wait();
        }
        return allowed;
    }

    private void send(int what, Object obj) {
        activity.messageHandler.obtainMessage(what, obj).sendToTarget();
    }

    public void run() {
        Intent intent = activity.getIntent();
        String configUrl = intent.getStringExtra("PMDownloadActivity_config_url");
        String configVersion = intent.getStringExtra("PMDownloadActivity_config_version");
        String dataPath = intent.getStringExtra("PMDownloadActivity_data_path");
        String userAgent = intent.getStringExtra("PMDownloadActivity_user_agent");

        if (!activity.isOnline()) {
            send(MESSAGE_ERROR, PMDownloadActivity.STRING_NO_INTERNET);
            return;
        }
        File dataFolder = new File(dataPath);
        if (!dataFolder.isDirectory() && !dataFolder.mkdirs()) {
            send(MESSAGE_ERROR, PMDownloadActivity.STRING_NO_SDCARD + "\n" + dataFolder);
            return;
        }
        try {
            ByteArrayOutputStream configBytes = new ByteArrayOutputStream();
            fetch(new URL(configUrl), userAgent, configBytes, -1);
            LocalConfig config = ConfigReader.read(new ByteArrayInputStream(configBytes.toByteArray()));
            if (!config.version.equals(configVersion)) {
                throw new IOException("The server offers resources version " + config.version + ", the game needs " + configVersion);
            }
            totalBytes = config.totalBytes();
            // The screen asks once: after a retry, the progress bar that the OK added is still
            // shown, and the user's answer stands.
            if (activity.progressBar.getParent() == null) {
                send(MESSAGE_BEGIN_DOWNLOAD, null);
                if (!awaitAllowed()) {
                    return;
                }
            }
            long received = 0;
            for (int i = 0; i < config.files.length; i++) {
                File target = new File(dataFolder, config.files[i]);
                if (!target.getCanonicalPath().startsWith(dataFolder.getCanonicalPath() + File.separator)) {
                    throw new IOException(config.files[i] + ": outside the data folder");
                }
                File part = new File(dataFolder, config.files[i] + ".part");
                OutputStream out = new FileOutputStream(part);
                try {
                    received = fetch(new URL(new URL(configUrl), config.files[i]), userAgent, out, received);
                } finally {
                    PMDownloadActivity.closeQuietly(out);
                }
                if (part.length() != config.sizes[i]) {
                    throw new IOException(config.files[i] + ": " + part.length() + " bytes, the config says " + config.sizes[i]);
                }
                target.delete();
                if (!part.renameTo(target)) {
                    throw new IOException("Unable to write " + target);
                }
            }
            OutputStream out = new FileOutputStream(new File(dataFolder, ".downloadConfig"));
            try {
                out.write(configBytes.toByteArray());
            } finally {
                PMDownloadActivity.closeQuietly(out);
            }
            send(MESSAGE_COMPLETE, null);
        } catch (InterruptedException e) {
            // onDestroy asked the thread to stop
        } catch (Exception e) {
            if (!Thread.currentThread().isInterrupted()) {
                send(MESSAGE_ERROR, PMDownloadActivity.STRING_NO_INTERNET + "\n" + e);
            }
        }
    }

    /**
     * Copies url's body to out. With received >= 0, progress messages carry received plus the
     * bytes copied so far, and the new total is returned.
     */
    private long fetch(URL url, String userAgent, OutputStream out, long received) throws IOException, InterruptedException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    out.write(buffer, 0, n);
                    if (received >= 0) {
                        received += n;
                        send(MESSAGE_PROGRESS, Long.valueOf(received));
                    }
                }
            } finally {
                PMDownloadActivity.closeQuietly(in);
            }
        } finally {
            connection.disconnect();
        }
        return received;
    }
}
