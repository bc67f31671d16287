/*
 * Keeps every map overlay item (markers, polygons, polylines, circles) in one shared map keyed by
 * a caller-chosen key. Callers look items up or remove them by kind, by the item's own id, or by
 * lists of keys to keep. Every removal first asks the item to take itself off the map and drops
 * the entry only when its remove() returns true, so an item that returns false stays cached. The
 * kind is chosen by comparing CoverType.getType() with fixed strings and then by instanceof, and
 * the backing map is created only on the first putItem.
 */
package com.cytavel.mapbundle.cover;

import android.text.TextUtils;

import com.cytavel.mapbundle.cover.circle.CoverCircleItem;
import com.cytavel.mapbundle.cover.data.CoverType;
import com.cytavel.mapbundle.cover.marker.MarkerItem;
import com.cytavel.mapbundle.cover.polygon.PolygonItem;
import com.cytavel.mapbundle.cover.polyline.PolylineItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CoverCache {
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static CoverCache instance;
    /**
     * Null until the first putItem, so the getters return null rather than an empty list before
     * anything has been stored.
     */
    private HashMap<String, ICoverItem> items;

    public static CoverCache getInstance() {
        if (instance == null) {
            instance = new CoverCache();
        }
        return instance;
    }

    public <T extends ICoverItem> T getItem(String id) {
        if (items == null) {
            return null;
        }
        if (!items.containsKey(id)) {
            return null;
        }
        // Unchecked cast: if the stored item is not a T, the ClassCastException appears where the
        // caller uses the result.
        return (T)items.get(id);
    }

    public <T extends MarkerItem>ArrayList<T> getMarkers() {
        return getItemsByType(CoverType.coverMarker());
    }
    public <T extends PolygonItem>ArrayList<T> getPolygons() {
        return getItemsByType(CoverType.coverPolygon());
    }
    public <T extends CoverCircleItem>ArrayList<T> getCircles() {
        return getItemsByType(CoverType.coverCircle());
    }
    /**
     * Returns an empty list when nothing matches or when the type string is none of the four known
     * ones, but null if nothing was ever stored.
     */
    public <T extends ICoverItem>ArrayList<T> getItemsByType(CoverType type) {
        if (items == null) {
            return null;
        }
        ArrayList<ICoverItem> matches = new ArrayList<ICoverItem>();
        Iterator<Map.Entry<String, ICoverItem>> it = items.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ICoverItem> entry = it.next();
            ICoverItem item = entry.getValue();
            if (type.getType().equalsIgnoreCase("cover.polygon")) {
                if (item instanceof PolygonItem) {
                    matches.add(item);
                }
            } else if (type.getType().equalsIgnoreCase("cover.marker")) {
                if (item instanceof MarkerItem) {
                    matches.add(item);
                }
            } else if (type.getType().equalsIgnoreCase("cover.polyline")) {
                if (item instanceof PolylineItem) {
                    matches.add(item);
                }
            }else if (type.getType().equalsIgnoreCase("cover.circle")) {
                if (item instanceof CoverCircleItem) {
                    matches.add(item);
                }
            }
        }
        return (ArrayList<T>)matches;
    }

    public void putItem(String id, ICoverItem item) {
        if (items == null) {
            items = new HashMap<>();
        }
        // The old item under this key is asked to remove itself first; put then overwrites the key
        // even if that remove() returned false.
        if (items.containsKey(id)) {
            removeItem(id);
        }
        items.put(id, item);
    }

    public void removeItem(String id) {
        if (items == null) {
            return;
        }
        if (items.containsKey(id)) {
            //只移除可删除的
            if (items.get(id).remove()) {
                items.remove(id);
            }
        }
    }

    public void removeItems(String type, CoverType coverType) {
        if (items == null) {
            return;
        }
        Iterator<Map.Entry<String, ICoverItem>> it = items.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ICoverItem> entry = it.next();
            ICoverItem item = entry.getValue();
            // An item matches when no filter is given, when its own getId() equals the filter
            // ignoring case, or when it has no id. The filter is compared with the item id, not
            // the map key, so a ParkCircleItem.TAG filter matches every such item whatever key it
            // was stored under.
            boolean matchType = TextUtils.isEmpty(type) || type.equalsIgnoreCase(item.getId()) || TextUtils.isEmpty(item.getId());
            if (coverType.getType().equalsIgnoreCase("cover.marker")) {
                // remove() comes last in the chain, so && short-circuiting means it is called only
                // on items that already passed the kind and id checks.
                if (item instanceof MarkerItem && matchType && item.remove()) {
                    // Deleting through the iterator lets the loop keep walking the entry set
                    // without a ConcurrentModificationException.
                    it.remove();
                }
            } else if (coverType.getType().equalsIgnoreCase("cover.polygon")) {
                if (item instanceof PolygonItem && matchType && item.remove()) {
                    it.remove();
                }
            } else if (coverType.getType().equalsIgnoreCase("cover.polyline")) {
                if (item instanceof PolylineItem && matchType && item.remove()) {
                    it.remove();
                }
            }else if (coverType.getType().equalsIgnoreCase("cover.circle")) {
                if (item instanceof CoverCircleItem && matchType && item.remove()) {
                    it.remove();
                }
            }
        }
    }

    public void removePolylines(String type) {
        removeItems(type,CoverType.coverPolyline());
    }

    public void removeMarkers() {
        // A null filter matches every marker, so all markers whose remove() succeeds are dropped.
        removeMarkers(null);
    }

    public void removePolygons() {
        removePolygons(null);
    }

    public void removePolygons(String type) {
        removeItems(type,CoverType.coverPolygon());
    }

    public void removeMarkers(String type) {
        removeItems(type, CoverType.coverMarker());
    }

    public void removeCirclesExcept(String list, ArrayList<String> types){
        removeItemsExcept(list,types,CoverType.coverCircle());
    }

    public void removeMarkersExcept(String type, ArrayList<String> types) {
        removeItemsExcept(type, types, CoverType.coverMarker());
    }

    public void removePolygonsExcept(String type,ArrayList<String> types) {
        removeItemsExcept(type,types, CoverType.coverPolygon());
    }

    public void removePolylinesExcept(String type, ArrayList<String> types) {
        removeItemsExcept(type,types, CoverType.coverPolyline());
    }

    public void removeMarkersExcept(ArrayList<String> types) {
        removeMarkersExcept(null, types);
    }

    public void removePolygonsExcept(ArrayList<String> types) {
        removePolygonsExcept(null,types);
    }

    public void removeAllExcept(ArrayList<String> types){
        if (items == null) {
            return;
        }
        Iterator<Map.Entry<String, ICoverItem>> it = items.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ICoverItem> entry = it.next();
            String id = entry.getKey();
            ICoverItem item = entry.getValue();
            // Here types holds map keys to keep, not item ids, and the kind is ignored. For
            // example, types ["a"] keeps the entry under key "a" and tries to remove all the
            // others. types must be non-null once the cache holds items.
            if(!types.contains(id)&& item.remove()){
                it.remove();
            }
        }
    }

    /**
     * 移除 coverType 类型中 id 与 type 匹配、且 key 不在 types 中的可删除项
     */
    public void removeItemsExcept(String type, ArrayList<String> types, CoverType coverType) {
        if (items == null) {
            return;
        }
        Iterator<Map.Entry<String, ICoverItem>> it = items.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ICoverItem> entry = it.next();
            String id = entry.getKey();
            ICoverItem item = entry.getValue();
            // Uses the same id filter as removeItems, while the keep list is checked against the
            // key. The kind, the keep list and the id filter must all pass before remove() is
            // tried.
            boolean matchType = TextUtils.isEmpty(type) || type.equalsIgnoreCase(item.getId()) || TextUtils.isEmpty(item.getId());
            if (coverType.getType().equalsIgnoreCase("cover.marker")) {
                if (item instanceof MarkerItem && !types.contains(id) && matchType && item.remove()) {
                    it.remove();
                }
            } else if (coverType.getType().equalsIgnoreCase("cover.polygon")) {
                if (item instanceof PolygonItem && !types.contains(id) && matchType && item.remove()) {
                    it.remove();
                }
            } else if (coverType.getType().equalsIgnoreCase("cover.polyline")) {
                if (item instanceof PolylineItem && !types.contains(id) && matchType && item.remove()) {
                    it.remove();
                }
            }else if (coverType.getType().equalsIgnoreCase("cover.circle")) {
                if (item instanceof CoverCircleItem && !types.contains(id) && matchType && item.remove()) {
                    it.remove();
                }
            }
        }
    }

    public void clearRemovable() {
        if (items == null) {
            return;
        }

        Iterator<Map.Entry<String, ICoverItem>> it = items.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ICoverItem> entry = it.next();
            ICoverItem item = entry.getValue();
            // Entries whose remove() returns false stay, so the map may still hold items after
            // this call.
            if (item.remove()) {
                it.remove();
            }
        }

    }

    /**
     * Matches each item's getId() ignoring case, so several keys can share one id and all of them
     * are returned. Returns null for an empty id or when nothing was ever stored.
     */
    public <T extends ICoverItem> ArrayList<T> getItemsById(String id) {
        if (items == null || TextUtils.isEmpty(id)) {
            return null;
        }
        ArrayList<T> matches = new ArrayList<>();
        Iterator<Map.Entry<String, ICoverItem>> it = items.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ICoverItem> entry = it.next();
            ICoverItem item = entry.getValue();
            if (id.equalsIgnoreCase(item.getId())) {
                matches.add((T) item);
            }
        }
        return matches;
    }
}
