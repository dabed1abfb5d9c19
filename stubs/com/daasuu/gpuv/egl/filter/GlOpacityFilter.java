// Stand-in for GPUVideo's GlOpacityFilter (not served): GPUImage's GPUImageOpacityFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;

public class GlOpacityFilter extends GlFilter {
    public GlOpacityFilter() {
        super(new GPUImageOpacityFilter());
    }
}
