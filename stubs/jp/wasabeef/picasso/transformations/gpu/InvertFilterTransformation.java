/*
 * Stand-in for picasso-transformations' GPU InvertFilterTransformation (jp.wasabeef), which no
 * registry serves here. A Picasso 2.5.2 Transformation that inverts each pixel's red, green and blue
 * through an inverting ColorMatrix, keeping its alpha, on the CPU instead of a GPU filter.
 */
package jp.wasabeef.picasso.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.squareup.picasso.Transformation;

public class InvertFilterTransformation implements Transformation {

    private static final ColorMatrix INVERT = new ColorMatrix(new float[]{
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0});

    /**
     * Ignores the context, whereas the real transformation uses it to run a GPUImage colour-invert
     * filter on the GPU. This one inverts the pixels on the CPU instead.
     */
    public InvertFilterTransformation(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] m = INVERT.getArray();
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = p >>> 24, r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            pixels[i] = channel(m, 15, r, g, b, a) << 24 | channel(m, 0, r, g, b, a) << 16
                    | channel(m, 5, r, g, b, a) << 8 | channel(m, 10, r, g, b, a);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        source.recycle();
        return result;
    }

    /** One output channel: the matrix row starting at {@code row} applied to (r, g, b, a, 1). */
    private static int channel(float[] m, int row, int r, int g, int b, int a) {
        float v = m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 3] * a + m[row + 4];
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    @Override
    public String key() {
        return "InvertFilterTransformation()";
    }
}
