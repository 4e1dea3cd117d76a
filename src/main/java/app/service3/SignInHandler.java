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

	public SignInHandler(ObjectResult paramObjectResult)
	{
		this.signInRequest = paramObjectResult;
	}

	@Override
	public final void onComplete(Task paramTask)
	{
		StringResult localStringResult = (StringResult)paramTask;
		this.signInRequest.complete();
		if (this.signInRequest.isRunning() == false)
		{
			localStringResult.setResult(this.signInRequest.getCode(), this.signInRequest.getMessage());
		}
		else
		{
			SignInResult localSignInResult = (SignInResult)this.signInRequest.value;
			if (localSignInResult != null) 
			{
				AppState.sessionId = localSignInResult.sessionId;
				AppState.session = localSignInResult;
			}
			localStringResult.value = (localSignInResult != null) ? localSignInResult.sessionId : null;
			localStringResult.markRunning();
		}
	}
}
