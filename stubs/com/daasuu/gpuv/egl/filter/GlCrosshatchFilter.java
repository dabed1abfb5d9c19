// Stand-in for GPUVideo's GlCrosshatchFilter (not served): GPUImage's GPUImageCrosshatchFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;

public class GlCrosshatchFilter extends GlFilter {
    public GlCrosshatchFilter() {
        super(new GPUImageCrosshatchFilter());
    }
}
