// Stand-in for GPUVideo's GlSwirlFilter (not served): GPUImage's GPUImageSwirlFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;

public class GlSwirlFilter extends GlFilter {
    public GlSwirlFilter() {
        super(new GPUImageSwirlFilter());
    }
}
