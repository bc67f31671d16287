package com.cytavel.bundlelibrary.business.presenter.common;

import android.content.Intent;

/**
 * A screen a presenter can close, and hand a result back from before it closes.
 */
public interface BaseView {

    void finish();

    void setResult(int resultCode, Intent data);
}
