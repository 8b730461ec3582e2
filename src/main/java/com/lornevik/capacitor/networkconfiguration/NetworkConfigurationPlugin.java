/*
 * Connects the device to a Wi-Fi access point given by SSID and password from the web layer. load
 * gets the Wi-Fi and connectivity services and passes them to the connector. connect checks the
 * permission set for the running Android version, validates the credentials and starts the
 * connection with a callback built for that call. That callback settles the call: on Android 10
 * and later it binds the whole process to the network found and resolves, while older versions
 * resolve only when the connected SSID matches.
 */
package com.lornevik.capacitor.networkconfiguration;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.nio.charset.StandardCharsets;

import connector.WifiConnector;
import credentials.WifiCredentials;

/**
 * The pre-Android 10 alias adds coarse and fine location; connect requests only the alias matching
 * the device.
 */
@CapacitorPlugin(
  name = "NetworkConfiguration",
  permissions = {
    @Permission(
      alias = "wifi",
      strings = {
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.CHANGE_NETWORK_STATE
      }
    ),
    @Permission(
      alias = "wifi_pre_Q",
      strings = {
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CHANGE_NETWORK_STATE,
      }
    )
  }
)
public class NetworkConfigurationPlugin extends Plugin {

  private ConnectivityManager connectivityManager;
  private WifiManager wifiManager;

  private WifiConnector implementation = new WifiConnector();

  @Override
  public void load() {

    super.load();

    Context context = bridge.getContext();
    wifiManager =
      (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    connectivityManager =
      (ConnectivityManager) context
        .getApplicationContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);

    // The connector receives both managers here in load, before any connect call can use it.
    implementation.init(wifiManager, connectivityManager);
  }

  @PluginMethod
  public void connect(PluginCall call) {
    //request the wifi permissions that apply to the running android version
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      // If the set is not granted, the request is made and connect returns; the permission
      // callback calls connect again once it is granted, and that call passes this check.
      if (getPermissionState("wifi_pre_Q") != PermissionState.GRANTED) {
        requestPermissionForAlias(
          "wifi_pre_Q",
          call,
          "wifiPreQPermissionCallback"
        );
        return;
      }
    } else {
      if (getPermissionState("wifi") != PermissionState.GRANTED) {
        requestPermissionForAlias("wifi", call, "wifiPermissionCallback");
        return;
      }
    }

    String ssid = WifiCredentials.getSsid(call.getData());
    String password = WifiCredentials.getPassword(call.getData());

    if (ssid == null || password == null) {
      call.reject("SSID or Password cannot be null");
      return;
    }

    // Example: a password containing ä or € cannot be encoded in US-ASCII and is rejected; plain
    // letters, digits and ASCII symbols pass.
    boolean isPasswordAsciiEncodable = StandardCharsets.US_ASCII.newEncoder().canEncode(password);
    if (!isPasswordAsciiEncodable) {
      call.reject("Password contains not allowed characters");
      return;
    }

    // The call stays pending until the network callback resolves or rejects it.
    implementation.connect(ssid, password, getNetworkCallback(call, ssid));
  }

  @PermissionCallback
  public void wifiPermissionCallback(PluginCall call) {
    if (getPermissionState("wifi") == PermissionState.GRANTED) {
      connect(call);
    } else {
      // A denied prompt ends the call here instead of re-entering connect.
      call.reject("Permission is required to connect to access point");
    }
  }

  @PermissionCallback
  public void wifiPreQPermissionCallback(PluginCall call) {
    if (getPermissionState("wifi_pre_Q") == PermissionState.GRANTED) {
      connect(call);
    } else {
      call.reject("Permission is required to connect to access point");
    }
  }

  private NetworkCallback getNetworkCallback(PluginCall call, String ssid) {
    return new NetworkCallback() {
      @Override
      public void onAvailable(Network network) {
        super.onAvailable(network);

        // Read before the version check but used only on older versions for the SSID comparison.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        //in version 10 WifiInfo does not reflect to an access point if network is not bound, so on android version 10 and higher we bind it first, and then search for SSID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          Log.w("NetworkConfiguration", "network found");
          //note: this sets app wide network so all requests are sent over Access Point.
          connectivityManager.bindProcessToNetwork(network);

          call.resolve();
        } else if (
          wifiInfo.getSSID().replace("\"", "").equals(ssid)
        ) { // In below version 10 we search for a required SSID
          // getSSID returns the name wrapped in quotes, so "Office" becomes Office before the
          // comparison; on a mismatch nothing happens and the call stays pending.
          Log.w("NetworkConfiguration", "ssid match");
          call.resolve();
        }
      }

      @Override
      public void onLost(Network network) {
        super.onLost(network);
        // Clearing the binding sends process traffic back over the default network once the access
        // point is lost.
        connectivityManager.bindProcessToNetwork(null);
      }

      @Override
      public void onUnavailable() {
        super.onUnavailable();
        //if requested Access Point not found by the time on android 10 or higher, we send an error because we doesnt get a callback about that anymore.
        connectivityManager.bindProcessToNetwork(null);
        // Before Android 10 only the binding is cleared and the call is left unsettled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          call.reject("Could not connect to Access Point");
        }
      }
    };
  }
}
