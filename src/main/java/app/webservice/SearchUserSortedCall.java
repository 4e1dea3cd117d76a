/*
 * Runs a sorted user search over SOAP once its task completes. The constructor stores connection
 * details and search criteria. onComplete escapes the three free-text criteria with escapeXml and
 * writes them, along with the session id, sort key and limit, into a SearchUserSorted envelope,
 * then posts it. The array built by SubRecordDefParser goes into the ObjectArrayResult. A missing
 * result element gives code -500, and a failed post copies the client's code and message.
 */
package app.webservice;

import app.worker.CompletionListener;
import app.worker.ObjectArrayResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

public final class SearchUserSortedCall implements CompletionListener{
    private String url;

    private String namespace;

    public String sessionId;

    public int orderBy;

    public String userName;

    public String phone;

    public String email;

    public int maxNr;

    public SearchUserSortedCall(final String url, final String namespace, final String sessionId, final int orderBy, final String userName, final String phone, final String email, final int maxNr){
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.orderBy = orderBy;
        this.userName = userName;
        this.phone = phone;
        this.email = email;
        this.maxNr = maxNr;
    }

    // escapes characters that would break or alter the SOAP body
    private static String escapeXml(final String text){
        // Null passes through unchanged. The string concatenation in onComplete then writes the
        // literal text null into the element.
        if(text == null){
            return null;
        }
        // The ampersand must be replaced first. Otherwise the entities added by later replacements
        // would be escaped again, so "<" would become "&amp;lt;" instead of "&lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    @Override
    public final void onComplete(final Task task) {
        // Any task that is not an ObjectArrayResult makes this cast throw ClassCastException.
        final ObjectArrayResult result = (ObjectArrayResult)task;
        String request = EnvelopeStrings.prefix + "<SearchUserSorted xmlns=\"" + this.namespace + "\">";
        request = request + "<sessionID>" + this.sessionId + "</sessionID>";
        // orderBy and maxNr are ints written as decimal text, so they need no escaping.
        request = request + "<orderBy>" + this.orderBy + "</orderBy>";
        // Example: a user name of Tom & Jerry is sent as Tom &amp; Jerry, so the ampersand cannot
        // begin a stray entity in the body.
        request = request + "<userName>" + escapeXml(this.userName) + "</userName>";
        request = request + "<phone>" + escapeXml(this.phone) + "</phone>";
        request = request + "<email>" + escapeXml(this.email) + "</email>";
        request = request + "<maxNr>" + this.maxNr + "</maxNr>";
        request = request + "</SearchUserSorted>";
        request = request + EnvelopeStrings.suffix;
        final StringResult resp = HttpClient.post(this.url, request, ContentTypes.SOAP_XML);
        resp.complete();
        if(resp.isRunning()){
            final String respStr = resp.value;
            final MarkupParser xmlParser = new MarkupParser(respStr);
            final MarkupParser resultParser = MarkupParser.findElement(xmlParser, "SearchUserSortedResult");
            if(resultParser == null){
                result.setResult(-500, "Failed to parse result from soap call.");
            } else{
                // The children of SearchUserSortedResult are parsed as a list, one entry per child
                // element.
                result.value = SubRecordDefParser.parseSubRecordDefs(resultParser.getChild());
                result.markRunning();
            }
        } else{
            result.setResult(resp.getCode(), resp.getMessage());
        }
    }
}
