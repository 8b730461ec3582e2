/*
 * Two static getters over the call's options, one per key. Neither checks nor trims the value it
 * returns.
 */
package credentials;

import com.getcapacitor.JSObject;

/**
 * Reads the access point's credentials from a connect call's options; null when one is missing.
 */
public final class WifiCredentials {

  private WifiCredentials() {}

  public static String getSsid(JSObject options) {
    return options.getString("ssid");
  }

  public static String getPassword(JSObject options) {
    return options.getString("password");
  }
}
