/*
 * Fills a 20×16 bitmap with a distinct colour per pixel, runs OilFilter.changeToOil on it and
 * checks three things: the result keeps the size, the border stays unchanged, and each inner pixel
 * takes the colour of a pixel on its own down-right diagonal, with at least one taken from further
 * along.
 */
package com.eltetia.kanhuo;

import android.graphics.Bitmap;

import com.eltetia.kanhuo.filterApi.OilFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OilFilterTest {

    /** Every pixel gets a colour of its own that RGB_565 (the filter's output) keeps exactly. */
    private static int colour(int x, int y) {
        // k runs from 0 to 319. Red is (k % 32) * 8, at most 248 in steps of 8, and green is (k /
        // 32) * 4, at most 36 in steps of 4, so each k gives its own pair. For example, x = 3, y =
        // 2 gives k = 43, red 88 and green 4.
        int k = x + y * 20;
        return 0xFF000000 | ((k % 32) * 8) << 16 | ((k / 32) * 4) << 8;
    }

    @Test
    public void oilPaintingKeepsTheSizeAndMovesPixelsAlongTheDiagonal() {
        int w = 20, h = 16;
        Bitmap source = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                source.setPixel(x, y, colour(x, y));
            }
        }

        Bitmap oil = OilFilter.changeToOil(source);

        assertEquals(w, oil.getWidth());
        assertEquals(h, oil.getHeight());
        int moved = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int got = oil.getPixel(x, y);
                // With w = 20 and h = 16 the inner block is x 2..16 and y 2..12; every pixel
                // outside it must come back with its source colour.
                boolean inner = x >= 2 && x <= w - 4 && y >= 2 && y <= h - 4;
                if (!inner) {
                    assertEquals("edge pixel " + x + "," + y, colour(x, y), got);
                    continue;
                }
                // an inner pixel takes the colour of one at or below-right of it on its diagonal
                boolean found = false;
                for (int d = 0; x + d < w && y + d < h; d++) {
                    if (colour(x + d, y + d) == got) {
                        found = true;
                        moved += d > 0 ? 1 : 0;
                    }
                }
                assertTrue("pixel " + x + "," + y, found);
            }
        }
        // Fails if the filter only copies the source, since then every match has d = 0.
        assertTrue(moved > 0);
    }
}
