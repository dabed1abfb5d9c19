// Stand-in for GPUVideo's GlBrightnessFilter (not served): GPUImage's GPUImageBrightnessFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

public class GlBrightnessFilter extends GlFilter {
    public GlBrightnessFilter() {
        super(new GPUImageBrightnessFilter());
    }
}
