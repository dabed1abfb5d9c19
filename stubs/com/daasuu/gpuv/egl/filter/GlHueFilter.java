// Stand-in for GPUVideo's GlHueFilter (not served): GPUImage's GPUImageHueFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;

public class GlHueFilter extends GlFilter {
    public GlHueFilter() {
        super(new GPUImageHueFilter());
    }
}
