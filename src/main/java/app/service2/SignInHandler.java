/*
 * Completes a StringTask from a session task. On failure it copies that task's code and message.
 * On success it publishes the session and its id in SessionHolder and returns the id as the value.
 */
package app.service2;

import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;

public final class SignInHandler implements TaskListener
{
  ObjectTask task;

  public SignInHandler(ObjectTask sessionTask)
  {
    task = sessionTask;
  }

  @Override
  public final void onFinished(Task finishedTask)
  {
    StringTask request = (StringTask)finishedTask;

    task.cancel();

    if (!task.isSucceeded())
    {
      request.setResult(task.getResultCode(), task.getMessage());
      return;
    }

    SessionInfo session = (SessionInfo)task.value;

    if (session != null)
    {
      SessionHolder.sessionId = session.sessionId;
      SessionHolder.session = session;
    }

    // A null session still succeeds, with a null value and SessionHolder left untouched.
    request.value = session != null ? session.sessionId : null;
    request.markSucceeded();
  }
}
