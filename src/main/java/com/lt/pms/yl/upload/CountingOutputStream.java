/*
 * Wraps an output stream so each write passes through unchanged and the running byte total is then
 * reported to a ProgressListener.
 */
package com.lt.pms.yl.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream{

    private final ProgressListener mListener;
    private long mTransferred;

    CountingOutputStream(OutputStream out, ProgressListener listener) {
        super(out);
        mListener = listener;
        mTransferred = 0;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Forwards the whole block in one call rather than FilterOutputStream's byte-by-byte
        // default; the count and callback run only if the write returns without throwing.
        out.write(b, off, len);
        mTransferred += len;
        mListener.transferred(mTransferred);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        mTransferred++;
        mListener.transferred(mTransferred);
    }
}
