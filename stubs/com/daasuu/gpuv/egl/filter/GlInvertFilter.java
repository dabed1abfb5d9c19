// Stand-in for GPUVideo's GlInvertFilter (not served): GPUImage's GPUImageColorInvertFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;

public class GlInvertFilter extends GlFilter {
    public GlInvertFilter() {
        super(new GPUImageColorInvertFilter());
    }
}
