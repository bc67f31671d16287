/*
 * Defines the wire name of every map command that HBMapApiHandler recognises. Each constant's
 * value is the exact string a caller must pass as method, and resolveDrawCase compares against
 * these values rather than against the constant names.
 */
package com.cytavel.fmap.protocol.map.api

/**
 * Matching is exact, case-sensitive string equality inside a when, so the value, not the Kotlin
 * name, is the contract with callers. Renaming a constant leaves callers working, but changing a
 * value stops existing callers from matching.
 */
enum class MopedMapMethodType (var value: String) {
    FK_MAP_CLEAR_ALL ("fk_map_clear_all"),                  // 清空地图
    FK_MAP_MOVE_TO_CURR_POINT ("fk_map_move_to_curr_point"),// 定位到当前地图中心点
    FK_MAP_MOVE_TO_POINT ("fk_map_move_to_point"),          // 平滑移动到向导点位置
    FK_MAP_UPDATE ("fk_map_update"),                        // 地图更新 缩放级别 中心点或者中心点偏移
    FK_MAP_GET_MY_LOCATION ("fk_map_get_my_location"),      // 获取定位点
    FK_MAP_GET_CENTER_COORDINATE ("fk_map_get_center_coordinate"), // 获取地图中心点
    FK_MAP_GET_CURR_LEVEL ("fk_map_get_curr_level"),        // 获取当前缩放级别
    FK_MAP_GET_POINT_DISTANCE ("fk_map_get_point_distance"),// 获取两点之间距离
    FK_MAP_ZOOM_BY_POINTS ("fk_map_zoom_by_points"),        // 根据点集合缩放地图
    FK_MAP_ZOOM_BY_POINTS_ANIM ("fk_map_zoom_by_points_anim"),        // 根据点集合缩放地图（动画）
    FK_MAP_SCALE_PRE_PIXEL ("fk_map_scale_pre_pixel"),      // 获取地图上1个像素表示的实际物理距离
    FK_MAP_VISIBLE_REGION ("fk_map_visible_region"),        // 获取可视区域的边界的四个点
    FK_MAP_SET_POINT_TO_CENTER ("fk_map_set_point_to_center"), // 设置某个坐标为屏幕的中点(相同的相机和缩放级别)
    FK_MAP_ZOOM_IN ("fk_map_zoom_in"),                     // 放大
    FK_MAP_ZOOM_OUT ("fk_map_zoom_out"),                    // 缩小
    FK_MAP_SET_USER_LOCATION_ICON ("fk_map_set_user_location_icon"), // 定位地图标注点
    // 标记
    FK_MARKER_DRAW ("fk_marker_draw"),// 标记绘制
    /**
     * The wire value here is "fk_update_marker_by_tag" although the constant name ends in BY_ID;
     * callers must send the value exactly as written.
     */
    FK_MARKER_UPDATE_BY_ID ("fk_update_marker_by_tag"), // 标记更新
    FK_MARKER_SELECT_BY_ID ("fk_marker_select_by_id"),  // 选中标记
    FK_MARKER_UN_SELECT ("fk_marker_un_select"),        // 取消任何标记
    FK_MARKER_UN_SELECT_BY_ID ("fk_marker_un_select_by_id"),// 取消指定标记
    FK_MARKER_CLEAR_ALL ("fk_marker_clear_all"),        // 清空所有标记
    FK_MARKER_CLEAR_BY_TAG ("fk_marker_clear_by_tag"),  // 清除相同tag标记
    FK_MARKER_CLEAR_BY_ID ("fk_marker_clear_by_id"),    // 清除ID标记
    FK_MARKER_KEEP_BY_TAG ("fk_marker_keep_by_tag"),    // 保留当前相同tag标记
    FK_MARKER_HAS_SHOW ("fk_marker_has_show"),          // 判断标记是否已显示
    FK_MARKER_GET_BY_ID ("fk_marker_get_by_id"),        // 通过ID获取标记
    // 覆盖物
    FK_POLYGON_DRAW ("fk_polygon_draw"),// 覆盖物绘制
    FK_POLYGON_CLEAR_ALL ("fk_polygon_clear_all"),          // 清除地图上的所有覆盖物
    FK_POLYGON_CLEAR_BY_ID ("fk_polygon_clear_by_id"),      // 清除ID标记
    FK_POLYGON_CLEAR_BY_TAG ("fk_polygon_clear_by_tag"),    // 清除相同tag标记
    FK_POLYGON_KEEP_BY_TAG ("fk_polygon_keep_by_tag"),      // 保留当前相同tag覆盖物
    FK_POLYGON_GET_BY_ID ("fk_polygon_get_by_id"),          // 通过id获取覆盖物
    FK_POLYGON_IS_INCLUDE ("fk_polygon_is_include"),        // 判断点是否在覆盖物内部
    // 折线
    FK_POLYLINE_DRAW ("fk_polyline_draw"),// 折线绘制
    FK_POLYLINE_CLEAR_BY_TAG ("fk_polyline_clear_by_tag"),// 清除相同tag标记
    FK_POLYLINE_CLEAR_BY_ID ("fk_polyline_clear_by_id"),  // 清除ID标记
    FK_POLYLINE_GET_BY_ID ("fk_polyline_get_by_id"),      // 通过id获取折线
    // 圆
    FK_CIRCLE_DRAW ("fk_circle_draw"),// 圆绘制
    FK_CIRCLE_CLEAR_BY_TAG ("fk_circle_clear_by_tag"),// 清除相同tag标记
    FK_CIRCLE_GET_BY_ID ("fk_circle_get_by_id"),  // 通过id获取圆
    // 导航规划
    FK_NAVIGATOR ("fk_navigator"),// 开始导航
    /**
     * Callers send "fk_router_path" to reach FK_ROUTER_LINE, and that command is dispatched to
     * routePath.
     */
    FK_ROUTER_LINE ("fk_router_path"),// 路径规划
    FK_ROUTER_CALCULATE ("fk_router_path_calculate"),   // 路径计算结果
    FK_ROUTER_CLEAR ("fk_router_path_clear_by_id"),    // 清除路线
    // 地址解析
    FK_REGEO_LOCATION_INFO ("fk_regeo_location_info"),  // 逆地址解析
    /**
     * Adding a command needs both a constant here and a matching branch in resolveDrawCase;
     * without the branch the command is ignored.
     */
    FK_LOCATION_TYPE_INFO ("fk_location_type_info")     // 获取定位信息展示信息
}
