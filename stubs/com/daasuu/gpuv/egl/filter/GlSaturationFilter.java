// Stand-in for GPUVideo's GlSaturationFilter (not served): GPUImage's GPUImageSaturationFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

public class GlSaturationFilter extends GlFilter {
    public GlSaturationFilter() {
        super(new GPUImageSaturationFilter());
    }
}
