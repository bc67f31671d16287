/*
 * Wraps one AMap marker whose icon follows a display state: 1 normal, 2 selected, 3 highlight.
 * Callers pass a map, positions and up to three icon sources, each a file path String, a resource
 * Integer or a View. draw() then creates the marker lazily through the subclass's createOptions()
 * and applies the stored state. Changing state swaps the marker's bitmap, and remove() drops the
 * marker so a later draw() builds a fresh one. fadeInDelayed() schedules an entry animation half a
 * second later on the Handler's thread.
 */
package com.cytavel.map.sctx.marker;

import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.AnimationSet;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.cytavel.mapbundle.cover.anim.AlphaInterpolator;
import com.cytavel.mapbundle.cover.anim.SpringInterpolator;
import com.cytavel.mapbundle.cover.anim.TranslateInterpolator;
import com.cytavel.mapbundle.cover.data.PositionData;
import com.cytavel.mapbundle.cover.marker.ICoverMarker;

public abstract class HLMarkerItem implements ICoverMarker {

    /**
     * Null until the first draw() and again after remove(); every marker-touching method except
     * fadeInDelayed() checks for null first.
     */
    protected Marker marker;
    protected AMap map;
    // 1 = normal, 2 = selected, 3 = highlight
    protected int mode = 1;

    private Object normalIcon;
    private Object selectedIcon;
    private Object highlightIcon;

    protected PositionData[] positions;

    protected String type = "Marker";
    protected String info;
    protected Object tag;

    /**
     * Created with the constructing thread's looper, so the delayed fade-in runs on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void setMap(AMap map){
        this.map = map;
    }

    public void setIcon(BitmapDescriptor descriptor){
        if(marker != null) {
            marker.setIcon(descriptor);
        }
    }

    @Override
    public void setPositions(PositionData[] positionDatas){
        this.positions = positionDatas;
    }

    @Override
    public void setIcons(Object normalDrawable,Object selectedDrawable, Object disabledDrawable){
        this.normalIcon = normalDrawable;
        this.selectedIcon = selectedDrawable;
        this.highlightIcon = disabledDrawable;
    }

    public void setAnchor(float anchorX, float anchorY){
        if(marker != null) {
            marker.setAnchor(anchorX,anchorY);
        }
    }

    @Override
    public void setId(String id){
        this.type = id;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getId(){
        return type;
    }

    @Override
    public void setState(int state) {
        this.mode = state;
    }

    @Override
    public void applyState(int state) {
        this.mode = state;
        if(state == 1) {
            showNormal();
        }else if(state == 2){
            if(selectedIcon instanceof String){
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromPath((String) selectedIcon);
                setIcon(descriptor);
            }else if(selectedIcon instanceof Integer){
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource((int) selectedIcon);
                setIcon(descriptor);
            }else if(selectedIcon instanceof View){
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(detachFromParent((View) selectedIcon));
                setIcon(descriptor);
            }
        }else if(state == 3){
            showAlert();
        }
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void showSnippet(String snippet){
        if(marker != null) {
            marker.setSnippet(snippet);
            marker.showInfoWindow();
        }
    }

    protected abstract MarkerOptions createOptions();

    @Override
    public void draw() {
        if(marker == null){
            if(map == null) throw new RuntimeException("call draw before you need to call init");
            MarkerOptions options = createOptions();
            marker = map.addMarker(options);
        }
        applyState(mode);
    }

    @Override
    public boolean remove() {
        if(marker != null){
            marker.hideInfoWindow();
            marker.remove();
            marker = null;
            // The handler is kept, so a later draw can fade the marker in again.
            return true;
        }
        return false;
    }

    /**
     * Needs a drawn marker, because it sets the alpha to 0 right away. The Runnable reads the
     * marker field 500 ms later, so a remove() in between hands null to animateIn(), which then
     * does nothing.
     */
    protected void fadeInDelayed() {
        marker.setAlpha(0);
        handler.postDelayed(new Runnable() {
            public void run(){
                animateIn(marker);
            }
        },500);
    }

    /**
     * Runs three animations in one set: alpha 0 to 1 over 300 ms, a 300 ms translation built from
     * the spot 50 screen pixels above the marker, and a 1500 ms spring scale from 1.3 down to 1.0.
     * Passing false to AnimationSet keeps each animation's own interpolator. Skips animating when
     * there are no positions.
     */
    private void animateIn(Marker mMarker) {
        if (mMarker == null) {
            return;
        }
        LatLng latLng = getLatLng();
        if (latLng == null) {
            return;
        }
        AnimationSet animationSet = new AnimationSet(false);
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300L);
        animation.setInterpolator(new AlphaInterpolator());
        animationSet.addAnimation(animation);
        Projection projection = map.getProjection();
        // Offsetting in screen pixels, then converting back to LatLng, keeps the 50-pixel lift the
        // same at any zoom level.
        Point point = projection.toScreenLocation(mMarker.getPosition());
        point.offset(0, -50);
        LatLng fromLatLng = projection.fromScreenLocation(point);
        Animation translateAnimation = new TranslateAnimation(fromLatLng);
        translateAnimation.setInterpolator(new TranslateInterpolator());
        translateAnimation.setDuration(300L);
        animationSet.addAnimation(translateAnimation);
        Animation scaleAnimation = new ScaleAnimation(1.3F, 1.0F, 1.3F, 1.0F);
        scaleAnimation.setDuration(1500L);
        scaleAnimation.setInterpolator(new SpringInterpolator(0.3F));
        animationSet.addAnimation(scaleAnimation);
        mMarker.setAnimation(animationSet);
        mMarker.startAnimation();
    }

    public LatLng getLatLng(){
        // Uses only the first entry, so a non-null array needs at least one element.
        if(positions == null) return null;
        return new LatLng(positions[0].lat, positions[0].lng);
    }

    @Override
    public void refresh() {

    }

    @Override
    public Object getTag() {
        return tag;
    }

    public void bringToTop(){
        if(marker != null){
            marker.setToTop();
        }
    }

    public String getInfo() {
        return info;
    }

    public void showInfoWindow() {
        if(marker != null){
            marker.showInfoWindow();
        }
    }

    public void hideInfoWindow() {
        if(marker != null){
            marker.hideInfoWindow();
        }
    }

    public boolean isInfoWindowShown() {
        boolean isShown = false;
        if(marker != null){
            isShown = marker.isInfoWindowShown();
        }
        return isShown;
    }

    @Override
    public void release() {

    }

    /**
     * Removes the View from any ViewGroup parent before BitmapDescriptorFactory.fromView renders
     * it.
     */
    private View detachFromParent(View view) {
        if (view.getParent() instanceof ViewGroup){
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void showAlert() {
        if(highlightIcon instanceof String){
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromPath((String) highlightIcon);
            setIcon(descriptor);
        }else if(highlightIcon instanceof Integer){
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource((int) highlightIcon);
            setIcon(descriptor);
        }else if(highlightIcon instanceof View){
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(detachFromParent((View) highlightIcon));
            setIcon(descriptor);
        }
        mode = 3;
    }

    @Override
    public void showNormal() {
        if(normalIcon instanceof String){
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromPath((String) normalIcon);
            setIcon(descriptor);
        }else if(normalIcon instanceof Integer){
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource((int) normalIcon);
            setIcon(descriptor);
        }else if(normalIcon instanceof View){
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(detachFromParent((View) normalIcon));
            setIcon(descriptor);
        }
        mode = 1;
    }

}
