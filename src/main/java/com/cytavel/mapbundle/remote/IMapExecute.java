package com.cytavel.mapbundle.remote;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

/**
 * 地图控制入口
 */
public interface IMapExecute {

    //地图初始化完成
    void init(Context context, AMap aMap);

    //视图控制
    void setViewListener(IMapExecute.OnMapExecuteViewListener listener);

    //地图界面镜头移动控制
    void setCameraListener(OnMapExecuteCameraListener cameraListener);

    //移动地图
    void moveCamera(LatLng cameraTo, String cameraTip, boolean useLocationIcon);

    //显示气泡
    void showTip(boolean show, String tipText);

    //地图销毁
    void destroy();

    /**
     * 地图界面镜头移动控制
     */
    public interface OnMapExecuteCameraListener {

        //镜头移动开始
        void onMapExecuteCameraMoveStart();

        //镜头移动结束
        void onCameraMoveEnd(boolean useLocationIcon);

        //镜头移动到目标点
        boolean onCameraTarget(String cameraTip);

        //镜头移动完成
        boolean onCameraIdle();

    }

    /**
     * 视图控制
     */
    public interface OnMapExecuteViewListener {

        //打开Fragment
        void openFragment(int requestCode, String tag, Class<? extends Fragment> clazz, Bundle pb);

        //视图操作
        void onViewChanged(int viewMode);

    }
}
