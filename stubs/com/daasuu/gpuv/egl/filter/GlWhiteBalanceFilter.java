// Stand-in for GPUVideo's GlWhiteBalanceFilter (not served): GPUImage's GPUImageWhiteBalanceFilter, at its default settings, does the work.
package com.daasuu.gpuv.egl.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

public class GlWhiteBalanceFilter extends GlFilter {
    public GlWhiteBalanceFilter() {
        super(new GPUImageWhiteBalanceFilter());
    }
}
