// Stand-in for GPUVideo's GlFilterGroup (not served): applies its filters one after another, through GPUImage's filter group.
package com.daasuu.gpuv.egl.filter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class GlFilterGroup extends GlFilter {

    public GlFilterGroup(GlFilter... filters) {
        super(new GPUImageFilterGroup(imageFilters(filters)));
    }

    private static List<GPUImageFilter> imageFilters(GlFilter[] filters) {
        List<GPUImageFilter> list = new ArrayList<>();
        for (GlFilter filter : filters) {
            list.add(filter.getImageFilter());
        }
        return list;
    }
}
