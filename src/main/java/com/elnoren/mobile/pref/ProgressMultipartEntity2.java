/*
 * Wraps the stream passed to writeTo in a counting filter. Every byte of the multipart body passes
 * through it, and after each write the running total goes to the listener.
 */
package com.elnoren.mobile.pref;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * MultipartEntity that reports to its ProgressListener how many bytes of the body have been
 * written so far, as it is sent.
 */
public class ProgressMultipartEntity2 extends MultipartEntity {
    private final ProgressListener listener;

    public ProgressMultipartEntity2(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            // The counter lives in a filter created on each writeTo call, so a repeated send
            // counts again from zero.
            private long transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Overriding the array write keeps FilterOutputStream from splitting it into
                // single-byte writes. The listener receives the running total, not the chunk size.
                out.write(b, off, len);
                transferred += len;
                listener.onProgress(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred++;
                listener.onProgress(transferred);
            }
        });
    }

    public interface ProgressListener {
        void onProgress(long transferred);
    }
}
