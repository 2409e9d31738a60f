package nl.brabezo.cobra.restcontract.security;

import java.io.Serializable;

public class PermissionCategoryInstance implements Serializable {
	private static final long serialVersionUID = 1L;

	/*
	 * Speciale negatieve ids die in de tekstvorm als NULL, ALL, KEY en NEW
	 * geschreven worden.
	 */
	private static final long NULL_ID = -4;

	private static final long LANDELIJK_ID = -3;

	private static final long SINGLETON_KEY_ID = -2;

	private static final long UNSAVED_INSTANCE_ID = -1;

	public static PermissionCategoryInstance forNull(String category) {
		return new PermissionCategoryInstance(category, NULL_ID);
	}

	public static PermissionCategoryInstance forLandelijk() {
		return new PermissionCategoryInstance(PermissionCategory.LANDELIJK, LANDELIJK_ID);
	}

	public static PermissionCategoryInstance forSingleton() {
		return new PermissionCategoryInstance(PermissionCategory.SINGLETON, SINGLETON_KEY_ID);
	}

	public static PermissionCategoryInstance forUnsaved() {
		return new PermissionCategoryInstance(PermissionCategory.INSTANCE, UNSAVED_INSTANCE_ID);
	}

	/* Category of the permission */
	private String category;

	/* ID of the instance of the category, or key */
	private long id;

	/**
	 * Constructor voor een String shorthand als BRIEF(1)
	 * 
	 * @param text
	 */
	public PermissionCategoryInstance(String text) {
		// Expects text like "BRIEF(1)": no '(' makes indexOf return -1 and substring throw.
		category = text.substring(0, text.indexOf('('));
		// Takes everything between '(' and the last character, assuming the text ends with ')';
		// "BRIEF(12)" gives "12".
		id = toLong(text.substring(category.length() + 1, text.length() - 1));
	}

	public PermissionCategoryInstance(String category, long id) {
		this.category = category;
		this.id = id;
	}

	/**
	 * 
	 * @param text
	 *            De tekst
	 * @return De uiteindelijk gebruikte status
	 */
	private static long toLong(String text) {
		long statusId;
		switch (text) {
		case "NULL":
			statusId = NULL_ID;
			break;
		case "ALL":
			statusId = LANDELIJK_ID;
			break;
		case "KEY":
			statusId = SINGLETON_KEY_ID;
			break;
		case "NEW":
			statusId = UNSAVED_INSTANCE_ID;
			break;
		default:
			// Any text other than the four keywords must parse as a long, or NumberFormatException
			// is thrown.
			statusId = Long.parseLong(text);
			break;
		}

		return statusId;
	}

	/**
	 * Inverse of toLong, so toString output parses back into an equal instance; e.g. id -3 becomes
	 * "ALL".
	 */
	private static Object toStringBase(long id) {
		Object key;
		if (id == NULL_ID)
			key = "NULL";
		else if (id == LANDELIJK_ID)
			key = "ALL";
		else if (id == SINGLETON_KEY_ID)
			key = "KEY";
		else if (id == UNSAVED_INSTANCE_ID)
			key = "NEW";
		else
			key = id;

		return key;
	}

	public String getCategory() {
		return category;
	}

	public long getId() {
		return id;
	}

	public boolean isNullId() {
		return id == NULL_ID;
	}

	/**
	 * Geef een String representatie van deze status, geschikt om later weer met
	 * de constructor naar een PermissionCategoryInstance om te zetten.
	 */
	@Override
	public String toString() {
		return getCategory() + "(" + toStringBase(getId()) + ")";
	}

	@Override
	public int hashCode() {
		// Casting to int drops the upper 32 bits of the id, which only widens hash collisions;
		// equals still compares the full id.
		return getCategory().hashCode() ^ (int) getId();
	}

	@Override
	public boolean equals(Object other) {
		boolean equal = false;
		if (other instanceof PermissionCategoryInstance) {
			PermissionCategoryInstance instance = (PermissionCategoryInstance) other;
			equal = instance.getCategory().equals(getCategory())
				&& instance.getId() == getId();
		}
		return equal;
	}

	/**
	 * Writes the same text as toString without building an intermediate string.
	 */
	public void appendTo(StringBuilder builder) {
		builder.append(category);
		builder.append('(');
		if (getId() < 0)
			builder.append(toStringBase(getId()));
		else
			builder.append(getId());
		builder.append(')');
	}
}
