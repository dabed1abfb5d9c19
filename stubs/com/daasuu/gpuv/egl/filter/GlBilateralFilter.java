// Stand-in for GPUVideo's GlBilateralFilter (not served): GPUImage's GPUImageBilateralBlurFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;

public class GlBilateralFilter extends GlFilter {
    public GlBilateralFilter() {
        super(new GPUImageBilateralBlurFilter());
    }
}
