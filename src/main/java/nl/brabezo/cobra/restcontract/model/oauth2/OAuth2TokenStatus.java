package nl.brabezo.cobra.restcontract.model.oauth2;

/**
 * Lifecycle of a token, in the order it is declared.
 */
public enum OAuth2TokenStatus {
	/**
	 * Code given by user
	 */
	CODE_GIVEN,

	/**
	 * Token successfully given to the client application
	 */
	TOKEN_GIVEN,

	/**
	 * Revoked, cannot be requested again.
	 */
	REVOKED;
}
