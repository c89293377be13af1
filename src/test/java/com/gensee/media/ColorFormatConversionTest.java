/*
 * Checks that ColorFormatConversion, chosen by a MediaCodec colour format, reorders a YV12 frame
 * into I420 planar or NV12 semi-planar order, and that format 0 hands back the very same input
 * array.
 */
package com.gensee.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import android.media.MediaCodecInfo;

import org.junit.Test;

public class ColorFormatConversionTest {
    /** 4x2 YV12: 8 Y bytes, then the V plane (2 bytes), then the U plane (2 bytes) */
    private static final byte[] YV12 = {1, 2, 3, 4, 5, 6, 7, 8, 20, 21, 30, 31};

    @Test
    public void yv12BecomesI420PlanarAndNv12SemiPlanar() {
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 30, 31, 20, 21}, ColorFormatConversion
                .createForColorFormat(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar).convert(YV12, 4, 2));
        // NV12 keeps the Y plane and then interleaves U and V byte by byte: U 30, V 20, U 31, V
        // 21.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 30, 20, 31, 21}, ColorFormatConversion
                .createForColorFormat(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar).convert(YV12, 4, 2));
        assertSame(YV12, ColorFormatConversion.createForColorFormat(0).convert(YV12, 4, 2));
    }
}
