/*
 * Wraps an array of PrivorioResponse under the JSON key "wallboxes". The array is either taken as
 * given or built by converting each PrivorioInfoBody in a PrivorioListBody, keeping their order.
 */
package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.apibodies.PrivorioListBody;

import com.google.gson.annotations.SerializedName;

import java.util.stream.Stream;

public class PrivorioListResponse {
    
    @SerializedName("wallboxes")
    public PrivorioResponse[] wallboxes;  

    public PrivorioListResponse(PrivorioResponse[] wallboxes){
        this.wallboxes = wallboxes;
    }

    public PrivorioListResponse(PrivorioListBody privorioListBody){
        this.wallboxes = Stream.of(privorioListBody.wallboxes).map(PrivorioResponse::new)
                .toArray(PrivorioResponse[]::new);
    }
}
