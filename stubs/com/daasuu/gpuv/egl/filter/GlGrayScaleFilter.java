// Stand-in for GPUVideo's GlGrayScaleFilter (not served): GPUImage's GPUImageGrayscaleFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

public class GlGrayScaleFilter extends GlFilter {
    public GlGrayScaleFilter() {
        super(new GPUImageGrayscaleFilter());
    }
}
