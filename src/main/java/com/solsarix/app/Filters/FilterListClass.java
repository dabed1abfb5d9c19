/*
 * Builds the shared catalogue of filter entries in one static list, which must be filled by
 * setUpFilters before anything reads it. Each entry pairs a video GlFilter with the GPUImage
 * filter for the same effect and a display name. Because of this pairing, the index picked in the
 * adapter selects both the thumbnail and the video effect. The first entry has no filters, stands
 * for the unchanged source, and starts as the only selected entry.
 */
package com.solsarix.app.Filters;

import com.daasuu.gpuv.egl.filter.GlBilateralFilter;
import com.daasuu.gpuv.egl.filter.GlBoxBlurFilter;
import com.daasuu.gpuv.egl.filter.GlBrightnessFilter;
import com.daasuu.gpuv.egl.filter.GlBulgeDistortionFilter;
import com.daasuu.gpuv.egl.filter.GlCGAColorspaceFilter;
import com.daasuu.gpuv.egl.filter.GlContrastFilter;
import com.daasuu.gpuv.egl.filter.GlCrosshatchFilter;
import com.daasuu.gpuv.egl.filter.GlExposureFilter;
import com.daasuu.gpuv.egl.filter.GlGammaFilter;
import com.daasuu.gpuv.egl.filter.GlGaussianBlurFilter;
import com.daasuu.gpuv.egl.filter.GlGrayScaleFilter;
import com.daasuu.gpuv.egl.filter.GlHalftoneFilter;
import com.daasuu.gpuv.egl.filter.GlHazeFilter;
import com.daasuu.gpuv.egl.filter.GlHighlightShadowFilter;
import com.daasuu.gpuv.egl.filter.GlHueFilter;
import com.daasuu.gpuv.egl.filter.GlInvertFilter;
import com.daasuu.gpuv.egl.filter.GlLuminanceFilter;
import com.daasuu.gpuv.egl.filter.GlLuminanceThresholdFilter;
import com.daasuu.gpuv.egl.filter.GlMonochromeFilter;
import com.daasuu.gpuv.egl.filter.GlOpacityFilter;
import com.daasuu.gpuv.egl.filter.GlPixelationFilter;
import com.daasuu.gpuv.egl.filter.GlPosterizeFilter;
import com.daasuu.gpuv.egl.filter.GlRGBFilter;
import com.daasuu.gpuv.egl.filter.GlSaturationFilter;
import com.daasuu.gpuv.egl.filter.GlSepiaFilter;
import com.daasuu.gpuv.egl.filter.GlSharpenFilter;
import com.daasuu.gpuv.egl.filter.GlSolarizeFilter;
import com.daasuu.gpuv.egl.filter.GlSphereRefractionFilter;
import com.daasuu.gpuv.egl.filter.GlSwirlFilter;
import com.daasuu.gpuv.egl.filter.GlToneFilter;
import com.daasuu.gpuv.egl.filter.GlVibranceFilter;
import com.daasuu.gpuv.egl.filter.GlVignetteFilter;
import com.daasuu.gpuv.egl.filter.GlWeakPixelInclusionFilter;
import com.daasuu.gpuv.egl.filter.GlWhiteBalanceFilter;
import com.daasuu.gpuv.egl.filter.GlZoomBlurFilter;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceThresholdFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWeakPixelInclusionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter;

