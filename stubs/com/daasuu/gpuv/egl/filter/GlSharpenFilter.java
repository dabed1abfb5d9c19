// Stand-in for GPUVideo's GlSharpenFilter (not served): GPUImage's GPUImageSharpenFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

public class GlSharpenFilter extends GlFilter {
    public GlSharpenFilter() {
        super(new GPUImageSharpenFilter());
    }
}
