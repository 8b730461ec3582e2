/*
 * Wraps the cached entry list that PrivorioCacheService stores under one key. getWallboxes yields
 * a new empty list when the field is null.
 */
package com.garravan.privorio.plugin.services.cache;

import java.util.ArrayList;

/**
 * List of cached wallboxes
 */
public class CachedWallboxesList {
    private final ArrayList<CachedPrivorio> wallboxes;

    public CachedWallboxesList(ArrayList<CachedPrivorio> wallboxes) {
        this.wallboxes = wallboxes;
    }

    public ArrayList<CachedPrivorio> getWallboxes() {
        return this.wallboxes == null ? new ArrayList<>() : this.wallboxes;
    }
}
