/*
 * Runs the SOAP client classes against a JDK HttpServer on a free local port. The handler stores
 * each request body in sent and answers with whatever reply and httpCode the test has set. Each
 * test therefore sets the answer first, then builds a client on base and calls finish on the
 * returned task. The tests check the posted envelope text, the parsed values and, for failures,
 * isReady and getCode.
 */
package app.ellatec.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.tasks.QueuedIntTask;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;

/**
 * The game's SOAP clients against a local HTTP answer: each call posts its operation in the SOAP
 * envelope and reads its *Result element; a reply without it, or a failed POST, is an error.
 */
public class SoapClientTest {
    private HttpServer http;
    private String base;
    /**
     * These fields are shared with the server's handler thread, so they are volatile: the test's
     * reply and code are seen there, and the captured request is seen back in the test.
     */
    private volatile String reply;
    private volatile int httpCode = 200;
    private volatile String sent;

    @Before
    public void listen() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // The whole request is read before answering, so sent holds the exact envelope the
            // client posted.
            sent = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, and the status is
            // httpCode, which stays 200 unless a test changes it.
            ex.sendResponseHeaders(httpCode, out.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(out); }
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    @After
    public void stop() { http.stop(0); }

    /**
     * Wraps result in a SOAP 1.2 envelope whose body element is op plus Response; for example,
     * answer("ping", ...) gives a pingResponse element holding pingResult.
     */
    private void answer(String op, String result) {
        reply = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><" + op
                + "Response xmlns=\"http://service.example/\">" + result + "</" + op + "Response></soap:Body></soap:Envelope>";
    }

    @Test
    public void versionCheckAndSessionReadTheirResults() {
        answer("ping", "<pingResult>3</pingResult>");
        QueuedIntTask ping = new CheckinService("checkin.asmx", base).checkIn("Google/PM-Android_Landscape_480x320", "30");
        // The asserts read the result straight after finish with no wait, so finish must complete
        // the request.
        ping.finish();
        assertTrue(ping.isReady());
        assertEquals(3, ping.value);
        // The posted body uses the soap12 prefix and sends the arguments in call order,
        // clientPlatform then version.
        assertTrue(sent.contains("<soap12:Body><ping xmlns=\"http://service.example/\"><clientPlatform>Google/PM-Android_Landscape_480x320</clientPlatform><version>30</version></ping></soap12:Body>"));

        answer("getSessionId2", "<getSessionId2Result>s-42</getSessionId2Result>");
        QueuedStringTask session = new SbvServiceClient("sbv1.asmx", base).getSessionId("p", "a", "u");
        session.finish();
        assertEquals("s-42", session.value);
    }

    @Test
    public void replyWithItsNamespacesOnTheirOwnLinesIsRead() {
        reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap:Envelope\n    xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"\n"
                + "    xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n  <soap:Body>\n"
                + "    <getSessionId2Response xmlns=\"http://service.example/\">\n      <getSessionId2Result>s-42</getSessionId2Result>\n"
                + "    </getSessionId2Response>\n  </soap:Body>\n</soap:Envelope>\n";
        QueuedStringTask session = new SbvServiceClient("sbv1.asmx", base).getSessionId("p", "a", "u");
        session.finish();
        assertTrue(session.isReady());
        assertEquals("s-42", session.value);
    }

    @Test
    public void worldLoadParsesTheWorld() {
        answer("LoadWorldV6", "<LoadWorldV6Result><Status>0</Status><sessionId>s1</sessionId><Servertime>1700000000123</Servertime>"
                + "<CurrentRubies>12</CurrentRubies><Guests><Guest><TypeId>4</TypeId><IsVIP>true</IsVIP><VisitLength>60</VisitLength></Guest><Guest/></Guests>"
                + "<Vendors><Vendor><FloorId>2</FloorId><VendorType>5</VendorType></Vendor></Vendors>"
                + "<CafeCookEntities><Cook><CookId>7</CookId><FloorNr>1</FloorNr></Cook></CafeCookEntities>"
                + "<EventRewards><EventReward><Id>9</Id><Message>hi</Message></EventReward></EventRewards>"
                + "<User><UserId>77</UserId></User></LoadWorldV6Result>");
        // The posted clientVersion is 30 even though the second argument here is 0.
        QueuedObjectTask task = new SbvServiceClient("sbv1.asmx", base).loadWorld("s1", 0);
        task.finish();
        assertTrue(sent.contains("<LoadWorldV6 xmlns=\"http://service.example/\"><SessionId>s1</SessionId><clientVersion>30</clientVersion></LoadWorldV6>"));
        assertTrue(task.isReady());
        ServerResponse world = (ServerResponse) task.value;
        assertEquals("s1", world.sessionId);
        assertEquals(1700000000123L, world.serverTime);
        assertEquals(12, world.currentRubies);
        // The empty Guest element still takes a slot in the array, left null, so the count is 2.
        assertEquals(2, world.guests.length);
        assertEquals(4, world.guests[0].typeId);
        assertTrue(world.guests[0].isVIP);
        assertEquals(60L, world.guests[0].visitLength);
        assertEquals(null, world.guests[1]);
        assertEquals(2, world.vendors[0].floorId);
        assertEquals(5, world.vendors[0].vendorType);
        assertEquals(1, world.cafeCookEntities.length);
        assertEquals("hi", world.eventRewards[0].message);
        // With no Items element in the reply, items stays null rather than an empty array.
        assertEquals(null, world.items);
    }

    @Test
    public void statusResultsCarryTheRefusal() {
        // A Status of -1 is still parsed into a PlayerStatus that carries it together with the
        // crowns and the server time.
        answer("BuildFloor2", "<BuildFloor2Result><Status>-1</Status><CurrentCrowns>5</CurrentCrowns><Servertime>99</Servertime></BuildFloor2Result>");
        QueuedObjectTask task = new HotelService("hotel.asmx", base).buildFloorRequest("s1", 3, 2);
        task.finish();
        PlayerStatus status = (PlayerStatus) task.value;
        assertEquals(-1, status.status);
        assertEquals(5, status.crowns);
        assertEquals(99L, status.serverTime);
    }

    @Test
    public void missingResultOrFailedPostIsAnError() {
        // A well-formed reply without the LoadWorldV6Result element fails the task with code -500
        // and no value.
        answer("LoadWorldV6", "<Other>1</Other>");
        QueuedObjectTask task = new SbvServiceClient("sbv1.asmx", base).loadWorld("s1", 0);
        task.finish();
        assertFalse(task.isReady());
        assertEquals(-500, task.getCode());
        assertEquals(null, task.value);

        // A 503 status fails the task with 503 as its code, even though the body holds a valid
        // result.
        httpCode = 503;
        answer("GetResponse", "<GetResponseResult><Status>0</Status></GetResponseResult>");
        QueuedObjectTask status = new SbvServiceClient("sbv1.asmx", base).getResponse("s1");
        status.finish();
        assertFalse(status.isReady());
        assertEquals(503, status.getCode());
    }
}
