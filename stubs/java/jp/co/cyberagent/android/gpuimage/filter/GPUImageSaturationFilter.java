/*
 * Stand-in for the GPUImage library's saturation filter (jp.co.cyberagent.android.gpuimage.filter),
 * written from GPUImageFilterTools, which creates it and sets its saturation. The real filter draws
 * with OpenGL ES, which Robolectric does not have; this plain stand-in only keeps the value.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageSaturationFilter extends GPUImageFilter {

    private float mSaturation = 1f;

    public void setSaturation(float saturation) {
        mSaturation = saturation;
    }
}
