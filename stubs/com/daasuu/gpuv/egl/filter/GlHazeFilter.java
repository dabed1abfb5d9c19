// Stand-in for GPUVideo's GlHazeFilter (not served): GPUImage's GPUImageHazeFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;

public class GlHazeFilter extends GlFilter {
    public GlHazeFilter() {
        super(new GPUImageHazeFilter());
    }
}
