/*
 * Connects a request with an optional result to one plugin call, and hands rejection to
 * ResponseCallback.reject so both callback kinds report errors alike.
 */
package callbacks;

import com.getcapacitor.PluginCall;

import observers.ResultObserver;
import parsing.OptionsParser;

/**
 * Settles a call with the answer of a wallbox request: resolved with the answer as JSON (or with no
 * data when there is none), or rejected as ResponseCallback does.
 */
public class ResponseCallbackWithData extends ResultObserver {

    private final PluginCall call;

    public ResponseCallbackWithData(PluginCall call) {
        this.call = call;
    }

    @Override
    public void onSuccess(Object result) {
        call.resolve(OptionsParser.toJsObject(result));
    }

    @Override
    public void onComplete() {
        // Runs when the request ends without a value, as an empty Maybe does.
        call.resolve();
    }

    @Override
    public void onError(Throwable error) {
        ResponseCallback.reject(call, error);
    }
}
