/*
 * Extends the Apache multipart body so an upload can report progress. writeTo wraps the real
 * output stream in a counting filter, and each write adds its byte count to a running total that
 * is passed to the listener.
 */
package com.gartetor.loader;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * MultipartEntity that tells its ProgressListener how many bytes of the body have been written
 * so far, as it is sent.
 */
public class ProgressMultipartEntity extends MultipartEntity {
    private final ProgressListener listener;

    public ProgressMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // The counter lives in this wrapper, so each writeTo call counts again from zero.
        super.writeTo(new FilterOutputStream(outstream) {
            private long transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Writes the whole slice straight to the inner stream, because
                // FilterOutputStream's own array write would split it into single-byte writes and
                // report once per byte.
                out.write(b, off, len);
                transferred += len;
                listener.transferred(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred++;
                listener.transferred(transferred);
            }
        });
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}
