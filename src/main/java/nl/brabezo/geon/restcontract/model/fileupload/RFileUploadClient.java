/*
 * Enumerates upload client kinds; each constant, UNKNOWN included, is bound to a fixed username
 * string that getUsername returns.
 */
package nl.brabezo.geon.restcontract.model.fileupload;

public enum RFileUploadClient
{
	REST("parro-talk-rest"), EMBER("parro-talk-ember"), ANDROID("parro-talk-android"), IOS("parro-talk-ios"), UNKNOWN("onbekend");

	private String username;

	private RFileUploadClient(String username)
	{
		this.username = username;
	}

	public String getUsername()
	{
		return username;
	}
}
