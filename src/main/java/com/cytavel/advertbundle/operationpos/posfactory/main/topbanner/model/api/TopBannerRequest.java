package com.cytavel.advertbundle.operationpos.posfactory.main.topbanner.model.api;

import com.cytavel.networking.http.core.ActionValue;
import com.cytavel.networking.http.core.BaseApiModel;

/** The banner on top of the home map, for the business shown and where the user is. */
@ActionValue("platform.ad.mainTopBanner")
public class TopBannerRequest extends BaseApiModel {
    private String adCode;
    private String cityCode;
    private int businessType;

    public String getAdCode() { return adCode; }

    public void setAdCode(String adCode) { this.adCode = adCode; }

    public String getCityCode() { return cityCode; }

    public void setCityCode(String cityCode) { this.cityCode = cityCode; }

    public int getBusinessType() { return businessType; }

    public void setBusinessType(int businessType) { this.businessType = businessType; }
}
