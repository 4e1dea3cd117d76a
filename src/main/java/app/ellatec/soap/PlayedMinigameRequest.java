/*
 * Reports a played minigame to the PlayedMinigame2 SOAP operation once its task is done, and hands
 * back the parsed RewardInfo through that task. onDone concatenates the envelope, posts it and
 * finishes the post. It then forwards the transport error, sets -500 when PlayedMinigame2Result is
 * missing, or stores the result and marks the task ready.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class PlayedMinigameRequest implements TaskListener
{
    private String serviceUrl;
    private String xmlNamespace;

    public String sessionId;
    public int minigameId;
    public int difficulty;
    public int wonAmount;
    public boolean gameWon;
    public boolean maxDifficult;

    public PlayedMinigameRequest(String serviceUrl, String xmlNamespace, String sessionId, int minigameId, int difficulty, int wonAmount, boolean gameWon, boolean maxDifficult)
    {
        this.serviceUrl = serviceUrl;
        this.xmlNamespace = xmlNamespace;
        this.sessionId = sessionId;
        this.minigameId = minigameId;
        this.difficulty = difficulty;
        this.wonAmount = wonAmount;
        this.gameWon = gameWon;
        this.maxDifficult = maxDifficult;
    }
    
    @Override
    public final void onDone(QueuedTask task)
    {
        // Only a QueuedObjectTask works here; other task types make the cast throw
        // ClassCastException.
        QueuedObjectTask objectTask = (QueuedObjectTask)task;
        
        String content = SoapEnvelope.header
            +"<PlayedMinigame2 xmlns=\""+xmlNamespace+"\">";
        content += "<sessionID>"+sessionId+"</sessionID>";
        content += "<minigameId>"+minigameId+"</minigameId>";
        content += "<difficulty>"+difficulty+"</difficulty>";
        content += "<wonAmount>"+wonAmount+"</wonAmount>";
        // Booleans are concatenated as the literal text true or false, so a won game is sent as
        // the text true inside the gameWon element, and maxDifficult follows the same rule.
        content += "<gameWon>"+gameWon+"</gameWon>";
        content += "<maxDifficult>"+maxDifficult+"</maxDifficult>";
        content += "</PlayedMinigame2>";
        content += SoapEnvelope.footer;

        // send soap-request.
        QueuedStringTask stringTask = HttpClient.post(serviceUrl, content,
            ContentTypes.soap);
        stringTask.finish();
        // The post is finished before isReady is read, and the early return leaves the task
        // holding only the copied error code and message.
        if (!stringTask.isReady())
        {
            objectTask.setError(stringTask.getCode(), stringTask.getMessage());
            return;
        }

        // handle response
        String response = stringTask.value;
        XmlParser parser = new XmlParser(response);
        parser = XmlParser.findElement(parser, "PlayedMinigame2Result");
        if (parser == null)
        {
            objectTask.setError(-500, "Failed to parse result from soap call.");
        }
        else
        {
            RewardInfo item = RewardInfo.parse(parser.getChild());
            objectTask.value = item;
            objectTask.markReady();
        }
    }
}
