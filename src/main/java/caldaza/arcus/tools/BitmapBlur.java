/*
 * Returns a blurred copy of src at one fifth of its width and height. The bitmap is scaled down
 * first, which cuts the work of the blur, then ScriptIntrinsicBlur writes into a second bitmap of
 * the same size, and every RenderScript object is destroyed before returning.
 */
package caldaza.arcus.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {

    public static Bitmap blur(Context ctx, Bitmap src, int radius) {
        // A 1000 x 500 source yields a 200 x 100 result.
        Bitmap smallBitmap  = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * 0.2f),
                Math.round(src.getHeight() * 0.2f), false);
        Bitmap outputBitmap = Bitmap.createBitmap(smallBitmap);

        RenderScript rs = RenderScript.create(ctx);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, smallBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return outputBitmap;
    }

}
