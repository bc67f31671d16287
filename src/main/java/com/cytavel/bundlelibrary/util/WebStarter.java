package com.cytavel.bundlelibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cytavel.bifrost.services.ActivityResultCallback;

import java.lang.reflect.Method;

/**
 * Opens a web page in the app's H5 host (PhAgencyActivity): the url and title, whether the title
 * bar shows, the status bar colour and the tracking channel/source go with it as extras. A page
 * with no url is not opened.
 */
public class WebStarter {

    public static final String HOST_ACTIVITY = "com.cytavel.bundlelibrary.phWeb.PhAgencyActivity";
    public static final int DEFAULT_TYPE = 0;

    private final Context context;
    private final Intent intent = new Intent();
    private String url;

    private WebStarter(Context context) {
        this.context = context;
        intent.setClassName(context, HOST_ACTIVITY);
    }

    public static WebStarter with(Context context) {
        return new WebStarter(context);
    }

    public static WebStarter create(Context context) {
        return with(context);
    }

    public static WebStarter from(Context context) {
        return with(context);
    }

    public static WebStarter getInstance(Context context) {
        return with(context);
    }

    public static WebStarter newInstance(Context context) {
        return with(context);
    }

    public WebStarter url(String url) {
        this.url = url;
        intent.putExtra("url", url);
        return this;
    }

    public WebStarter setUrl(String url) {
        return url(url);
    }

    public WebStarter setTitle(String title) {
        intent.putExtra("title", title);
        return this;
    }

    public WebStarter setShowTitleBar(boolean show) {
        intent.putExtra("showTopbar", show);
        return this;
    }

    /** Same as {@link #setShowTitleBar}. */
    public WebStarter setFlag(boolean showTitleBar) {
        return setShowTitleBar(showTitleBar);
    }

    public WebStarter setAllowBackGesture(boolean allow) {
        intent.putExtra("allowBackGesture", allow);
        return this;
    }

    /**
     * Full screen puts the page under a transparent status bar (colour 0); otherwise the status bar
     * takes the colour resource given.
     */
    public WebStarter setStatusBarColor(int colorRes, boolean fullscreen) {
        intent.putExtra("statusBarColor", fullscreen ? 0 : colorRes);
        return this;
    }

    /** Status bar colour resource (0: transparent, page drawn under it) and dark status text. */
    public WebStarter setOption(int statusBarColor, boolean statusBarDarkFont) {
        intent.putExtra("statusBarColor", statusBarColor);
        intent.putExtra("statusBarDarkFont", statusBarDarkFont);
        return this;
    }

    public WebStarter setType(int type) {
        intent.putExtra("type", type);
        return this;
    }

    public WebStarter setChannel(String channel) {
        intent.putExtra("channel", channel);
        return this;
    }

    public WebStarter source(String source) {
        intent.putExtra("source", source);
        return this;
    }

    public WebStarter addFlags(int flags) {
        intent.addFlags(flags);
        return this;
    }

    public WebStarter build() {
        return this;
    }

    /** The intent {@link #start()} would send; a context that is no activity gets a new task. */
    public Intent buildIntent() {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public void start() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        context.startActivity(buildIntent());
    }

    /**
     * Opens the page for a result. From a FragmentActivity with a callback, a headless fragment
     * takes the result and hands it to the callback; otherwise the activity's own
     * onActivityResult gets it.
     */
    public void startForResult(int requestCode, ActivityResultCallback callback, Bundle options) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (callback != null && context instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            ResultFragment fragment = new ResultFragment();
            fragment.callback = callback;
            fm.beginTransaction().add(fragment, ResultFragment.class.getName() + requestCode).commitNowAllowingStateLoss();
            fragment.startActivityForResult(intent, requestCode, options);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode, options);
        } else {
            start();
        }
    }

    /**
     * Receives one result for {@link #startForResult} and removes itself. Recreated by the
     * framework (rotation, process death) it has no callback, and the host activity's own
     * onActivityResult gets the result, as without a callback.
     */
    public static class ResultFragment extends Fragment {
        ActivityResultCallback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            } else if (getActivity() != null) {
                try {
                    Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    method.setAccessible(true);
                    method.invoke(getActivity(), requestCode, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
