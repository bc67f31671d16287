/*
 * Declares what a Bluetooth lock strategy offers to callers: connecting, disconnecting, writing,
 * reading, notification streams and a connection state listener. Each asynchronous step returns an
 * RxJava Observable, so callers can chain and schedule them, while implementations keep the
 * connection state between calls.
 */
package com.syvoro.blelibrary.newble.strategy;

import com.syvoro.blelibrary.OnConnectionStateChangeListener;
import com.syvoro.blelibrary.newble.dto.ConnectRetTO;
import com.syvoro.blelibrary.newble.dto.ConnectTO;
import com.syvoro.blelibrary.newble.dto.DisconnectRetTO;
import com.syvoro.blelibrary.newble.dto.DisconnectTO;
import com.syvoro.blelibrary.newble.dto.ReadRetTO;
import com.syvoro.blelibrary.newble.dto.ReadTO;
import com.syvoro.blelibrary.newble.dto.WriteRetTO;
import com.syvoro.blelibrary.newble.dto.WriteTO;

import io.reactivex.Observable;

public interface BleLockStrategy {

  Observable<ConnectRetTO> connect(ConnectTO connectTO);

  Observable<DisconnectRetTO> disconnect(DisconnectTO disconnectTO);


  /**
   * Callers pass the chunks to send in writeTO; the result arrives once the device has
   * acknowledged them.
   */
  Observable<WriteRetTO> writeData(WriteTO writeTO);


  /**
   * 读取数据
   */
  Observable<ReadRetTO> readData(ReadTO readTO);


  /**
   * 主动通知，回传设备通知数据
   */
  Observable<ReadRetTO> notifyData(ReadTO readTO);


  /**
   * 主动通知，回传设备通知数据,多包
   */
  Observable<ReadRetTO> notifyDataMulti(ReadTO readTO);


  /**
   * 注册蓝牙连接状态改变回调
   */
  void registerOnConnectionStateChangeListener(OnConnectionStateChangeListener listener);

}
