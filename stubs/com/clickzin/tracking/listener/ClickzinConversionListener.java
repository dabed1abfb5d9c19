// Stand-in for the Clickzin SDK's ClickzinConversionListener (not served): a type only.
package com.clickzin.tracking.listener;

public interface ClickzinConversionListener {
}
