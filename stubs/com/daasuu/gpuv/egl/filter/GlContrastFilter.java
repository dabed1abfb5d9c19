// Stand-in for GPUVideo's GlContrastFilter (not served): GPUImage's GPUImageContrastFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

public class GlContrastFilter extends GlFilter {
    public GlContrastFilter() {
        super(new GPUImageContrastFilter());
    }
}
