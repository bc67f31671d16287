/*
 * Shows a push message as a full-width popup near the top of the screen, just below the status
 * bar, and hides it after five seconds. The constructor inflates the layout and configures the
 * window once. showMessage sets the text and then shows the window. A Handler and its Runnable,
 * kept in fields, schedule the delayed dismiss. This lets a repeated show cancel the pending
 * timer, and the overridden dismiss cancels it whichever path closes the window.
 */
package com.cytavel.atlas.business.push.popwindow;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytavel.majia.R;

/**
 * 推送消息弹框
 */

public class AppPushPopWindow extends PopupWindow
{
    private Context context;
    private View    contentView;
    private TextView titleView;

    public AppPushPopWindow(Context context)
    {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent, so its root layout params are not applied;
        // the width and height set in configureWindow decide the size.
        contentView = layoutInflater.inflate(R.layout.app_push, null);

        titleView = contentView.findViewById(R.id.app_push_title);

        configureWindow();
    }

    private void configureWindow()
    {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.advertDialogAnim);
    }

    private void showAndAutoDismiss()
    {
        int statusBarHeight = 0;
        // The status bar height is looked up by its platform resource name; if the lookup returns
        // 0, the offset stays 0 and the popup sits at the very top.
        int resourceId      = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }

        showAtLocation(contentView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, statusBarHeight);
        if (null != dismissHandler)
        {
            // Cancels a dismiss still pending from an earlier show, so a new message gets its full
            // five seconds instead of closing early.
            dismissHandler.removeCallbacks(dismissTask);
        }
        dismissHandler = new Handler();
        dismissTask = new Runnable()
        {
            @Override
            public void run()
            {
                // The isShowing check skips dismissing a window that another path has already
                // closed.
                if(isShowing()) {dismiss(); }
            }
        };
        // Delay in milliseconds: the popup closes 5000 ms after this call unless it is shown again
        // or dismissed first.
        dismissHandler.postDelayed(dismissTask, 5000);
    }

    public void showMessage(String message)
    {
        titleView.setText(message);
        showAndAutoDismiss();
    }

    private Handler dismissHandler;
    private Runnable dismissTask;
    @Override
    public void dismiss()
    {
        super.dismiss();
        if(null != dismissHandler)
        {
            dismissHandler.removeCallbacks(dismissTask);
            // Nulled so the handler is dropped once the window is closed; the next show creates a
            // fresh one.
            dismissHandler = null;
        }
    }
}
