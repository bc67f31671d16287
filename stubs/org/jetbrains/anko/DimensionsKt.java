// Stands in for Anko's dimension helpers (org.jetbrains.anko.DimensionsKt, anko-commons), which no
// registry serves: a() converts dp and b() converts sp to pixels, as the dialog buttons call them.
package org.jetbrains.anko;

import android.content.Context;
import android.util.TypedValue;

public final class DimensionsKt {

    private DimensionsKt() {
    }

    public static int a(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int b(Context context, int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
