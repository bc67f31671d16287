/*
 * Runs one Bluetooth LE lock connection by turning Android GATT requests into RxJava streams,
 * using this same object as the GATT callback. Each stream-returning operation stores its emitter
 * in a field on subscribe and starts a GATT request. The callback methods later emit to, complete
 * or fail whichever emitter is stored at that moment. Connecting runs connectGatt, then service
 * discovery, then notification setup, and only then does the connect stream emit. Writes send one
 * chunk at a time: the writer thread blocks on a queue until the write callback hands it the next
 * chunk. Data from reads or notifications is unpacked into packets and collected until an end
 * packet, then decoded into a command whose source string is emitted.
 */
package com.syvoro.blelibrary.newble.strategy;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.syvoro.blelibrary.BleOperator;
import com.syvoro.blelibrary.HBCommandCoder;
import com.syvoro.blelibrary.OnConnectionStateChangeListener;
import com.syvoro.blelibrary.OnOperatorActionListener;
import com.syvoro.blelibrary.Utils.HexUtils;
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
import io.reactivex.disposables.Disposable;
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
 * 第四代智能锁
 */
public class BleForthComplexLock extends BluetoothGattCallback implements BleLockStrategy, OnOperatorActionListener {

    /**
     * One service holds the write, notify and polled read characteristics. The read
     * characteristic's UUID comes from BLEConfig rather than from this class.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("0000fee8-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_UUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");
    private static final String tag = "BleForthComplexLock";
    /**
     * Volatile because the io-thread loops in readCommand and writeData read this field while
     * disconnect and the GATT callbacks write it, sometimes to null.
     */
    private volatile BluetoothGatt gatt;//对应某个锁实例

    /**
     * Each emitter field holds only the most recent subscription. Subscribing again replaces it,
     * so callbacks reach just the latest subscriber. readEmitter is set by both readData and
     * notifyData.
     */
    private ObservableEmitter<ConnectRetTO> connectEmitter;
    private ObservableEmitter<DisconnectRetTO> disconnectEmitter;
    private ObservableEmitter<WriteRetTO> writeEmitter;
    private ObservableEmitter<ReadRetTO> readEmitter;
    private ObservableEmitter<ReadRetTO> notifyMultiEmitter;
    private OnConnectionStateChangeListener mOnConnectionStateChangeListener;
    /**
     * Hands chunks from onCharacteristicWrite to the blocked writer loop in writeData, so only one
     * characteristic write is in flight at a time.
     */
    private BlockingQueue<byte[]> writeQueue = new LinkedBlockingQueue<>();
    /**
     * Collects unpacked packets from reads and notifications until one is marked as the end. It is
     * cleared after a decode attempt, but not when unpacking a packet fails.
     */
    private List<HBPackageData> notifyPackageDatas = new ArrayList<>();

    /**
     * Chunks not yet handed to the writer. writeData polls the first one and onCharacteristicWrite
     * polls the rest.
     */
    private Queue<byte[]> bytesList;

    private BleOperator bleOperator = new BleOperator();
    private List<HBPackageData> readPackageDatas = new ArrayList<>();

    public BleForthComplexLock() {
        // Registering this object as the listener routes the operator's action results into
        // readEmitter through onAction.
        bleOperator.setOnOperatorActionListener(this);
    }


