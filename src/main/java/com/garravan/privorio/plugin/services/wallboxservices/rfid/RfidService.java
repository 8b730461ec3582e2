/*
 * Callers subscribe to the returned Maybe or Completable to run a request. The Maybes are raw, so
 * the implementation sets the item type. The REST one emits an RfidTokenListResponse for a list,
 * the mapped file for an export and the saved RfidTokenResponse for an edit or an add.
 */
package com.garravan.privorio.plugin.services.wallboxservices.rfid;

import com.garravan.privorio.plugin.model.options.FilterOptions;
import com.garravan.privorio.plugin.model.responses.RfidTokenResponse;

import io.reactivex.Completable;
import io.reactivex.Maybe;

/**
 * The RFID tokens a wallbox accepts: list, export (a FileResponse), edit, add, import (CSV bytes)
 * and delete.
 */
public interface RfidService {
    Maybe readRfidTokens(String privorioId, FilterOptions filter);
    Maybe exportRfidTokens(String privorioId);
    Maybe updateRfidToken(String privorioId, RfidTokenResponse token);
    Maybe addRfidToken(String privorioId, RfidTokenResponse token);
    Completable importRfidTokens(String privorioId, byte[] csv);
    Completable deleteRfidToken(String privorioId, String tokenId);
}
