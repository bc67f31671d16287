package com.cytavel.map.test.placeholder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map debug list: one entry per HLNaviTestActivity screen, in the order of its "type" (an entry's position
 * is the type it opens; 8 to 10 are not built yet).
 */
public class PlaceholderContent {

    public static final List<PlaceholderItem> ITEMS;

    static {
        String[] names = {"导航", "逆地理编码", "地理编码", "逆地理缓存", "定位", "定位结果缓存", "周边搜索", "路线规划",
                "轨迹查询", "推荐上车点", "实时行程"};
        List<PlaceholderItem> items = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            items.add(new PlaceholderItem(String.valueOf(i), names[i]));
        }
        ITEMS = Collections.unmodifiableList(items);
    }

    public static class PlaceholderItem {
        public final String id;
        public final String content;

        public PlaceholderItem(String id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
