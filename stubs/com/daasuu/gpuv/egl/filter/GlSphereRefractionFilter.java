// Stand-in for GPUVideo's GlSphereRefractionFilter (not served): GPUImage's GPUImageSphereRefractionFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;

public class GlSphereRefractionFilter extends GlFilter {
    public GlSphereRefractionFilter() {
        super(new GPUImageSphereRefractionFilter());
    }
}
