/*
 * Linkable holder of the values a client needs to build one signed upload request: the base url to
 * send it to, the bucket and key, and form fields for ACL, content type, algorithm, credential,
 * date, policy and signature. All are plain strings passed through getters and setters with no
 * check or derivation here, so their format is whatever the filler of this object put in.
 */
package nl.brabezo.geon.restcontract.model.fileupload;

import nl.brabezo.geon.restcontract.model.GeonLinkable;

/**
 * Everything needed to upload one file straight to the upload store with a signed POST form: the
 * store's base url, the bucket and key the file gets, and the signed form fields.
 */
public class RFileUploadInfo extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	private String baseUrl;

	private String bucket;

	/**
	 * Object key the uploaded file is stored under inside the bucket.
	 */
	private String key;

	private String acl;

	private String contentType;

	/**
	 * Spelled algoritm as it stands; Jackson takes the property name from the getter, so renaming
	 * it changes the JSON field.
	 */
	private String algoritm;

	private String credential;

	private String date;

	private String policy;

	private String signature;

	public String getBaseUrl()
	{
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	public String getBucket()
	{
		return bucket;
	}

	public void setBucket(String bucket)
	{
		this.bucket = bucket;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getAcl()
	{
		return acl;
	}

	public void setAcl(String acl)
	{
		this.acl = acl;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public String getAlgoritm()
	{
		return algoritm;
	}

	public void setAlgoritm(String algoritm)
	{
		this.algoritm = algoritm;
	}

	public String getCredential()
	{
		return credential;
	}

	public void setCredential(String credential)
	{
		this.credential = credential;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getPolicy()
	{
		return policy;
	}

	public void setPolicy(String policy)
	{
		this.policy = policy;
	}

	public String getSignature()
	{
		return signature;
	}

	public void setSignature(String signature)
	{
		this.signature = signature;
	}
}
