// Stand-in for GPUVideo's GlVibranceFilter (not served): GPUImage's GPUImageVibranceFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;

public class GlVibranceFilter extends GlFilter {
    public GlVibranceFilter() {
        super(new GPUImageVibranceFilter());
    }
}
