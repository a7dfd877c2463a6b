/*
 * Stand-in for the GPUImage library's vignette filter (jp.co.cyberagent.android.gpuimage.filter),
 * written from GPUImageFilterTools, which creates it and sets where the darkening starts. The
 * real filter draws with OpenGL ES, which Robolectric does not have; this plain stand-in only
 * keeps the value.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageVignetteFilter extends GPUImageFilter {

    private float mVignetteStart = 0.3f;

    public void setVignetteStart(float vignetteStart) {
        mVignetteStart = vignetteStart;
    }
}
