/*
 * Answers "defaults" service calls by handing results to the entity's callback rather than
 * returning them. getDefaultsinfo gathers the stored user credentials, a fixed system code, the
 * app source id and the current location into a map. setDefaultsinfo only reports true. Each call
 * reads fresh values from the user accessor and location manager singletons, and nothing is kept
 * between calls.
 */
package com.cytavel.sparrow.preferencesservice;

import com.amap.api.location.AMapLocation;
import com.cytavel.bundlelibrary.util.AppUtils;
import com.cytavel.dbbundle.accessor.DBAccessor;
import com.cytavel.dbbundle.accessor.inter.UserDBAccessor;
import com.cytavel.mapbundle.LocationManager;
import com.cytavel.sparrow_annotation.SparrowMethod;
import com.cytavel.sparrow_annotation.SparrowService;
import com.cytavel.sparrow_gateway.bases.BaseSparrowService;
import com.cytavel.sparrow_gateway.entity.ServiceEntity;

import java.util.HashMap;
import java.util.Map;

@SparrowService("defaults")
public class PreferencesService extends BaseSparrowService {
    @SparrowMethod("getDefaultsinfo")
    public void getDefaultsinfo(ServiceEntity entity) {
        Map<String, Object> params = new HashMap<>();
        LocationManager locationManager = LocationManager.getInstance();
        UserDBAccessor userDBAccessor = DBAccessor.getInstance().getUserDBAccessor();
        params.put("userGuid", userDBAccessor.getUserGuid());
        params.put("userToken", userDBAccessor.getUserToken());
        params.put("userTicket", userDBAccessor.getUserTicket());
        params.put("systemCode", "62");
        params.put("sourceId", AppUtils.getSourceId(entity.getApplicationContext()));
        params.put("cityCode", locationManager.getCityCode());
        params.put("cityName", locationManager.getCity());
        params.put("adCode", locationManager.getAdCode());
        AMapLocation location = locationManager.getCurrentAMapLocation();
        // Coordinates default to "0", so both keys are present even without a location fix. With a
        // fix, the doubles are stringified, so 31.2 becomes "31.2".
        String latitude = "0";
        String longitude = "0";
        if (location != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        }
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        // The map is delivered through the callback, not as a return value.
        entity.getCallback().onCallback(params);
    }

    @SparrowMethod("setDefaultsinfo")
    public void setDefaultsinfo(ServiceEntity entity) {
        // Acknowledges with true without reading or storing anything from the entity.
        entity.getCallback().onCallback(true);
    }
}
