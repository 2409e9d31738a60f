/*
 * Error interceptor variant whose shouldLogoff returns false, so 401 responses keep their messages
 * but skip the logoff handling.
 */
package nl.brabezo.geon.parrocomlib.rest;

public class NoLogoffErrorInterceptor extends ErrorInterceptor {
	private static NoLogoffErrorInterceptor instance;
	
	public static NoLogoffErrorInterceptor getInstance() {
		if (instance == null) instance = new NoLogoffErrorInterceptor();
		return instance;
	}
	
	private NoLogoffErrorInterceptor() {
	}
	
	@Override
	protected boolean shouldLogoff() {
		return false;
	}
}
