// Stand-in for GPUVideo's GlGaussianBlurFilter (not served): GPUImage's GPUImageGaussianBlurFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

public class GlGaussianBlurFilter extends GlFilter {
    public GlGaussianBlurFilter() {
        super(new GPUImageGaussianBlurFilter());
    }
}
