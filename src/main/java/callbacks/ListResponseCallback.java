/*
 * Adds nothing to ResponseCallbackWithData; a list reply is converted and settled in the same way.
 */
package callbacks;

import com.getcapacitor.PluginCall;

/**
 * Settles a call with a list the wallbox answers, as ResponseCallbackWithData does.
 */
public class ListResponseCallback extends ResponseCallbackWithData {

    public ListResponseCallback(PluginCall call) {
        super(call);
    }
}
