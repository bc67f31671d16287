package com.cytavel.ads.feedback;

import com.cytavel.ads.dataservice.model.HBAdCreativeBean;
import com.cytavel.ads.dataservice.model.HBAdSourcesBean;

/** A container of ad creatives that the "not interested" feedback of a template acts on. */
public interface FeedbackInterface {
    HBAdSourcesBean getAdSourcesBeanData();

    /** Removes the creative; false when nothing is left to show. */
    boolean removeItem(HBAdCreativeBean creativeBean);

    /** Everything was removed: the container reports it has no ad. */
    void processAllDetele();

    void feedbackBtnClick();

    void feedbackPopDismiss();
}