public class FilterListClass {
    /**
     * Stays null until setUpFilters runs. When this list is passed to FilterAdapter, an entry's
     * index here is the position reported on tap, so the order of the calls below fixes every
     * position.
     */
    public static ArrayList<Filter> filters;
    /**
     * Each call replaces the list with new instances. Earlier Filter objects and any selected
     * flags set on them are dropped, and selection returns to index 0.
     */
    public static void setUpFilters(){
        filters = new ArrayList<>();
        // Both filters are null here. FilterAdapter relies on this by drawing position 0 from the
        // plain bitmap instead of running an image filter, and getVideoFilter on this entry
        // returns null.
        filters.add(new Filter(null,null,"Original"));
        // From here on, every entry is built with no-argument constructors, so each effect starts
        // at its library's default settings. The GlFilter is the one reported for video, and the
        // GPUImage filter renders the thumbnail.
        filters.add(new Filter(new GlBilateralFilter(),new GPUImageBilateralBlurFilter(),"Bilateral"));
        filters.add(new Filter(new GlBoxBlurFilter(), new GPUImageBoxBlurFilter(),"BoxBlur"));
        filters.add(new Filter(new GlBrightnessFilter(), new GPUImageBrightnessFilter(),"Brightness"));
        filters.add(new Filter(new GlBulgeDistortionFilter(), new GPUImageBulgeDistortionFilter(), "BulgeDistortion"));
        filters.add(new Filter(new GlCGAColorspaceFilter(),new GPUImageCGAColorspaceFilter(),"CGAColorspace" ));
        filters.add(new Filter(new GlContrastFilter(),new GPUImageContrastFilter(),"Contrast"));
        filters.add(new Filter(new GlCrosshatchFilter(),new GPUImageCrosshatchFilter(),"Crosshatch"));
        filters.add(new Filter(new GlExposureFilter(),new GPUImageExposureFilter(),"Exposure"));
        filters.add(new Filter(new GlGammaFilter(),new GPUImageGammaFilter(),"Gamma"));
        filters.add(new Filter(new GlGaussianBlurFilter(),new GPUImageGaussianBlurFilter(),"GaussianBlur"));
        filters.add(new Filter(new GlGrayScaleFilter(),new GPUImageGrayscaleFilter(),"GrayScale"));
        filters.add(new Filter(new GlHalftoneFilter(),new GPUImageHalftoneFilter(),"Halftone"));
        filters.add(new Filter(new GlHazeFilter(),new GPUImageHazeFilter(),"Haze"));
        filters.add(new Filter(new GlHighlightShadowFilter(),new GPUImageHighlightShadowFilter(),"HighlightShadow"));
        filters.add(new Filter(new GlHueFilter(),new GPUImageHueFilter(),"Hue"));
        // The paired classes need not share a name. Invert pairs GlInvertFilter with
        // GPUImageColorInvertFilter, and Sepia and Tone below pair with the SepiaTone and
        // ToneCurve classes.
        filters.add(new Filter(new GlInvertFilter(),new GPUImageColorInvertFilter(),"Invert"));
        filters.add(new Filter(new GlLuminanceFilter(),new GPUImageLuminanceFilter(),"Luminance"));
        filters.add(new Filter(new GlLuminanceThresholdFilter(),new GPUImageLuminanceThresholdFilter(),"LuminanceThreshold"));
        filters.add(new Filter(new GlMonochromeFilter(), new GPUImageMonochromeFilter(),"Monochrome"));
        filters.add(new Filter(new GlOpacityFilter(),new GPUImageOpacityFilter(),"Opacity"));
        filters.add(new Filter(new GlPixelationFilter(), new GPUImagePixelationFilter(),"Pixelation"));
        filters.add(new Filter(new GlPosterizeFilter(),new GPUImagePosterizeFilter(),"Posterize"));
        filters.add(new Filter(new GlRGBFilter(), new GPUImageRGBFilter(),"RGB"));
        filters.add(new Filter(new GlSaturationFilter(),new GPUImageSaturationFilter(),"Saturation"));
        filters.add(new Filter(new GlSepiaFilter(), new GPUImageSepiaToneFilter(),"Sepia"));
        filters.add(new Filter(new GlSharpenFilter(),new GPUImageSharpenFilter(), "Sharpen"));
        filters.add(new Filter(new GlSolarizeFilter(),new GPUImageSolarizeFilter(),"Solarize"));
        filters.add(new Filter(new GlSphereRefractionFilter(),new GPUImageSphereRefractionFilter(),"SphereRefraction"));
        filters.add(new Filter(new GlSwirlFilter(),new GPUImageSwirlFilter(),"Swirl"));
        // Inserting, removing or reordering a line here shifts the index of every later entry, so
        // any position already reported for one effect would then point at another.
        filters.add(new Filter(new GlToneFilter(),new GPUImageToneCurveFilter(),"Tone"));
        filters.add(new Filter(new GlVibranceFilter(),new GPUImageVibranceFilter(),"Vibrance"));
        filters.add(new Filter(new GlVignetteFilter(),new GPUImageVignetteFilter(),"Vignette"));
        filters.add(new Filter(new GlWeakPixelInclusionFilter(),new GPUImageWeakPixelInclusionFilter(),"WeakPixelInclusion"));
        filters.add(new Filter(new GlWhiteBalanceFilter(),new GPUImageWhiteBalanceFilter(),"WhiteBalance"));
        // ZoomBlur is last, at index 35 of 36 entries, so valid positions run from 0 to 35.
        filters.add(new Filter(new GlZoomBlurFilter(),new GPUImageZoomBlurFilter(),"ZoomBlur"));
        // Marks only the unfiltered entry as selected. This matches FilterAdapter starting its
        // previous-position index at 0, so the first tap clears this flag.
        filters.get(0).setSelected(true);
    }
}
