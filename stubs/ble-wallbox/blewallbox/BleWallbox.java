package blewallbox;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for a wallbox over Bluetooth LE (none can be had here). It sits behind Robolectric's
 * Bluetooth shadows, so the app's own BLE code and RxAndroidBle run as on a phone: install() puts it
 * in radio range (advertising the wallbox service, its name and its serial number), and a
 * connection gets its GATT service, a command characteristic and a notifying reply characteristic.
 * It keeps its parameters' values and answers each command frame, [1 read | 2 write][parameter id]
 * [value], from them with [command][parameter id][status 0 done | 1 refused][value read]. Writes
 * to the sign-in parameters check the PIN; reboot, factory reset and time sync are kept as events.
 */
public class BleWallbox {

    private static final UUID SERVICE = UUID.fromString("ef4637c8-23e6-4d93-91cc-a927682633a8");
    private static final UUID COMMAND = UUID.fromString("e7a68c55-bf8c-46b0-a7fc-85db82e6e2b6");
    private static final UUID REPLY = UUID.fromString("912a7e29-b665-4444-b842-9f1abfa7c2d5");
    private static final UUID NOTIFICATIONS = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int MAX_CURRENT = 80, INSTALLER_MODE = 104, INSTALLER_ACTIVE = 102, INSTALLER_SECONDS = 103,
            REBOOT = 147, BATCH = 148, FACTORY_RESET = 149, TIME = 168, PIN = 193, SIGN_IN = 194, CHANGE_PIN = 195,
            RESET_PIN = 197, SERIAL = 210;

    public final String address;
    public final String name;
    public final long serialNumber;
    private final long pin;
    private final String puk;
    private final Map<Integer, byte[]> values = new HashMap<>();
    private final List<String> events = new ArrayList<>();

    public BleWallbox(String address, long serialNumber, long pin, String puk) {
        this.address = address;
        this.name = "Wallbox " + serialNumber;
        this.serialNumber = serialNumber;
        this.pin = pin;
        this.puk = puk;
        defaults();
    }

    /** The values a new wallbox has, by parameter id. */
    private void defaults() {
        values.clear();
        for (Object[] v : new Object[][]{{176, true}, {177, true}, {179, "Home"}, {178, "home-secret"}, {180, ""},
                {130, true}, {128, name}, {129, "ap-secret"}, {132, "192.0.2.1"}, {131, 6L}, {182, "02:00:00:00:00:02"},
                {160, true}, {164, "192.0.2.20"}, {163, true}, {166, "02:00:00:00:00:01"}, {162, false},
                {INSTALLER_ACTIVE, true}, {INSTALLER_SECONDS, 900L}, {MAX_CURRENT, 32L}, {81, 230L}, {82, "3"},
                {83, true}, {85, "enable"}, {86, 16L}, {87, false}, {89, "off"}, {96, 6L}, {97, false}, {99, "off"},
                {118, 16L}, {112, "230,400"}, {113, "L1L2L3,L2L3L1,L3L1L2"}, {115, "off,enable,limit"},
                {116, "off,enable,limit"}, {117, "off,enable"}, {105, ""}, {100, false}, {146, "WB-11-3P"},
                {209, name}, {SERIAL, serialNumber}, {211, 10203L}, {145, "1.2.3"}, {PIN, pin}, {TIME, 0L}}) {
            values.put((Integer) v[0], v[1] instanceof Long ? uint32((Long) v[1])
                    : v[1] instanceof Boolean ? new byte[]{(byte) ((Boolean) v[1] ? 1 : 0)}
                    : ((String) v[1]).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Puts the wallbox in range of the phone's Bluetooth adapter. */
    public BleWallbox install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60, System.nanoTime()));
        return this;
    }

    /** Flags, the wallbox service, its service data (the serial number) and the name. */
    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits()).array();
        byte[] serial = String.valueOf(serialNumber).getBytes(StandardCharsets.UTF_8);
        byte[] label = name.getBytes(StandardCharsets.UTF_8);
        out.write(2); out.write(0x01); out.write(0x06);
        out.write(17); out.write(0x07); out.writeBytes(uuid);
        out.write(17 + serial.length); out.write(0x21); out.writeBytes(uuid); out.writeBytes(serial);
        out.write(1 + label.length); out.write(0x09); out.writeBytes(label);
        return out.toByteArray();
    }

    /** A phone connects: offers the service and answers what is written to the command characteristic. */
    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic reply = new BluetoothGattCharacteristic(REPLY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        reply.addDescriptor(new BluetoothGattDescriptor(NOTIFICATIONS,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(command);
        service.addCharacteristic(reply);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(reply);
        BluetoothGattCallback phone = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                phone.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
                phone.onCharacteristicWrite(g, written, status);
                if (written.getUuid().equals(COMMAND)) {
                    reply.setValue(answer(written.getValue()));
                    phone.onCharacteristicChanged(g, reply);
                }
            }
        });
        shadow.notifyConnection(address);
    }

    /** The reply to one command frame. */
    synchronized byte[] answer(byte[] frame) {
        int id = frame[1] & 0xFF;
        byte[] value = Arrays.copyOfRange(frame, 2, frame.length);
        byte[] read = new byte[0];
        boolean done = true;
        if (frame[0] == 1 && id == REBOOT) {
            event("reboot");
        } else if (frame[0] == 1 && id == FACTORY_RESET) {
            defaults();
            event("factory reset");
        } else if (frame[0] == 1 && id == INSTALLER_MODE) {
            read = ByteBuffer.allocate(5).put(values.get(INSTALLER_ACTIVE)).put(values.get(INSTALLER_SECONDS)).array();
        } else if (frame[0] == 1) {
            done = values.containsKey(id);
            read = done ? values.get(id) : read;
        } else if (frame[0] == 2 && (id == SIGN_IN || id == CHANGE_PIN || id == RESET_PIN)) {
            String[] words = new String(value, StandardCharsets.UTF_8).split(" ");
            done = words.length == (id == SIGN_IN ? 2 : 3) && words[0].equals(String.valueOf(serialNumber))
                    && (id == RESET_PIN ? words[1].equals(puk) : words[1].equals(String.valueOf(number(PIN))));
            if (done && id != SIGN_IN) {
                values.put(PIN, uint32(Long.parseLong(words[2])));
            }
        } else if (frame[0] == 2 && id == BATCH) {
            event("batch " + new String(value, StandardCharsets.UTF_8));
        } else if (frame[0] == 2) {
            done = values.containsKey(id);
            if (done) {
                values.put(id, value);
                if (id == TIME) {
                    event("time " + number(TIME));
                }
            }
        } else {
            done = false;
        }
        return ByteBuffer.allocate(3 + read.length).put(frame[0]).put(frame[1]).put((byte) (done ? 0 : 1)).put(read).array();
    }

    private void event(String event) {
        events.add(event);
        System.out.println("ble-wallbox: " + event);
    }

    /** reboot, factory reset, batch start/end, time N: what the wallbox was told to do, in order. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** A parameter's value as the wallbox keeps it. */
    public synchronized byte[] value(int id) {
        return values.get(id);
    }

    /** A UINT32 parameter's value. */
    public synchronized long number(int id) {
        return ByteBuffer.wrap(values.get(id)).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
    }

    private static byte[] uint32(long value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) value).array();
    }
}
