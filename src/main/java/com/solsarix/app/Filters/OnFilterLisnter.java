/*
 * Callback for filter list events: a chosen filter index or a trimmed file path.
 */
package com.solsarix.app.Filters;

public interface OnFilterLisnter {
    void setFilterOnVideo(int position);
    void setTrimmedFile(String filePath);
}
