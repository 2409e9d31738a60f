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
		addSerializer(LocalDate.class, new LocalDateSerializer());
		addDeserializer(LocalDate.class, new LocalDateDeserializer());
		addSerializer(LocalTime.class, new LocalTimeSerializer());
		addDeserializer(LocalTime.class, new LocalTimeDeserializer());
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
			if (provider.isEnabled(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS))
			{
				gen.writeNumber(value.getMillis());
			}
			else
			{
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
			DateTimeZone zone = DateTimeZone.forTimeZone(ctxt.getTimeZone());
			if (p.hasToken(JsonToken.VALUE_NUMBER_INT))
			{
				return new DateTime(p.getLongValue(), zone);
			}
			if (p.hasToken(JsonToken.VALUE_STRING))
			{
				String text = p.getText().trim();
				if (text.isEmpty())
				{
					return null;
				}
				try
				{
					return ISODateTimeFormat.dateTimeParser().withZone(zone).parseDateTime(text);
				}
				catch (IllegalArgumentException e)
				{
					return (DateTime) ctxt.handleWeirdStringValue(DateTime.class, text, e.getMessage());
				}
			}
			return (DateTime) ctxt.handleUnexpectedToken(DateTime.class, p);
		}
	}

	private static class LocalDateSerializer extends StdScalarSerializer<LocalDate>
	{
		private static final long serialVersionUID = 1L;

		LocalDateSerializer()
		{
			super(LocalDate.class);
		}

		@Override
		public void serialize(LocalDate value, JsonGenerator gen, SerializerProvider provider) throws IOException
		{
			gen.writeString(ISODateTimeFormat.date().print(value));
		}
	}

	private static class LocalDateDeserializer extends StdScalarDeserializer<LocalDate>
	{
		private static final long serialVersionUID = 1L;

		LocalDateDeserializer()
		{
			super(LocalDate.class);
		}

		@Override
		public LocalDate deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
		{
			if (!p.hasToken(JsonToken.VALUE_STRING))
			{
				return (LocalDate) ctxt.handleUnexpectedToken(LocalDate.class, p);
			}
			String text = p.getText().trim();
			if (text.isEmpty())
			{
				return null;
			}
			try
			{
				return ISODateTimeFormat.localDateParser().parseLocalDate(text);
			}
			catch (IllegalArgumentException e)
			{
				return (LocalDate) ctxt.handleWeirdStringValue(LocalDate.class, text, e.getMessage());
			}
		}
	}

	private static class LocalTimeSerializer extends StdScalarSerializer<LocalTime>
	{
		private static final long serialVersionUID = 1L;

		LocalTimeSerializer()
		{
			super(LocalTime.class);
		}

		@Override
		public void serialize(LocalTime value, JsonGenerator gen, SerializerProvider provider) throws IOException
		{
			gen.writeString(ISODateTimeFormat.hourMinuteSecondMillis().print(value));
		}
	}

	private static class LocalTimeDeserializer extends StdScalarDeserializer<LocalTime>
	{
		private static final long serialVersionUID = 1L;

		LocalTimeDeserializer()
		{
			super(LocalTime.class);
		}

		@Override
		public LocalTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
		{
			if (!p.hasToken(JsonToken.VALUE_STRING))
			{
				return (LocalTime) ctxt.handleUnexpectedToken(LocalTime.class, p);
			}
			String text = p.getText().trim();
			if (text.isEmpty())
			{
				return null;
			}
			try
			{
				return ISODateTimeFormat.localTimeParser().parseLocalTime(text);
			}
			catch (IllegalArgumentException e)
			{
				return (LocalTime) ctxt.handleWeirdStringValue(LocalTime.class, text, e.getMessage());
			}
		}
	}
}
