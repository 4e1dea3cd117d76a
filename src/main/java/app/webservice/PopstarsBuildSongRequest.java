/*
 * Sends the PopstarsBuildSong SOAP call with the session id and a song id, then parses
 * PopstarsBuildSongResult into a PlayerState kept as the task's value. A failed post passes its
 * code and message on, and a reply without that element yields -500.
 */
package app.webservice;

import app.worker.CompletionListener;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

public final class PopstarsBuildSongRequest implements CompletionListener {
    private String url;
    private String namespace;
    public String sessionId;
    public int songId;


    /**
     * Only stores state; onComplete performs the post itself.
     */
    public PopstarsBuildSongRequest(String url, String ns, java.lang.String sessionId, int songId) {
        this.url = url;
        this.namespace = ns;
        this.sessionId = sessionId;
        this.songId = songId;
    }

    @Override
    public final void onComplete(Task task) {
        ObjectResult r = (ObjectResult) task;
        final String ns = namespace;
        String body = EnvelopeStrings.header + "<PopstarsBuildSong xmlns=\""+ns+"\">";
        body += "<sessionID>"+sessionId+"</sessionID>";
        // songId is written in decimal, so 42 gives <songId>42</songId>.
        body += "<songId>"+songId+"</songId>";
        body += "</PopstarsBuildSong>";
        body += EnvelopeStrings.footer;
        StringResult sr = HttpClient.post(url, body, ContentTypes.SOAP_XML);
        sr.complete();
        if (!sr.isRunning()) {
            r.setResult(sr.getCode(), sr.getMessage());
        } else {
            String response = sr.value;
            MarkupParser parser = new MarkupParser(response);
            parser = MarkupParser.findElement(parser, "PopstarsBuildSongResult");
            // Reached when the reply parses but the result element is missing.
            if (parser == null) {
                r.setResult(-500, "Failed to parse result from soap call.");
            } else {
                r.value = PlayerState.fromXml(parser.getChild());
                r.markRunning();
            }
        }
    }
}
