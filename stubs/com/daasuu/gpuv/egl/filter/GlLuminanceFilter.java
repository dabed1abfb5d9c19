// Stand-in for GPUVideo's GlLuminanceFilter (not served): GPUImage's GPUImageLuminanceFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceFilter;

public class GlLuminanceFilter extends GlFilter {
    public GlLuminanceFilter() {
        super(new GPUImageLuminanceFilter());
    }
}
