// Stand-in for GPUVideo's GlPosterizeFilter (not served): GPUImage's GPUImagePosterizeFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;

public class GlPosterizeFilter extends GlFilter {
    public GlPosterizeFilter() {
        super(new GPUImagePosterizeFilter());
    }
}
