// Stand-in for GPUVideo's FillMode (not served): how a frame is fitted into the output size.
package com.daasuu.gpuv.composer;

public enum FillMode {
    PRESERVE_ASPECT_FIT
}
