/*
 * Reports one played minigame to the service through the PlayedMinigame2 SOAP call and turns the
 * PlayedMinigame2Result children into a reward via RewardInfo.parseReward. The task passed in
 * receives one of three outcomes: that reward plus a markRunning, the transport error code and
 * message, or -500 when the result element is missing.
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

public final class PlayedMinigameRequest implements CompletionListener {
    private String url;
    private String namespace;
    public String sessionId;
    public int minigameId;
    public int difficulty;
    public int wonAmount;
    public boolean gameWon;
    public boolean maxDifficult;


    /**
     * Only copies arguments; the call happens when onComplete is invoked with an ObjectResult.
     */
    public PlayedMinigameRequest(String url, String ns, java.lang.String sessionId, int minigameId, int difficulty, int wonAmount, boolean gameWon, boolean maxDifficult) {
        this.url = url;
        this.namespace = ns;
        this.sessionId = sessionId;
        this.minigameId = minigameId;
        this.difficulty = difficulty;
        this.wonAmount = wonAmount;
        this.gameWon = gameWon;
        this.maxDifficult = maxDifficult;
    }

    @Override
    public final void onComplete(Task task) {
        ObjectResult r = (ObjectResult) task;
        final String ns = namespace;
        String body = EnvelopeStrings.header + "<PlayedMinigame2 xmlns=\""+ns+"\">";
        body += "<sessionID>"+sessionId+"</sessionID>";
        body += "<minigameId>"+minigameId+"</minigameId>";
        body += "<difficulty>"+difficulty+"</difficulty>";
        body += "<wonAmount>"+wonAmount+"</wonAmount>";
        // Booleans concatenate as lowercase text, so a won game at max difficulty sends
        // <gameWon>true</gameWon> and <maxDifficult>true</maxDifficult>.
        body += "<gameWon>"+gameWon+"</gameWon>";
        body += "<maxDifficult>"+maxDifficult+"</maxDifficult>";
        body += "</PlayedMinigame2>";
        body += EnvelopeStrings.footer;
        StringResult sr = HttpClient.post(url, body, ContentTypes.SOAP_XML);
        // Completing sr must come before the isRunning check, which treats false as a failed post.
        sr.complete();
        if (!sr.isRunning()) {
            r.setResult(sr.getCode(), sr.getMessage());
        } else {
            String response = sr.value;
            MarkupParser parser = new MarkupParser(response);
            parser = MarkupParser.findElement(parser, "PlayedMinigame2Result");
            if (parser == null) {
                r.setResult(-500, "Failed to parse result from soap call.");
            } else {
                // The reward becomes the task value before markRunning flags success.
                r.value = RewardInfo.parseReward(parser.getChild());
                r.markRunning();
            }
        }
    }
}
