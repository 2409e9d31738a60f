/*
 * Registers a serializer and a deserializer for each of three Joda-Time types in the constructor,
 * so they take effect as soon as the module is added to a mapper. DateTime has its own pair
 * because it can also appear as a number. LocalDate and LocalTime share generic text classes, each
 * given a Joda printer or parser as a function. Text that cannot be parsed goes to the context's
 * weird-string handling. A token of the wrong kind goes to unexpected-token handling.
 */
package nl.brabezo.cobra.marshalling;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;

import java.io.IOException;
import java.util.function.Function;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Joda-Time values of the models as ISO-8601 text. A DateTime is written with its offset
 * ("2020-01-05T14:30:00.000+01:00"), or as epoch milliseconds when the mapper writes dates as
 * timestamps, and is read from either form into the mapper's time zone. LocalDate ("2020-01-05")
 * and LocalTime ("14:30:00.000") are always text.
 */
public class CobraJodaModule extends SimpleModule
{
	private static final long serialVersionUID = 1L;

	public CobraJodaModule()
	{
		super("CobraJodaModule");
		addSerializer(DateTime.class, new DateTimeSerializer());
		addDeserializer(DateTime.class, new DateTimeDeserializer());
		addSerializer(LocalDate.class, new IsoTextSerializer<>(LocalDate.class, ISODateTimeFormat.date()::print));
		addDeserializer(LocalDate.class, new IsoTextDeserializer<>(LocalDate.class, ISODateTimeFormat.localDateParser()::parseLocalDate));
		// The printer always writes seconds and milliseconds, so a time of 14:30 is written as
		// 14:30:00.000.
		addSerializer(LocalTime.class, new IsoTextSerializer<>(LocalTime.class, ISODateTimeFormat.hourMinuteSecondMillis()::print));
		addDeserializer(LocalTime.class, new IsoTextDeserializer<>(LocalTime.class, ISODateTimeFormat.localTimeParser()::parseLocalTime));
	}

	private static class DateTimeSerializer extends StdScalarSerializer<DateTime>
	{
		private static final long serialVersionUID = 1L;

		DateTimeSerializer()
		{
			super(DateTime.class);
		}

		@Override
		public void serialize(DateTime value, JsonGenerator gen, SerializerProvider provider) throws IOException
		{
			// The feature is checked on every call, so writers of one mapper with different
			// settings get different forms.
			if (provider.isEnabled(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS))
			{
				// Epoch millis carry no offset, so the value's zone is not written, and reading
				// puts the number into the context's zone.
				gen.writeNumber(value.getMillis());
			}
			else
			{
				// The offset written is that of the value's own zone, not the mapper's time zone.
				gen.writeString(ISODateTimeFormat.dateTime().print(value));
			}
		}
	}

	private static class DateTimeDeserializer extends StdScalarDeserializer<DateTime>
	{
		private static final long serialVersionUID = 1L;

		DateTimeDeserializer()
		{
			super(DateTime.class);
		}

		@Override
		public DateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
		{
			// Jackson's context time zone is UTC unless the mapper was given another one.
			DateTimeZone zone = DateTimeZone.forTimeZone(ctxt.getTimeZone());
			if (p.hasToken(JsonToken.VALUE_NUMBER_INT))
			{
				return new DateTime(p.getLongValue(), zone);
			}
			if (p.hasToken(JsonToken.VALUE_STRING))
			{
				String text = p.getText().trim();
				// Blank or whitespace-only text counts as no value rather than as an error.
				if (text.isEmpty())
				{
					return null;
				}
				try
				{
					// The parser honours an offset in the text and then converts the result to the
					// context's zone. Example: text ending in 14:30:00+01:00, read in a UTC
					// context, becomes 13:30 UTC. Text without an offset is taken as local time in
					// that zone.
					return ISODateTimeFormat.dateTimeParser().withZone(zone).parseDateTime(text);
				}
				catch (IllegalArgumentException e)
				{
					// Parse failures go to the problem handlers. CobraJacksonModule's handler
					// declines non-enum types, so Jackson's usual error follows.
					return (DateTime) ctxt.handleWeirdStringValue(DateTime.class, text, e.getMessage());
				}
			}
			// Any other token, such as an object, array or boolean, is handled as unexpected.
			return (DateTime) ctxt.handleUnexpectedToken(DateTime.class, p);
		}
	}

	/** A value written as the ISO text its printer makes. */
	private static class IsoTextSerializer<T> extends StdScalarSerializer<T>
	{
		private static final long serialVersionUID = 1L;

		private final transient Function<T, String> printer;

		IsoTextSerializer(Class<T> type, Function<T, String> printer)
		{
			super(type);
			this.printer = printer;
		}

		@Override
		public void serialize(T value, JsonGenerator gen, SerializerProvider provider) throws IOException
		{
			gen.writeString(printer.apply(value));
		}
	}

	/** A value read from ISO text by its parser; empty text is null. */
	private static class IsoTextDeserializer<T> extends StdScalarDeserializer<T>
	{
		private static final long serialVersionUID = 1L;

		private final transient Function<String, T> parser;

		IsoTextDeserializer(Class<T> type, Function<String, T> parser)
		{
			super(type);
			this.parser = parser;
		}

		@Override
		@SuppressWarnings("unchecked")
		public T deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
		{
			// Only string tokens are parsed, so a number for a LocalDate goes to unexpected-token
			// handling.
			if (!p.hasToken(JsonToken.VALUE_STRING))
			{
				return (T) ctxt.handleUnexpectedToken(handledType(), p);
			}
			String text = p.getText().trim();
			if (text.isEmpty())
			{
				return null;
			}
			try
			{
				return parser.apply(text);
			}
			catch (IllegalArgumentException e)
			{
				// handledType() is the class given to the constructor, so the problem report names
				// LocalDate or LocalTime.
				return (T) ctxt.handleWeirdStringValue(handledType(), text, e.getMessage());
			}
		}
	}
}
