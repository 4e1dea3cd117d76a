/*
 * Turns a finished sign-in task into a string task that holds the session id, and stores the
 * sign-in result in AppState.
 */
package app.service3;

import app.worker.CompletionListener;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;

/**
 * Completes a string task with the session id once the sign-in request has finished.
 */
public final class SignInHandler implements CompletionListener 
{
	ObjectResult signInRequest;

	public SignInHandler(ObjectResult signInRequest)
	{
		this.signInRequest = signInRequest;
	}

	@Override
	public final void onComplete(Task task)
	{
		StringResult result = (StringResult)task;
		// Runs the sign-in request to completion before its outcome is read; a failure is passed
		// on by code and message.
		this.signInRequest.complete();
		if (this.signInRequest.isRunning() == false)
		{
			result.setResult(this.signInRequest.getCode(), this.signInRequest.getMessage());
		}
		else
		{
			SignInResult signIn = (SignInResult)this.signInRequest.value;
			if (signIn != null) 
			{
				AppState.sessionId = signIn.sessionId;
				AppState.session = signIn;
			}
			// A missing sign-in result still counts as success, with a null value.
			result.value = (signIn != null) ? signIn.sessionId : null;
			result.markRunning();
		}
	}
}
