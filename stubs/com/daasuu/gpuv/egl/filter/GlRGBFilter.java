// Stand-in for GPUVideo's GlRGBFilter (not served): GPUImage's GPUImageRGBFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;

public class GlRGBFilter extends GlFilter {
    public GlRGBFilter() {
        super(new GPUImageRGBFilter());
    }
}
