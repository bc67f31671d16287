/*
 * Base activity that owns a coroutine helper for its lifetime and loads fragments delivered
 * through a remote-module bridge. showRemoteFragment turns an action string into an intent and
 * asks RemoteFactory for a RemoteFragment. Once that fragment is prepared, it hides the keyboard
 * and hands the target fragment to FragmentManagementUtil. Subclasses can use the initMapFragment
 * hook to prepare business fragments before they load. The coroutine field is null until onCreate
 * runs and is cancelled in onDestroy.
 */
package com.cytavel.bundlelibrary.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cytavel.bundlelibrary.business.fragments.business.IBusinessFragment;
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport;
import com.cytavel.bundlelibrary.util.FragmentLoadListener;
import com.cytavel.bundlelibrary.util.FragmentManagementUtil;
import com.cytavel.transactorlibrary.modulebridge.RemoteFactory;
import com.cytavel.transactorlibrary.modulebridge.interfaces.IRemoteContext;
import com.cytavel.transactorlibrary.modulebridge.views.RemoteFragment;

public abstract class AbstractFragmentActivity extends AppCompatActivity {

    /**
     * Created in onCreate and cancelled in onDestroy, so subclasses should only use it between
     * those two callbacks.
     */
    protected CoroutineSupport coroutine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coroutine = new CoroutineSupport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        coroutine.cancel();
    }

    // Instance state is deliberately not saved.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Called from the load listener when the current fragment implements IBusinessFragment. It is
     * empty here, so subclasses override it to set that fragment up.
     */
    protected void initMapFragment(IBusinessFragment fragment) {

    }

    protected void hideSoftInput() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view holds focus; then there is no window token to pass,
        // and nothing is hidden.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Runs asynchronously: the fragment loads only when the bridge reports it prepared. On failure
     * the message is only logged at debug level and nothing is shown. The action string is used as
     * the intent action and is also passed on to loadFragment.
     */
    public void showRemoteFragment(final String action, final int viewID, final FragmentManager fragmentManager, final boolean isReplace, final Bundle bundle) {
        Intent intent = new Intent(action);

        RemoteFactory.OnRemoteStateListener listener = new RemoteFactory.OnRemoteStateListener() {
            @Override
            public void onRemotePrepared(IRemoteContext remoteContext) {
                // The cast relies on the prepared context being the RemoteFragment class requested
                // below.
                showFragment((RemoteFragment) remoteContext);

            }

            @Override
            public void onFailed(String msg) {
                Log.d("onFailed", msg);
            }


            private void showFragment(RemoteFragment remoteFragment) {
                hideSoftInput();

                FragmentLoadListener loadListener = new FragmentLoadListener() {
                    @Override
                    public void preLoad(Fragment currentFragment) {
                        // Only business fragments get the initMapFragment hook; other fragments
                        // load untouched.
                        if (currentFragment != null && currentFragment instanceof IBusinessFragment) {
                            initMapFragment((IBusinessFragment) currentFragment);
                        }
                    }
                };

                // The bundle and isReplace are forwarded as given; the other flags and the two -1
                // values are the same for every remote fragment.
                FragmentManagementUtil.loadFragment(AbstractFragmentActivity.this, fragmentManager, viewID, remoteFragment.getTargetFragment(), action, bundle, false, true, isReplace, -1, -1, loadListener);
            }
        };
        RemoteFactory.requestRemote(RemoteFragment.class, this, intent,listener);
    }

    /**
     * Convenience overload that uses the activity's own support fragment manager and passes no
     * bundle.
     */
    public void showRemoteFragment(final String action, final int viewID, final boolean isReplace) {
        showRemoteFragment(action, viewID, getSupportFragmentManager(), isReplace, null);
    }
}
