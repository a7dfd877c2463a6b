/*
 * Stand-in for the GPUImage library's base filter (jp.co.cyberagent.android.gpuimage.filter),
 * written from the calls EffectsAdapter, FiltersActivity and GPUImageFilterTools make. The real
 * filter compiles its shaders with OpenGL ES, which Robolectric does not have; this plain
 * stand-in only keeps the shader sources it is given.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {

    private final String mVertexShader;
    private final String mFragmentShader;

    public GPUImageFilter() {
        // Both shader sources stay null here, where the library's no-argument filter uses its
        // pass-through shaders.
        this(null, null);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }
}
