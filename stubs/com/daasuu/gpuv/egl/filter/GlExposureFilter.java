// Stand-in for GPUVideo's GlExposureFilter (not served): GPUImage's GPUImageExposureFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;

public class GlExposureFilter extends GlFilter {
    public GlExposureFilter() {
        super(new GPUImageExposureFilter());
    }
}
