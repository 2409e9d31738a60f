package nl.brabezo.geon.restcontract.http;

import javax.ws.rs.core.MediaType;

import nl.brabezo.geon.restcontract.ServiceContractVersion;

/**
 * Shared constants between clients and implementations. The constants are
 * grouped per type.
 */
public final class Constants
{

	/** Hidden constructor for utility class. */
	private Constants()
	{
	}

	/************ PROPRIETARY MEDIA TYPE CONSTANTS ************/

	public static final String GEON_JSON = "application/vnd.brabezo.geon+json";
	/**
	 * valueOf parses the string once when the class loads; a malformed type would fail class
	 * initialisation.
	 */
	public static final MediaType GEON_JSON_TYPE = MediaType.valueOf(GEON_JSON);

	/**
	 * The version parameter comes from ServiceContractVersion.NAME, so raising the contract
	 * version changes this media type too.
	 */
	public static final String GEON_VERSIONED_JSON =
			"application/vnd.brabezo.geon+json;version="
					+ ServiceContractVersion.NAME;
	public static final MediaType GEON_VERSIONED_JSON_TYPE =
			MediaType.valueOf(GEON_VERSIONED_JSON);

	public static final String GEON_XML = "application/vnd.brabezo.geon+xml";
	public static final MediaType GEON_XML_TYPE = MediaType.valueOf(GEON_XML);

	public static final String GEON_VERSIONED_XML =
			"application/vnd.brabezo.geon+xml;version="
					+ ServiceContractVersion.NAME;
	public static final MediaType GEON_VERSIONED_XML_TYPE =
			MediaType.valueOf(GEON_VERSIONED_XML);

	/************ BASIC AUTH ENCODED CREDENTIALS HTTP HEADER ************/

	public static final String ENCODED_CREDENTIALS = "parro-encoded-credentials";

	/************ AUTHENTICATION TOKEN HTTP HEADERS ************/

	public static final String HDR_PARRO_MERGE_STATUS = "parro-merge-status";
	public static final String HDR_PARRO_USED_IDP = "parro-used-idp";
	/**
	 * Mixed case is harmless, because HTTP header names compare case-insensitively.
	 */
	public static final String HDR_PARRO_AUTHORIZATION_ROLE = "parro-Authorization-Role";

	/************ ACCOUNT ACCESS (USERINFO) ************/

	public static final String USERINFO_ACCOUNT_TYPE = "ui.acc.type";

	/************ VALIDATION ************/

	public static final String ERRORS_KEY_TARGET_PROPERTIES = "targetProperties";
}
