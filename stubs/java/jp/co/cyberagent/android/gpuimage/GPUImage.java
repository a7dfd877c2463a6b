/*
 * Stand-in for the GPUImage renderer (jp.co.cyberagent.android.gpuimage.GPUImage), written from
 * the calls EffectActivity and FiltersActivity make. The real renderer draws through OpenGL ES,
 * which Robolectric does not have: its GL thread never draws and getBitmapWithFilterApplied waits
 * forever. This plain stand-in keeps the image and the filter, renders nothing, and hands back a
 * copy of the image.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {

    /**
     * The library's ScaleType also has CENTER_CROP; this stub offers only CENTER_INSIDE.
     */
    public enum ScaleType { CENTER_INSIDE }

    private final Context mContext;
    private GLSurfaceView mGlSurfaceView;
    private ScaleType mScaleType = ScaleType.CENTER_INSIDE;
    private Bitmap mImage;
    private GPUImageFilter mFilter = new GPUImageFilter();

    public GPUImage(Context context) {
        mContext = context;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        mGlSurfaceView = view;
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public void setImage(Bitmap bitmap) {
        mImage = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    /** Nothing is drawn here, so there is nothing to redraw. */
    public void requestRender() {
    }

    /** A copy of the image as set; the filter is not applied. Null when no image was set. */
    public Bitmap getBitmapWithFilterApplied() {
        return mImage == null ? null : mImage.copy(mImage.getConfig(), true);
    }
}
