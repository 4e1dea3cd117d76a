/*
 * Gates a game's start on a resource download and runs the download screen. ensureDownloaded
 * receives the calling activity. On its first call in the process it picks the UI strings from the
 * default locale. It then compares the version stored in the data folder's .downloadConfig with
 * the expected one, and either returns true or starts this activity with the download settings as
 * extras and returns false. Once created, the activity builds a landscape layout and runs a
 * Downloader on a background thread. Its results come back as Message codes to messageHandler on
 * the main thread, which asks for confirmation, shows progress, continues on success or offers
 * retry and quit on error.
 */
package dk.torlatro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Locale;

public class PMDownloadActivity extends Activity {
    private static final String LOG_TAG = "Downloader";

    /**
     * These public static strings are overwritten by ensureDownloaded once the locale is resolved.
     * Until then the stopped, retry and quit labels are empty and the other four hold English
     * defaults.
     */
    public static String STRING_STOPPED = "";
    public static String STRING_RETRY = "";
    public static String STRING_QUIT = "";
    public static String STRING_CONTACTING_SERVER = "Contacting server...";
    public static String STRING_DOWNLOAD_CONFIRMATION = "The game will now download";
    public static String STRING_NO_INTERNET = "No internet connection!";
    public static String STRING_NO_SDCARD = "No SD-card!";

