/*
 * Wraps a list of cached wallbox entries so that Gson serializes it under "wallboxes". The list is
 * stored as passed, with no copy made here and no null check.
 */
package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.services.cache.AggregatedCachedPrivorio;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class KnownWallboxesResponse {

    @SerializedName("wallboxes")
    private ArrayList<AggregatedCachedPrivorio> wallboxes;

    public KnownWallboxesResponse(final ArrayList<AggregatedCachedPrivorio> wallboxes) {
        this.wallboxes = wallboxes;
    }

    public ArrayList<AggregatedCachedPrivorio> getWallboxes() {
        return this.wallboxes;
    }

    public void setWallboxes(ArrayList<AggregatedCachedPrivorio> wallboxes) {
        this.wallboxes = wallboxes;
    }

}
