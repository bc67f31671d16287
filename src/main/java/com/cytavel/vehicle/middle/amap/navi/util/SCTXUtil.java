/*
 * Static helpers that turn distances, durations and clock values into display text, convert a
 * Parcelable to and from a Base64 string, build the styling for an SCTX route overlay, and
 * summarise route lists as one line per route. formatDistance and formatDuration both pass through
 * buildSpannedText, which gives the number one text size and its Chinese unit another. formatClock
 * uses padNumber for its two-digit fields. A string from encodeParcelable decodes only when
 * decodeParcelable gets the Creator of the same type. Methods share only static fields, and
 * METERS_PER_KM among them is public and not final.
 */
package com.cytavel.vehicle.middle.amap.navi.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.RouteOverlayOptions;
import com.cytavel.majia.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 格式化与路线展示工具方法
 */
public class SCTXUtil {

    private static final String NULL_TEXT = "NULL";
    private static final String HISTORY_PREFS_NAME = "sp_history";
    private static final String TIP_KEY = "tip";
    public static double METERS_PER_KM = 1000;

    public static int dpToPx(Context ctx, int dp) {
        // Zero needs no conversion, and a null context falls back to returning the dp value
        // unchanged.
        if (dp == 0)
            return 0;
        if (ctx == null)
            return dp;
        try {
            // applyDimension scales by the display density and the cast truncates, so with density
            // 1.5, 15 dp gives 22.5 and returns 22.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dp;
    }

    public static SpannableStringBuilder formatDistance(int meters, int fontSizePrimary, int fontSizeSecondary) {
        String first = "";
        String second = "";
        // Under one kilometre the whole meter count is shown in meters, e.g. 850 gives "850米".
        if (meters < METERS_PER_KM) {
            first = first + meters;
            second = "米";
        } else {
            // Integer division drops everything below a hundred meters before the division by
            // 1000.0, so 1550 becomes 1500 and then 1.5.
            double distance = (meters / 100 * 100 / METERS_PER_KM);
            int distanceInt = (int) distance;
            // Whole kilometres print without a decimal: 2000 gives 2.0, which equals its int 2, so
            // "2公里" rather than "2.0公里".
            if (distance == distanceInt) {
                first = first + distanceInt;
            }else{
                first = first + distance;
            }
            second = "公里";
        }
        return buildSpannedText(first, fontSizePrimary, second, fontSizeSecondary);
    }

    private static final int PAD_LIMIT = 10;

    private static String padNumber(int value) {
        // Values below 10 get one leading zero, so 5 gives "05" and 12 stays "12".
        return (value < PAD_LIMIT ? "0" : "") + value;
    }

    private static final int MIN_PART_COUNT = 2;
    private static final String ZERO_PAIR = "00";
    private static final String ZERO_CHAR = "0";

    public static SpannableStringBuilder formatDuration(String rawDuration, int fontSizePrimary, int fontSizeSecondary) {
        if (rawDuration == null)
            return null;
        SpannableStringBuilder hoursPart = new SpannableStringBuilder();
        SpannableStringBuilder minutesPart = new SpannableStringBuilder();
        String[] parts = rawDuration.split(":");
        // Only input with at least three colon-separated parts is formatted; anything shorter
        // returns an empty builder. The third part (seconds) is never shown, e.g. "01:05:30" gives
        // "1小时5分钟".
        if (parts.length > MIN_PART_COUNT) {
            // An hour field of exactly "00" adds no hour text, so "00:45:10" gives only "45分钟".
            if (!ZERO_PAIR.equals(parts[0])) {
                String first = parts[0];
                if (first.contains(ZERO_CHAR)) {
                    int zeroIndex = first.indexOf(ZERO_CHAR);
                    // Only a zero in the first position is stripped, and only when a digit follows
                    // it, so "05" becomes "5" while "10" stays "10".
                    if (zeroIndex == 0 && zeroIndex + 1 < parts[0].length()) {
                        first = parts[0].substring(zeroIndex + 1);
                    }
                }
                hoursPart = buildSpannedText(first, fontSizePrimary, "小时", fontSizeSecondary);
            }
            if (!ZERO_PAIR.equals(parts[1])) {
                String second = parts[1];
                if (parts[1].contains(ZERO_CHAR)) {
                    int zeroIndex = parts[1].indexOf("0");
                    // Everything up to and including the first zero is dropped when something
                    // follows it: "05" becomes "5", while in "30" the zero is last and the value
                    // stays "30".
                    if (zeroIndex+1<parts[1].length()){
                        second = parts[1].substring(zeroIndex+1);
                    }

                }
                minutesPart = buildSpannedText(second, fontSizePrimary, "分钟", fontSizeSecondary);
            }
        }
        return hoursPart.append(minutesPart);
    }
    public static SpannableStringBuilder buildSpannedText(String first,int fontSizePrimary,String second,int fontSizeSecondary){
        SpannableStringBuilder ret=new SpannableStringBuilder();
        ret.append(first);
        // AbsoluteSizeSpan with dip set to true reads the size as dp; this span covers only the
        // number text.
        ret.setSpan(new AbsoluteSizeSpan(fontSizePrimary,true),0,first.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ret.append(second);
        // The second span starts right after the number and runs to the end, so only the unit text
        // gets the secondary size.
        ret.setSpan(new AbsoluteSizeSpan(fontSizeSecondary,true),first.length(),ret.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ret;
    }

    public static RouteOverlayOptions buildRouteOverlayOptions (Context context) {
        RouteOverlayOptions overlayOptions = new RouteOverlayOptions();
        // Car, start and end markers use app drawables, and the line width comes from a dimension
        // resource, so the context must not be null.
        overlayOptions.carIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecodriver_cur_position));
        overlayOptions.startPointIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecodriver_icon_route_start));
        overlayOptions.endPointIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecodriver_icon_route_end));
        overlayOptions.routeLineWidth(context.getResources().getDimension(R.dimen.sctx_driver_line_height));
        overlayOptions.infoWindowAdapter(new AMap.InfoWindowAdapter(){

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        // Fixed overlay margins in pixels, with 300 as the second argument.
        overlayOptions.margin(100,300,100,100);
        return overlayOptions;
    }

    public static String createUniqueId(){
       //基于当前时间戳生成的ID
        return "P"+System.currentTimeMillis();
    }


    /**
     * 格式化时间
     */
    public static String formatClock(int time) {
        // Sign is dropped. Minutes are whole minutes, with the rest as seconds, e.g. 3725 -> hour 1,
        // rest 125 -> "01:02:05".
        time = Math.abs(time);
        StringBuilder builder = new StringBuilder();

        int hour = time / 3600;
        if (hour == 0) {
            builder.append("00:");
        }
        if (hour > 0) {
            builder.append(padNumber(hour));
            builder.append(":");
        }

        // Keep only the seconds left after whole hours, which then split into minutes and seconds.
        time = time % (3600);
        builder.append(padNumber(time / 60));
        builder.append(":");
        builder.append(padNumber(time % 60));

        return builder.toString();
    }

    /**
     * 格式化时间
     */
    public static String formatTime(long time, String format) {
        SimpleDateFormat sdf = null;
        // A null or empty pattern falls back to a full date and time pattern.
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        try {
            // An invalid pattern makes the constructor throw; the catch leaves sdf null, so the
            // method returns "NULL".
            sdf = new SimpleDateFormat(format, Locale.CHINA);
            sdf.applyPattern(format);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Zero or negative times are replaced by the current time.
        time = time > 0 ? time : System.currentTimeMillis();

        return sdf == null ? NULL_TEXT : sdf.format(time);
    }
    public static <T extends Parcelable>T  decodeParcelable(String base64,Parcelable.Creator<T> creator){
        try{
            byte[] parcelBuffer=Base64.decode(base64.getBytes("utf-8"),Base64.DEFAULT);
            Parcel p= Parcel.obtain();
            try {
                p.unmarshall(parcelBuffer,0,parcelBuffer.length);
                // unmarshall leaves the read position at the end of the data, so it is moved back
                // to 0 before the Creator reads the fields.
                p.setDataPosition(0);
                return creator.createFromParcel(p);
            } finally {
                // The Parcel is recycled whether createFromParcel succeeds or throws.
                p.recycle();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    public static String encodeParcelable(Parcelable parcelable){
        try {
            Parcel p=Parcel.obtain();
            parcelable.writeToParcel(p,0);
            byte[] buffer=p.marshall();
            p.recycle();
            // Base64.DEFAULT output wraps with line breaks; decodeParcelable decodes with the same
            // flag and reads them back.
            return new String(Base64.encode(buffer,Base64.DEFAULT),"utf-8");
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    private static String describeRoute(NaviPathInfo route) {
        String s = "";
        s += "ID: " + route.getRouteId() ;
        s += " | ";
        // Distance is divided by 1000 as a double, so 2500 prints as "2.5KM".
        s += "里程：" + ((double) route.getDistance() / 1000) + "KM";
        s += " | ";
        s += "时长：" + (route.getEstimatedTime() / 60) + " 分";
        return "" + s;
    }

    public static String[] describeRoutes(List<NaviPathInfo> routeInfos){
        // A null or empty list returns null rather than an empty array, so callers must check for
        // null.
        if (routeInfos == null || routeInfos.size() == 0)
            return null;
        int size=routeInfos.size();
        String[] ret=new String[size];
        for (int i = 0; i <size; i++) {
            NaviPathInfo item=routeInfos.get(i);
            ret[i]=describeRoute(item);
        }
        return ret;
    }
}
