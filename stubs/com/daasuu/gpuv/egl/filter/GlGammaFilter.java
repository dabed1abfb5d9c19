// Stand-in for GPUVideo's GlGammaFilter (not served): GPUImage's GPUImageGammaFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;

public class GlGammaFilter extends GlFilter {
    public GlGammaFilter() {
        super(new GPUImageGammaFilter());
    }
}
