// Stand-in for GPUVideo's GlZoomBlurFilter (not served): GPUImage's GPUImageZoomBlurFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter;

public class GlZoomBlurFilter extends GlFilter {
    public GlZoomBlurFilter() {
        super(new GPUImageZoomBlurFilter());
    }
}
