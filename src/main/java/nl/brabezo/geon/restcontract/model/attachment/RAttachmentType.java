package nl.brabezo.geon.restcontract.model.attachment;

public enum RAttachmentType
{
	/**
	 * Declaration order decides matching, because valueOfMediaType returns the first compatible
	 * constant. An "image/png" therefore resolves to IMAGE and never to the YEARBOOK image types.
	 */
	IMAGE("image", "image", "image/*"),
	PDF("application", "application", "application/pdf"),
	DOCUMENT("application",
		"application",
		"application/msword;extension=doc",
		"application/vnd.ms-word;extension=doc",
		"application/vnd.openxmlformats-officedocument.wordprocessingml.document;extension=docx",
		"application/x-iwork-pages-sffpages;extension=pages"),
	SPREADSHEET("application",
		"application",
		"application/vnd.ms-excel;extension=xls",
		"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;extension=xlsx",
		"application/vnd.apple.numbers;extension=numbers"),
	PRESENTATION("application",
		"application",
		"application/vnd.ms-powerpoint;extension=ppt",
		"application/vnd.openxmlformats-officedocument.presentationml.presentation;extension=pptx",
		"application/x-iwork-keynote-sffkey;extension=key"),
	VIDEO("video", "video", "video/*"),
	AUDIO("audio", "audio", "audio/*"),
	YEARBOOK("yearbook", "yearbook", "text/html;charset=utf-8"),
	YEARBOOK_FRONT("yearbook", "image", "image/*"),
	YEARBOOK_BACK("yearbook", "image", "image/*"),
	YEARBOOK_IMAGE("yearbook", "image", "image/*"),

	/**
	 * UNKNOWN has no media types, so the loops never match it and it is only returned as the
	 * fallback.
	 */
	UNKNOWN("unknown", "unknown");

	private String name;
	private String policyFile;
	private String[] mediaTypes;

	private RAttachmentType(String name, String policyFile, String... mediaTypes)
	{
		this.name = name;
		this.policyFile = policyFile;
		this.mediaTypes = mediaTypes;
	}

	/**
	 * @return de naam van het bijlage type
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return de naam van het policy bestand
	 */
	public String getPolicyFile()
	{
		return policyFile;
	}

	/**
	 * @return de lijst media types
	 */
	public String[] getMediaType()
	{
		return mediaTypes;
	}

	/**
	 * @param type
	 *            het mediatype
	 * @return Geef een AttachmentType dat hoort bij een mediatype
	 */
	public static RAttachmentType valueOfMediaType(String type)
	{
		// This throws IllegalArgumentException for strings that cannot be parsed. A null type
		// throws NullPointerException.
		MediaType mediaType = MediaType.valueOf(type);

		for (RAttachmentType attachmentType : RAttachmentType.values())
		{
			for (String attachmentMediaType : attachmentType.mediaTypes)
			{
				if (MediaType.valueOf(attachmentMediaType).isCompatible(mediaType))
					return attachmentType;
			}
		}
		return UNKNOWN;
	}

	/**
	 * This is the same lookup, restricted to the types the category allows and in the category's
	 * order. For example, "audio/mpeg" under SYSTEMNEWS yields UNKNOWN.
	 */
	public static RAttachmentType valueOfMediaType(RAttachmentCategoryType categoryType, String type)
	{
		MediaType mediaType = MediaType.valueOf(type);

		for (RAttachmentType attachmentType : categoryType.getTypes())
		{
			for (String attachmentMediaType : attachmentType.mediaTypes)
			{
				if (MediaType.valueOf(attachmentMediaType).isCompatible(mediaType))
					return attachmentType;
			}
		}
		return UNKNOWN;
	}

	public static class MediaType
	{
		/** The wildcard value matches any type and/or subtype */
		public static final String WILDCARD = "*/*";

		/** The value of a wildcard type or subtype */
		public static final String MEDIA_TYPE_WILDCARD = "*";

		private String type;
		private String subtype;

