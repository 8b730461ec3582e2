/*
 * Connects a request that yields no data to one plugin call, which RxJava's single terminal event
 * settles once.
 */
package callbacks;

import app.errors.ErrorMapper;

import com.getcapacitor.PluginCall;

import io.reactivex.observers.DisposableCompletableObserver;

/**
 * Settles a call with the end of a wallbox request that gives no data: resolved, or rejected with
 * the message of the error as ErrorMapper reads it.
 */
public class ResponseCallback extends DisposableCompletableObserver {

    private final PluginCall call;

    public ResponseCallback(PluginCall call) {
        this.call = call;
    }

    /**
     * Static and package-private so that ResponseCallbackWithData rejects in the same way; only
     * the mapped error's message reaches the web layer.
     */
    static void reject(PluginCall call, Throwable error) {
        call.reject(ErrorMapper.INSTANCE.mapError(error).getMessage());
    }

    @Override
    public void onComplete() {
        call.resolve();
    }

    @Override
    public void onError(Throwable error) {
        reject(call, error);
    }
}
