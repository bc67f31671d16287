/*
 * Activity base that adds a top bar. After the base layout is set, init looks up the TopBar by
 * getTopBarResid and routes its left, right-text, title, right-image and second right-image clicks
 * to overridable hooks. By default only the left action does anything: it calls finish. The title
 * and right-action setters do nothing when the layout has no top bar.
 */
package com.cytavel.bundlelibrary.business.activity;

import com.cytavel.bundlelibrary.business.view.TopBar;
import com.cytavel.majia.R;

public abstract class BaseBackActivity extends BaseActivity {

    protected TopBar topBar;

    @Override
    protected void init() {
        super.init();
        // Runs after setContentView in BaseActivity.onCreate, so the bar is found in the set
        // layout. A layout without that id leaves topBar null, and no listeners are attached.
        topBar = findViewById(getTopBarResid());
        if (topBar != null) {
            topBar.setOnLeftClickListener(new TopBar.OnLeftActionClickListener() {
                @Override
                public void onAction() {
                    onLeftAction();
                }
            });
            topBar.setOnRightActionClickListener(new TopBar.OnRightActionClickListener() {
                @Override
                public void onAction() {
                    onRightAction();
                }
            });
            topBar.setOnTitleClickListener(new TopBar.OnTitleClickListener() {
                @Override
                public void onTitleClick() {
                    onTitleAction();
                }
            });
            topBar.setOnRightImgActionClickListener(new TopBar.OnRightImgActionClickListener() {
                @Override
                public void onAction() {
                    onRightImgAction();
                }
            });

            topBar.setOnRightOtherImgClickListener(new TopBar.OnRightOtherImgClickListener() {
                @Override
                public void onAction() {
                    onRightOtherImgClick();
                }
            });
        }
    }

    /**
     * Default back behaviour finishes the activity; because hasTransition returns true by default,
     * the exit animation is also suppressed.
     */
    protected void onLeftAction() {
        finish();
    }

    protected void onRightAction() {

    }

    protected void onRightImgAction() {

    }

    protected void onRightOtherImgClick() {

    }

    protected void onTitleAction() {

    }

    public TopBar getTopBar() {
        return topBar;
    }

    /**
     * Subclasses override this to use a different view id for the bar; it must be valid by the
     * time init runs.
     */
    public int getTopBarResid() {
        return R.id.top_bar;
    }

    public void setTitle(String title) {
        if (topBar != null) {
            topBar.setTitle(title);
        }
    }

    public void setTitleImage(int resid) {
        if (topBar != null) {
            topBar.setTitleImage(resid);
        }
    }

    public void setRightAction(String title) {
        if (topBar != null) {
            topBar.setRightAction(title);
        }
    }
}
