/*
 * Stand-in for the GPUImage library's contrast filter (jp.co.cyberagent.android.gpuimage.filter),
 * written from GPUImageFilterTools, which creates it and sets its contrast. The real filter draws
 * with OpenGL ES, which Robolectric does not have; this plain stand-in only keeps the value.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageContrastFilter extends GPUImageFilter {

    private float mContrast = 1f;

    public void setContrast(float contrast) {
        mContrast = contrast;
    }
}
