/*
 * Base for map markers that lazily create an AMap marker from subclass options and swap its icon
 * by display state. draw adds the marker once, hides it with zero alpha, and after a 500 ms
 * handler delay plays a fade, lift and spring-scale entrance; later draw calls only reapply the
 * stored state. Icons are held as untyped objects and turned into bitmap descriptors on each state
 * change, accepting a file path string, an Integer resource id or a View. Setters that touch the
 * marker do nothing until draw has run, and remove clears the marker and any pending entrance
 * animation so draw can add it again.
 */
package com.cytavel.mapbundle.cover.marker;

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

public abstract class MarkerItem implements ICoverMarker{

    protected PositionData[] positions;
    protected Marker marker;
    protected AMap map;
    protected String title;
    /**
     * Icon slots accept a String path, an Integer resource id or a View; any other value,
     * including null, leaves the marker icon unchanged when that state is shown.
     */
    private Object normalIcon;
    private Object selectedIcon;
    private Object alertIcon;
    protected Object tag;
    protected String type = "Marker";
    /**
     * Last requested display state; setState only records it, and draw pushes it to the marker
     * through applyState.
     */
    protected int state = STATE_NORMAL;
    /**
     * Created with no arguments, so it posts to the looper of the thread that constructs the item;
     * used only for the delayed entrance animation.
     */
    private Handler handler = new Handler();



