/*
 * Drives one Bluetooth LE lock connection through Android's GATT callbacks and exposes each step
 * as an RxJava Observable. connect() stores its emitter and opens the client with this object as
 * the callback; onConnectionStateChange starts service discovery, and onServicesDiscovered enables
 * notifications and emits the connect result. writeData() sends chunks one at a time on an io
 * thread, and onCharacteristicWrite hands each next chunk over through a blocking queue. Notified
 * packets are unpacked and buffered until one reports isEnd(), then decoded, and the command's
 * source text is pushed to the notifyData() emitter. The gatt field and the emitters are shared
 * between the Observable methods and the callbacks, so writeData() relies on connect() having set
 * gatt.
 */
package com.syvoro.blelibrary.newble.strategy;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.syvoro.blelibrary.HBCommandCoder;
import com.syvoro.blelibrary.OnConnectionStateChangeListener;
import com.syvoro.blelibrary.config.BLEConfig;
import com.syvoro.blelibrary.exception.CRCErrorException;
import com.syvoro.blelibrary.exception.UnPackOutOfSizeException;
import com.syvoro.blelibrary.model.HBCommand;
import com.syvoro.blelibrary.model.HBPackageData;
import com.syvoro.blelibrary.newble.dto.ConnectRetTO;
import com.syvoro.blelibrary.newble.dto.ConnectTO;
import com.syvoro.blelibrary.newble.dto.DisconnectRetTO;
import com.syvoro.blelibrary.newble.dto.DisconnectTO;
import com.syvoro.blelibrary.newble.dto.ReadRetTO;
import com.syvoro.blelibrary.newble.dto.ReadTO;
import com.syvoro.blelibrary.newble.dto.WriteRetTO;
import com.syvoro.blelibrary.newble.dto.WriteTO;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Serves as both the strategy callers use and the GATT callback the platform calls, which lets the
 * callbacks reach the emitters stored by each Observable method.
 */
public class BleForthNotifyOpenLock extends BluetoothGattCallback implements BleLockStrategy {

  private static final String tag = "BleForthNotifyOpenLock";

  /**
   * 蓝牙锁uuid
   */
  private static final UUID
      SERVICE_UUID =
      UUID.fromString("0000fee8-0000-1000-8000-00805f9b34fb");

  /**
   * Characteristic under SERVICE_UUID that writeData() writes every chunk to.
   */
  private static final UUID
      WRITE_UUID =
      UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");

  /**
   * Characteristic under SERVICE_UUID whose notifications enableNotification() turns on and
   * onCharacteristicChanged() receives.
   */
  private static final UUID
      NOTIFY_UUID =
      UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");


  /**
   * 蓝牙gatt
   */
  private BluetoothGatt gatt;

  /**
   * 连接结果回应
   */
  private ObservableEmitter<ConnectRetTO> connectEmitter;

  /**
   * 读取数据回应
   */
  private ObservableEmitter<ReadRetTO> readEmitter;

  /**
   * 发送数据回应
   */
  private ObservableEmitter<WriteRetTO> writeEmitter;

  /**
   * 开始通知数据回应 多包数据
   */
  private ObservableEmitter<ReadRetTO> notifyMultiEmitter;

  /**
   * 断开连接回应
   */
  private ObservableEmitter<DisconnectRetTO> disconnectEmitter;

  /**
   * hb协议 写数据  同步
   */
  private BlockingQueue<byte[]> writeQueue = new LinkedBlockingQueue<>();

  /**
   * 需要写的多包数据
   */
  private Queue<byte[]> bytesList;


  /**
   * hb协议 接收通知数据  多包
   */
  private List<HBPackageData> notifyPackageDatas = new ArrayList<>();


  /**
   * 蓝牙状态改变回调
   */
  private OnConnectionStateChangeListener mOnConnectionStateChangeListener;


