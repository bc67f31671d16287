/* Stands in for Alibaba vlayout's SingleLayoutHelper (com.alibaba.android:vlayout, not on Maven Central): one full-width item. */
package com.alibaba.android.vlayout.layout;

public class SingleLayoutHelper extends BaseLayoutHelper {
}
