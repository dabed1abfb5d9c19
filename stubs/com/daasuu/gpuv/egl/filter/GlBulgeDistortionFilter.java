// Stand-in for GPUVideo's GlBulgeDistortionFilter (not served): GPUImage's GPUImageBulgeDistortionFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;

public class GlBulgeDistortionFilter extends GlFilter {
    public GlBulgeDistortionFilter() {
        super(new GPUImageBulgeDistortionFilter());
    }
}
