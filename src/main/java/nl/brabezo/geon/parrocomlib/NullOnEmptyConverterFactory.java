/*
 * Wraps whichever response-body converter follows it, so one shared instance can guard any type.
 * Each body's content length is checked first: zero gives null, and anything else goes to the
 * wrapped converter unchanged.
 */
package nl.brabezo.geon.parrocomlib;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gives null for an empty response body instead of handing it to the next converter, which would
 * fail on it. Added before the Jackson converter.
 */
public class NullOnEmptyConverterFactory extends Converter.Factory {

    private static NullOnEmptyConverterFactory instance;

    public static NullOnEmptyConverterFactory getInstance() {
        if (instance == null) {
            instance = new NullOnEmptyConverterFactory();
        }
        return instance;
    }

    private NullOnEmptyConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // nextResponseBodyConverter looks only at the factories registered after this one, so the
        // delegate is fixed once for each type and annotation set.
        final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                // OkHttp reports -1 when the length is unknown; that is not 0, so such a body
                // still reaches the delegate.
                if (body.contentLength() == 0) {
                    return null;
                }
                return delegate.convert(body);
            }
        };
    }
}
