/*
 * A frame layout holding the traffic bar that shows traffic status along the route together with a
 * car marker image. The constructors inflate a layout into this frame and look up the bar and the
 * car image from it. update hands the status list and car type to the bar, links the car image to
 * it, and moves the cursor only once the bar has a height.
 */
package com.cytavel.vehicle.middle.amap.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.navi.model.AMapTrafficStatus;
import com.cytavel.majia.R;

import java.util.List;

/**
 * 展示路况Tmc样式的view
 * 内部包含一个车开位置的ImageView和一个Tmc样式的自定义view，通过此view的update方法来更新路线上的Tmc样式
 */

public class TrafficProgressBar extends FrameLayout {

    private TmcBarView mDefaultTmcBarView;
    private ImageView mDefaultTmcBarCarView;

    public TrafficProgressBar(Context context) {
        this(context, null);
    }

    public TrafficProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // If inflation or lookup throws, the error is only logged and the two view fields stay
        // null.
        init();
    }

    private void init() {
        try {
            View rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.eco_driver_view_trafficbar, null);
            addView(rootView);
            mDefaultTmcBarView = rootView.findViewById(R.id.navi_sdk_apiTmcBarView);
            mDefaultTmcBarCarView = rootView.findViewById(R.id.navi_sdk_apiTmcBarCar);
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    /**
     * 更新路线上的tmc样式、car的位置
     */
    public void update(int carType, int tmcBarCursorPostion, List<AMapTrafficStatus> tmcBarStatusList) {
        try {
            // With null fields from a failed init, this throws, and the catch below only logs it.
            mDefaultTmcBarView.setData(tmcBarStatusList, carType);
            mDefaultTmcBarView.setCarView(mDefaultTmcBarCarView);
            // Before layout the height is 0, so only the data and car view are set then; the
            // cursor position is applied and a redraw requested only once the bar has a height.
            if (mDefaultTmcBarView.getHeight() > 0) {
                mDefaultTmcBarView.setCursorPos(tmcBarCursorPostion);
                mDefaultTmcBarView.invalidate();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

    }
}
