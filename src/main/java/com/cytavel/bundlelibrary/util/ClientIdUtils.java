package com.cytavel.bundlelibrary.util;

import android.content.Context;
import android.text.TextUtils;

import com.cytavel.publicbundle.sp.SPHandle;

import java.util.UUID;

/**
 * The id of this installation: made once (32 hex digits) and kept in the app's preferences.
 */
public class ClientIdUtils {

    private static final String SP_NAME = "sp_client_id";
    private static final String KEY_CLIENT_ID = "client_id";

    private ClientIdUtils() {
    }

    public static synchronized String getClientId(Context context) {
        SPHandle sp = SPHandle.getInstance(context, SP_NAME);
        String id = sp.getString(KEY_CLIENT_ID);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.putString(KEY_CLIENT_ID, id);
        }
        return id;
    }
}