    /**
     * Each row is one language, in the same order as LANGUAGE_CODES. Columns are read by fixed
     * index: 0 stopped title, 1 retry, 2 quit, 3 contacting server, 4 download confirmation with
     * one %s for the size, 5 no internet, 6 no storage. A new row therefore needs exactly seven
     * entries and a matching code at the same position.
     */
    private static String[][] translations = {
            { // en
                    "Download Stopped",
                    "Retry",
                    "Quit",
                    "Contacting server...",
                    "The game need to download resources to play. The resources total %s. It is recommended that you use Wi-Fi to download.",
                    "Unable to establish a connection. Please close the game, check your network connection and try again. You need internet connection to downlad the game."
                    ,
                    "Unable to access external storage. Please insert SD-Card and make sure a PC is not using it."
            },
            { // dk
                    "Download afbrudt",
                    "Prøv igen",
                    "Afslut",
                    "Opretter forbindelse...",
                    "Spillet kræver at der bliver hentet data. Data fylder %s. Det anbefales, at du bruger Wi-Fi til at download.",
                    "Der kan ikke oprettes forbindelse. Luk venligst spillet, tjek din forbindelse og prøv igen. Du skal have forbindelse til internettet for at kunne download spillet."
                    , "SD-kort kan ikke tilgås. Indsæt venligts SD-kortet og kontroller at det ikke er i brug på din PC."
            },
            { // se
                    "Nedladdning stoppad",
                    "Försök igen",
                    "Avsluta",
                    "Kontaktar server...",
                    "Spelet behöver ladda ned data innan du kan spela. Den totala datamängden är %s. Vi rekommenderar att du använder Wi-Fi för nedladdning.",
                    "Kunde inte etablera kontakt. Stäng spelet, kontrollera din nätverksanslutning och försök igen. Du behöver en anslutning till internet för att ladda ner spelet."
                    , "Extern datalagring inte tillgänglig. Sätt i ett SD-Kort och se till att det inte används av en PC."
            },
            { // no
                    "Nedlasting stoppet",
                    "Prøv igjen",
                    "Avslutt",
                    "Kontakter serveren...",
                    "Spillet må laste ned ressurser for å kunne spille. Ressursene er til sammen %s. Det anbefales at du bruker Wi-Fi til nedlasting.",
                    "Får ikke kontakt. Avslutt spillet, kontroller nettverksforbindelsen og prøv igjen. Du må være tilkoblet Internett for å kune laste ned spillet."
                    , "Ekstern datalagring er ikke tilgjengelig. Sett inn et SD-kort og sørge for at det ikke er brukt av en PC."
            },
            { // de
                    "Download gestoppt",
                    "Erneut versuchen",
                    "Verlassen",
                    "Server wird kontaktiert ...",
                    "Das Spiel muss Informationen herunterladen, um starten zu können. Insgesamt werden %s benötigt. Es wird empfohlen, dass du für den Download Wi-Fi verwendest."
                    ,
                    "Es kann keine Verbindung hergestellt werden. Bitte schließe das Spiel, überprüfe deine Netzwerkverbindung und versuche es erneut. Du benötigst eine Internetverbindung, um das Spiel herunterzuladen."
                    , "Unable to access external storage. Please insert SD-Card and make sure a PC is not using it."
            },
            { // us
                    "Download Stopped",
                    "Retry",
                    "Quit",
                    "Contacting server...",
                    "The game need to download resources to play. The resources total %s. It is recommended that you use Wi-Fi to download.",
                    "Unable to establish a connection. Please close the game, check your network connection and try again. You need internet connection to downlad the game."
                    , "Unable to access external storage. Please insert SD-Card and make sure a PC is not using it."
            }
            , { // es
                    "Descarga interrumpida",
                    "Volver a intentarlo",
                    "Salir",
                    "Contactando con el servidor…",
                    "El juego precisa descargas recursos para ejecutarse. El tamaño total de estos recursos es de %s. Se recomienda usar una conexión Wi-Fi para la descarga."
                    ,
                    "No ha sido posible establecer una conexión. Cierra el juego, comprueba la conexión de red e inténtalo de nuevo. Para descargar el juego es necesario estar conectado a Internet."
                    , "Unable to access external storage. Please insert SD-Card and make sure a PC is not using it."
            }
            , { // fr
                    "Téléchargement stoppé",
                    "Réessayer",
                    "Quitter",
                    "Contact du serveur...",
                    "Le jeu requiert le téléchargement de ressources. Le total de ressources est de %s. Il est recommandé d'utiliser le sans fil pour télécharger."
                    ,
                    "Échec de la connexion. Veuillez fermer le jeu, vérifier votre connexion au réseau et réessayer. Une connexion à l'Internet est requise pour télécharger le jeu."
                    , "Unable to access external storage. Please insert SD-Card and make sure a PC is not using it."
            }
            , { // nl
                    "Download afgebroken",
                    "Opnieuw",
                    "Stoppen",
                    "Contact maken met server...",
                    "De game moet content downloaden om te kunnen spelen. De content is %s. Voor het downloaden raden we het gebruik van Wi-Fi aan."
                    ,
                    "Verbinding tot stand brengen mislukt. Sluit het spel af, controleer je netwerkverbinding en probeer het opnieuw. Je hebt verbinding met internet nodig om de game te downloaden."
                    , "Unable to access external storage. Please insert SD-Card and make sure a PC is not using it."
            }
            , { // pt
                    "Download interrompido",
                    "Tentar novamente",
                    "Cancelar",
                    "Conectando ao servidor...",
                    "O jogo precisa baixar recursos para rodar. O tamanho total é de %s. Recomendamos o uso de conexão wi-fi para fazer o download."
                    ,
                    "Impossível estabelecer conexão. Feche o jogo, verifique sua conexão e tente novamente. Você precisa de uma conexão de internet para baixar o jogo."
                    , "Unable to access external storage. Please insert SD-Card and make sure a PC is not using it."
            }
            , { // it
                    "Download arrestato",
                    "Riprova",
                    "Esci",
                    "Comunicazione con il server in corso...",
                    "Il gioco deve scaricare risorse per poter essere avviato. Il totale delle risorse è %s. È preferibile effettuare il download tramite connessione Wi-Fi."
                    ,
                    "Impossibile stabilire la connessione. Chiudere il gioco, controllare la connessione di rete e riprovare. Per scaricare il gioco è necessario disporre di una connessione Internet."
                    , "Unable to access external storage. Please insert SD-Card and make sure a PC is not using it."
            }
            , { // fi
                    "Lataaminen pysäytetty",
                    "Yritä uudelleen",
                    "Lopeta",
                    "Palvelinyhteyttä muodostetaan...",
                    "Peli vaatii lisäresurssien lataamista. Resurssit vaativat %s. On suositeltavaa käyttää Wi-Fiä lataamiseen."
                    ,
                    "Yhteyden muodostaminen epäonnistui. Sulje peli, tarkista verkkoyhteys ja yritä uudelleen. Pelin lataaminen"
                    , "Unable to access external storage. Please insert SD-Card and make sure a PC is not using it."
            }
            , { // tr
                    "Indirme Durduruldu",
                    "Tekrar Dene",
                    "Çikis Yap",
                    "Sunucu iletisimi kuruluyor...",
                    "Oyunu oynayabilmek için kaynaklarin indirilmesi gerekiyor. Kaynaklarin toplam büyüklügü: %s. Indirmek için Wi-Fi kullanmaniz önerilir."
                    ,
                    "Baglanti kurulamiyor. Lütfen oyunu kapatin, ag baglantinizi kontrol edin ve tekrar deneyin. Oyunu indirmek için internet baglantisi gerekiyor."
                    , "Unable to access external storage. Please insert SD-Card and make sure a PC is not using it."
            }
            , { // pl
                    "Pobieranie zatrzymane",
                    "Ponów",
                    "Wyjdz",
                    "Laczenie z serwerem…",
                    "Musisz pobrac zasoby, by uruchomic gre. Ilosc zasobów: %s. Do pobierania zalecamy uzycie lacza Wi-Fi."
                    ,
                    "Nie udalo sie ustanowic polaczenia. Zamknij gre, sprawdz polaczenie sieciowe i spróbuj ponownie. Aby pobrac gre, musisz miec polaczenie z internetem."
                    , "Unable to access external storage. Please insert SD-Card and make sure a PC is not using it."
            }
            , { // sl
                    "Prenos je bil zaustavljen",
                    "Poskusi znova",
                    "Koncaj",
                    "Vzpostavljanje povezave s strežnikom",
                    "Igra mora prenesti sredstva, da bi bilo lahko igranje mogoce. Kolicina teh sredstev je %s. Priporocamo, da za prenos uporabite brezžicno internetno povezavo."
                    ,
                    "Povezave ni bilo mogoce vzpostaviti. Igro zaprite, preverite omrežno povezavo in poskusite znova. Za prenos igre potrebujete internetno povezavo."
                    , "Unable to access external storage. Please insert SD-Card and make sure a PC is not using it."
            }
            , { // ga
                    "Íosluódáil Stoptha",
                    "Triail Arís",
                    "Scoir",
                    "Ag teagmháil le freastalaí...",
                    "Caithfear acmhainní a íoslódáil chun an cluiche a imirt. Is ionann na hacmhainní agus %s. Moltar Wi-Fi a úsáid chun iad a íoslódáil."
                    ,
                    "Ní féidir nasc a bhunú. Dún an cluiche le do thoil, seiceáil an nasc líonra agus triail arís. Tá nasc Idirlíon ag teastáil uait chun an cluiche a íoslódáil."
                    , "Unable to access external storage. Please insert SD-Card and make sure a PC is not using it."
            }
    };

