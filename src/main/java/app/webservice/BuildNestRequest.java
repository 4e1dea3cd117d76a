/*
 * Sends a ZooBuildNest SOAP request with a session id and a short nest number, then fills the
 * task's ObjectResult. The constructor stores values; onComplete assembles the envelope, posts it
 * via HttpClient and calls complete() on the response. A failed response yields its code and
 * message, a reply without ZooBuildNestResult yields -500, and otherwise a PlayerState is stored.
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

/**
 * Calls the ZooBuildNest web service operation and stores the returned player state.
 */
public final class BuildNestRequest implements CompletionListener
{
    /**
     * Declared short, so callers must fit the value in -32768 to 32767.
     */
    public short    nestNr;
    public String   sessionId;
    
    private String  endpoint;
    private String  namespace;

    public BuildNestRequest(String endpoint, String namespace, String sessionId, short nestNr)
    {
        this.endpoint = endpoint;
        this.namespace = namespace;
        
        this.sessionId = sessionId;
        this.nestNr = nestNr;
    }

    @Override
    public final void onComplete(Task task)
    {
        // The listener works only with an ObjectResult task; other types throw ClassCastException.
        ObjectResult result = (ObjectResult)task;

            // build SOAP envelope
            
        String envelope = EnvelopeStrings.header + "<ZooBuildNest xmlns=\"" + namespace + "\">";
        envelope += "<sessionID>" + sessionId + "</sessionID>";         
        // A short prints in decimal with its sign, e.g. -1 gives <nestNr>-1</nestNr>.
        envelope += "<nestNr>" + nestNr + "</nestNr>";  
        envelope += "</ZooBuildNest>";
        envelope += EnvelopeStrings.footer;

            // invoke web service
        
        StringResult response = HttpClient.post(endpoint, envelope, ContentTypes.SOAP_XML);
        response.complete();

            // something wrong within http client?
        
        if (!response.isRunning())
        {
            result.setResult(response.getCode(), response.getMessage());
            return;
        }
            
            // parse the player state from the response
        
        MarkupParser parser = new MarkupParser(response.value);
        parser = MarkupParser.findElement(parser, "ZooBuildNestResult");
        
        if (parser == null)
        {
            result.setResult(-500, "Failed to parse result from soap call.");
            return;
        }

        // Reached only after the response succeeded and the result element was found.
        result.value = PlayerState.fromXml(parser.getChild());
        result.markRunning();
    }
}
