/*
 * Gives a bitmap a blotchy oil-paint look by overwriting pixels with a randomly chosen neighbour.
 * It returns the result as a new RGB_565 bitmap, which has no alpha channel.
 */
package com.eltetia.kanhuo.filterApi;

import android.graphics.Bitmap;

import java.util.Random;

public class OilFilter {
    public static Bitmap changeToOil(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pix = new int[width * height];
        bitmap.getPixels(pix, 0, width, 0, 0, width, height);

        int oldPx, newPx;
        Random random = new Random();
        int model = 4;//数目越小，效果越明显

        // i is the x coordinate and j the y coordinate. The offset runs from 0 to model-1 and
        // never leaves the image: for width 100, i is at most 96, and 96 plus 3 gives 99.
        for (int i = width - model; i > 1; i--)
        {
            //每行
            for (int j = height - model; j > 1; j--)
            {
                //每列
                int pos = random.nextInt(100000000) % model;//生成任意整数
                //模拟油画颜色块的变换
                oldPx = i + pos + (j + pos) * width;
                // The loops run downward, so the lower-right source has often already been
                // replaced, and colours spread into blocks.
                newPx = pix[oldPx];
                pos = i + j * width;//当前颜色块的参考像素点位置
                pix[pos] = newPx;
            }
        }

        Bitmap returnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        returnBitmap.setPixels(pix, 0, width, 0, 0, width, height);
        return returnBitmap;
    }
}
