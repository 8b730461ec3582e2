/*
 * Reads a picked document through the content resolver, either fully into memory or just far
 * enough to show that it opens. Both methods close the stream they open, and both turn a null
 * stream into a FileNotFoundException that names the URI.
 */
package app.errors;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a document the user picked, through the content resolver.
 */
public final class FileBytesReader {

    private FileBytesReader() {
    }

    public static byte[] readBytes(Uri uri, Context context) throws IOException {
        // try-with-resources closes the stream on every path, including the throw below.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException(String.valueOf(uri));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks until read returns -1, and writes only the count actually
            // read, so a short last chunk adds no stale bytes.
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        }
    }

    /** Fails as readBytes would when the document can't be opened for reading. */
    public static void checkReadable(Uri uri, Context context) throws IOException {
        // Opens the stream and closes it at once, reading nothing.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException(String.valueOf(uri));
            }
        }
    }
}
