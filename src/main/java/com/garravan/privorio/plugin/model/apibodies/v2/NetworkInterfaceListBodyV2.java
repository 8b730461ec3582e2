/*
 * Gson fills the data array with interface entries, and getInterfaces returns that same array.
 */
package com.garravan.privorio.plugin.model.apibodies.v2;

import com.google.gson.annotations.SerializedName;

public class NetworkInterfaceListBodyV2 {

    @SerializedName("data")
    InterfaceV2Body[] data;

    public InterfaceV2Body[] getInterfaces() {
        return data;
    }


}
