package com.cytavel.mapbundle.cover;

import com.amap.api.maps.AMap;
import com.cytavel.mapbundle.cover.data.PositionData;

/**
 * 地图上需要显示的覆盖物item顶级 接口
 */
public interface ICoverItem {

    String getId();//ICoverItem的标识
    void setId(String id);
    void setPositions(PositionData[] positions);//设置位置数据
    void setMap(AMap map);//设置当前展示的地图
    void setTag(Object tag);//设置tag
    Object getTag();//获取tag
    void draw();//在地图上绘制覆盖物
    void refresh();//刷新
    /**
     * CoverCache keeps the entry whenever this returns false.
     */
    boolean remove();//移除覆盖物
}
