/*
 * Stand-in for the GPUImage library's tone-curve filter (jp.co.cyberagent.android.gpuimage.filter),
 * written from GPUImageFilterTools, which loads it from an .acv curve asset. The real filter draws
 * with OpenGL ES, which Robolectric does not have; this plain stand-in reads the curve file's
 * points and keeps them.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    /** One array of (input, output) points, each 0..255, per curve in the file's order. */
    private PointF[][] mCurves = new PointF[0][];

    /**
     * An .acv file is big-endian 16-bit values: a version, the number of curves, then for each
     * curve its point count followed by that many (output, input) pairs.
     */
    public void setFromCurveFileInputStream(InputStream input) throws IOException {
        DataInputStream data = new DataInputStream(input);
        data.readShort();
        int curveCount = data.readShort();
        PointF[][] curves = new PointF[curveCount][];
        for (int i = 0; i < curveCount; i++) {
            int pointCount = data.readShort();
            curves[i] = new PointF[pointCount];
            for (int j = 0; j < pointCount; j++) {
                float output = data.readShort();
                float inputValue = data.readShort();
                // Points stay 0..255 here; the library scales each point to 0..1.
                curves[i][j] = new PointF(inputValue, output);
            }
        }
        mCurves = curves;
    }
}
