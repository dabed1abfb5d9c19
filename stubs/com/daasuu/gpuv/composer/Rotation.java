// Stand-in for GPUVideo's Rotation (not served): how far the output is turned.
package com.daasuu.gpuv.composer;

public enum Rotation {
    NORMAL
}
