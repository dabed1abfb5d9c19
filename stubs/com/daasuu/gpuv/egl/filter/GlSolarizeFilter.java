// Stand-in for GPUVideo's GlSolarizeFilter (not served): GPUImage's GPUImageSolarizeFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter;

public class GlSolarizeFilter extends GlFilter {
    public GlSolarizeFilter() {
        super(new GPUImageSolarizeFilter());
    }
}
