/*
 * An immutable holder of a fetched file, with the MIME type stored as type. The byte array is kept
 * and returned as it was given, so any change to it shows through.
 */
package com.garravan.privorio.plugin.model.responses;

/**
 * A file fetched from the wallbox: its suggested name, MIME type and bytes.
 */
public class FileResponse {

    private final String name;
    private final String type;
    private final byte[] data;

    public FileResponse(String name, String mimeType, byte[] data) {
        this.name = name;
        this.type = mimeType;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