		/**
		 * Creates a new MediaType with the specified type and subtype
		 * 
		 * @param type
		 *            the primary type
		 * @param subtype
		 *            the subtype
		 */
		public MediaType(String type, String subtype)
		{
			// Null parts become "*", so new MediaType(null, null) matches everything.
			this.type = type == null ? MEDIA_TYPE_WILDCARD : type;
			this.subtype = subtype == null ? MEDIA_TYPE_WILDCARD : subtype;
		}

		/**
		 * @return type
		 */
		public String getType()
		{
			return type;
		}

		/**
		 * @return subtype
		 */
		public String getSubtype()
		{
			return subtype;
		}

		/**
		 * @return boolean die aangeeft of het type van deze media type een wildcard is
		 */
		public boolean isWildcardType()
		{
			return getType().equals(MEDIA_TYPE_WILDCARD);
		}

		/**
		 * @return boolean die aangeeft of de subtype van deze media type een wildcard is
		 */
		public boolean isWildcardSubtype()
		{
			return getSubtype().equals(MEDIA_TYPE_WILDCARD);
		}

		public boolean isCompatible(MediaType other)
		{
			if (other == null)
			{
				return false;
			}
			if (type.equals(MEDIA_TYPE_WILDCARD) ||
				other.type.equals(MEDIA_TYPE_WILDCARD))
			{
				return true;
			}
			if ((type.equalsIgnoreCase(other.type)) &&
				(subtype.equals(MEDIA_TYPE_WILDCARD) || other.subtype.equals(MEDIA_TYPE_WILDCARD)))
			{
				return true;
			}
			return type.equalsIgnoreCase(other.type) && subtype.equalsIgnoreCase(other.subtype);
		}

		/**
		 * Converts {@code String} to a {@code MediaType}
		 * 
		 * @param type
		 *            the media type string
		 * @return the new MediaType instance
		 */
		public static MediaType valueOf(String type)
		{
			String mainType;
			String subtype;
			// Parameters after ';' are dropped. For example, "application/msword;extension=doc"
			// parses to application/msword.
			int subtypeIdx = type.indexOf('/');
			int start = type.indexOf(';');

			if (subtypeIdx < 0)
			{
				if (start > -1)
					mainType = type.substring(0, start);
				else
					mainType = type;

				if (!MEDIA_TYPE_WILDCARD.equals(mainType))
				{
					throw new IllegalArgumentException("Failure parsing MediaType string: " + type);
				}
				subtype = MEDIA_TYPE_WILDCARD;
			}
			else
			{
				mainType = type.substring(0, subtypeIdx);
				if (start > -1)
					subtype = type.substring(subtypeIdx + 1, start);
				else
					subtype = type.substring(subtypeIdx + 1);
			}

			// An empty type or subtype is rejected, as in "/pdf" or "image/".
			if (mainType.length() < 1 || subtype.length() < 1)
			{
				throw new IllegalArgumentException("Failure parsing MediaType string: " + type);
			}

			if (!isValid(mainType))
				throw new IllegalArgumentException("Failure parsing MediaType string: " + type);
			if (!isValid(subtype))
				throw new IllegalArgumentException("Failure parsing MediaType string: " + type);

			MediaType mt = new MediaType(mainType, subtype);
			return mt;
		}

		/**
		 * This rejects tokens containing separator characters. Spaces and control characters are
		 * not checked.
		 */
		protected static boolean isValid(String token)
		{
			if ((token == null) || (token.length() == 0))
				return false;

			for (int i = 0; i < token.length(); i++)
			{
				char c = token.charAt(i);
				if ((c == '(') || (c == ')') || (c == ',') || (c == '/') || (c == ':') ||
					(c == ';') || (c == '<') || (c == '=') || (c == '>') || (c == '?') ||
					(c == '@') || (c == '[') || (c == '\\') || (c == ']'))
				{
					return false;
				}
			}
			return true;
		}

		/**
		 * @param value
		 *            the MediaType to format
		 * @return the lower case "type/subtype" string
		 */
		public String toString(Object value)
		{
			if (value == null)
				throw new IllegalArgumentException("param was null");
			MediaType mt = (MediaType) value;
			return new StringBuffer().append(mt.getType().toLowerCase()).append("/")
				.append(mt.getSubtype().toLowerCase()).toString();
		}
	}
}