    /**
     * Removes a View icon from its current parent before it is rendered into a bitmap descriptor;
     * a view with no ViewGroup parent is returned as is.
     */
    private View detachFromParent(View view){
        if(view.getParent() instanceof ViewGroup){
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /** The group name the cover cache removes markers by; kept in the type. */
    @Override
    public String getId() {
        return type;
    }

    @Override
    public void setId(String id) {
        // Shares the type field, so an id set here is also what getType returns, and setType
        // likewise changes the id.
        this.type = id;
    }
    /**
     * Called by draw each time a marker is added, so the map and whatever fields the subclass
     * options depend on must be set before draw.
     */
    protected abstract MarkerOptions buildOptions();

    /**
     * This and the other marker setters below apply only to a marker already drawn and are not
     * remembered, so calls made before draw are lost.
     */
    public void setAnchor(float x, float y){
        if(marker != null){
            marker.setAnchor(x, y);
        }
    }

	@Override
    public void setIcons(Object normalIcon, Object selectedIcon, Object alertIcon) {
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.alertIcon = alertIcon;
    }

    @Override
    public void setMap(AMap map){
        this.map = map;
    }

    @Override
    public void setTag(Object tag){
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setPositions(PositionData[] positions){
        this.positions = positions;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    public void setIcon(BitmapDescriptor bitmapDescriptor) {
        if (marker != null) {
            marker.setIcon(bitmapDescriptor);
        }
    }

    public void showSnippet(String snippet) {
        if (marker != null) {
            marker.setSnippet(snippet);
            marker.showInfoWindow();
        }
    }

    public void showInfo(){
        if(marker != null){
            marker.showInfoWindow();
        }
    }

    public void hideInfo(){
        if(marker != null){
            marker.hideInfoWindow();
        }
    }

    @Override
    public void draw(){
        if(marker == null){
            // Requires setMap first; without a map there is nowhere to add the marker.
            if(map == null) throw new RuntimeException("call draw before you need to call init");
            MarkerOptions options = buildOptions();
            marker = map.addMarker(options);
            scheduleAnimation();
        }
        // Runs on every draw, so a state given to setState before or after the first draw reaches
        // the marker here.
        applyState(state);
    }

    protected void scheduleAnimation() {
        // Starts fully transparent so the marker is not seen at full size before the entrance
        // animation fades it in.
        marker.setAlpha(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the marker field when the runnable fires, so if it has become null by
                // then, animateIn returns without animating.
                animateIn(marker);
            }
        }, 500);
    }

    @Override
    public boolean remove() {
        if(marker != null){
            marker.hideInfoWindow();
            marker.remove();
            marker = null;
            // Drops a pending entrance runnable so it cannot fire for a marker that was removed.
            handler.removeCallbacksAndMessages(null);
            return true;
        }
        return false;
    }

    @Override
    public void applyState(int state) {
        // The state is stored first for every value, including STATE_HIDDEN, which has no branch
        // and leaves the icon as it was.
        this.state = state;
        if(state == STATE_NORMAL){
            showNormal();
        }else if(state == STATE_SELECTED){
            BitmapDescriptor body = null;
            if(selectedIcon instanceof String) {
                body = BitmapDescriptorFactory.fromPath((String) selectedIcon);
            }else if(selectedIcon instanceof Integer){
                body = BitmapDescriptorFactory.fromResource((Integer) selectedIcon);
            }else if(selectedIcon instanceof View){
                body = BitmapDescriptorFactory.fromView(detachFromParent((View) selectedIcon));
            }else{
                // An unsupported selected icon keeps the current icon, yet the state stored above
                // already reads as selected.
                return;
            }
            setIcon(body);
        }else if(state == STATE_ALERT){
            showAlert();
        }
    }

    public boolean isInfoShown(){
        if(marker != null){
            return marker.isInfoWindowShown();
        }
        return false;
    }

    @Override
    public void refresh() {

    }

    @Override
    public Object getTag(){
        return tag;
    }

    public LatLng getLatLng(){
        if(positions == null) return null;
        // Uses only the first position; positions must hold at least one entry or this throws
        // ArrayIndexOutOfBoundsException.
        return new LatLng(positions[0].lat, positions[0].lng);
    }


    public String getTitle() {
        return title;
    }

    @Override
    public void release(){

    }

    public void bringToTop(){
        if(marker != null) {
            marker.setToTop();
        }
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void showAlert(){
        BitmapDescriptor red = null;
        if(alertIcon instanceof String) {
            red = BitmapDescriptorFactory.fromPath((String) alertIcon);
            setIcon(red);
        }else if(alertIcon instanceof Integer){
            red = BitmapDescriptorFactory.fromResource((Integer) alertIcon);
            setIcon(red);
        }else if(alertIcon instanceof View){
            red = BitmapDescriptorFactory.fromView(detachFromParent((View) alertIcon));
            setIcon(red);
        }
        // Set whether or not the icon changed, so a missing alert icon still reports STATE_ALERT.
        state = STATE_ALERT;
    }

    @Override
    public void showNormal(){
        BitmapDescriptor blue = null;
        if(normalIcon instanceof String) {
            blue = BitmapDescriptorFactory.fromPath((String)normalIcon);
            setIcon(blue);
        }else if(normalIcon instanceof Integer){
            blue = BitmapDescriptorFactory.fromResource((Integer)normalIcon);
            setIcon(blue);
        }else if(normalIcon instanceof View){
            blue = BitmapDescriptorFactory.fromView(detachFromParent((View) normalIcon));
            setIcon(blue);
        }
        state = STATE_NORMAL;
    }

    private void animateIn(final Marker marker) {
        if (null == marker) {
            return;
        }
        LatLng newLocation = getLatLng();
        if (newLocation == null) return;
        // false keeps each child animation's own interpolator instead of sharing the set's.
        AnimationSet animationSet = new AnimationSet(false);
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        animation.setInterpolator(new AlphaInterpolator());
        animationSet.addAnimation(animation);

        Projection projection = map.getProjection();
        // Target lies 50 screen pixels above the marker: a marker drawn at (200, 400) gives (200,
        // 350), converted back to a LatLng at the current zoom.
        Point p = projection.toScreenLocation(marker.getPosition());
        LatLng targetLatlng = projection.fromScreenLocation(new Point(p.x, p.y - 50));
        TranslateAnimation translateAnimation = new TranslateAnimation(targetLatlng);
        translateAnimation.setInterpolator(new TranslateInterpolator());
        translateAnimation.setDuration(300);
        animationSet.addAnimation(translateAnimation);

        // Shrinks from 130% to normal size over 1500 ms, outlasting the 300 ms fade and lift.
        animation = new ScaleAnimation(1.3f, 1f, 1.3f, 1f);
        animation.setDuration(1500);
        animation.setInterpolator(new SpringInterpolator(0.3f));
        animationSet.addAnimation(animation);
        marker.setAnimation(animationSet);
        marker.startAnimation();
    }

}
