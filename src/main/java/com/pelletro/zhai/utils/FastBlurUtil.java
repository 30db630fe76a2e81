/*
 * Blurs an Android bitmap with a box filter run first along each row and then along each column,
 * which approximates a square blur of side 2*radius+1 at a cost that does not grow with the
 * radius. doBlur picks the bitmap to write into, reads its pixels into an int array, runs blur
 * twice through a second buffer and writes the pixels back. blur keeps running channel sums for
 * one sliding window per line and clamps indices, so pixels beyond an edge repeat the edge pixel.
 */
package com.pelletro.zhai.utils;

import android.graphics.Bitmap;

/**
 * 图片模糊：横竖两遍盒式模糊，边缘像素向外延伸
 */
public class FastBlurUtil {

    /**
     * Blurs in place when canReuseInBitmap and the bitmap is mutable, else blurs a copy.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 leaves the pixels as they are, but the copy is still made when reuse
        // was not allowed.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        blur(pix, tmp, h, w, radius, 1, w);//横向
        blur(tmp, pix, w, h, radius, w, 1);//纵向
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with the radius pixels on each side of it along its line.
     */
    private static void blur(int[] in, int[] out, int lines, int len, int radius, int step, int lineStep) {
        int div = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Fills the window for position 0. Indices below 0 clamp to the first pixel, so with
            // radius 1 the sums count pixel 0 twice and pixel 1 once.
            for (int j = -radius; j <= radius; j++) {
                int p = in[base + Math.min(Math.max(j, 0), len - 1) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            // Writes the average, then slides the window by one pixel by removing index i-radius
            // and adding i+radius+1, both clamped. With radius 1 and red values 0, 30, 60 the sums
            // are 30, 90 and 150, giving 10, 30 and 50.
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (a / div) << 24 | (r / div) << 16 | (g / div) << 8 | (b / div);
                int pOut = in[base + Math.max(i - radius, 0) * step];
                int pIn = in[base + Math.min(i + radius + 1, len - 1) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
