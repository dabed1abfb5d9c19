// Stand-in for GPUVideo's GlToneFilter (not served): GPUImage's GPUImageToneCurveFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

public class GlToneFilter extends GlFilter {
    public GlToneFilter() {
        super(new GPUImageToneCurveFilter());
    }
}
