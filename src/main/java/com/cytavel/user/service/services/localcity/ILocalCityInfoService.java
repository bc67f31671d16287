package com.cytavel.user.service.services.localcity;

import android.content.Context;

import com.cytavel.user.service.services.localcity.model.LocalCityInfo;

/** The city the user is in or has switched to. */
public interface ILocalCityInfoService {

    /** Null when no city is known yet. */
    LocalCityInfo getLocalCityInfo(Context context);
}
