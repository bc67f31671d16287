/*
 * Feeds navigation info and speeds to VehicleNaviCustomView and reads back the texts and colours
 * it shows. onFinishInflate is called directly, because the view is built in code and is not
 * inflated from a layout. The first refresh checks kilometres with one decimal and a time split
 * into hours and minutes. The second checks whole metres and a time in minutes only, with the hour
 * hidden. The speed checks compare the shown value and its colour against a limit of 60.
 */
package com.cytavel.vehiclemap.component.navi;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.cytavel.majia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The navigation panel over AMap's navigation view (what HBNaviFragment refreshes on each guidance tick). */
@RunWith(RobolectricTestRunner.class)
public class VehicleNaviPanelTest {
    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    @Test
    public void panelShowsTheNextTurnTheRemainingRouteAndSpeeding() {
        VehicleNaviCustomView panel = new VehicleNaviCustomView(RuntimeEnvironment.getApplication(), null);
        panel.onFinishInflate();
        NaviInfo info = new NaviInfo();
        info.setNextRoadName("延安东路");
        // 1234 m to the next turn shows as 1.2 with a kilometre unit, and 12345 m remaining shows
        // as 12.3.
        info.setCurStepRetainDistance(1234);
        info.setPathRetainDistance(12345);
        info.setPathRetainTime(3725);
        panel.refreshNaviInfo(info, new AMapNaviPath());

        assertEquals("1.2", text(panel, R.id.text_next_road_distance));
        assertEquals("公里后", text(panel, R.id.text_next_road_distance_unit));
        assertEquals("延安东路", text(panel, R.id.text_next_road_name_cross));
        assertEquals("12.3", text(panel, R.id.remain_distance));
        // 3725 s: 62 whole minutes, shown as 1 hour 2 minutes
        assertEquals("1", text(panel, R.id.remain_time_hour));
        assertEquals("2", text(panel, R.id.remain_time_minute));

        info.setPathRetainDistance(800);
        info.setPathRetainTime(30);
        panel.refreshNaviInfo(info, new AMapNaviPath());
        // Below one kilometre the distance is shown in whole metres, and its unit sits in a
        // separate view.
        assertEquals("800米", text(panel, R.id.remain_distance) + text(panel, R.id.remain_distance_unit));
        // 30 s is shown as 1 minute rather than 0.
        assertEquals("1", text(panel, R.id.remain_time_minute));
        assertEquals(View.GONE, panel.findViewById(R.id.remain_time_hour).getVisibility());

        // 60.9 km/h shows 60 and is not over a limit of 60; 61 is
        panel.refreshSpeed(60.9f);
        panel.exceedTheSpeedLimit(60);
        assertEquals("60", text(panel, R.id.navi_car_speed));
        // Within the limit, the speed keeps its normal text colour.
        assertEquals(Color.parseColor("#FF0B82F1"), ((TextView) panel.findViewById(R.id.navi_car_speed)).getCurrentTextColor());
        panel.refreshSpeed(61f);
        panel.exceedTheSpeedLimit(60);
        // Over the limit, the speed text in the cross view turns red.
        assertEquals(Color.RED, ((TextView) panel.findViewById(R.id.navi_car_speed_cross)).getCurrentTextColor());
    }
}
