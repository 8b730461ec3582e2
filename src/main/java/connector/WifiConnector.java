/*
 * Starts a connection to a named access point and reports it through the caller's NetworkCallback.
 * init must run before connect, because connect uses both of the managers that init stores.
 */
package connector;

import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

/**
 * Joins a WPA2 access point. From Android 10 on it asks the connectivity service for the network
 * that the SSID and passphrase name (the access point has no internet access); below, it adds the
 * network to the Wi-Fi configuration, switches to it, and asks for any Wi-Fi network, whose SSID
 * the callback checks.
 */
public class WifiConnector {

  private WifiManager wifiManager;
  private ConnectivityManager connectivityManager;

  public void init(WifiManager wifiManager, ConnectivityManager connectivityManager) {
    this.wifiManager = wifiManager;
    this.connectivityManager = connectivityManager;
  }

  public void connect(String ssid, String password, NetworkCallback callback) {
    NetworkRequest.Builder request = new NetworkRequest.Builder()
      .addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
    // Android 10 is API level 29 (Q). From that level on, a network specifier asks the system for
    // exactly this network, and the device's saved Wi-Fi networks are left unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      request
        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .setNetworkSpecifier(new WifiNetworkSpecifier.Builder().setSsid(ssid).setWpa2Passphrase(password).build());
    } else {
      WifiConfiguration configuration = new WifiConfiguration();
      // WifiConfiguration expects the SSID and the passphrase in double quotes; the quotes mark
      // them as text rather than hex.
      configuration.SSID = "\"" + ssid + "\"";
      configuration.preSharedKey = "\"" + password + "\"";
      int networkId = wifiManager.addNetwork(configuration);
      wifiManager.disconnect();
      // Passing true disables the other saved networks, so that the device joins this one. The
      // disconnect before and the reconnect after make the switch happen now.
      wifiManager.enableNetwork(networkId, true);
      wifiManager.reconnect();
    }
    // Both branches end here. The callback stays registered until the caller unregisters it with
    // the ConnectivityManager.
    connectivityManager.requestNetwork(request.build(), callback);
  }
}
