/*
 * Wraps one RxAndroidBle scan result and reads the wallbox's details from it on demand; nothing is
 * cached.
 */
package devices;

import android.os.ParcelUuid;

import channel.BleChannel;

import com.polidea.rxandroidble2.scan.ScanResult;

import java.nio.charset.StandardCharsets;

/**
 * A wallbox seen in a scan: its address, its advertised name, and its serial number, which the
 * wallbox advertises as the service data of the wallbox service (null when it doesn't).
 */
public class ScannedDevice {

    private final ScanResult scanResult;

    public ScannedDevice(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public String getAddress() {
        return scanResult.getBleDevice().getMacAddress();
    }

    public String getName() {
        // The name in the advertisement comes first, and the device's own name is the fallback,
        // which can itself be null.
        String name = scanResult.getScanRecord().getDeviceName();
        return name != null ? name : scanResult.getBleDevice().getName();
    }

    public String getSerialNumber() {
        byte[] serial = scanResult.getScanRecord().getServiceData(ParcelUuid.fromString(BleChannel.PRIVORIO_SERVICE_UUID));
        // The service data bytes are decoded as UTF-8, and byte sequences that are not valid UTF-8
        // become replacement characters.
        return serial == null ? null : new String(serial, StandardCharsets.UTF_8);
    }
}
