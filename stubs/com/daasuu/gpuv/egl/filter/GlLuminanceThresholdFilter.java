// Stand-in for GPUVideo's GlLuminanceThresholdFilter (not served): GPUImage's GPUImageLuminanceThresholdFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceThresholdFilter;

public class GlLuminanceThresholdFilter extends GlFilter {
    public GlLuminanceThresholdFilter() {
        super(new GPUImageLuminanceThresholdFilter());
    }
}
