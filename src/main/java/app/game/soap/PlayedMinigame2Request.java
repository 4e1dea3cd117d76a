/*
 * When its task finishes, posts a PlayedMinigame2 SOAP call that reports the minigame id,
 * difficulty, won amount and two flags under the session id, then stores the outcome in that task.
 * An HTTP failure copies its code and message, and a missing PlayedMinigame2Result element gives
 * -500. Otherwise MinigameResultParser turns the result into the task value, and the task is
 * marked succeeded.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class PlayedMinigame2Request implements TaskListener {
    public String sessionId;
    public int minigameId;
    public int difficulty;
    public int wonAmount;
    public boolean gameWon;
    public boolean maxDifficult;
    private String url;
    private String namespace;

    public PlayedMinigame2Request(String url, String namespace, String sessionId, int minigameId, int difficulty, int wonAmount, boolean gameWon, boolean maxDifficult) {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.minigameId = minigameId;
        this.difficulty = difficulty;
        this.wonAmount = wonAmount;
        this.gameWon = gameWon;
        this.maxDifficult = maxDifficult;
    }

    @Override
    public final void onFinished(Task task) {
        // The finished task must be an ObjectTask, or the cast throws ClassCastException.
        ObjectTask objectTask = (ObjectTask) task;
        String xml = SoapEnvelope.start + "<PlayedMinigame2 xmlns=\"" + this.namespace + "\">";
        xml += "<sessionID>" + this.sessionId + "</sessionID>";
        xml += "<minigameId>" + this.minigameId + "</minigameId>";
        xml += "<difficulty>" + this.difficulty + "</difficulty>";
        xml += "<wonAmount>" + this.wonAmount + "</wonAmount>";
        // Booleans are concatenated as true or false, so a set gameWon gives
        // <gameWon>true</gameWon>.
        xml += "<gameWon>" + this.gameWon + "</gameWon>";
        xml += "<maxDifficult>" + this.maxDifficult + "</maxDifficult>";
        xml += "</PlayedMinigame2>";
        xml += SoapEnvelope.end;
        StringTask httpResult = HttpHelper.post(this.url, xml, ContentTypes.SOAP_XML);
        httpResult.cancel();

        if (!httpResult.isSucceeded()) {
            objectTask.setResult(httpResult.getResultCode(), httpResult.getMessage());
            return;
        }

        String responseText = httpResult.value;
        XmlParser resultXml = XmlParser.findElement(new XmlParser(responseText), "PlayedMinigame2Result");
        
        // An HTTP success whose body lacks PlayedMinigame2Result still fails, with code -500 and a
        // fixed message.
        if (resultXml == null) {
            objectTask.setResult(-500, "Failed to parse result from soap call.");
            return;
        }

        XmlParser childXml = resultXml.getChild();
        // MinigameResultParser gets the result element's child, not the element itself.
        objectTask.value = MinigameResultParser.parse(childXml);
        objectTask.markSucceeded();
    }
}
