package com.cytavel.support.scheme;

import android.content.Intent;

/** A page that can be opened by a link and reads its parameters from the intent. */
public interface ISchemeSupport {

    boolean isFromScheme(Intent intent);

    boolean getSchemeBooleanParam(Intent intent, String key, boolean defaultValue);

    String getSchemeParam(Intent intent, String key);
}
