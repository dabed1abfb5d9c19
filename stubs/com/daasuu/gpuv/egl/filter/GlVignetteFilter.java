// Stand-in for GPUVideo's GlVignetteFilter (not served): GPUImage's GPUImageVignetteFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class GlVignetteFilter extends GlFilter {
    public GlVignetteFilter() {
        super(new GPUImageVignetteFilter());
    }
}
