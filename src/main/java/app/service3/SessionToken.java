package app.service3;

/**
 * Holds a session token string.
 */
public final class SessionToken {

	private String token;
	
	/**
	 * Construct a session token for the specified string.
	 * 
	 * @param token the session token string
	 */
	public SessionToken(String token) {
		this.token = token;
	}

	
}
