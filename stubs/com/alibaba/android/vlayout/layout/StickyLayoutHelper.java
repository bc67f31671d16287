/* Stands in for Alibaba vlayout's StickyLayoutHelper (com.alibaba.android:vlayout, not on Maven Central); the stand-in manager does not pin it. */
package com.alibaba.android.vlayout.layout;

public class StickyLayoutHelper extends BaseLayoutHelper {
}
