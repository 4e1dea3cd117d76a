package app.currency.tracking;

import app.ellatec.soap.Item;
import app.ellatec.soap.SoapEndpoint;
import app.ellatec.soap.ServerResponse;
import app.ellatec.soap.ZooServiceEndpoint;
import app.ellatec.soap.CheckinService;
import app.ellatec.soap.CollectorService;
import app.ellatec.soap.EllaTecService;
import app.ellatec.soap.HotelService;
import app.ellatec.soap.MessageService;
import app.ellatec.soap.PetService;
import app.ellatec.soap.BridalixService;
import app.ellatec.soap.SbvServiceClient;
import app.ellatec.soap.ZooServiceClient;

// web service endpoints, shared flags and an indexed lookup into the loaded data set
public final class ServiceConfig {

    public static boolean ready=false;
    public static boolean reachable=false;
    public static boolean loaded=false;
    public static ServerResponse fallbackDataSet;
    public static ServerResponse dataSet;
    public static SbvServiceClient sbvService;
    public static ZooServiceClient zooService;
    public static MessageService messageService;
    public static EllaTecService ellaTecService;
    public static HotelService hotelService;
    public static BridalixService popstarsService;
    public static PetService petService;
    public static SoapEndpoint pushService;
    public static boolean offlineMode = false;

    public static int sequence;
    public static int mode = 0;
    public static boolean servicesReady=false;
    public static boolean connected = false;
    public static boolean pendingSync=false;
    public static boolean loggedIn=false;
    public static boolean tutorialDone=false;
    public static boolean debugMode=false;
    public static boolean timeoutExpired=false;
    public static boolean signedIn=false;
    public static boolean purchasesRestored=false;
    public static boolean autoSave=true;
    public static boolean paused=false;
    public static boolean syncRequired=false;

    private static int[] bucketStarts;

    public static int errorCount = 0;

    private static int lastIndex=-1;
    /**
     * Items must be sorted by category. A category with no items gets the start of the next one
     * present; categories after the last one present stay -1. With categories 0,0,1,2, the starts
     * are 0,2,3, and key1 2 reads end -1, so the search runs to the end (4).
     */
    public static Item findEntry(int key1, int key2) {
        if(dataSet!=null&&dataSet.items!=null) {
            // Built once. initServices clears it so that the next call rebuilds it.
            if(bucketStarts==null) {
                // first index of each category in the item list
                bucketStarts=new int[257];
                java.util.Arrays.fill(bucketStarts,-1);
                int ch=0;
                for(int i=0;i<dataSet.items.length;i=i+1) {
                    while(ch<256&&dataSet.items[i].typeId>=ch) {
                        bucketStarts[ch]=i;
                        ch=ch+1;
                    } // end while loop
                } // end for loop
            }
            // The same key pair as the last hit returns the cached item without scanning.
            if(lastIndex>=0&&key1==lastKey&&key2==lastKey2) {
                return dataSet.items[lastIndex];
            }
            lastKey=key1;
            lastKey2=key2;
            lastIndex=-1;
            int start=bucketStarts[key1];
            if(start<0) return null;
            int end=bucketStarts[key1+1];
            if(end<0) end=dataSet.items.length;
            for(int i=start;i<end;i=i+1) {
                if(dataSet.items[i].itemIdRef!=key2) continue;
                lastIndex=i;
                return dataSet.items[i];
            } // end for loop
        } // end if
        return null;
    } // end findEntry method

    private static int lastKey;
    private static int lastKey2;
    public static boolean notifyEnabled = true;
    /**
     * defaultLimit seeds ActionQueue.lastValue in initialize(). defaultDelay is the duration used
     * by scheduleWithDefault.
     */
    public static int defaultLimit=128;
    public static int defaultCap=128;
    public static int defaultDelay=128;
    public static int phase=1;
    public static int state=0;
    public static int initialized = 0;
    public static boolean sslEnabled;

    /**
     * Creates every endpoint, drops the category index, and raises the ready flags.
     */
    public static void initServices() {
        String host = serverUrl("http://services.example/");
        sbvService=new SbvServiceClient("sbv1.asmx",host);
        checkinService=new CheckinService("checkin.asmx",host);
        petService=new PetService("pet.asmx",host);
        cafeService=new ZooServiceEndpoint("cafe.asmx",host);
        zooService=new ZooServiceClient("zoo.asmx",host);
        messageService=new MessageService("message.asmx",host);
        pushService=new SoapEndpoint("PMPushNotificationListener.asmx",host);
        popstarsService=new BridalixService("popstars.asmx",host);
        hotelService=new HotelService("hotel.asmx",host);
        collectorService=new CollectorService("collector.asmx",host);
        ellaTecService=new EllaTecService("ellatec.asmx",host);
        bucketStarts=null;
        lastIndex=-1;
        servicesReady=true;
        pendingSync=true;
        loaded=true;
        initialized = 1;
    } // end of initServices

    public static boolean animated = true;

    /**
     * The server address given in the code, unless the game.server system property names another
     * one (a run on this machine points it at the server stand-in).
     */
    public static String serverUrl(String given) {
        return System.getProperty("game.server", given);
    }

    /**
     * Goes through scheduleSlot, so the id is loaded only the first time it is scheduled.
     */
    public static void scheduleHeartbeat() {
        ActionQueue.scheduleWithDefault(1320);
    } // end of scheduleHeartbeat

    public static CheckinService checkinService;
    public static ZooServiceEndpoint cafeService;
    public static String baseUrl;
    public static String namespace;
    public static String platform;
    public static short versionCode;
    public static CollectorService collectorService;

} //end of class
