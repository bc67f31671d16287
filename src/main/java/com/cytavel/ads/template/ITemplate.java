package com.cytavel.ads.template;

import android.view.View;

import com.cytavel.ads.dataservice.model.HBAdCreativeBean;
import com.cytavel.ads.dataservice.model.HBAdSourcesBean;
import com.cytavel.ads.provider.HBItemRoudHelper;
import com.cytavel.ads.widget.IOnAdContainerHandler;
import com.cytavel.ads.widget.IOnTemplateClickListener;

import java.util.HashMap;
import java.util.List;

/** One creative's view, made by HBAdTemplateManager for its templateId and bound to the creative's segment. */
public interface ITemplate {

    View getView();

    void bindingData(HBAdCreativeBean.ModeSegment templateBean);

    void setInsertCLickListener(InsertClickListener insertClickListener);

    default void setOnTemplateDataChangedListener(IOnTemplateDataChangedListener listener) {}

    default void setOnOnAdContainerHandler(IOnAdContainerHandler handler) {}

    default void setOnTemplateInteractiveListener(IOnTemplateInteractiveListener listener) {}

    default void setOnOnTemplateClickListener(IOnTemplateClickListener listener) {}

    default void setItemRoundCorner(HBItemRoudHelper itemRoudHelper) {}

    default void bindImpid(String impid) {}

    /** Shows the "not interested" button (style 1 in a card, 2 in a dialog) with these reasons. */
    default void processFeedbackView(int style, List<HBAdSourcesBean.AdFeedbackBean> feedbackTypes) {}

    default void setFeedbackClickListener(FeedbackClickListener listener) {}

    /** Shows the recommendation tag text (in a dialog when inDialog). */
    default void processRecommendTag(boolean inDialog, String recommendText) {}

    /** A click inside a custom template. */
    interface InsertClickListener {
        void onInsertClick(View view, HBAdCreativeBean creativeBean);
    }

    interface FeedbackClickListener {
        void feedbackItemClick(HBAdSourcesBean.AdFeedbackBean feedbackBean);
    }

    interface IOnTemplateLoadListener {
        void onTemplateLoadSuccess(ITemplate template);

        void onTemplateLoadFailed(int code, String message, HashMap<String, String> extra);
    }
}
