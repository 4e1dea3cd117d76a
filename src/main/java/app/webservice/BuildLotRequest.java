/*
 * Issues the ZooBuildLot SOAP call, whose only argument is the session id, once the owning task
 * completes. onComplete wraps the session id in the envelope header and footer and posts it with
 * HttpClient. It then either records the failure on the ObjectResult or parses the
 * ZooBuildLotResult element into a PlayerState.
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
 * Calls the ZooBuildLot web service operation and stores the returned player state.
 */
public final class BuildLotRequest implements CompletionListener
{
    /**
     * The only value sent; it is read at completion time, so later assignments take effect.
     */
    public String   sessionId;
    
    private String  endpoint;
    private String  namespace;

    public BuildLotRequest(String endpoint, String namespace, String sessionId)
    {
        this.endpoint = endpoint;
        this.namespace = namespace;
        
        this.sessionId = sessionId;
    }

    @Override
    public final void onComplete(Task task)
    {
        // Requires an ObjectResult task, otherwise a ClassCastException is thrown.
        ObjectResult result = (ObjectResult)task;

            // build SOAP envelope
            
        String envelope = EnvelopeStrings.header + "<ZooBuildLot xmlns=\"" + namespace + "\">";
        envelope += "<sessionID>" + sessionId + "</sessionID>";         
        envelope += "</ZooBuildLot>";
        envelope += EnvelopeStrings.footer;

            // invoke web service
        
        StringResult response = HttpClient.post(endpoint, envelope, ContentTypes.SOAP_XML);
        response.complete();

            // something wrong within http client?
        
        if (!response.isRunning())
        {
            // On a client failure the method returns here, so no parsing is attempted.
            result.setResult(response.getCode(), response.getMessage());
            return;
        }
            
            // parse the player state from the response
        
        MarkupParser parser = new MarkupParser(response.value);
        parser = MarkupParser.findElement(parser, "ZooBuildLotResult");
        
        if (parser == null)
        {
            // -500 marks a reply that arrived but lacked the result element.
            result.setResult(-500, "Failed to parse result from soap call.");
            return;
        }

        result.value = PlayerState.fromXml(parser.getChild());
        result.markRunning();
    }
}
