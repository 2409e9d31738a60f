/*
 * Connects Jackson's handler creation to the contract. The only handler it builds is a
 * ContractTypeIdResolver, and every resolver it makes shares the ContractService given at
 * construction. CobraAnnotationIntrospector requests a resolver and calls init with the property's
 * base type. When writing, the resolver looks up the value's class and its superclasses in the
 * contract and its bases to find a model name. When reading, the same contract chain maps a name
 * back to a class, and the base type is narrowed to that class.
 */
package nl.brabezo.cobra.marshalling;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.cfg.HandlerInstantiator;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.TypeResolverBuilder;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;

import nl.brabezo.cobra.spi.ContractService;

/**
 * Creates the Jackson handlers that need to know the contract: the resolver for the "$type" ids
 * of the models. All other handlers are left to Jackson (null).
 */
public class CobraHandlerInstantiator extends HandlerInstantiator
{
	private final ContractService contractService;

	public CobraHandlerInstantiator(ContractService contractService)
	{
		this.contractService = contractService;
	}

	@Override
	public JsonDeserializer<?> deserializerInstance(DeserializationConfig config, Annotated annotated, Class<?> deserClass)
	{
		return null;
	}

	@Override
	public KeyDeserializer keyDeserializerInstance(DeserializationConfig config, Annotated annotated, Class<?> keyDeserClass)
	{
		return null;
	}

	@Override
	public JsonSerializer<?> serializerInstance(SerializationConfig config, Annotated annotated, Class<?> serClass)
	{
		return null;
	}

	@Override
	public TypeResolverBuilder<?> typeResolverBuilderInstance(MapperConfig<?> config, Annotated annotated, Class<?> builderClass)
	{
		return null;
	}

	@Override
	public TypeIdResolver typeIdResolverInstance(MapperConfig<?> config, Annotated annotated, Class<?> resolverClass)
	{
		if (resolverClass == ContractTypeIdResolver.class)
		{
			// A new instance is made per call, because each resolver keeps the base type of its
			// own property.
			return new ContractTypeIdResolver(contractService);
		}
		return null;
	}

	/**
	 * Type ids are model names relative to the model package of the contract that holds the class,
	 * e.g. "identity.RTeacher" or, for the base contract, "LinkableWrapper". The contract and then
	 * its bases (getBase) are asked in turn.
	 */
	public static class ContractTypeIdResolver extends TypeIdResolverBase
	{
		private final ContractService contractService;

		/**
		 * Set by init, once for each annotated property, and narrowed by typeFromId on every read.
		 */
		private JavaType baseType;

		public ContractTypeIdResolver(ContractService contractService)
		{
			this.contractService = contractService;
		}

		@Override
		public void init(JavaType baseType)
		{
			this.baseType = baseType;
		}

		@Override
		public String idFromValue(Object value)
		{
			// The runtime class of the value is where the search starts, so the value must not be
			// null.
			return idFromValueAndType(value, value.getClass());
		}

		/**
		 * A class outside the model packages, such as an app's own subclass of a model, is written
		 * under the name of the first superclass that is a model; a class without one under its full
		 * class name.
		 */
		@Override
		public String idFromValueAndType(Object value, Class<?> suggestedType)
		{
			// The outer loop climbs the class hierarchy, so a nearer superclass always beats a
			// farther one, whatever contract knows it. Example: for an app subclass of RTeacher
			// that no contract names, every contract returns null on the first pass. The second
			// pass finds "identity.RTeacher".
			for (Class<?> type = suggestedType; type != null; type = type.getSuperclass())
			{
				// The given contract is asked first, then each base in turn until getBase returns
				// null.
				for (ContractService service = contractService; service != null; service = service.getBase())
				{
					String name = service.resolveName(type);
					if (name != null)
					{
						return name;
					}
				}
			}
			// Reached only when no contract in the chain names the class or any of its
			// superclasses, Object included.
			return suggestedType.getName();
		}

		/**
		 * Only model names of the contracts are read; an unknown id gives null, which Jackson reports
		 * as an unknown type id.
		 */
		@Override
		public JavaType typeFromId(DatabindContext context, String id)
		{
			// The order matches writing: the given contract first, then its bases, and the first
			// class found wins.
			for (ContractService service = contractService; service != null; service = service.getBase())
			{
				Class<?> type = service.resolveModelClass(id);
				if (type != null)
				{
					// Narrows the base type that init stored to the class found for the id.
					return context.constructSpecializedType(baseType, type);
				}
			}
			return null;
		}

		@Override
		public JsonTypeInfo.Id getMechanism()
		{
			return JsonTypeInfo.Id.CUSTOM;
		}
	}
}
