/*
 * Retrofit asks it for each response type; it claims only types declared exactly as String and
 * reads them whole with ResponseBody.string. Returning null for any other type makes Retrofit ask
 * the next converter factory.
 */
package udp;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads a reply declared as String as its plain text; replies of other types are left to the next
 * converter (Gson).
 */
public class PlainTextConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return type == String.class ? (Converter<ResponseBody, String>) ResponseBody::string : null;
    }
}
