/*
 * Drives one GATT connection to a BLE peripheral as a chain of GattCallback events. connectDevice
 * calls connectGatt and starts a WatcherDog timeout. onConnectionStateChange then starts service
 * discovery, and onServicesDiscovered, or onDescriptorWrite when notify is opened on connect,
 * reports success. A command is encoded into frames by HBCommandCoder and written one frame per
 * onCharacteristicWrite callback. Frames from reads or notifications are unpacked and collected
 * until an end frame, then decoded. The shared actionCode field marks the pending operation so
 * timeout() picks the matching error, and onAction and onError stop the watchdog and post results
 * to the main looper.
 */
package com.syvoro.blelibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvoro.blelibrary.Utils.HexUtils;
import com.syvoro.blelibrary.Utils.WatcherDog;
import com.syvoro.blelibrary.config.BLEConfig;
import com.syvoro.blelibrary.exception.CRCErrorException;
import com.syvoro.blelibrary.exception.UnPackOutOfSizeException;
import com.syvoro.blelibrary.model.HBCommand;
import com.syvoro.blelibrary.model.HBCommandWithPackage;
import com.syvoro.blelibrary.model.HBPackageData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * {@link BleOperator#connectDevice} 连接设备
 * 连接成功后可以通过{@link #sendCommand(HBCommand)} 发送指令到BLE设备
 * 收到反馈也可以{@link #readCommand()}读取一次，也可以通过{@link #setOpenNotifyOnConnect(boolean)}接收Notify的数据
 * <p>
 * 读取和发送有是否正确的反馈{@link OnOperatorActionListener}
 * </p>
 *
 * @see OnConnectionStateChangeListener
 * @see OnOperatorActionListener
 */
public class BleOperator extends BluetoothGattCallback implements WatcherDog.TimeoutCallback {
  private static final String TAG = "BleOperator";

  /**
   * The pending action code decides which timeout error timeout() reports. It is overwritten
   * when the next connect, write or read starts, and cleared when a read times out.
   */
  private static final int ACTION_CODE_CONNECT = 1;
  private static final int ACTION_CODE_WRITE = 2;
  private static final int ACTION_CODE_READ = 3;

  /**
   * Defaults come from BLEConfig. The setters below replace them, and each operation looks them up
   * anew, so a change takes effect on the next call.
   */
  private UUID serviceUuid = BLEConfig.SERVICE_UUID;
  private UUID writeUuid = BLEConfig.WRITE_UUID;
  private UUID readUuid = BLEConfig.READ_UUID;
  private UUID notifyUuid = BLEConfig.NOTIFY_UUID;

  private OnOperatorActionListener onOperatorActionListener;
  /**
   * A single watchdog covers whichever connect, write or read is pending. Its timeout() relies on
   * actionCode to tell them apart.
   */
  private WatcherDog watcherDog;

  /**
   * Assigned only in onServicesDiscovered, and used by sendCommand and readCommand as the
   * "connected" test.
   */
  private BluetoothGatt gatt;
  /**
   * Holds the client returned by connectGatt, so disConnect can close it before discovery has set
   * gatt.
   */
  private BluetoothGatt connectingGatt;
  private OnConnectionStateChangeListener mOnConnectionStateChangeListener;

  /**
   * Main-looper handler, so listener callbacks sent through onAction and onError run on the main
   * thread.
   */
  private Handler postHandler = new Handler(Looper.getMainLooper());

  /**
   * ACTION_CODE_CONNECT: 正在等待连接
   * ACTION_CODE_WRITE  : 正在等待写入
   * ACTION_CODE_READ   : 正在等待读取
   */
  private int actionCode;

  /**
   * 蓝牙发送帧数据序号
   */
  private int packageIndex = 0;

  /**
   * 发送帧数据列表
   */
  private List<HBPackageData> sendPackageDatas = new ArrayList<>();
  /**
   * 接收帧数据列表
   */
  private List<HBPackageData> readPackageDatas = new ArrayList<>();
  /**
   * Notification frames are kept apart from read frames, so each stream is assembled on its own.
   */
  private List<HBPackageData> notifyPackageDatas = new ArrayList<>();

  /**
   * Read when services are discovered and again in disConnect, so it must be set before
   * connecting.
   */
  private boolean openNotifyOnConnect = false;

  /**
   * Both constructors create the watchdog through init(). Without a listener, results are dropped
   * until one is set.
   */
  public BleOperator() {
    init();
  }

  public BleOperator(OnOperatorActionListener onOperatorActionListener) {
    this.onOperatorActionListener = onOperatorActionListener;
    init();
  }

  private void init() {
    watcherDog = new WatcherDog(this);
  }

  public void setOnOperatorActionListener(
      OnOperatorActionListener onOperatorActionListener) {
    this.onOperatorActionListener = onOperatorActionListener;
  }

  public void setOpenNotifyOnConnect(boolean openNotifyOnConnect) {
    this.openNotifyOnConnect = openNotifyOnConnect;
  }

  /**
   * 连接对应的设备；连接前需要检查蓝牙是否打开
   *
   * @param context     上下文
   * @param bluetoothDevice 带连接设备
   */
  //region 连接蓝牙
  public void connectDevice(Context context, BluetoothDevice bluetoothDevice) {
    // Uses the globally configured connect timeout.
    connectDevice(context, bluetoothDevice, BLEMangerGlobalConfig.getInstance().getConnectBleTimeout());
  }

  public void connectDevice(Context context, BluetoothDevice bluetoothDevice, long timeout) {
    // Defaults to autoConnect true, which Android treats as "connect when the device becomes
    // available".
    connectDevice(context, bluetoothDevice, timeout, true);
  }

  public void connectDevice(Context context, BluetoothDevice bluetoothDevice, long timeout, boolean autoConnect) {
    // actionCode is set before connectGatt, so early callbacks and the watchdog already see a
    // connect as pending.
    actionCode = ACTION_CODE_CONNECT;
    connectingGatt = bluetoothDevice.connectGatt(context.getApplicationContext(), autoConnect, this);

    // If the timeout fires first, timeout() calls disConnect and reports ERR_CODE_CONNECT_TIMEOUT.
    watcherDog.startWatch(timeout);
  }

  /**
   * 断开连接，会回收资源
   */
  public void disConnect() {
    // gatt is only assigned in onServicesDiscovered, so before discovery only the client returned
    // by connectGatt is closed. Notify is turned off before close because the descriptor writes
    // need the open client.
    if (connectingGatt != null && connectingGatt != gatt)
      connectingGatt.close();
    // Cleared on every call, even when this client is the same object as gatt, which is closed
    // below.
    connectingGatt = null;
    if (gatt != null) {
      if (openNotifyOnConnect) {
        stopNotifyRead();
      }
      gatt.close();
      // With gatt null, later sendCommand and readCommand calls report ERR_CODE_NOT_CONNECT.
      gatt = null;
    }
  }

  @Override
  public void onConnectionStateChange(BluetoothGatt _gatt, int status, int newState) {
    super.onConnectionStateChange(_gatt, status, newState);
    // Any non-success status is reported as CONNECT_FAIL, whatever newState is.
    if (status != BluetoothGatt.GATT_SUCCESS) {
      Log.e(TAG, "Cannot connect device with error status: " + status);
      // The client is closed here only while connecting and before discovery. After that, closing
      // is left to disConnect.
      if (actionCode == ACTION_CODE_CONNECT && gatt == null)
        _gatt.close();
      onError(OnOperatorActionListener.ERR_CODE_CONNECT_FAIL);
      return;
    }
    // Connecting only starts discovery. CONNECT_SUCCESS comes from onServicesDiscovered (from
    // onDescriptorWrite when notify is opened on connect), so the watchdog keeps running until then.
    if (newState == BluetoothProfile.STATE_CONNECTED) {
      _gatt.discoverServices();
    }
    else if (newState == BluetoothProfile.STATE_DISCONNECTED)
      stopWatch();
    // Forwarded on the calling callback thread, not posted. It is reached only for success
    // statuses.
    if (mOnConnectionStateChangeListener != null)
      mOnConnectionStateChangeListener.onConnectionStateChange(_gatt, status, newState);
  }

  @Override
  public void onServicesDiscovered(BluetoothGatt _gatt, int status) {
    super.onServicesDiscovered(_gatt, status);
    // Assigned even when discovery failed. In that case nothing is reported, and the connect
    // watchdog runs on to its timeout.
    gatt = _gatt;
    if (status == BluetoothGatt.GATT_SUCCESS) {
      // While the notify descriptor write is pending the GATT refuses other writes, so
      // CONNECT_SUCCESS then comes from onDescriptorWrite.
      if (openNotifyOnConnect && startNotifyRead())
        return;
      // Also reached when notify on connect is requested but the descriptor write could not be
      // queued.
      onAction(OnOperatorActionListener.CONNECT_SUCCESS, null);
    }
  }

  @Override
  public void onDescriptorWrite(BluetoothGatt _gatt, BluetoothGattDescriptor descriptor, int status) {
    super.onDescriptorWrite(_gatt, descriptor, status);
    // The write status is not checked. Any descriptor write completed while a connect is pending
    // reports success.
    if (actionCode == ACTION_CODE_CONNECT)
      onAction(OnOperatorActionListener.CONNECT_SUCCESS, null);
  }
  //endregion

  //region 写数据
  /**
   * 发送指令{@link HBCommand}到信标
   *
   * @param hbCommand 指令数据
   */
  public void sendCommand(HBCommand hbCommand) {
    // Uses the globally configured send timeout.
    sendCommand(hbCommand, BLEMangerGlobalConfig.getInstance().getSendBleTimeout());
  }

  public void sendCommand(HBCommand hbCommand, long timeout) {
    // gatt is null before discovery and after disConnect.
    if (gatt == null) {
      onError(OnOperatorActionListener.ERR_CODE_NOT_CONNECT);
      return;
    }
    actionCode = ACTION_CODE_WRITE;
    // The frame cursor is reset before encoding, so a new command always starts from its first
    // frame.
    packageIndex = 0;
    // 编码
    sendPackageDatas = HBCommandCoder.encodeCommand(hbCommand);

    BluetoothGattService service = gatt.getService(getServiceUuid());
    if (service == null) {
      // operatorAction_onError calls the listener directly on this thread. The watchdog has not
      // been started yet on this path.
      operatorAction_onError(OnOperatorActionListener.ERR_CODE_WRITE_DATA_FAIL);
      return;
    }

    BluetoothGattCharacteristic characteristic = service.getCharacteristic(getWriteUuid());
    if (characteristic == null) {
      operatorAction_onError(OnOperatorActionListener.ERR_CODE_WRITE_DATA_FAIL);
      return;
    }

    // The watchdog is started before the first frame is queued. Later frames are sent from
    // onCharacteristicWrite.
    watcherDog.startWatch(timeout);
    //开始写入数据
    writePackage(gatt, characteristic);
  }

  /**
   * Calls the listener on the current thread without stopping the watchdog. A null listener is
   * ignored. onError runs it inside a posted Runnable.
   */
  private void operatorAction_onError(int errorCode) {
    if (onOperatorActionListener != null) {
      onOperatorActionListener.onError(errorCode);
    }
  }

  /**
   * 发送已分包的指令{@link HBCommandWithPackage}到信标
   *
   * @param hbCommand 指令数据
   */
  public void sendCommand(HBCommandWithPackage hbCommand) {
    // Uses the globally configured send timeout.
    sendCommand(hbCommand, BLEMangerGlobalConfig.getInstance().getSendBleTimeout());
  }

  public void sendCommand(HBCommandWithPackage hbCommand, long timeout) {
    if (gatt == null) {
      onError(OnOperatorActionListener.ERR_CODE_NOT_CONNECT);
      return;
    }
    actionCode = ACTION_CODE_WRITE;
    packageIndex = 0;
    // 编码
    sendPackageDatas = HBCommandCoder.encodeCommand(hbCommand);

    BluetoothGattService service = gatt.getService(getServiceUuid());
    if (service == null) {
      operatorAction_onError(OnOperatorActionListener.ERR_CODE_WRITE_DATA_FAIL);
      return;
    }

    BluetoothGattCharacteristic characteristic = service.getCharacteristic(getWriteUuid());

    if (characteristic == null) {
      operatorAction_onError(OnOperatorActionListener.ERR_CODE_WRITE_DATA_FAIL);
      return;
    }

    //开始写入数据
    watcherDog.startWatch(timeout);
    writePackage(gatt, characteristic);
  }

  /**
   * 写一帧数据
   */
  private void writePackage(BluetoothGatt _gatt, BluetoothGattCharacteristic characteristic) {
    // Completion is checked first, so the callback after the last frame reports success. Example
    // with 3 frames: sendCommand writes index 0 (cursor 1), two callbacks write 1 and 2 (cursor
    // 3), and the next callback finds 3 >= 3 and reports WRITE_DATA_SUCCESS. An empty list
    // succeeds at once.
    if (packageIndex >= sendPackageDatas.size()) {
      stopWatch();
      onAction(OnOperatorActionListener.WRITE_DATA_SUCCESS, null);
      return;
    }

    // This error path leaves the watchdog running.
    if (characteristic == null) {
      operatorAction_onError(OnOperatorActionListener.ERR_CODE_WRITE_DATA_FAIL);
      return;
    }
    HBPackageData packageData = sendPackageDatas.get(packageIndex);
    Log.d(TAG, "write value: " + HexUtils.byteArrayToString(packageData.getPackageData()));
    characteristic.setValue(packageData.getPackageData());
    // writeCharacteristic returns false when the write cannot be queued. The cursor advances only
    // when the write is queued.
    if (_gatt.writeCharacteristic(characteristic))
      packageIndex++;
    else
      onError(OnOperatorActionListener.ERR_CODE_WRITE_DATA_FAIL);
  }

  @Override
  public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    super.onCharacteristicWrite(gatt, characteristic, status);
    super.onCharacteristicWrite(gatt, characteristic, status);
    // Each successful write completion sends the next frame, so frames go out strictly one at a
    // time.
    if (status == BluetoothGatt.GATT_SUCCESS) {
      writePackage(gatt, characteristic);
    } else {
      onError(OnOperatorActionListener.ERR_CODE_WRITE_DATA_FAIL);
    }
  }
  //endregion

  //region 读数据
  public void readCommand() {
    // Uses the globally configured read timeout.
    readCommand(BLEMangerGlobalConfig.getInstance().getReadBleTimeout());
  }

  /**
   * 主动读取一次数据
   */
  public void readCommand(long timeout) {
    if (gatt == null) {
      onError(OnOperatorActionListener.ERR_CODE_NOT_CONNECT);
      return;
    }
    actionCode = ACTION_CODE_READ;
    // Partial frames from an earlier read are discarded before a new read starts.
    readPackageDatas.clear();

    BluetoothGattService service = gatt.getService(getServiceUuid());
    if (service == null) {
      operatorAction_onError(OnOperatorActionListener.ERR_CODE_READ_DATA_FAIL);
      return;
    }

    BluetoothGattCharacteristic characteristic = service.getCharacteristic(getReadUuid());
    if (characteristic == null) {
      operatorAction_onError(OnOperatorActionListener.ERR_CODE_READ_DATA_FAIL);
      return;
    }

    // The watchdog starts before the read is issued, so a failed queue still reports through
    // onError, which stops it.
    watcherDog.startWatch(timeout);
    if (!gatt.readCharacteristic(characteristic))
      onError(OnOperatorActionListener.ERR_CODE_READ_DATA_FAIL);
  }

  @Override
  public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    super.onCharacteristicRead(gatt, characteristic, status);
    // The value is logged before the status is checked.
    String str = HexUtils.byteArrayToString(characteristic.getValue());
    Log.d(TAG, gatt.getDevice().getName() + "   recieved " + str + " status: " + status);

    if (status == BluetoothGatt.GATT_SUCCESS) {
      // true sends the frame to readPackageDatas and allows re-reads for empty or partial data.
      readData(characteristic, true);
    } else {
      // 读取数据失败
      onError(OnOperatorActionListener.ERR_CODE_READ_DATA_FAIL);
    }
  }

  /**
   * Drops any partly assembled read frames.
   */
  public void clearReadData() {
    readPackageDatas.clear();
  }

  //endregion

  //region notify
  /** True when the notify descriptor write was queued; its answer comes in onDescriptorWrite. */
  private boolean startNotifyRead() {
    // 直接订阅BLE的Notify消息

    Log.d(TAG, "start notifyRead");
    BluetoothGattService service = gatt.getService(getServiceUuid());
    if (service == null)
      return false;
    BluetoothGattCharacteristic notifyChara = service
        .getCharacteristic(getNotifyUuid());
    // False when the service or characteristic is missing or no descriptor write was queued. The
    // caller then reports success at once.
    return enableNotification(gatt, true, notifyChara);
  }

  private void stopNotifyRead() {
    Log.d(TAG, "stop notifyRead");
    // The result is ignored; disConnect closes the client right after this.
    BluetoothGattService service = gatt.getService(getServiceUuid());
    if (service == null)
      return;
    BluetoothGattCharacteristic notifyChara = service
        .getCharacteristic(getNotifyUuid());
    enableNotification(gatt, false, notifyChara);
  }

  /**
   * Drops any partly assembled notification frames.
   */
  public void clearNotifyData() {
    notifyPackageDatas.clear();
  }

  /**
   * 打开或者关闭Notify
   *
   * @return whether a descriptor write was queued
   */
  private static boolean enableNotification(BluetoothGatt gatt,
                                         boolean enable, BluetoothGattCharacteristic characteristic) {
    if (gatt == null || characteristic == null)
      return false;

    // Enables local delivery of notifications. The descriptor write below informs the peripheral.
    if (!gatt.setCharacteristicNotification(characteristic, enable))
      return false;

    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
    if (descriptors == null || descriptors.isEmpty())
      return false;

    // Only the client configuration descriptor is written with the enable or disable value.
    boolean queued = false;
    for (BluetoothGattDescriptor descriptor : descriptors) {
      if (descriptor == null || !BLEConfig.CLIENT_CONFIG_UUID.equals(descriptor.getUuid()))
        continue;

      if (enable)
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      else
        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
      // Keeps only the result of the last matching descriptor. If no descriptor matches, the
      // result stays false.
      queued = gatt.writeDescriptor(descriptor);
    }
    return queued;
  }

  @Override
  public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    super.onCharacteristicChanged(gatt, characteristic);
    // Notifications go through the same assembly as reads, using notifyPackageDatas.
    readData(characteristic, false);
  }
  //endregion

  /**
   * 读取数据的流程;判断是来源是Notify还是Read
   * 然后解包，直到整包都收到后再进行解析
   *
   * @param characteristic 触发的变化的回调参数
   * @param isRead         是否主动读取
   */
  private void readData(BluetoothGattCharacteristic characteristic, boolean isRead) {
    // An empty read value triggers another read instead of an error. The watchdog started in
    // readCommand keeps running meanwhile, and no more reads are issued once it has timed out.
    if (isRead && characteristic.getValue().length == 0) {
      // 读取不到数据时先再读一次，不直接报错
      if (actionCode == ACTION_CODE_READ)
        gatt.readCharacteristic(characteristic);
      // An empty notification value is also ignored here, without a re-read.
      return;
    }
    List<HBPackageData> tempReadPackageDatas;
    // The list is chosen by source. Frames are appended in arrival order, and decodeCommand joins
    // them in that order.
    tempReadPackageDatas = isRead ? readPackageDatas : notifyPackageDatas;
    HBPackageData readPackageData = new HBPackageData();
    try {
      Log.d(TAG, "read data");
      // On an unpack exception, this frame is dropped but earlier frames stay in the list.
      readPackageData.unPack(characteristic.getValue());
    } catch (CRCErrorException e) {
      onError(OnOperatorActionListener.ERR_CODE_CRC_ERROR_FAIL);
      return;
    } catch (UnPackOutOfSizeException e) {
      onError(OnOperatorActionListener.ERR_CODE_OUT_OF_FAIL);
      return;
    }
    tempReadPackageDatas.add(readPackageData);
    // Only the end frame triggers decoding. Earlier frames just accumulate.
    if (readPackageData.isEnd()) {
      try {
        // Multi-frame data throws CRCErrorException if the joined bytes fail the first frame's
        // CRC.
        HBCommand readCommand = HBCommandCoder.decodeCommand(tempReadPackageDatas);
        if (readCommand != null) {
          // The list is cleared on every outcome, so the next message starts empty.
          tempReadPackageDatas.clear();
          // Notifications also report READ_DATA_SUCCESS, and onAction stops the shared watchdog
          // whatever operation it covers.
          onAction(OnOperatorActionListener.READ_DATA_SUCCESS, readCommand.getSource());
        }
        else {
          tempReadPackageDatas.clear();
          onError(OnOperatorActionListener.ERR_CODE_READ_PARSER_FAIL);
        }
      } catch (CRCErrorException e) {
        tempReadPackageDatas.clear();
        onError(OnOperatorActionListener.ERR_CODE_CRC_ERROR_FAIL);
      }
    }
    else if (isRead) {
      // For a read frame that is not the end frame, the next frame is fetched by reading the
      // characteristic again.
      gatt.readCharacteristic(characteristic);
    }
  }

  @Override
  public void timeout() {
    // On a connect timeout, the clients are closed before the error is reported.
    if (actionCode == ACTION_CODE_CONNECT) {
      disConnect();
      onError(OnOperatorActionListener.ERR_CODE_CONNECT_TIMEOUT);
    }
    else if (actionCode == ACTION_CODE_WRITE)
      onError(OnOperatorActionListener.ERR_CODE_WRITE_TIMEOUT);
    else if (actionCode == ACTION_CODE_READ) {
      // Clearing actionCode stops readData from issuing further re-reads for empty values.
      actionCode = 0;
      onError(OnOperatorActionListener.ERR_CODE_READ_TIMEOUT);
    }
    else stopWatch();
  }

  private void onAction(final int code, final String data) {
    // The watchdog is stopped before posting, so a timeout cannot fire after the result.
    stopWatch();
    if (onOperatorActionListener != null) {
      postHandler.post(new Runnable() {
        @Override
        public void run() {
          // The listener is checked again inside the Runnable, since it may be replaced or cleared
          // before the post runs.
          if (onOperatorActionListener != null) {
            onOperatorActionListener.onAction(code, data);
          }
        }
      });
    }
  }

  private void onError(final int errorCode) {
    // The watchdog is stopped before posting. The posted call re-checks the listener through
    // operatorAction_onError.
    stopWatch();
    if (onOperatorActionListener != null) {
      postHandler.post(new Runnable() {
        @Override
        public void run() {
          operatorAction_onError(errorCode);
        }
      });
    }
  }

  private void stopWatch() {
    watcherDog.stopWatch();
  }

  //region setUUID
  public UUID getServiceUuid() {
    return serviceUuid;
  }

  public void setServiceUuid(String serviceUuid) {
    // UUID.fromString throws IllegalArgumentException for a malformed string. The same holds for
    // the setters below.
    this.serviceUuid = UUID.fromString(serviceUuid);
  }

  public UUID getWriteUuid() {
    return writeUuid;
  }

  public void setWriteUuid(String writeUuid) {
    this.writeUuid = UUID.fromString(writeUuid);
  }

  public UUID getReadUuid() {
    return readUuid;
  }

  public void setReadUuid(String readUuid) {
    this.readUuid = UUID.fromString(readUuid);
  }

  public UUID getNotifyUuid() {
    return notifyUuid;
  }

  public void setNotifyUuid(String notifyUuid) {
    this.notifyUuid = UUID.fromString(notifyUuid);
  }
  //endregion

  public void registerOnConnectionStateChangeListener(OnConnectionStateChangeListener listener) {
    // Only one listener is kept. A new call replaces it, and null turns forwarding off.
    mOnConnectionStateChangeListener = listener;
  }
}
