/*
 * Keeps the known-device cache as one CachedWallboxesList under a single KeyValueStore key. Every
 * public method reads through getWallboxes, which first runs any pending migration, then loads the
 * list and falls back to an empty list on any exception. cachePrivorio and removeCachedPrivorio
 * rewrite the whole list after changing it, and readCachedWallboxes groups the entries by serial
 * number into a response.
 */
package com.garravan.privorio.plugin.services.cache;

import app.store.KeyValueStore;
import app.store.StoreMigrator;

import com.garravan.privorio.plugin.model.responses.KnownWallboxesResponse;
import com.garravan.privorio.plugin.model.privorio.CommunicationChannel;
import com.garravan.privorio.plugin.model.privorio.CommunicationChannelInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Optional;

import logging.PluginLogger;

/**
 * Cache for known wallboxes.
 */
public class PrivorioCacheService {

    private final KeyValueStore store;
    private final StoreMigrator migrationManager;

    public PrivorioCacheService(KeyValueStore store, StoreMigrator migrationManager) {
        this.store = store;
        this.migrationManager = migrationManager;
    }

    /**
     * Only version 0 is handled: it runs the migrator on the store, then overwrites the cache key
     * with an empty list. Other versions are only logged, and the store is left as it is.
     */
    private void migrateDataFrom(int version) {
        if (version == 0) {
            final ArrayList<CachedPrivorio> cachedWallboxes = new ArrayList<>();

            this.migrationManager.migrate(this.store);
            this.store.putObject(
                    new CachedWallboxesList(cachedWallboxes),
                    Keys.KEY_CACHED_WALLBOXES.name()
            );
        } else {
            PluginLogger.forTag("PrivorioCacheService").log("Version not supported for migration.");
        }
    }

    /**
     * Add a privorio to the cache.
     *
     * @param privorio privorio to cache
     */
    public void cachePrivorio(CachedPrivorio privorio) {
        // Replaces any entry with the same serial and channel, then appends the new entry and
        // saves. An incoming entry with a null serial never matches, so it is always appended.
        ArrayList<CachedPrivorio> cachedWallboxes = this.getWallboxes();

        final Iterator<CachedPrivorio> iterator = cachedWallboxes.iterator();
        // Dropping entries through Iterator.remove avoids a ConcurrentModificationException during
        // the loop.
        while (iterator.hasNext()) {
            final CachedPrivorio cachedPrivorio = iterator.next();
            final String cachedSerialNumber = cachedPrivorio.getSerialNumber();
            CommunicationChannel channel = cachedPrivorio.getChannel();
            // A stored entry whose getChannel returns null counts as REST, the same rule
            // readCachedWallboxes applies.
            if (channel == null) {
                channel = CommunicationChannel.REST;
            }
            // For example, a cached SN1 on REST and an incoming SN1 on REST: the old entry goes.
            // If the incoming SN1 uses a different channel, both stay.
            if (privorio.getSerialNumber() != null && privorio.getSerialNumber().equals(cachedSerialNumber) &&
                    privorio.getChannel() == channel
            ) {
                iterator.remove();
            }
        }
        cachedWallboxes.add(privorio);

        // Writes even when nothing was removed. If getWallboxes fell back to an empty list, the
        // stored list becomes just this entry.
        this.store.putObject(
                new CachedWallboxesList(cachedWallboxes),
                Keys.KEY_CACHED_WALLBOXES.name()
        );
    }

    /**
     * Any exception from migration, loading or unwrapping is logged, and the method returns an
     * empty list. If store.get returns null, the call on it throws and also ends in the catch.
     */
    public ArrayList<CachedPrivorio> getWallboxes() {
        ArrayList<CachedPrivorio> cachedWallboxes = new ArrayList<>();

        try {
            // Migration runs here, lazily, so every public method triggers it before touching the
            // list.
            if (this.migrationManager.needsMigration(this.store)) {
                final int version = this.migrationManager.getVersion(this.store);
                this.migrateDataFrom(version);
            }

            final CachedWallboxesList cachedList = this.store.get(
                    CachedWallboxesList.class,
                    Keys.KEY_CACHED_WALLBOXES.name()
            );

            cachedWallboxes = cachedList.getWallboxes();
        } catch (final Exception err) {
            PluginLogger.logException(err);
        }

        return cachedWallboxes;
    }

    /**
     * Read the cached wallboxes and generate a response object.
     *
     * @return response containing the wallboxes
     */
    public KnownWallboxesResponse readCachedWallboxes() {
        // Groups entries by serial number, one AggregatedCachedPrivorio each. The verification mode
        // and product code come from the first entry seen for that serial.
        final ArrayList<AggregatedCachedPrivorio> knownWallboxes = new ArrayList<>();
        final ArrayList<CachedPrivorio> cachedWallboxes = this.getWallboxes();

        for (final CachedPrivorio cachedPrivorio : cachedWallboxes) {
            // Searches linearly over the groups built so far. An entry with a null serial never
            // matches, so each such entry forms its own group.
            final Optional<AggregatedCachedPrivorio> matched = knownWallboxes.stream()
                    .filter(privorio -> cachedPrivorio.getSerialNumber() != null && cachedPrivorio.getSerialNumber().equals(privorio.getSerialNumber()))
                    .findFirst();

            CommunicationChannel channel = cachedPrivorio.getChannel();
            if (channel == null) {
                channel = CommunicationChannel.REST;
            }

            CommunicationChannelInformation channelInfo = new CommunicationChannelInformation(
                    channel,
                    cachedPrivorio.getAddress()
            );
            // updateChannel overwrites the address for a repeated channel, so for two entries with
            // the same serial and channel, the later address wins.
            if (matched.isPresent()) {
                matched.get().updateChannel(channelInfo);
            } else {
                // Copies Arrays.asList into an ArrayList because updateChannel later adds to this
                // list, and the fixed-size list would throw on add.
                ArrayList<CommunicationChannelInformation> channels = new ArrayList<>(
                        Arrays.asList(channelInfo)
                );
                knownWallboxes.add(
                        new AggregatedCachedPrivorio(
                                cachedPrivorio.getSerialNumber(),
                                cachedPrivorio.getVerificationMode(),
                                cachedPrivorio.getProductCode(),
                                channels
                        )
                );
            }
        }

        return new KnownWallboxesResponse(knownWallboxes);
    }

    /**
     * Remove the specified privorio from cache.
     *
     * @param serialNumber privorio to be removed.
     */
    public void removeCachedPrivorio(String serialNumber) {
        // Removes every entry with this serial, across all channels, and saves only when something
        // was removed. A null serialNumber throws NullPointerException in the predicate once the
        // list is non-empty.
        ArrayList<CachedPrivorio> cachedWallboxes = this.getWallboxes();
        boolean removed = cachedWallboxes.removeIf(
                (privorio) -> serialNumber.equals(privorio.getSerialNumber())
        );

        if (removed) {
            this.store.putObject(
                    new CachedWallboxesList(cachedWallboxes),
                    Keys.KEY_CACHED_WALLBOXES.name()
            );
        }
    }

    /**
     * The store key is the constant's name(), so renaming the constant changes which key is read
     * and written.
     */
    private enum Keys {
        KEY_CACHED_WALLBOXES
    }
}
