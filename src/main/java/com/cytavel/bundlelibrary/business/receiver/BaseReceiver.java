package com.cytavel.bundlelibrary.business.receiver;

import android.content.BroadcastReceiver;

/**
 * Base of the app's broadcast receivers; subclasses handle {@code onReceive}.
 */
public abstract class BaseReceiver extends BroadcastReceiver {
}
