// Stand-in for GPUVideo's GlSepiaFilter (not served): GPUImage's GPUImageSepiaToneFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

public class GlSepiaFilter extends GlFilter {
    public GlSepiaFilter() {
        super(new GPUImageSepiaToneFilter());
    }
}
