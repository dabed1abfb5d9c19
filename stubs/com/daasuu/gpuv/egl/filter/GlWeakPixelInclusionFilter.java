// Stand-in for GPUVideo's GlWeakPixelInclusionFilter (not served): GPUImage's GPUImageWeakPixelInclusionFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageWeakPixelInclusionFilter;

public class GlWeakPixelInclusionFilter extends GlFilter {
    public GlWeakPixelInclusionFilter() {
        super(new GPUImageWeakPixelInclusionFilter());
    }
}
