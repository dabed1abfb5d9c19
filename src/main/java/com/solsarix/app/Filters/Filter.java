/*
 * Holds one selectable effect as a pair, a GlFilter for video and a GPUImageFilter for still
 * images, plus a display name and a selected flag that FilterAdapter reads to draw its highlight.
 */
package com.solsarix.app.Filters;

import com.daasuu.gpuv.egl.filter.GlFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class Filter {
    private GlFilter videoFilter;
    private GPUImageFilter imageFilter;
    private String name;
    private boolean selected;

    /**
     * The first argument is the video filter and the second the image filter. Either may be null,
     * as in the unfiltered entry, and every new entry starts unselected.
     */
    public Filter(GlFilter filter1 , GPUImageFilter filter2 , String name ) {
        this.imageFilter = filter2;
        this.videoFilter = filter1;
        this.name = name;
        this.selected = false;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GlFilter getVideoFilter() {
        return videoFilter;
    }

    public void setVideoFilter(GlFilter videoFilter) {
        this.videoFilter = videoFilter;
    }

    public GPUImageFilter getImageFilter() {
        return imageFilter;
    }

    public void setImageFilter(GPUImageFilter imageFilter) {
        this.imageFilter = imageFilter;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
