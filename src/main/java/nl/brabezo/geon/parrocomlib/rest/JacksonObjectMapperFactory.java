/*
 * Builds one shared Jackson ObjectMapper with the Cobra handler instantiator, annotation
 * introspector and modules, plus a Retrofit converter factory on top of it. REST bodies and error
 * reports are therefore parsed with the same settings. Both are created lazily on first request
 * and cached in static fields.
 */
package nl.brabezo.geon.parrocomlib.rest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.TimeZone;

import nl.brabezo.cobra.marshalling.CobraAnnotationIntrospector;
import nl.brabezo.cobra.marshalling.CobraHandlerInstantiator;
import nl.brabezo.cobra.marshalling.CobraJacksonModule;
import nl.brabezo.cobra.marshalling.CobraJodaModule;
import nl.brabezo.geon.restcontract.spi.GeonContractService;

import retrofit2.converter.jackson.JacksonConverterFactory;

public final class JacksonObjectMapperFactory {

    private static ObjectMapper mapper;
    private static JacksonConverterFactory converterFactory;

    public static ObjectMapper getMapper() {
        if (mapper != null) return mapper;

        mapper = new ObjectMapper();
        // Dates are written as text instead of numeric timestamps.
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        mapper.setHandlerInstantiator(new CobraHandlerInstantiator(new GeonContractService()));
        mapper.setAnnotationIntrospector(new CobraAnnotationIntrospector());
        // Uses the device time zone at the moment the mapper is first built; later zone changes do
        // not reach this mapper.
        mapper.setTimeZone(TimeZone.getDefault());
        mapper.registerModule(new CobraJacksonModule());
        mapper.registerModule(new CobraJodaModule());
        return mapper;
    }

    public static JacksonConverterFactory getConverterFactory() {
        if (converterFactory != null) return converterFactory;

        // Wraps the same cached mapper, so Retrofit uses the configuration above.
        converterFactory = JacksonConverterFactory.create(getMapper());
        return converterFactory;
    }
}
