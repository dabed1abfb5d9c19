// Stand-in for GPUVideo's GlHalftoneFilter (not served): GPUImage's GPUImageHalftoneFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;

public class GlHalftoneFilter extends GlFilter {
    public GlHalftoneFilter() {
        super(new GPUImageHalftoneFilter());
    }
}
