// Stand-in for GPUVideo's GlPixelationFilter (not served): GPUImage's GPUImagePixelationFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;

public class GlPixelationFilter extends GlFilter {
    public GlPixelationFilter() {
        super(new GPUImagePixelationFilter());
    }
}
