/*
 * Only skip is changed; every read passes straight through to the wrapped stream by way of
 * FilterInputStream.
 */
package be.ixroza.android.iedereenflandrien.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream whose skip really skips n bytes, or up to the end of the stream, so that
 * BitmapFactory can decode a slow network stream.
 */
public class FlushedInputStream extends FilterInputStream {

    public FlushedInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public long skip(long n) throws IOException {
        long totalBytesSkipped = 0L;
        while (totalBytesSkipped < n) {
            long bytesSkipped = in.skip(n - totalBytesSkipped);
            // A zero skip can mean either that no data has arrived yet or that the stream has
            // ended, so one byte is read to tell which.
            if (bytesSkipped == 0L) {
                if (read() < 0)
                    break; // end of stream
                bytesSkipped = 1; // one byte read
            }
            // Example: with n of 10, in.skip gives 4, then 0 and a byte is read (total 5), then 5
            // more, and the loop returns 10.
            totalBytesSkipped += bytesSkipped;
        }
        return totalBytesSkipped;
    }
}
