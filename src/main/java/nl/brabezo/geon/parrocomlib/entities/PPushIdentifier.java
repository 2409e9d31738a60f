/*
 * Plain entity holding a push identifier record: two numeric ids, a hash, a DateTime notification
 * stamp, an account name and a text self value. The six-argument constructor sets every field in
 * one call, and the empty one leaves all fields null for the setters. No value is checked, so any
 * field may be null.
 */
package nl.brabezo.geon.parrocomlib.entities;

import org.joda.time.DateTime;

public class PPushIdentifier {

	private Long selfId;
	private Long pushIdentifierId;
	private String hash;
	private DateTime notifiedDate;
	private String accountName;
	private String self;

	/**
	 * Argument order differs from getter order: pushIdentifierId comes second, straight after
	 * selfId.
	 */
	public PPushIdentifier(Long aSelfId, Long aPushIdentifierId, String aHash, DateTime aNotifiedDate, String aAccountName, String aSelf) {
		selfId = aSelfId;
		pushIdentifierId = aPushIdentifierId;
		hash = aHash;
		notifiedDate = aNotifiedDate;
		accountName = aAccountName;
		self = aSelf;
	}

	public PPushIdentifier() {
	}

	public Long getSelfId() {
		return selfId;
	}

	public void setSelfId(Long selfId) {
		this.selfId = selfId;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public DateTime getNotifiedDate() {
		return notifiedDate;
	}

	public void setNotifiedDate(DateTime notifiedDate) {
		this.notifiedDate = notifiedDate;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getSelf() {
		return self;
	}

	public void setSelf(String self) {
		this.self = self;
	}

	public Long getPushIdentifierId() {
		return pushIdentifierId;
	}

	public void setPushIdentifierId(Long pushIdentifierId) {
		this.pushIdentifierId = pushIdentifierId;
	}
}
