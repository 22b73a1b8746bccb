/*
 * Replaces ScriptIntrinsicBlur under Robolectric with a CPU Gaussian blur. setRadius and setInput
 * only store state, so both must be called before forEach. forEach reads the bitmaps behind the
 * input and output allocations and builds a normalized kernel from the radius. It applies the
 * kernel along rows, then along columns through pass, and writes the result into the output
 * bitmap.
 */
package caldaza.arcus;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's RenderScript blur, whose native part the host lacks (forEach does
 * nothing there): a Gaussian blur of the set radius on the CPU, edges clamped, from the input
 * allocation's bitmap into the output allocation's bitmap, which it shares as on a device.
 */
@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {
    /**
     * Zero until setRadius accepts a value. At zero, forEach builds a one-tap kernel of weight 1,
     * so pixels come out unchanged.
     */
    private float radius;
    private Allocation input;

    @Implementation
    protected void setRadius(float radius) {
        // Zero and negatives are refused, as is anything over 25: 25.0 passes and 25.1 throws.
        if (radius <= 0 || radius > 25)
            throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
        this.radius = radius;
    }

    @Implementation
    protected void setInput(Allocation ain) {
        input = ain;
    }

    @Implementation
    protected void forEach(Allocation aout) {
        // Both allocations must wrap bitmaps of at least the input's size, since the output is
        // written with the input's width and height.
        Bitmap in = ReflectionHelpers.getField(input, "mBitmap");
        Bitmap out = ReflectionHelpers.getField(aout, "mBitmap");
        int w = in.getWidth(), h = in.getHeight();
        int[] pixels = new int[w * h];
        in.getPixels(pixels, 0, w, 0, 0, w, h);
        // Worked example: radius 10 gives r = 10, a 21-tap kernel and sigma = 0.4*10 + 0.6 = 4.6.
        // Radius 2.5 rounds up to r = 3.
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f, sum = 0;
        float[] weights = new float[2 * r + 1];
        for (int i = -r; i <= r; i++)
            sum += weights[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
        // Normalizing makes the weights sum to 1, so a flat area keeps its colour.
        for (int i = 0; i < weights.length; i++)
            weights[i] /= sum;
        // Rows first (dx = 1), then columns on that result. A Gaussian is separable, so the two
        // passes give the 2D blur.
        pixels = pass(pass(pixels, w, h, weights, 1, 0), w, h, weights, 0, 1);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Blurs along rows (dx = 1) or columns (dy = 1). */
    private static int[] pass(int[] src, int w, int h, float[] weights, int dx, int dy) {
        // Recovers r from the kernel length 2r+1.
        int r = weights.length / 2;
        int[] dst = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float[] channels = new float[4];
                for (int k = -r; k <= r; k++) {
                    // Clamps the sample to the image, so positions past an edge repeat the nearest
                    // edge pixel. Only one of dx and dy is 1, so samples move along a row or a
                    // column.
                    int c = src[Math.min(h - 1, Math.max(0, y + k * dy)) * w + Math.min(w - 1, Math.max(0, x + k * dx))];
                    for (int ch = 0; ch < 4; ch++)
                        channels[ch] += weights[k + r] * ((c >>> (24 - 8 * ch)) & 0xff);
                }
                int c = 0;
                for (int ch = 0; ch < 4; ch++)
                    c |= Math.min(255, Math.round(channels[ch])) << (24 - 8 * ch);
                dst[y * w + x] = c;
            }
        }
        return dst;
    }
}
