/*
 * Entry points for item queries, XML parsing and banner image addresses. The items and banner
 * bases go through ServiceConfig.serverUrl with a default.
 */
package app.service;

import app.currency.tracking.ServiceConfig;
import app.markup.XmlParser;
import app.service.request.ItemInstancesRequest;
import app.tasks.QueuedStringTask;

public final class ServiceClient {
    static String itemsUrl       = ServiceConfig.serverUrl("http://live.host.example/") + "items.asmx";
    static String baseUrl        = "http://live.host.example/";
    static String bannersUrl     = ServiceConfig.serverUrl("http://banners.files.host.example/") + "RFLive/";

    /**
     * Reads AppState.sessionId now, so the id sent is whatever sign-in has stored by this call.
     * The returned task is not started.
     */
    public static QueuedStringTask selectItemInstances(String itemName, String conditions) {
        QueuedStringTask task = new QueuedStringTask();

        ItemInstancesRequest req =
            new ItemInstancesRequest(itemsUrl, baseUrl, AppState.sessionId, itemName, conditions);

        task.setListener(req);
        return task;
    }

    public static XmlParser parseXml(String xml) {
        XmlParser parser = new XmlParser(xml);

        // Returns the first top-level element's child parser, or null when the text has no
        // element.
        return parser.next() ? parser.getChild() : null;
    }

    public static String bannerUrl(String imageName) {
        return bannersUrl + imageName + ".png";
    }
}
