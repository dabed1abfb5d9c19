// Stand-in for GPUVideo's GlMonochromeFilter (not served): GPUImage's GPUImageMonochromeFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;

public class GlMonochromeFilter extends GlFilter {
    public GlMonochromeFilter() {
        super(new GPUImageMonochromeFilter());
    }
}
