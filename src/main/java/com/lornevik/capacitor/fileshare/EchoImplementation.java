/*
 * Logs a string at info level and returns it unchanged.
 */
package com.lornevik.capacitor.fileshare;

import android.util.Log;

public class EchoImplementation {

    public String echo(String value) {
        Log.i("Echo", String.valueOf(value));
        return value;
    }
}
