/*
 * Streams the bytes behind a URI into an OkHttp request as application/octet-stream. It opens a
 * new stream through the ContentResolver on every writeTo, so a repeated write reads from the
 * start. No content length is given, so OkHttp treats the length as unknown.
 */
package upload;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A request body streamed from a content or file URI through the content resolver, read anew each
 * time it is written.
 */
public class ContentUriRequestBody extends RequestBody {

    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

    private final ContentResolver contentResolver;
    private final Uri uri;

    public ContentUriRequestBody(ContentResolver contentResolver, Uri uri) {
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    @Override
    public MediaType contentType() {
        return OCTET_STREAM;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        InputStream in = contentResolver.openInputStream(uri);
        // openInputStream can return null; that case fails as FileNotFoundException naming the
        // URI.
        if (in == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        // try-with-resources closes the source, and with it the input stream, after the copy or a
        // failure.
        try (Source source = Okio.source(in)) {
            sink.writeAll(source);
        }
    }
}
