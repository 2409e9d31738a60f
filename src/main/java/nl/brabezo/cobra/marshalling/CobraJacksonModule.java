/*
 * Adds a problem handler that Jackson consults when a string cannot be converted to its target
 * type.
 */
package nl.brabezo.cobra.marshalling;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

/**
 * Cobra rules for reading models: a value that an enum of the contract does not know (for
 * example one added by a newer server) becomes that enum's UNKNOWN constant; enums without one
 * still fail as usual.
 */
public class CobraJacksonModule extends SimpleModule
{
	private static final long serialVersionUID = 1L;

	public CobraJacksonModule()
	{
		super("CobraJacksonModule");
	}

	@Override
	public void setupModule(SetupContext context)
	{
		super.setupModule(context);
		// The handler is added during setupModule, so it is active on every mapper that registers
		// this module.
		context.addDeserializationProblemHandler(new UnknownEnumValueHandler());
	}

	private static class UnknownEnumValueHandler extends DeserializationProblemHandler
	{
		@Override
		public Object handleWeirdStringValue(DeserializationContext ctxt, Class<?> targetType, String valueToConvert,
			String failureMsg) throws IOException
		{
			if (targetType.isEnum())
			{
				for (Object constant : targetType.getEnumConstants())
				{
					// Matched by the constant's Java name, not by any serialized alias.
					if ("UNKNOWN".equals(((Enum<?>) constant).name()))
					{
						return constant;
					}
				}
			}
			// Non-enum targets also pass through here and are left unhandled. This includes the
			// Joda types of CobraJodaModule.
			return NOT_HANDLED;
		}
	}
}
