/*
 * Single-method callback passing one GPUImageFilter to whoever implements it.
 */
package com.telrania.blendcollage.presenter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public interface EffectClickListener {
    void onEffectClicked(GPUImageFilter filter);
}
