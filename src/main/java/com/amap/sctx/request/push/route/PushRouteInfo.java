/*
 * Holds one route push item and makes it Parcelable, so it can be passed through Android Parcels.
 * writeToParcel and the Parcel constructor must keep the same field order (orderId, userId,
 * msgType, receiver, data, position, priority, reliable), because a Parcel is read back strictly
 * in sequence. CREATOR hands that constructor to the framework for unmarshalling single items and
 * arrays.
 */
package com.amap.sctx.request.push.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * <p>
 * Description: 推送路线属性类
 */
public class PushRouteInfo implements Parcelable {

    private String orderId;// 订单ID
    private String userId;// 用户ID
    private int msgType;// 消息类型
    private String receiver;// 接收者
    private String data;// 推送数据
    /**
     * position stays null until setPosition runs; writeParcelable records a null, which
     * readParcelable turns back into null.
     */
    private LatLng position = null;
    /**
     * A freshly constructed instance has priority -1 and reliable false.
     */
    private int priority = -1;
    private boolean reliable = false;
    public PushRouteInfo(){}

    protected PushRouteInfo(Parcel parcel){
        orderId = parcel.readString();
        userId = parcel.readString();
        msgType = parcel.readInt();
        receiver = parcel.readString();
        data = parcel.readString();
        position = parcel.readParcelable(LatLng.class.getClassLoader());
        priority = parcel.readInt();
        // reliable travels as one byte, 1 for true and 0 for false; any other byte reads back as
        // false.
        reliable = parcel.readByte() == 1;
    }

    public final String getOrderId() {
        return orderId;
    }

    public final void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public final void setPosition(LatLng position) {
        this.position = position;
    }

    public final void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public final int getMsgType() {
        return msgType;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final String getReceiver() {
        return receiver;
    }

    public final LatLng getPosition() {
        return position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(orderId);
        parcel.writeString(userId);
        parcel.writeInt(msgType);
        parcel.writeString(receiver);
        parcel.writeString(data);
        // The flags argument is passed on to the LatLng's own serialization.
        parcel.writeParcelable(position, i);
        parcel.writeInt(priority);
        parcel.writeByte((byte)(reliable ? 1 : 0));
    }

    public static final Creator<PushRouteInfo> CREATOR = new Creator<PushRouteInfo>() {
        @Override
        public PushRouteInfo createFromParcel(Parcel parcel) {
            return new PushRouteInfo(parcel);
        }

        @Override
        public PushRouteInfo[] newArray(int i) {
            return new PushRouteInfo[i];
        }
    };
}
