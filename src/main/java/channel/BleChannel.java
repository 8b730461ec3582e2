/*
 * Runs one Bluetooth LE scan at a time for the wallbox service through BleGateway, and turns each
 * newly seen device into a BrowsingCallbackResponse. sendRequest and disconnect are synchronized
 * and share the scan subscription, so a new request always disposes of the previous scan first.
 */
package channel;

import com.garravan.privorio.plugin.infrastructure.ble.BleGateway;
import com.garravan.privorio.plugin.model.privorio.CommunicationChannel;
import com.garravan.privorio.plugin.model.responses.BrowsingCallbackResponse;

import devices.ScannedDevice;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashSet;
import java.util.Set;

/**
 * Browses for wallboxes over Bluetooth LE: scans through the gateway for the wallbox service and
 * hands each wallbox, the first time it is seen, to onResult. The scan runs until disconnect; a
 * failure (Bluetooth off, no permission) goes to onError.
 */
public class BleChannel implements PrivorioChannel {

    /** The service that a wallbox advertises. */
    public static final String PRIVORIO_SERVICE_UUID = "ef4637c8-23e6-4d93-91cc-a927682633a8";

    private final BleGateway gateway;
    private Disposable scan;

    public BleChannel(BleGateway gateway) {
        this.gateway = gateway;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized void sendRequest(Consumer<Object> onResult, Consumer<Throwable> onError) {
        // Without this step, an earlier scan would keep delivering results to its old callbacks.
        disconnect();
        // A new set is made for each request, so a restarted scan reports every wallbox again.
        Set<String> seen = new HashSet<>();
        // Set.add returns false for an address already seen, so repeated advertisements from one
        // device are dropped.
        scan = ((Observable<ScannedDevice>) gateway.connect(PRIVORIO_SERVICE_UUID))
                .filter(device -> seen.add(device.getAddress()))
                .map(BleChannel::found)
                .subscribe(onResult, onError);
    }

    private static BrowsingCallbackResponse found(ScannedDevice device) {
        BrowsingCallbackResponse response = new BrowsingCallbackResponse();
        // Passes no port, unlike UdpChannel's results.
        response.serviceFound(CommunicationChannel.BLE, device.getSerialNumber(), device.getAddress(), null, device.getName(), null, null);
        return response;
    }

    @Override
    public synchronized void disconnect() {
        if (scan != null) {
            scan.dispose();
            scan = null;
        }
    }
}
