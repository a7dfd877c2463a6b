package com.telrania.blendcollage.applicationClasses;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Builds the GPUImage filter for each adjustment and effect, and moves a filter's parameter by a
 * slider percentage.
 */
public class GPUImageFilterTools {

    /**
     * The ACV_ and AV_ types are tone curves, each read from the asset named after the type in
     * lower case, for example ACV_AQUA from acv_aqua.acv.
     */
    public enum FilterType {
        /**
         * Only these four have their own filter and adjuster range; every other constant goes to
         * the tone curve branch and needs its .acv asset.
         */
        BRIGHTNESS, CONTRAST, SATURATION, VIGNETTE,
        ACV_AIMEI, ACV_DANHUANG, ACV_DANLAN, ACV_FUGU, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN,
        ACV_KEAI, ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN,
        /**
         * AV_BERRY reads av_berry.acv, not acv_berry.acv, since the asset name is the constant's
         * own name in lower case.
         */
        ACV_CURVES01, ACV_CURVES02, ACV_CURVES03, ACV_AQUA, ACV_ARROW, AV_BERRY, ACV_GREEN,
        ACV_MIXED, ACV_YELLOW, ACV_ZEEBRA
    }

    /**
     * Returns a new filter on every call, so two calls never share parameters.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case CONTRAST:
                return new GPUImageContrastFilter();
            case SATURATION:
                return new GPUImageSaturationFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            default:
                // A curve that cannot be read leaves the filter without points.
                GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                try {
                    InputStream inputStream = context.getAssets().open(type.name().toLowerCase(Locale.US) + ".acv");
                    toneCurveFilter.setFromCurveFileInputStream(inputStream);
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return toneCurveFilter;
        }
    }

    /**
     * Maps a slider percentage 0..100 onto the parameter range of the filter it wraps: brightness
     * -1..1, contrast 0..2, saturation 0..2, vignette start 0..1. Other filters have nothing to
     * adjust, and adjust leaves them as they are.
     */
    public static class FilterAdjuster {

        private final GPUImageFilter mFilter;

        public FilterAdjuster(GPUImageFilter filter) {
            mFilter = filter;
        }

        public void adjust(int percent) {
            if (mFilter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) mFilter).setBrightness(range(percent, -1f, 1f));
            } else if (mFilter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) mFilter).setContrast(range(percent, 0f, 2f));
            } else if (mFilter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) mFilter).setSaturation(range(percent, 0f, 2f));
            } else if (mFilter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) mFilter).setVignetteStart(range(percent, 0f, 1f));
            }
        }

        private static float range(int percent, float start, float end) {
            // Linear map: 50 gives the middle, brightness 0 and contrast or saturation 1, the
            // image unchanged. For brightness, 75 gives -1 + 2 * 0.75 = 0.5. Values outside 0..100
            // are not clamped and map past the ends.
            return start + (end - start) * percent / 100f;
        }
    }
}
