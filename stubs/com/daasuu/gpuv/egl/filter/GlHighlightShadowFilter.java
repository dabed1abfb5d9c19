// Stand-in for GPUVideo's GlHighlightShadowFilter (not served): GPUImage's GPUImageHighlightShadowFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;

public class GlHighlightShadowFilter extends GlFilter {
    public GlHighlightShadowFilter() {
        super(new GPUImageHighlightShadowFilter());
    }
}
