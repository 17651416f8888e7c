/*
 * Stand-in for the in-house converter library's BaseConverterFactory (no registry serves it): the
 * HBO client needs it for String results, which Retrofit's scalars converter reads.
 */
package converters.base.common.factories;

import retrofit2.Converter;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class BaseConverterFactory {
    public static Converter.Factory create() {
        return ScalarsConverterFactory.create();
    }
}
