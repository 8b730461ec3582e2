package com.garravan.privorio.plugin.model.responses;

/**
 * The body of the MVA list (GET mvas/).
 */
public class MvaWallboxesResponse {
}