    @Override
    public Observable<ConnectRetTO> connect(final ConnectTO connectTO) {
        return Observable.create(new ObservableOnSubscribe<ConnectRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<ConnectRetTO> emitter) throws Exception {
                connectEmitter = emitter;
                // The callback argument is this object, so every GATT event for the connection
                // lands in the overrides below. The field gets the handle at once, so the timeout
                // fallback can close it.
                gatt = connectTO.getDevice().connectGatt(connectTO.getContext(), connectTO.isAutoConnect(), BleForthComplexLock.this);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(connectTO.getTimeoutSecond(), TimeUnit.SECONDS, AndroidSchedulers.mainThread(),
                        new ObservableSource<ConnectRetTO>() {
                            @Override
                            public void subscribe(Observer<? super ConnectRetTO> observer) {
                                // On timeout the subscriber gets a TIMEOUT result instead of an
                                // error. The pending GATT is closed, and the original emitter is
                                // completed if it is still live.
                                ConnectRetTO connectRetTO = new ConnectRetTO();
                                connectRetTO.setStatus(ConnectRetTO.Status.TIMEOUT);
                                if (gatt != null) {
                                    gatt.close();
                                }
                                Observable.just(connectRetTO).subscribe(observer);
                                //after timeout ,not response anymore, just complete
                                if (!connectEmitter.isDisposed()) {
                                    connectEmitter.onComplete();
                                }

                            }
                        });
    }


    @Override
    public Observable<DisconnectRetTO> disconnect(DisconnectTO disconnectTO) {
        return Observable.create(new ObservableOnSubscribe<DisconnectRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<DisconnectRetTO> emitter) throws Exception {
                // Emits and completes right away. A later success branch in
                // onConnectionStateChange therefore finds this emitter already disposed and sends
                // nothing twice.
                disconnectEmitter = emitter;
                // Closing the GATT and setting it to null also stops the polling loop in
                // readCommand. A link that dropped has already closed and cleared it.
                if (gatt != null) {
                    gatt.close();
                    gatt = null;
                }
                emitter.onNext(new DisconnectRetTO());
                emitter.onComplete();
                Log.i(tag, "disconnected");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<WriteRetTO> writeData(final WriteTO writeTO) {
        return Observable.create(new ObservableOnSubscribe<WriteRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<WriteRetTO> emitter) throws Exception {
                writeEmitter = emitter;
                BluetoothGattService writeService = gatt.getService(SERVICE_UUID);
                if (writeService == null) {
                    emitter.onError(new Throwable("ble write service not found"));
                    return;
                }
                BluetoothGattCharacteristic writeCharacteristic = writeService.getCharacteristic(WRITE_UUID);
                if (writeCharacteristic == null) {
                    emitter.onError(new Throwable("ble write characteristic not found"));
                    return;
                }

                //取出要写的所有数据
                bytesList = new LinkedList<>(writeTO.getBytesList());
                // chunkCount fixes the number of loop passes. With three chunks, the loop writes
                // chunk one and blocks. It then takes chunk two and chunk three as
                // onCharacteristicWrite queues them, and exits when chunkCount reaches zero. The
                // callback that then polls an empty list emits the success.
                int chunkCount = bytesList.size();
                byte[] poll = bytesList.poll();
                // An empty chunk list returns without emitting anything, so the subscriber
                // receives the TIMEOUT result from the fallback once timeoutSecond passes.
                if (poll == null) {
                    return;
                }
                // Clearing first discards anything left in the queue from an earlier write, so
                // take() only returns chunks of this write.
                writeQueue.clear();
                writeQueue.add(poll);
                do {
                    try {
                        // Blocks the io thread until onCharacteristicWrite adds the next chunk, or
                        // the wake-up array added on failure.
                        byte[] value = writeQueue.take();//取出数据
                        // After a timeout or a write error, the emitter is disposed and the loop
                        // stops before writing again.
                        if (emitter.isDisposed()) {
                            return;
                        }
                        writeCharacteristic.setValue(value);
                        gatt.writeCharacteristic(writeCharacteristic);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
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
                                // As with connect, a timeout gives a TIMEOUT result rather than an
                                // error, but the GATT is left open.
                                Log.i(tag, "write timeout");
                                WriteRetTO writeRetTO = new WriteRetTO();
                                writeRetTO.setStatus(WriteRetTO.Status.TIMEOUT);
                                Observable.just(writeRetTO).subscribe(observer);
                                //after timeout ,not response anymore, just complete
                                if (!writeEmitter.isDisposed()) {
                                    writeEmitter.onComplete();
                                }

                            }
                        });
    }


    @Override
    public Observable<ReadRetTO> readData(ReadTO readTO) {
        // Unlike connect and write, this timeout has no fallback. If no result arrives within
        // timeoutSecond, or a later gap between results is that long, the stream ends with a
        // TimeoutException.
        return Observable.create(new ObservableOnSubscribe<ReadRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<ReadRetTO> emitter) throws Exception {
                readEmitter = emitter;
                // Does not return while polling runs, so this subscribe call occupies an io thread
                // for the life of the connection. Results arrive through onCharacteristicRead and
                // readData, not from this call.
                readCommand();

            }
        })
                .timeout(readTO.getTimeoutSecond(), TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 每秒发起一次读请求，直到连接关闭
     */
    private void readCommand() {
        // This polls about once a second and blocks the io thread. The loop ends when disconnect
        // or a dropped link sets gatt to null, or when this read subscription is disposed or
        // interrupted.
        ObservableEmitter<ReadRetTO> emitter = readEmitter;
        BluetoothGatt current;
        // Copying the field into current on each pass keeps the handle non-null for the whole
        // pass, even if another thread sets gatt to null meanwhile.
        while ((current = gatt) != null && !emitter.isDisposed()) {
            readPackageDatas.clear();
            BluetoothGattService readService = current.getService(BleForthComplexLock.SERVICE_UUID);
            if (readService == null) {
                readEmitter.onError(null);
                return;
            }
            BluetoothGattCharacteristic readCharacteristic = readService.getCharacteristic(BLEConfig.READ_UUID);
            if (readCharacteristic == null) {
                readEmitter.onError(null);
                return;
            }
            // Only issues the request. The value arrives in onCharacteristicRead, which unpacks it
            // and, for a non-final packet, requests the next read itself.
            current.readCharacteristic(readCharacteristic);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
        }
        onError(12);
    }

    @Override
    public Observable<ReadRetTO> notifyData(ReadTO readTO) {
        return Observable.create(new ObservableOnSubscribe<ReadRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<ReadRetTO> emitter) throws Exception {
                // Takes over readEmitter, so decoded notification results and onAction results go
                // to this stream, and an earlier readData subscriber stops receiving them.
                readEmitter = emitter;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ReadRetTO> notifyDataMulti(ReadTO readTO) {
        return Observable.create(new ObservableOnSubscribe<ReadRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<ReadRetTO> emitter) throws Exception {
                // Receives decoded commands alongside readEmitter. It is the only stream told
                // about unpack, CRC and decode failures, and any such error ends it, so a fresh
                // subscription is needed afterward.
                notifyMultiEmitter = emitter;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void registerOnConnectionStateChangeListener(OnConnectionStateChangeListener listener) {
        mOnConnectionStateChangeListener = listener;
    }

    /**
     * Uses the gatt field, not a callback argument. It runs from onServicesDiscovered before the
     * connect stream emits, so its failures reach only read or notify streams already subscribed,
     * and connect still reports success.
     */
    private void enableNotification(final boolean enable) {
        BluetoothGattService notifyService = gatt.getService(SERVICE_UUID);
        if (notifyService == null) {
            if (readEmitter != null && !readEmitter.isDisposed()) {
                readEmitter.onError(new Throwable("ble notify service not found"));
            }
            if (notifyMultiEmitter != null && !notifyMultiEmitter.isDisposed()) {
                notifyMultiEmitter.onError(new Throwable("ble notify service not found"));
            }
            return;
        }

        BluetoothGattCharacteristic notifyCharacteristic = notifyService.getCharacteristic(NOTIFY_UUID);
        if (notifyCharacteristic == null) {
            if (readEmitter != null && !readEmitter.isDisposed()) {
                readEmitter.onError(new Throwable("ble notify characteristic not found"));
            }
            if (notifyMultiEmitter != null && !notifyMultiEmitter.isDisposed()) {
                notifyMultiEmitter.onError(new Throwable("ble notify characteristic not found"));
            }
            return;
        }
        // Enabling notification on the local side only lets the phone deliver incoming values. The
        // descriptor write below asks the device to start sending them.
        if (!gatt.setCharacteristicNotification(notifyCharacteristic, enable)) {
            if (readEmitter != null && !readEmitter.isDisposed()) {
                readEmitter.onError(new Throwable("enable notify failed"));
            }
            if (notifyMultiEmitter != null && !notifyMultiEmitter.isDisposed()) {
                notifyMultiEmitter.onError(new Throwable("enable notify failed"));
            }
            return;
        }
        // The client configuration descriptor gets the enable or disable value. forEach runs
        // synchronously here because no scheduler is involved, so the dispose below only releases
        // the subscription.
        Disposable disposable = Observable.fromIterable(notifyCharacteristic.getDescriptors())
                .filter(new Predicate<BluetoothGattDescriptor>() {
                    @Override
                    public boolean test(BluetoothGattDescriptor descriptor) throws Exception {
                        // Only the client configuration descriptor is written. Null entries are
                        // skipped so getUuid cannot throw.
                        return descriptor != null && BLEConfig.CLIENT_CONFIG_UUID.equals(descriptor.getUuid());
                    }
                }).forEach(new Consumer<BluetoothGattDescriptor>() {
                    @Override
                    public void accept(BluetoothGattDescriptor descriptor) throws Exception {
                        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    }
                });
        disposable.dispose();
    }


    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // A clean disconnect completes a pending disconnect stream if it is still live. If
        // disconnect() has already emitted and completed, nothing is sent here.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DisconnectRetTO disconnectRetTO = new DisconnectRetTO();
                if (disconnectEmitter != null && !disconnectEmitter.isDisposed()) {
                    disconnectEmitter.onNext(disconnectRetTO);
                    disconnectEmitter.onComplete();
                }
            } else {
                // A disconnect with a non-success status closes the GATT here and clears the
                // field, and the disconnect stream and any pending connect end with an error.
                gatt.close();
                if (this.gatt == gatt) this.gatt = null;
                if (disconnectEmitter != null && !disconnectEmitter.isDisposed()) {
                    disconnectEmitter.onError(new Throwable("disconnect failure"));
                }
                if (connectEmitter != null && !connectEmitter.isDisposed()) {
                    connectEmitter.onError(new Throwable("connect failure"));
                }
            }
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A successful connection does not finish connect. discoverServices leads to
                // onServicesDiscovered, which enables notifications and then emits.
                gatt.discoverServices();
            } else {
                gatt.close();
                // A connection that reports CONNECTED with a failure status fails the pending
                // connect after closing the GATT.
                if (!connectEmitter.isDisposed()) {
                    connectEmitter.onError(new Throwable("connect failure"));
                }
            }
        }

        // The listener sees every state change, including failed ones, after the emitters above
        // have been handled.
        if (mOnConnectionStateChangeListener != null) {
            mOnConnectionStateChangeListener.onConnectionStateChange(gatt, status, newState);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Notifications are enabled before the connect result is emitted, so a subscriber
            // acting on that result finds them requested.
            enableNotification(true);
            ConnectRetTO connectRetTO = new ConnectRetTO();
            connectRetTO.setGatt(gatt);
            // Only reached with GATT_SUCCESS, so the converted status is always the one for that
            // code.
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

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {// notify
        Log.i(tag, "onCharacteristicChanged");
        super.onCharacteristicChanged(gatt, characteristic);

        readData(gatt, characteristic);

    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i(tag, "onCharacteristicRead");
        super.onCharacteristicRead(gatt, characteristic, status);
        // Only used for logging. The data itself is taken from the characteristic again in
        // readData.
        String result = HexUtils.byteArrayToString(characteristic.getValue());
        Log.d(tag, gatt.getDevice().getName() + "   recieved " + result + " status: " + status);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            readData(gatt, characteristic);
        } else {
            // A read that fails skips readData, so packets gathered so far stay in
            // notifyPackageDatas and no further read is requested.
            onError(20);
        }
    }

    /**
     * Reassembles a multi-packet message. For a message split over three packets, packets one and
     * two are unpacked, appended, and each triggers another readCharacteristic. Packet three has
     * its end flag set, so all three are decoded together and the list is cleared.
     */
    private void readData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        ReadRetTO readRetTO = new ReadRetTO();
        // The result carries only this packet's raw bytes. Earlier packets reach the subscriber
        // only through the decoded string.
        List<byte[]> dataList = readRetTO.getBytesList();
        dataList.add(data);
        readRetTO.setStatus(ReadRetTO.Status.SUCCESS);


        HBPackageData packageData = new HBPackageData();
        try {
            Log.d(tag, "read data");
            packageData.unPack(characteristic.getValue());
        } catch (CRCErrorException e) {
            // A packet that fails to unpack is dropped without requesting another read. Earlier
            // packets stay in the list, and only the multi-notify stream learns of the error.
            if (notifyMultiEmitter != null && !notifyMultiEmitter.isDisposed()) {
                notifyMultiEmitter.onError(e);
            }
            return;
        } catch (UnPackOutOfSizeException e) {
            if (notifyMultiEmitter != null && !notifyMultiEmitter.isDisposed()) {
                notifyMultiEmitter.onError(e);
            }
            return;
        }

        notifyPackageDatas.add(packageData);
        if (packageData.isEnd()) {
            Log.d(tag, "read data end---" + notifyPackageDatas.size());
            try {
                // Decodes the whole list, not just this packet, so packets from separate messages
                // would mix if one was left over from a failed read.
                HBCommand command = HBCommandCoder.decodeCommand(notifyPackageDatas);
                if (command != null) {
                    notifyPackageDatas.clear();
                    readRetTO.setStringData(command.getSource());
                    if (notifyMultiEmitter != null && !notifyMultiEmitter.isDisposed()) {
                        notifyMultiEmitter.onNext(readRetTO);
                    }
                    if (readEmitter != null && !readEmitter.isDisposed()) {
                        readEmitter.onNext(readRetTO);
                    }
                } else {
                    // A null command also clears the list, so the next message starts fresh.
                    // readEmitter is not told about this failure.
                    notifyPackageDatas.clear();
                    if (notifyMultiEmitter != null && !notifyMultiEmitter.isDisposed()) {
                        notifyMultiEmitter.onError(new Throwable("read failure"));
                    }
                }
            } catch (CRCErrorException e) {
                Log.d(tag, "read data end error---" + notifyPackageDatas.size());
                notifyPackageDatas.clear();
                if (notifyMultiEmitter != null && !notifyMultiEmitter.isDisposed()) {
                    notifyMultiEmitter.onError(e);
                }
            }
        } else {
            // 还有数据, 继续读
            gatt.readCharacteristic(characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i(tag, "write status" + status);
        super.onCharacteristicWrite(gatt, characteristic, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {

            //发送完数据，判断队列是否存在数据，存在则继续发送
            byte[] poll = bytesList.poll();
            Log.i(tag, "write bytes size" + bytesList.size());
            // poll is null only when the chunk just acknowledged was the last one, so the write
            // stream succeeds at this point.
            if (poll == null) {
                //写入完毕
                WriteRetTO writeRetTO = new WriteRetTO();
                writeRetTO.setStatus(WriteRetTO.Status.SUCCESS);
                if (!writeEmitter.isDisposed()) {
                    writeEmitter.onNext(writeRetTO);
                    writeEmitter.onComplete();
                }
                Log.i(tag, "write success");
            } else {
                Log.i(tag, "write ing");
                // Releases the writer loop in writeData, which is blocked on take() waiting for
                // exactly this chunk.
                writeQueue.add(poll);
            }

        } else {
            Log.i(tag, "write fail");
            // A failed chunk closes the connection, clears the field, and ends the write with an
            // error, and the remaining chunks are never sent.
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

    @Override
    public void onAction(int action, String result) {
        ReadRetTO readRetTO = new ReadRetTO();
        switch (action) {
            case 3:
                readRetTO.setStatus(ReadRetTO.Status.SUCCESS);
                readRetTO.setStringData(result);
                if (!readEmitter.isDisposed()) {
                    readEmitter.onNext(readRetTO);
                }
                break;
            case 20:
            case 21:
            case 24:
                readRetTO.setStatus(ReadRetTO.Status.FAILURE);
                readRetTO.setStringData(result);
                if (!readEmitter.isDisposed()) {
                    readEmitter.onNext(readRetTO);
                }
                break;
            case 23:
                readRetTO.setStatus(ReadRetTO.Status.TIMEOUT);
                readRetTO.setStringData(result);
                if (!readEmitter.isDisposed()) {
                    readEmitter.onNext(readRetTO);
                    readEmitter.onComplete();
                }
                break;
        }
    }

    @Override
    public void onError(int action) {

    }
}
