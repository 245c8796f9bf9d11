package com.paypal.here.printing;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * A receipt image made ready for a Star printer: scaled down to the printable width, turned into
 * black and white dots, and sent as raster lines ("b n1 n2" followed by the line's bytes, leftmost
 * dot in the highest bit, 1 for black).
 */
public class StarBitmap {

    /**
     * Pixels darker than this (on a 0 to 255 scale) print black.
     */
    private static final int BLACK_THRESHOLD = 127;

    private final int _width;
    private final int _height;
    private final int[] _pixels;

    /**
     * @param compressionEnable kept for the caller; lines are always sent uncompressed
     * @param maxWidth printable width in dots; a wider image is scaled down to it
     */
    public StarBitmap(Bitmap bitmap, boolean compressionEnable, int maxWidth) {
        Bitmap source = bitmap;
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
            source = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
        }
        _width = source.getWidth();
        _height = source.getHeight();
        _pixels = new int[_width * _height];
        source.getPixels(_pixels, 0, _width, 0, 0, _width, _height);
    }

    public byte[] getImageRasterDataForPrinting() {
        return toRasterLines(_pixels, _width, _height);
    }

    static byte[] toRasterLines(int[] pixels, int width, int height) {
        int bytesPerLine = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            out.write('b');
            out.write(bytesPerLine % 256);
            out.write(bytesPerLine / 256);
            for (int b = 0; b < bytesPerLine; b++) {
                int bits = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < width && isBlack(pixels[y * width + x])) {
                        bits |= 0x80 >> bit;
                    }
                }
                out.write(bits);
            }
        }
        return out.toByteArray();
    }

    /**
     * Transparent pixels count as paper (white).
     */
    private static boolean isBlack(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return luminance < BLACK_THRESHOLD;
    }
}
