/*
 * Stand-in for the GPUImage library's brightness filter (jp.co.cyberagent.android.gpuimage.filter),
 * written from GPUImageFilterTools, which creates it and sets its brightness. The real filter draws
 * with OpenGL ES, which Robolectric does not have; this plain stand-in only keeps the value.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float mBrightness = 0f;

    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }
}