    /**
     * The position of a code here is the row index into translations, so "de" at index 4 selects
     * the German row.
     */
    private static String[] LANGUAGE_CODES = { "en", "dk", "se", "no", "de", "us", "es", "fr", "nl", "pt", "it", "fi", "tr", "pl", "sl", "ga" };
    /**
     * Set once the strings are resolved, so later ensureDownloaded calls in the same process skip
     * the locale lookup.
     */
    private static boolean localeResolved = false;

    LinearLayout rootLayout;
    ProgressBar progressBar;
    TextView statusText;

    Downloader downloader;
    private Thread downloadThread;
    LinearLayout contentLayout;
    /**
     * Set by onDestroy and cleared by startDownload. The error case reads it to decide whether the
     * dialog gets a message body.
     */
    boolean destroyed;

    private final DecimalFormat percentFormat = new DecimalFormat("0.00 %");

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity. That is the main thread, so every case below may touch views and show dialogs.
     */
    final Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Asks the user to accept the download size before anything is fetched.
                // Downloader.setAllowed carries the answer, and the download screen is finished on
                // refusal.
                case MESSAGE_BEGIN_DOWNLOAD: {
                    statusText.setText("");

                    AlertDialog messageDialog = new AlertDialog.Builder(PMDownloadActivity.this).create();
                    messageDialog.setTitle("Download");
                    // The size uses integer division into whole mebibytes. For example, 52,428,800
                    // bytes gives "50 MB" and anything under 1,048,576 bytes gives "0 MB".
                    messageDialog.setMessage(String.format(STRING_DOWNLOAD_CONFIRMATION, (downloader.totalBytes / (1024 * 1024)) + " MB"));

                    messageDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            downloader.setAllowed(true);
                            // The progress bar is added to the layout only after acceptance, so
                            // the bar is not visible while the dialog is open.
                            contentLayout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
                        }
                    });
                    messageDialog.setButton2(STRING_QUIT, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            downloader.setAllowed(false);
                            finish();
                        }
                    });
                    // Cancelling the dialog, for example with the back key, counts as refusing and
                    // closes the screen like the quit button.
                    messageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialog) {
                            downloader.setAllowed(false);
                            finish();
                        }
                    });
                    messageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // D-pad and back keys reach the dialog, all other keys are swallowed
                            if (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER) {
                                return false;
                            }
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return false;
                            }
                            return true;
                        }
                    });
                    // show throws BadTokenException when the activity's window is no longer valid.
                    // The download is then refused and the activity finishes instead of crashing.
                    try {
                        messageDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        downloader.setAllowed(false);
                        finish();
                    }
                    break;
                }
                case MESSAGE_PROGRESS: {
                    // msg.obj must be a Long here. Any other type fails the cast with
                    // ClassCastException.
                    long current = (Long) msg.obj;
                    statusText.setText((current / 1024) + " / " + (downloader.totalBytes / 1024) + " KB");
                    // Progress is scaled to the 0..10000 range set in onCreate, using long
                    // arithmetic. For example, 2,500,000 of 10,000,000 bytes gives 10000 *
                    // 2,500,000 / 10,000,000 = 2500, which is 25 %. Math.max(1, …) avoids division
                    // by zero while totalBytes is 0, and Math.min caps the value at 10000 if
                    // current exceeds the total.
                    progressBar.setProgress((int) Math.min(10000, 10000 * current / Math.max(1, downloader.totalBytes)));
                    break;
                }
                case MESSAGE_COMPLETE: {
                    Log.i(LOG_TAG, "Download succeeded");
                    // On success, control passes to
                    // PMDownloadActivityHelper.startOriginalActivityAndFinish with this activity,
                    // and nothing else in this screen runs afterwards.
                    PMDownloadActivityHelper.startOriginalActivityAndFinish(PMDownloadActivity.this);
                    break;
                }
                case MESSAGE_ERROR: {
                    // msg.obj must be a String. Only its first line is shown; for example,
                    // "Timeout\nat ..." becomes "Timeout", while the full text still goes to the
                    // log.
                    String errorMsg = (String) msg.obj;
                    Log.e(LOG_TAG, "Download stopped: " + errorMsg);
                    final int lineBreakPos = errorMsg.indexOf('\n');
                    if (lineBreakPos >= 0) {
                        errorMsg = errorMsg.substring(0, lineBreakPos);
                    }

                    AlertDialog messageDialog = new AlertDialog.Builder(PMDownloadActivity.this).create();
                    messageDialog.setTitle(STRING_STOPPED);

                    // The error text is left out of the dialog when the activity has already been
                    // destroyed.
                    if (!destroyed) {
                        messageDialog.setMessage(errorMsg);
                    }

                    messageDialog.setButton(STRING_RETRY, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            // Retry builds a fresh Downloader and thread through startDownload
                            // rather than reusing the old ones.
                            startDownload();
                        }
                    });
                    messageDialog.setButton2(STRING_QUIT, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    messageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    messageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // D-pad and back keys reach the dialog, all other keys are swallowed
                            if (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER) {
                                return false;
                            }
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return false;
                            }
                            return true;
                        }
                    });
                    // As in the confirmation case, a stale window token makes the activity finish
                    // instead of showing the dialog.
                    try {
                        messageDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        finish();
                    }
                    break;
                }
                // This code is accepted and ignored, while any unlisted code throws
                // IllegalArgumentException on the main thread.
                case MESSAGE_START_DOWNLOAD:
                    break;
                default:
                    throw new IllegalArgumentException("Unknown message id " + msg.what);
            }
        }
    };

    /**
     * Replaces the downloader and thread fields with new instances. onDestroy interrupts only the
     * thread stored here last. The thread runs one priority step below normal, so the UI thread is
     * favoured while bytes are fetched.
     */
    final void startDownload() {
        destroyed = false;
        downloader = new Downloader(this);
        downloadThread = new Thread(downloader, "Downloader");
        downloadThread.setPriority(Thread.NORM_PRIORITY - 1);
        downloadThread.start();
    }

    /**
     * Closes the stream if it is not null and drops any IOException. This suits finally blocks,
     * where a close failure must not hide the original outcome.
     */
    static void closeQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Deletes a folder recursively.
     */
    private static boolean deleteRecursive(File path, boolean deleteBottomUp) {
        boolean result = true;
        if (path.isDirectory()) {
            for (File child : path.listFiles()) {
                result &= deleteRecursive(child, true);
            }
        }
        return result & path.delete();
    }

    /**
     * Returns null when the config file does not exist or when ConfigReader.read throws. A parse
     * error is logged rather than propagated, so callers treat an unreadable file the same as a
     * missing one.
     */
    static LocalConfig readLocalConfig(File dataFolder, String configFileName) {
        LocalConfig localConfig = null;
        File configFile = new File(dataFolder, configFileName);
        FileInputStream fis;
        try {
            fis = new FileInputStream(configFile);
        } catch (FileNotFoundException e) {
            return localConfig;
        }
        try {
            localConfig = ConfigReader.read(fis);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unable to read local config file", e);
        } finally {
            // The stream is opened outside this try, so it is known to exist here and is closed
            // whether parsing succeeds or fails.
            closeQuietly(fis);
        }
        return localConfig;
    }

    static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Removes the whole data folder, including the folder itself. It returns true only when every
     * file and directory was deleted.
     */
    public static boolean deleteData(String dataFolderName) {
        return deleteRecursive(new File(dataFolderName), true);
    }

    /**
     * Returns true only when the local .downloadConfig version equals configVersion. Otherwise it
     * launches this activity through the helper with the five arguments as extras and returns
     * false, and the caller should not go on to start the game in that case. A null configVersion
     * never matches, so it always leads to the download path.
     */
    public static boolean ensureDownloaded(Activity activity, String customTxt, String configUrl, String configVersion, String dataFolderName, String userAgent) {

        boolean versionsMatched = false;

        // Translate the strings
        if (!localeResolved) {
            // Android reports Danish as "da", but the table uses "dk", so the code is renamed
            // before lookup.
            String language = Locale.getDefault().getLanguage();
            if (language.equals("da")) {
                language = "dk";
            }
            int number = -1;
            String[] defaultNumbers = { "de" };

            // Only "de" passes this first check. For example, a German locale stays "de" and later
            // finds row 4. A Danish locale becomes "dk", misses here, is replaced with "en", and
            // finds row 0.
            for (int idx = 0; idx < defaultNumbers.length; idx++) {
                if (defaultNumbers[idx].equals(language)) {
                    number = idx;
                    break;
                }
            }

            if (number == -1) { // languages not listed above fall back to English
                language = "en";
            }

            for (int idx = 0; idx < LANGUAGE_CODES.length; idx++) {
                if (language.equals(LANGUAGE_CODES[idx])) {
                    number = idx;
                    break;
                }
            }
            // number always ends as a valid row here because the language is either "de" or "en"
            // by this point, and both appear in LANGUAGE_CODES.
            STRING_STOPPED = translations[number][0];
            STRING_RETRY = translations[number][1];
            STRING_QUIT = translations[number][2];
            STRING_CONTACTING_SERVER = translations[number][3];
            STRING_DOWNLOAD_CONFIRMATION = translations[number][4];
            STRING_NO_INTERNET = translations[number][5];
            STRING_NO_SDCARD = translations[number][6];

            localeResolved = true;
        }

        File localDataFolder = new File(dataFolderName);
        // A missing folder, a missing or unreadable config, or a different version all fall
        // through to starting the download screen.
        if (localDataFolder.exists()) {
            LocalConfig localConfig = readLocalConfig(localDataFolder, ".downloadConfig");
            if (localConfig != null) {
                versionsMatched = localConfig.version.equals(configVersion);
                if (versionsMatched) {
                    Log.i(LOG_TAG, "Versions match, no need to download.");
                    return true;
                }
            }
        }

        Intent intent = PMDownloadActivityHelper.createPreconditionIntent(activity, PMDownloadActivity.class);

        intent.putExtra("PMDownloadActivity_custom_text", customTxt);
        intent.putExtra("PMDownloadActivity_config_url", configUrl);
        intent.putExtra("PMDownloadActivity_config_version", configVersion);
        intent.putExtra("PMDownloadActivity_data_path", dataFolderName);
        intent.putExtra("PMDownloadActivity_user_agent", userAgent);

        PMDownloadActivityHelper.startPreconditionActivityAndFinish(activity, intent);

        return false;
    }

    /**
     * Reports true while the active network is connected or still connecting. It returns false
     * when there is no connectivity service or no active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo == null ? false : networkInfo.isConnectedOrConnecting();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent currentIntent = getIntent();

        int flagLayoutInScreen = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        // Window features must be requested before setContentView, so this call stays ahead of the
        // layout code.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        getWindow().setFlags(flagLayoutInScreen, flagLayoutInScreen);
        // Keeps the display on so a long download is not paused by the screen turning off.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(R.drawable.background);
        // The background image takes all spare height through weight 1. This pushes contentLayout,
        // which only wraps its content, to the bottom of the screen.
        rootLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f));

        contentLayout = new LinearLayout(this);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        statusText = new TextView(this);
        // Shows the localized text only if ensureDownloaded already resolved the locale in this
        // process. Otherwise the English default is shown.
        statusText.setText(STRING_CONTACTING_SERVER);
        statusText.setGravity(Gravity.CENTER_HORIZONTAL);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The maximum of 10000 matches the scale used in the progress message case.
        progressBar.setMax(10000);

        contentLayout.addView(statusText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));

        rootLayout.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));

        setContentView(rootLayout);
        // The download starts only after every view exists, because the message handler writes to
        // statusText and progressBar.
        startDownload();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before waiting on the thread, so an error dialog built after this point
        // gets no message body.
        destroyed = true;
        if (downloadThread != null) {
            // Interrupts the worker and blocks the main thread until it exits. An
            // InterruptedException during the wait is swallowed and destruction continues.
            downloadThread.interrupt();
            try {
                downloadThread.join();
            } catch (InterruptedException e) {
                // OK
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * These are Message.what codes for messageHandler. They must stay distinct, because each one
     * selects a separate case in the switch.
     */
    private static final int MESSAGE_COMPLETE = 0;
    private static final int MESSAGE_ERROR = 1;
    private static final int MESSAGE_PROGRESS = 2;
    private static final int MESSAGE_START_DOWNLOAD = 3;
    private static final int MESSAGE_BEGIN_DOWNLOAD = 4;

}
