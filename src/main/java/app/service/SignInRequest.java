/*
 * Listener that posts a SOAP SignIn request built from its fields when given its object task. It
 * sets the task's value to the parsed SessionInfo, or sets an error. ItemsEndpoint creates it, and
 * CallAdapter later reads the session from that task.
 */
package app.service;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class SignInRequest implements TaskListener {
    public int identifierType;
    public String identifier;
    public String clientPlatform;
    public int screenWidth;
    public int screenHeight;
    public int clientVersion;
    public int gameId;
    private String namespace;
    private String url;

    /**
     * Fields are copied as given; the identifier is escaped only when the body is built.
     */
    public SignInRequest(String v1Url, String namespace, int identifierType,
                         String identifier, String clientPlatform, int screenWidth,
                         int screenHeight, int clientVersion, int gameId) {
        this.url = v1Url;
        this.namespace = namespace;
        this.identifierType = identifierType;
        this.identifier = identifier;
        this.clientPlatform = clientPlatform;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.clientVersion = clientVersion;
        this.gameId = gameId;
    }

    @Override
    public final void onDone(QueuedTask task) {
        QueuedObjectTask queuedObj = (QueuedObjectTask) task;

        // The identifier (it may be the device's account name, an e-mail address) is escaped;
        // clientPlatform is joined as it is, so it must not hold XML markup characters.
        String body = "<SignIn xmlns=\"" + this.namespace + "\">";
        body = body + "<identifierTypeIn>" + this.identifierType + "</identifierTypeIn>";
        body = body + "<identifier>" + escapeXml(this.identifier) + "</identifier>";
        body = body + "<clientPlatform>" + this.clientPlatform + "</clientPlatform>";
        body = body + "<screenWidth>" + this.screenWidth + "</screenWidth>";
        body = body + "<screenHeight>" + this.screenHeight + "</screenHeight>";
        body = body + "<clientVersion>" + this.clientVersion + "</clientVersion>";
        body = body + "<gameId>" + this.gameId + "</gameId>";
        body = body + "</SignIn>";

        String envelope = SoapEnvelope.start + body + SoapEnvelope.end;

        QueuedStringTask httpTask = HttpClient.post(this.url, envelope, ContentTypes.soap);
        // The post is finished here, inside this listener, before its ready state is read.
        httpTask.finish();

        if (!httpTask.isReady()) {
            // An HTTP failure is passed on with the same code and message.
            queuedObj.setError(httpTask.getCode(), httpTask.getMessage());
        } else {
            String responseXml = httpTask.value;
            XmlParser parser = new XmlParser(responseXml);
            XmlParser resultParser = XmlParser.findElement(parser, "SignInResult");
            if (resultParser == null) {
                // A reply without SignInResult becomes an error carrying the HTTP code.
                queuedObj.setError(httpTask.getCode(), "SignInResult element not found in response");
                return;
            }
            XmlParser childParser = resultParser.getChild();
            // A SignInResult with no children gives a null session that is still marked ready, and
            // CallAdapter then keeps the old stored session.
            SessionInfo session = SessionInfo.parseSession(childParser);
            queuedObj.value = session;
            queuedObj.markReady();
        }
    }

    private static String escapeXml(String text) {
        // & is replaced first, so the entities added after it are not escaped again.
        return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
