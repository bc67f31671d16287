/*
 * Builds a panel of share icons inside a LinearLayout. A subclass maps share types to drawable ids
 * in configShareViewType, and setShareType picks which types become ImageViews in the item
 * container. A tap on an icon goes first to onShareItemClick, then to the first registered
 * IShareItemHandler that accepts the type, then to OnShareClickListener together with sourceType.
 * init runs during construction, so inflation, the icon map and the cancel button wiring all exist
 * before any subclass constructor body runs. The cancel button reports only through
 * OnCloseClickListener.
 */
package com.cytavel.bundlelibrary.share.shareView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytavel.atlas.utils.DoubleTapCheck;
import com.cytavel.majia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享面板的基视图
 */
public abstract class BaseShareView extends LinearLayout {

    /**
     * Share type to drawable resource id; filled by addShareItemConfig during configShareViewType
     * and read when items are built.
     */
    protected SparseIntArray shareTypeIconConfig;

    /**
     * Passed unchanged as the second argument of onChangeListener on every item tap; zero until
     * setSourceType is called.
     */
    protected int sourceType;

    /**
     * 关闭按钮的点击回调
     */
    protected OnCloseClickListener onCloseClickListener;

    /**
     * 分享按钮的点击回调
     */
    protected OnShareClickListener onShareClickListener;

    protected ViewGroup shareItemContainer;

    /**
     * Types currently shown, in display order; replaced as a whole by setShareType.
     */
    private List<Integer> shareTypeList;

    /**
     * Checked in registration order on each tap; only the first handler whose canHandle accepts
     * the type gets share.
     */
    private List<IShareItemHandler> shareItemHandlers = new ArrayList<>();

    public BaseShareView(Context context) {
        this(context, null);
    }

    public BaseShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init calls the abstract configShareViewType from inside this constructor, so an override
        // runs before the subclass's own field initializers and constructor body and may only use
        // state set up here.
        init();
    }

    private void init() {
        // The layout from shareLayout must contain share_item_container and view_dialog_cancel,
        // since both are looked up right after inflating.
        LayoutInflater.from(getContext()).inflate(shareLayout(), this);
        shareTypeIconConfig = new SparseIntArray();
        shareTypeList = new ArrayList<>();
        shareItemContainer = findViewById(R.id.share_item_container);
        findViewById(R.id.view_dialog_cancel).setOnClickListener(new View.OnClickListener() {

            // Each listener keeps its own DoubleTapCheck, so throttling is per button; a tap is
            // dropped whenever isClickAllowed returns false.
            private final DoubleTapCheck tapCheck = new DoubleTapCheck();

            @Override
            public void onClick(View v) {

                if (!tapCheck.isClickAllowed()) return;

                if (onCloseClickListener != null) {
                    onCloseClickListener.onCancel();
                }
            }
        });
        // Runs last, so subclasses can call addShareItemConfig on the map already created above.
        configShareViewType();
    }

    /**
     * 初始化View的类型
     */
    protected abstract void configShareViewType();

    /**
     * 配置分享的单个view
     *
     * @param shareType 分享类型
     * @param icon      icon
     */
    protected void addShareItemConfig(int shareType, int icon) {
        shareTypeIconConfig.put(shareType, icon);
    }

    public void addShareItemHandler(IShareItemHandler handler) {
        shareItemHandlers.add(handler);
    }

    /**
     * 这里定义需要的分享类型
     *
     * @param shareTypeList 分享类型列表
     */
    public void setShareType(List<Integer> shareTypeList) {
        // A null or empty list leaves the current items as they are; otherwise the old views are
        // removed before the new ones are added, so repeated calls do not stack icons.
        if (shareTypeList != null && shareTypeList.size() != 0) {
            this.shareTypeList.clear();
            this.shareTypeList.addAll(shareTypeList);
            shareItemContainer.removeAllViews();
            initChildShareTypeView();
        }
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    private void initChildShareTypeView() {
        for (int index = 0; index < shareTypeList.size(); index++) {
            Integer type = shareTypeList.get(index);
            // SparseIntArray.get returns 0 for a type with no configured icon, and that 0 is
            // passed on as the resource id.
            int icon = shareTypeIconConfig.get(type);
            addShareItemView(type, icon);
        }
    }

    protected void addShareItemView(final int shareType, int iconResouce) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(iconResouce);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        imageView.setLayoutParams(params);
        imageView.setOnClickListener(new View.OnClickListener() {

            private final DoubleTapCheck tapCheck = new DoubleTapCheck();

            @Override
            public void onClick(View v) {

                if (!tapCheck.isClickAllowed()) return;

                // Order on a tap: subclass hook, then at most one handler, then the outer
                // listener; the listener runs whether or not any handler matched, and the boolean
                // returned by share is not used.
                onShareItemClick(shareType);
                for (IShareItemHandler handler : shareItemHandlers) {
                    if (handler.canHandle(shareType)) {
                        handler.share(shareType);
                        break;
                    }
                }

                if (onShareClickListener != null) {
                    onShareClickListener.onChangeListener(shareType, sourceType);
                }
            }
        });
        shareItemContainer.addView(imageView);
    }

    /**
     * Hook for subclasses, called before the handlers; does nothing here.
     */
    protected void onShareItemClick(int shareType) {

    }

    /**
     * A subclass may return another layout, which must keep the two ids used in init.
     */
    protected int shareLayout() {
        return R.layout.view_base_share;
    }

    public void setOnCloseClickListener(OnCloseClickListener onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
    }

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }


    /**
     * 分享图标的点击回调
     */
    public interface OnShareClickListener {

        /**
         * 分享按钮的选择
         */
        void onChangeListener(int type, int sourceType);
    }


    /**
     * 关闭
     */
    public interface OnCloseClickListener {
        /**
         * 取消按钮的点击
         */
        void onCancel();
    }

}
