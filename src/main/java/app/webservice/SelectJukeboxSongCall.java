/*
 * Asks a SOAP service to select a jukebox song once its task completes. onComplete sends the
 * session id and song id in a SelectJukeboxSong envelope, then parses the children of
 * SelectJukeboxSongResult into a PlayerState stored on the ObjectResult task. A missing element
 * yields -500, and a failed post copies the client's code and message.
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

public final class SelectJukeboxSongCall implements CompletionListener{
    private String url;

    private String namespace;

    public String sessionId;

    public int songId;

    public SelectJukeboxSongCall(final String url, final String namespace, final String sessionId, final int songId){
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.songId = songId;
    }

    @Override
    public final void onComplete(final Task task) {
        final ObjectResult result = (ObjectResult)task;
        String request = EnvelopeStrings.prefix + "<SelectJukeboxSong xmlns=\"" + this.namespace + "\">";
        request = request + "<sessionID>" + this.sessionId + "</sessionID>";
        request = request + "<songId>" + this.songId + "</songId>";
        request = request + "</SelectJukeboxSong>";
        request = request + EnvelopeStrings.suffix;
        final StringResult resp = HttpClient.post(this.url, request, ContentTypes.SOAP_XML);
        resp.complete();
        // The response body is read only when isRunning reports true after complete() has been
        // called.
        if(resp.isRunning()){
            final String respStr = resp.value;
            final MarkupParser xmlParser = new MarkupParser(respStr);
            final MarkupParser resultParser = MarkupParser.findElement(xmlParser, "SelectJukeboxSongResult");
            if(resultParser == null){
                result.setResult(-500, "Failed to parse result from soap call.");
            } else{
                // PlayerState.fromXml returns null when getChild gives null, so value can be null
                // even though markRunning follows.
                result.value = PlayerState.fromXml(resultParser.getChild());
                result.markRunning();
            }
        } else{
            result.setResult(resp.getCode(), resp.getMessage());
        }
    }
}
