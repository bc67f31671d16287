/* Stands in for ImmersionBar (com.gyf.barlibrary), which no registry serves in the version the code uses: which bar to hide. */
package com.gyf.barlibrary;

public enum BarHide {
    FLAG_HIDE_STATUS_BAR
}
