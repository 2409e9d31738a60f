/*
 * Changes Jackson's annotation lookup so that models can use contract-based type ids without
 * naming a resolver. Jackson calls _findTypeResolver while it builds serializers and
 * deserializers. The override starts from the builder Jackson would have made anyway. It replaces
 * the id resolver only for a custom id that has no resolver of its own. The new resolver comes
 * from the mapper's handler instantiator.
 */
package nl.brabezo.cobra.marshalling;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.TypeResolverBuilder;

/**
 * Reads the Jackson annotations of the models, and gives every {@code @JsonTypeInfo(use = CUSTOM)}
 * without a {@code @JsonTypeIdResolver} of its own (as on Linkable, its additional objects and
 * LinkableWrapper's items) the contract's type id resolver. That resolver is made by the
 * mapper's CobraHandlerInstantiator, which knows the contract.
 */
public class CobraAnnotationIntrospector extends JacksonAnnotationIntrospector
{
	private static final long serialVersionUID = 1L;

	@Override
	protected TypeResolverBuilder<?> _findTypeResolver(MapperConfig<?> config, Annotated ann, JavaType baseType)
	{
		// A null builder means the annotated element has no type info at all, so it is returned
		// unchanged.
		TypeResolverBuilder<?> builder = super._findTypeResolver(config, ann, baseType);
		JsonTypeInfo info = _findAnnotation(ann, JsonTypeInfo.class);
		// Other id mechanisms, and custom ids that name their own resolver, keep Jackson's builder
		// as it is.
		if (builder != null && info != null && info.use() == JsonTypeInfo.Id.CUSTOM
			&& _findAnnotation(ann, JsonTypeIdResolver.class) == null)
		{
			// Only the mapper's CobraHandlerInstantiator builds this resolver, because the
			// resolver needs its ContractService.
			TypeIdResolver idResolver =
				config.typeIdResolverInstance(ann, CobraHandlerInstantiator.ContractTypeIdResolver.class);
			// For a list or map property the annotation is about its values, so the resolver gets
			// the value type as its base.
			idResolver.init(baseType.isContainerType() ? baseType.getContentType() : baseType);
			// init resets the property name to the id's default, so it is set again.
			builder = builder.init(JsonTypeInfo.Id.CUSTOM, idResolver).typeProperty(info.property());
		}
		return builder;
	}
}
