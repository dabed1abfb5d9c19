// Stand-in for GPUVideo's GlBoxBlurFilter (not served): GPUImage's GPUImageBoxBlurFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;

public class GlBoxBlurFilter extends GlFilter {
    public GlBoxBlurFilter() {
        super(new GPUImageBoxBlurFilter());
    }
}
