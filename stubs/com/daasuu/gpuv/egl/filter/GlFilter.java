// Stand-in for GPUVideo's GlFilter (not served): a video-frame filter; the GPUImage filter it holds does the work, frame by frame.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GlFilter {
    private final GPUImageFilter imageFilter;

    protected GlFilter(GPUImageFilter imageFilter) {
        this.imageFilter = imageFilter;
    }

    public GPUImageFilter getImageFilter() {
        return imageFilter;
    }
}