  /**
   * 连接
   *
   * @param connectTO 连接参数；isAutoConnect() 为 true 时以自动连接方式连接，为 false 时直接连接
   */
  @Override
  public Observable<ConnectRetTO> connect(final ConnectTO connectTO) {
    // The client is opened only when the stream is subscribed, on an io thread; nothing is emitted
    // here, because the result comes later from onConnectionStateChange or onServicesDiscovered.
    return Observable.create(new ObservableOnSubscribe<ConnectRetTO>() {
      @Override
      public void subscribe(ObservableEmitter<ConnectRetTO> emitter) throws Exception {
        // Stored so the callbacks emit into this subscription; a later connect() replaces it.
        connectEmitter = emitter;
        gatt = connectTO.getDevice().connectGatt(connectTO.getContext(),
            connectTO.isAutoConnect(), BleForthNotifyOpenLock.this);
      }
    }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .timeout(connectTO.getTimeoutSecond(), TimeUnit.SECONDS, AndroidSchedulers.mainThread(),
            new ObservableSource<ConnectRetTO>() {
              // When no result arrives within getTimeoutSecond(), the stream switches to this
              // source, which closes the client and delivers a TIMEOUT result.
              @Override
              public void subscribe(Observer<? super ConnectRetTO> observer) {
                ConnectRetTO connectRetTO = new ConnectRetTO();
                connectRetTO.setStatus(ConnectRetTO.Status.TIMEOUT);
                // gatt can be null here, so it is checked before close(); closing stops further
                // callbacks for this attempt.
                if (gatt != null) {
                  gatt.close();
                }
                // Delivers the single TIMEOUT result downstream in place of the original stream.
                Observable.just(connectRetTO).subscribe(observer);
                // Completing also disposes the emitter, so later callbacks that check isDisposed()
                // skip emitting for this attempt.
                if (!connectEmitter.isDisposed()) {
                  connectEmitter.onComplete();
                }
              }
            });
  }

  /**
   * 断开连接
   */
  @Override
  public Observable<DisconnectRetTO> disconnect(DisconnectTO disconnectTO) {
    return Observable.create(new ObservableOnSubscribe<DisconnectRetTO>() {
      @Override
      public void subscribe(ObservableEmitter<DisconnectRetTO> emitter) throws Exception {
        // Nulling gatt lets a repeated disconnect skip close(). close() unregisters the callback,
        // so the result is emitted here rather than from onConnectionStateChange.
        disconnectEmitter = emitter;
        if (gatt != null) {
          gatt.disconnect();
          gatt.close();
          gatt = null;
        }
        // The result is emitted whether or not a client existed.
        emitter.onNext(new DisconnectRetTO());
        emitter.onComplete();

        Log.i(tag, "disconnected");

      }
    }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());

  }


  /**
   * Succeeds once onCharacteristicWrite finds no chunk left, or emits TIMEOUT if that takes longer
   * than getTimeoutSecond().
   */
  @Override
  public Observable<WriteRetTO> writeData(final WriteTO writeTO) {
    return Observable.create(new ObservableOnSubscribe<WriteRetTO>() {
      @Override
      public void subscribe(ObservableEmitter<WriteRetTO> emitter) throws Exception {
        writeEmitter = emitter;
        // gatt is the client set by connect().
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (service == null) {
          emitter.onError(new Throwable("ble write service not found"));
          return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(WRITE_UUID);
        if (characteristic == null) {
          emitter.onError(new Throwable("ble write characteristic not found"));
          return;
        }

        // A separate queue, so onCharacteristicWrite can poll the remaining chunks without
        // changing the caller's list.
        bytesList = new LinkedList<>(writeTO.getBytesList());
        // chunkCount bounds the loop: with 3 chunks the body runs 3 times (3→2, 2→1, 1→0 stops),
        // taking one chunk from writeQueue each time.
        int chunkCount = bytesList.size();
        // The first chunk is taken out and seeded into writeQueue; the rest stay in bytesList for
        // onCharacteristicWrite to hand over one by one.
        byte[] peek = bytesList.poll();
        // An empty list emits nothing here, so the stream ends with the timeout's TIMEOUT result.
        if (peek == null) {
          return;
        }
        // Drops chunks or wake-up markers left from an earlier write, so they are not sent as part
        // of this one.
        writeQueue.clear();
        writeQueue.add(peek);
        // 每包写入后等待 onCharacteristicWrite 放入下一包
        do {
          try {
            // Blocks this io thread until the previous chunk's onCharacteristicWrite supplies the
            // next one, keeping only one write outstanding at a time.
            byte[] value = writeQueue.take();
            // After a timeout or a failed chunk the emitter is disposed, so the loop stops without
            // writing the taken value.
            if (emitter.isDisposed()) {
              return;
            }
            characteristic.setValue(value);
            gatt.writeCharacteristic(characteristic);
          } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag for the io worker.
            Thread.currentThread().interrupt();
            return;
          }
        } while (--chunkCount > 0);
      }
    }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .timeout(writeTO.getTimeoutSecond(), TimeUnit.SECONDS, AndroidSchedulers.mainThread(),
            new ObservableSource<WriteRetTO>() {
              @Override
              public void subscribe(Observer<? super WriteRetTO> observer) {
                WriteRetTO writeRetTO = new WriteRetTO();
                writeRetTO.setStatus(WriteRetTO.Status.TIMEOUT);
                // Same timeout handling as connect(), without closing the client.
                Observable.just(writeRetTO).subscribe(observer);
                if (!writeEmitter.isDisposed()) {
                  writeEmitter.onComplete();
                }
              }
            });
  }

  @Override
  public Observable<ReadRetTO> readData(ReadTO readTO) {
    //read not use
    return null;
  }


  /**
   * Only records the emitter, so this stream never completes on its own; packets arriving while
   * readEmitter is null are still buffered and decoded, but nothing is emitted for them.
   */
  @Override
  public Observable<ReadRetTO> notifyData(ReadTO readTO) {
    return Observable.create(new ObservableOnSubscribe<ReadRetTO>() {
      @Override
      public void subscribe(ObservableEmitter<ReadRetTO> emitter) throws Exception {
        readEmitter = emitter;
      }
    }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * This emitter receives only the errors raised in enableNotification(); decoded data goes to
   * readEmitter.
   */
  @Override
  public Observable<ReadRetTO> notifyDataMulti(ReadTO readTO) {
    return Observable.create(new ObservableOnSubscribe<ReadRetTO>() {
      @Override
      public void subscribe(ObservableEmitter<ReadRetTO> emitter) throws Exception {
        notifyMultiEmitter = emitter;
      }
    }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  @Override
  public void registerOnConnectionStateChangeListener(OnConnectionStateChangeListener listener) {
    this.mOnConnectionStateChangeListener = listener;
  }


  /**
   * 启用通知,推送数据到设备的标志位需要开启
   */
  private void enableNotification(final boolean enable) {
    // Each failure below is reported to both notify emitters when they are live, and stops before
    // any descriptor is written.
    BluetoothGattService service = gatt.getService(SERVICE_UUID);
    if (service == null) {
      if (readEmitter != null && !readEmitter.isDisposed()) {
        readEmitter.onError(new Throwable("ble notify service not found"));
      }
      if (notifyMultiEmitter != null && !notifyMultiEmitter.isDisposed()) {
        notifyMultiEmitter.onError(new Throwable("ble notify service not found"));
      }
      return;
    }
    BluetoothGattCharacteristic characteristic = service.getCharacteristic(NOTIFY_UUID);
    if (characteristic == null) {
      if (readEmitter != null && !readEmitter.isDisposed()) {
        readEmitter.onError(new Throwable("ble notify characteristic not found"));
      }
      if (notifyMultiEmitter != null && !notifyMultiEmitter.isDisposed()) {
        notifyMultiEmitter.onError(new Throwable("ble notify characteristic not found"));
      }
      return;
    }
    // Enabling notification locally is not enough; the device also needs its client configuration
    // descriptor written, which the next steps do.
    if (!gatt.setCharacteristicNotification(characteristic, enable)) {
      if (readEmitter != null && !readEmitter.isDisposed()) {
        readEmitter.onError(new Throwable("enable notify failed"));
      }
      if (notifyMultiEmitter != null && !notifyMultiEmitter.isDisposed()) {
        notifyMultiEmitter.onError(new Throwable("enable notify failed"));
      }
      return;
    }
    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
    // Every descriptor whose UUID matches BLEConfig.CLIENT_CONFIG_UUID gets the enable or disable
    // value written; no scheduler is applied, so forEach runs on this thread before dispose().
    Observable.fromIterable(descriptors)
        .filter(new Predicate<BluetoothGattDescriptor>() {
          @Override
          public boolean test(BluetoothGattDescriptor descriptor) throws Exception {
            return descriptor != null && BLEConfig.CLIENT_CONFIG_UUID.equals(descriptor.getUuid());
          }
        }).forEach(new Consumer<BluetoothGattDescriptor>() {
      @Override
      public void accept(BluetoothGattDescriptor descriptor) throws Exception {
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
      }
    }).dispose();
  }

  @Override
  public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    super.onConnectionStateChange(gatt, status, newState);

    // A disconnect with GATT_SUCCESS counts as a normal disconnect. Any other status closes and
    // clears the client and fails disconnectEmitter and any pending connect.
    if (newState == BluetoothGatt.STATE_DISCONNECTED) {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        DisconnectRetTO disconnectRetTO = new DisconnectRetTO();
        if (disconnectEmitter != null && !disconnectEmitter.isDisposed()) {
          disconnectEmitter.onNext(disconnectRetTO);
          disconnectEmitter.onComplete();
        }
      } else {
        gatt.close();
        // Clears the field only when this callback's client is the current one, so a newer client
        // stays in place.
        if (this.gatt == gatt) this.gatt = null;
        if (disconnectEmitter != null && !disconnectEmitter.isDisposed()) {
          disconnectEmitter.onError(new Throwable("disconnect failure"));
        }
        if (connectEmitter != null && !connectEmitter.isDisposed()) {
          connectEmitter.onError(new Throwable("connect failure"));
        }
      }
    }

    if (newState == BluetoothGatt.STATE_CONNECTED) {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        // getService() only finds services after discovery, so the connect result waits for
        // onServicesDiscovered.
        gatt.discoverServices();
      } else {
        gatt.close();
        if (!connectEmitter.isDisposed()) {
          connectEmitter.onError(new Throwable("connect failure"));
        }
      }
    }

    //回调
    OnConnectionStateChangeListener listener = this.mOnConnectionStateChangeListener;
    // The listener is read once into a local so the null check and the call use the same
    // reference.
    if (listener != null) {
      listener.onConnectionStateChange(gatt, status, newState);
    }

  }

  @Override
  public void onServicesDiscovered(BluetoothGatt gatt, int status) {
    super.onServicesDiscovered(gatt, status);
    if (status == BluetoothGatt.GATT_SUCCESS) {
      // The descriptor write is only started here, not awaited, before the connected result
      // carrying the client is emitted.
      enableNotification(true);
      ConnectRetTO connectRetTO = new ConnectRetTO();
      connectRetTO.setGatt(gatt);
      connectRetTO.setStatus(connectRetTO.convertStatusGatt(status));
      if (!connectEmitter.isDisposed()) {
        connectEmitter.onNext(connectRetTO);
        connectEmitter.onComplete();
      }
    } else {
      gatt.close();
      if (!connectEmitter.isDisposed()) {
        connectEmitter.onError(new Throwable("connect failure"));
      }
    }
  }

  /**
   * hb 通知数据接收回调
   */
  @Override
  public void onCharacteristicChanged(BluetoothGatt gatt,
      BluetoothGattCharacteristic characteristic) {
    Log.i(tag, "onCharacteristicChanged");
    super.onCharacteristicChanged(gatt, characteristic);

    // Each notified packet goes through readData(gatt, characteristic).
    readData(gatt, characteristic);
  }

  @Override
  public void onCharacteristicRead(BluetoothGatt gatt,
      BluetoothGattCharacteristic characteristic,
      int status) {
    Log.i(tag, "onCharacteristicRead");
    super.onCharacteristicRead(gatt, characteristic, status);

  }


  /**
   * Paces writeData(): each successful write moves the next chunk from bytesList into writeQueue,
   * waking the writer loop.
   */
  @Override
  public void onCharacteristicWrite(BluetoothGatt gatt,
      BluetoothGattCharacteristic characteristic,
      int status) {
    super.onCharacteristicWrite(gatt, characteristic, status);
    if (status == BluetoothGatt.GATT_SUCCESS) {
      // With chunks A, B, C: the loop writes A; A's callback queues B, B's queues C, and after C
      // poll() returns null, so SUCCESS is emitted.
      byte[] peek = bytesList.poll();

      if (peek == null) {
        WriteRetTO writeRetTO = new WriteRetTO();
        writeRetTO.setStatus(WriteRetTO.Status.SUCCESS);
        if (!writeEmitter.isDisposed()) {
          writeEmitter.onNext(writeRetTO);
          writeEmitter.onComplete();
        }
      } else {
        writeQueue.add(peek);
      }

    } else {
      // Any failed chunk closes the connection, clears the field, and fails the whole write.
      gatt.close();
      if (this.gatt == gatt) this.gatt = null;
      if (!writeEmitter.isDisposed()) {
        writeEmitter.onError(new Throwable("write failure"));
      }
      if (!bytesList.isEmpty()) {
        // Wakes the writer loop, which sees the disposed emitter and returns.
        writeQueue.add(new byte[0]);
      }
    }
  }


  /**
   * Unpacks one notified packet into the buffer; only a packet that reports isEnd() triggers
   * decoding, and the emitted result carries the decoded source text plus the raw bytes of that
   * last packet alone.
   */
  private void readData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    byte[] bytes = characteristic.getValue();
    ReadRetTO readRetTO = new ReadRetTO();//通知返回的结果值
    readRetTO.getBytesList().add(bytes);
    readRetTO.setStatus(ReadRetTO.Status.SUCCESS);

    // An empty value holds no packet, so a read of the characteristic is requested instead of
    // unpacking.
    if (characteristic.getValue().length == 0) {
      gatt.readCharacteristic(characteristic);
      return;
    }

    HBPackageData hbPackageData = new HBPackageData();
    try {

      Log.d(tag, "read data");
      // A CRC or size error reports to readEmitter and drops only this packet; packets already
      // buffered stay for the next end packet.
      hbPackageData.unPack(characteristic.getValue());
    } catch (CRCErrorException E) {

      if (readEmitter != null && !readEmitter.isDisposed()) {
        readEmitter.onError(E);
      }
      return;

    } catch (UnPackOutOfSizeException E) {

      if (readEmitter != null && !readEmitter.isDisposed()) {
        readEmitter.onError(E);
      }
      return;
    }

    //收到正确的数据开包并放入缓存
    notifyPackageDatas.add(hbPackageData);
    //判断是否为最后一个包
    if (hbPackageData.isEnd()) {
      //解码命令
      try {
        // The buffer is cleared after a decoded command, a null result or a CRC error, so the next
        // command starts from an empty buffer.
        HBCommand hbCommand = HBCommandCoder.decodeCommand(notifyPackageDatas);
        if (hbCommand != null) {
          //如果命令不为空
          //清空缓存数据
          notifyPackageDatas.clear();
          readRetTO.setStringData(hbCommand.getSource());
          if (readEmitter != null && !readEmitter.isDisposed()) {
            readEmitter.onNext(readRetTO);
          }
        } else {
          //否则，命令为空
          notifyPackageDatas.clear();
          if (readEmitter != null && !readEmitter.isDisposed()) {
            readEmitter.onError(new Throwable("read failure"));
          }
        }
      } catch (CRCErrorException E) {
        //清空缓存数据
        notifyPackageDatas.clear();
        if (readEmitter != null && !readEmitter.isDisposed()) {
          readEmitter.onError(E);
        }
      }
    } else {
      // A packet that is not the last one triggers a read of the same characteristic.
      gatt.readCharacteristic(characteristic);
    }
  }
}
