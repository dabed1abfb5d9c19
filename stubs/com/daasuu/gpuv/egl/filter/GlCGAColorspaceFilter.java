// Stand-in for GPUVideo's GlCGAColorspaceFilter (not served): GPUImage's GPUImageCGAColorspaceFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;

public class GlCGAColorspaceFilter extends GlFilter {
    public GlCGAColorspaceFilter() {
        super(new GPUImageCGAColorspaceFilter());
    }
}
