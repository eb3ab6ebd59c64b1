/*
 * Finds an image's orientation or its type by asking a list of ImageHeaderParser objects in turn,
 * reading from a file descriptor, a stream or a ByteBuffer. Each public method wraps its source in
 * a small callback (g_2 for orientation, h_2 for type). The callback runs one parser and then
 * returns the source to its start, so the next parser reads the same bytes. The private loops d
 * and h run that callback over the list. They stop at the first real answer: an orientation other
 * than -1, or a type other than UNKNOWN.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class a_2 {

    /**
     * A fresh buffered stream is opened on the rewound descriptor for each parser, so one parser's
     * reads can't shift where the next one starts.
     */
    public static int a(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool byteArrayPool) throws IOException {
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream is = null;
                int orientation;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    orientation = parser.getOrientation(is, byteArrayPool);
                } catch (Throwable th) {
                    // is is still null if opening the stream threw, so j() is called only on a
                    // stream that was created. The descriptor is rewound either way before the
                    // error is rethrown.
                    if (is != null) {
                        is.j();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                is.j();
                // Rewinding after success leaves the descriptor at its start for the next parser
                // or for the caller.
                parcelFileDescriptorRewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    public static int b(List<ImageHeaderParser> parsers, InputStream inputStream, final ArrayPool byteArrayPool) throws IOException {
        // A null stream gives -1, the same value as no parser recognising the image.
        if (inputStream == null) {
            return -1;
        }
        // mark and reset are needed to replay the header for each parser, so a stream lacking them
        // is wrapped in a buffered one backed by the array pool.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        final InputStream is = inputStream;
        // 5242880 bytes is 5 × 1024 × 1024. A parser that reads further than that past the mark
        // may leave reset unable to return to it.
        is.mark(5242880);
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(is, byteArrayPool);
                } finally {
                    // reset runs in finally, so the stream is back at the mark even when a parser
                    // throws or returns -1.
                    is.reset();
                }
            }
        });
    }

    public static int c(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer, final ArrayPool byteArrayPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(byteBuffer, byteArrayPool);
                } finally {
                    // f2.a_2.d is called in finally, whether the parser returns or throws, before
                    // the next parser sees the buffer.
                    f2.a_2.d(byteBuffer);
                }
            }
        });
    }

    /**
     * Returns the first orientation that is not -1. For example, if the first parser returns -1
     * and the second returns 6, the result is 6 and later parsers are not asked. An empty list
     * gives -1, and an exception from any parser stops the loop and propagates.
     */
    private static int d(List<ImageHeaderParser> parsers, g_2 parser) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            int orientation = parser.a(parsers.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool byteArrayPool) throws IOException {
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream is = null;
                ImageHeaderParser.ImageType type;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    type = parser.getType(is);
                } catch (Throwable th) {
                    if (is != null) {
                        is.j();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                is.j();
                parcelFileDescriptorRewinder.rewindAndGet();
                return type;
            }
        });
    }

    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers, InputStream inputStream, final ArrayPool byteArrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        final InputStream is = inputStream;
        is.mark(5242880);
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(is);
                } finally {
                    is.reset();
                }
            }
        });
    }

    /**
     * Unlike c, this takes no ArrayPool, because getType on a ByteBuffer is given only the buffer.
     */
    public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(byteBuffer);
                } finally {
                    f2.a_2.d(byteBuffer);
                }
            }
        });
    }

    /**
     * Same first-answer-wins loop as d, with UNKNOWN in the role of -1; an empty list gives
     * UNKNOWN.
     */
    private static ImageHeaderParser.ImageType h(List<ImageHeaderParser> parsers, h_2 parser) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = parser.a(parsers.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Runs one parser against a captured source, which lets d share its loop across descriptor,
     * stream and buffer inputs.
     */
    private interface g_2 {
        int a(ImageHeaderParser parser) throws IOException;
    }

    private interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }
}
