/*
 * Circle overlay whose fill and stroke colours come from resource ids, resolved through the given
 * Context, with a stroke width of zero by default. Every instance uses TAG as its id, so
 * CoverCache lookups and removal filters for TAG catch all instances at once.
 */
package com.cytavel.mapbundle.cover.circle;

import android.content.Context;

import com.amap.api.maps.model.CircleOptions;
import com.cytavel.majia.R;

public class ParkCircleItem extends CoverCircleItem {

    protected int fillColorRes = R.color.color_90a_B;
    protected int strokeColorRes = R.color.color_B;
    protected int strokeWidth = 0;
    private Context context;
    public final static String TAG = "tag_circle_park";

    public ParkCircleItem(Context context) {
        this.context = context;
        this.id = TAG;
    }
    @Override
    protected CircleOptions createOptions() {
        CircleOptions circleOptions = new CircleOptions();
        // Colour resource ids are resolved to actual colours each time the options are built.
        circleOptions.strokeColor(context.getResources().getColor(strokeColorRes));
        circleOptions.strokeWidth(strokeWidth);
        circleOptions.fillColor(context.getResources().getColor(fillColorRes));
        return circleOptions;
    }
    public void setFillColorRes(int fillColorRes) {
        this.fillColorRes = fillColorRes;
    }

    public void setStrokeColorRes(int strokeColorRes) {
        this.strokeColorRes = strokeColorRes;
    }

    @Override
    public void draw() {
        super.draw();
        // super.draw() either leaves a circle or throws, so circle is non-null here. Setting
        // colours, center and radius again makes setter changes show on a circle that was already
        // drawn.
        circle.setFillColor(context.getResources().getColor(fillColorRes));
        circle.setStrokeColor(context.getResources().getColor(strokeColorRes));
        circle.setCenter(center);
        circle.setRadius(radius);
    }
}
