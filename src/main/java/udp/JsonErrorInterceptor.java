/*
 * Lets the request proceed first. Then, on a 4xx or 5xx other than 422, it reads the start of the
 * body as a StatusResponseBody. A non-empty msg turns the reply into an IOException; anything
 * else, including a body that isn't JSON, returns the reply as it came.
 */
package udp;

import com.garravan.privorio.plugin.model.apibodies.StatusResponseBody;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Fails a request whose error reply (4xx, 5xx) carries a JSON status body with a msg, with that
 * msg as the error's message, so the web layer gets the wallbox's own words. A 422 passes on as it
 * came: it tells of an invalid token, which the token refresh and ErrorMapper read from its code.
 */
public class JsonErrorInterceptor implements Interceptor {

    private static final long MAX_BODY = 64 * 1024;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() < 400 || response.code() == 422) {
            return response;
        }
        StatusResponseBody body;
        try {
            // peekBody copies at most MAX_BODY bytes and leaves the body readable for whoever gets
            // the reply.
            body = new Gson().fromJson(response.peekBody(MAX_BODY).string(), StatusResponseBody.class);
        } catch (JsonParseException e) {
            return response;
        }
        if (body == null || body.getMsg() == null || body.getMsg().isEmpty()) {
            return response;
        }
        // The reply is closed before throwing, since no caller will receive it to close it.
        response.close();
        throw new IOException(body.getMsg());
    }
}
