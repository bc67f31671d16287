/*
 * Drives a lock over one GATT service with a write characteristic and a notify characteristic,
 * turning Android GATT callbacks into RxJava Observables. Each public operation returns an
 * Observable whose subscribe stores its emitter in a field, and the callbacks on this same object
 * later emit to, complete or fail that stored emitter. A connect opens the GATT; a successful
 * connection triggers service discovery, and only after discovery are notifications enabled and
 * the connect result emitted. Writes send one packet at a time: an io thread blocks on writeQueue,
 * and onCharacteristicWrite hands it the next packet after each successful write. Incoming
 * notifications reach the one-shot read stream and the open-ended multi stream.
 */
package com.syvoro.blelibrary.newble.strategy;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.syvoro.blelibrary.OnConnectionStateChangeListener;
import com.syvoro.blelibrary.config.BLEConfig;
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

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Serves both as the strategy and as the callback passed to connectGatt, so every event for the
 * connected device arrives in the methods below and shares the emitter fields.
 */
public class BleFifthLock extends BluetoothGattCallback implements BleLockStrategy {

    private static final String tag = "BleFifthLock";

    private static final UUID SERVICE_UUID = UUID.fromString("0000fee9-0000-1000-8000-00805f9b34fb");

    private static final UUID WRITE_UUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");

    private static final UUID NOTIFY_UUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");

    private OnConnectionStateChangeListener mOnConnectionStateChangeListener;    // 状态改变监听器接口
    private BluetoothGatt gatt;

    /**
     * Replaced on each connect subscription, so only the latest subscriber receives the result
     * from the callbacks.
     */
    private ObservableEmitter<ConnectRetTO> connectEmitter;

    private ObservableEmitter<WriteRetTO> writeEmitter;

    private ObservableEmitter<ReadRetTO> readEmitter;

    /**
     * Receives every notification; it is never completed here, only failed when enabling
     * notifications fails.
     */
    private ObservableEmitter<ReadRetTO> notifyMultiEmitter;

    private ObservableEmitter<DisconnectRetTO> disconnectEmitter;

    /**
     * Packets not yet handed to writeQueue, rebuilt on each write subscription and polled by
     * onCharacteristicWrite.
     */
    private Queue<byte[]> bytesList;

    /**
     * Passes the next packet from the GATT callback thread to the writer loop blocked on the io
     * thread; an empty array is added only to wake that loop.
     */
    private BlockingQueue<byte[]> writeQueue = new LinkedBlockingQueue<>();

    @Override
    public Observable<ConnectRetTO> connect(final ConnectTO connectTO) {
        return Observable
                .create(new ObservableOnSubscribe<ConnectRetTO>() {
                    @Override
                    public void subscribe(ObservableEmitter<ConnectRetTO> e) {
                        BleFifthLock.this.connectEmitter = e;
                        // This object is the callback, so the outcome arrives later through
                        // onConnectionStateChange and onServicesDiscovered, not from this call.
                        gatt = connectTO.getDevice().connectGatt(connectTO.getContext(), connectTO.isAutoConnect(), BleFifthLock.this);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(connectTO.getTimeoutSecond(), TimeUnit.SECONDS, AndroidSchedulers.mainThread(),
                        new ObservableSource<ConnectRetTO>() {
                            @Override
                            public void subscribe(Observer<? super ConnectRetTO> observer) {
                                ConnectRetTO connectRetTO = new ConnectRetTO();
                                connectRetTO.setStatus(ConnectRetTO.Status.TIMEOUT);
                                // The field can still be null if the timeout fires before
                                // connectGatt has returned.
                                if (gatt != null) {
                                    gatt.close();
                                }
                                Observable.just(connectRetTO).subscribe(observer);
                            }
                        });
    }

    @Override
    public Observable<DisconnectRetTO> disconnect(final DisconnectTO disconnectTO) {
        return Observable
                .create(new ObservableOnSubscribe<DisconnectRetTO>() {
                    @Override
                    public void subscribe(ObservableEmitter<DisconnectRetTO> e) {
                        BleFifthLock.this.disconnectEmitter = e;
                        if (gatt != null) {
                            // Disconnecting is asynchronous; the result is emitted from
                            // onConnectionStateChange with STATE_DISCONNECTED, which gets the
                            // handle as its own parameter, so the field can be cleared right away.
                            gatt.disconnect();
                            gatt = null;
                        }
                        Log.i(tag, "disconnected");
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<WriteRetTO> writeData(final WriteTO writeTO) {
        return Observable
                .create(new ObservableOnSubscribe<WriteRetTO>() {
                    @Override
                    public void subscribe(ObservableEmitter<WriteRetTO> e) {
                        BleFifthLock.this.writeEmitter = e;
                        // Relies on services already discovered during connect.
                        BluetoothGattService service = gatt.getService(SERVICE_UUID);
                        if (null == service) {
                            e.onError(new Throwable("ble write service not found"));
                            return;
                        }
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(WRITE_UUID);
                        if (null == characteristic) {
                            e.onError(new Throwable("ble write characteristic not found"));
                            return;
                        }
                        // Copies the caller's list so that polling packets here and in
                        // onCharacteristicWrite leaves the original untouched.
                        bytesList = new LinkedList<>(writeTO.getBytesList());
                        // Counts loop passes. With 3 packets: packet 1 is seeded and written; the
                        // count drops to 2 and take blocks until onCharacteristicWrite queues
                        // packet 2; then to 1 for packet 3; then to 0 and the loop ends, while the
                        // last write callback finds bytesList empty and emits SUCCESS.
                        int packetCount = bytesList.size();
                        byte[] firstData = bytesList.poll();
                        // An empty packet list emits nothing, so that stream ends only through the
                        // timeout fallback.
                        if (null == firstData) return;
                        // Drops values left over from an earlier write, such as a wake-up array.
                        writeQueue.clear();
                        writeQueue.add(firstData);
                        // each further packet is queued by onCharacteristicWrite once the previous write succeeded
                        do {
                            try {
                                byte[] value = writeQueue.take();
                                // After a timeout or a write failure the emitter is disposed, so
                                // the value just taken, including the empty wake-up array, is not
                                // written.
                                if (e.isDisposed()) {
                                    return;
                                }
                                characteristic.setValue(value);
                                gatt.writeCharacteristic(characteristic);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                                // Restores the interrupt flag and leaves without emitting
                                // anything.
                                Thread.currentThread().interrupt();
                                return;
                            }
                        } while (--packetCount > 0);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(writeTO.getTimeoutSecond(), TimeUnit.SECONDS, AndroidSchedulers.mainThread(),
                        new ObservableSource<WriteRetTO>() {
                            @Override
                            public void subscribe(Observer<? super WriteRetTO> observer) {
                                WriteRetTO writeRetTO = new WriteRetTO();
                                writeRetTO.setStatus(WriteRetTO.Status.TIMEOUT);
                                Observable.just(writeRetTO).subscribe(observer);
                            }
                        });
    }

    @Override
    public Observable<ReadRetTO> readData(ReadTO readTO) {
        return null;
    }

    @Override
    public Observable<ReadRetTO> notifyData(ReadTO readTO) {
        return Observable
                .create(new ObservableOnSubscribe<ReadRetTO>() {
                    @Override
                    public void subscribe(ObservableEmitter<ReadRetTO> e) {
                        // Only stores the emitter; notifications are turned on by
                        // enableNotification during connect, so this stream emits once the next
                        // notification arrives.
                        BleFifthLock.this.readEmitter = e;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ReadRetTO> notifyDataMulti(ReadTO readTO) {
        return Observable
                .create(new ObservableOnSubscribe<ReadRetTO>() {
                    @Override
                    public void subscribe(ObservableEmitter<ReadRetTO> e) {
                        // Same as notifyData, but onCharacteristicChanged keeps emitting to this
                        // emitter and never completes it.
                        BleFifthLock.this.notifyMultiEmitter = e;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void registerOnConnectionStateChangeListener(OnConnectionStateChangeListener l) {
        mOnConnectionStateChangeListener = l;
    }

    /**
     * Called with true from onServicesDiscovered; failures go to whichever notify emitters are
     * live, not to the connect stream.
     */
    private void enableNotification(final boolean enable) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (null == service) {
            if (null != readEmitter && !readEmitter.isDisposed())
                readEmitter.onError(new Throwable("ble notify service not found"));
            if (null != notifyMultiEmitter && !notifyMultiEmitter.isDisposed())
                notifyMultiEmitter.onError(new Throwable("ble notify service not found"));
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(NOTIFY_UUID);
        if (null == characteristic) {
            if (null != readEmitter && !readEmitter.isDisposed())
                readEmitter.onError(new Throwable("ble notify characteristic not found"));

            if (null != notifyMultiEmitter && !notifyMultiEmitter.isDisposed())
                notifyMultiEmitter.onError(new Throwable("ble notify characteristic not found"));
            return;
        }
        // This only turns on local delivery of notifications; the peripheral is told to send them
        // by the descriptor write below.
        if (!gatt.setCharacteristicNotification(characteristic, enable)) {
            if (null != readEmitter && !readEmitter.isDisposed())
                readEmitter.onError(new Throwable("enable notify failed"));

            if (null != notifyMultiEmitter && !notifyMultiEmitter.isDisposed())
                notifyMultiEmitter.onError(new Throwable("enable notify failed"));
            return;
        }

        // write the notification value to the client configuration descriptor of the characteristic
        Observable.fromIterable(characteristic.getDescriptors()).filter(new Predicate<BluetoothGattDescriptor>() {
            @Override
            public boolean test(BluetoothGattDescriptor descriptor) {
                return descriptor != null && BLEConfig.CLIENT_CONFIG_UUID.equals(descriptor.getUuid());
            }
        }).forEach(new Consumer<BluetoothGattDescriptor>() {
            @Override
            public void accept(BluetoothGattDescriptor descriptor) {
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }).dispose();
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // A clean disconnect closes the gatt and completes the disconnect stream. A disconnect with
        // an error status closes and clears the gatt and fails the disconnect stream and any
        // pending connect.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                gatt.close();
                DisconnectRetTO disconnectRetTO = new DisconnectRetTO();
                if (null != disconnectEmitter && !disconnectEmitter.isDisposed()) {
                    disconnectEmitter.onNext(disconnectRetTO);
                    disconnectEmitter.onComplete();
                }
            } else {
                gatt.close();
                // Compares with the field so that a newer connection's handle stored there is not
                // cleared by an event from an older one.
                if (this.gatt == gatt) this.gatt = null;
                if (null != disconnectEmitter && !disconnectEmitter.isDisposed())
                    disconnectEmitter.onError(new Throwable("disconnect failure"));
                if (null != connectEmitter && !connectEmitter.isDisposed())
                    connectEmitter.onError(new Throwable("connect failure"));
            }
        }

        // A successful connection does not emit yet; the connect result waits for
        // onServicesDiscovered.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // discover services
                gatt.discoverServices();
            } else {
                gatt.close();
                if (!connectEmitter.isDisposed()) {
                    connectEmitter.onError(new Throwable("connect failure"));
                }
            }
        }

        // The listener sees every state change after the emitters have been handled.
        if (null != mOnConnectionStateChangeListener) {
            mOnConnectionStateChangeListener.onConnectionStateChange(gatt, status, newState);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Called before emitting, so the notification descriptor write has already been issued
            // when subscribers see the connection.
            enableNotification(true);
            ConnectRetTO connectRetTO = new ConnectRetTO();
            connectRetTO.setGatt(gatt);
            // The status here is always GATT_SUCCESS because of the check above.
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
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.i(tag, "onCharacteristicChanged");
        super.onCharacteristicChanged(gatt, characteristic);
        byte[] value = characteristic.getValue();
        ReadRetTO readRetTO = new ReadRetTO();
        readRetTO.getBytesList().add(value);
        readRetTO.setStatus(ReadRetTO.Status.SUCCESS);
        // Decodes with the platform default charset.
        readRetTO.setStringData(new String(value));
        // The read stream takes only the first notification after subscription and then completes.
        if (null != readEmitter && !readEmitter.isDisposed()) {
            readEmitter.onNext(readRetTO);
            readEmitter.onComplete();
        }

        if (null != notifyMultiEmitter && !notifyMultiEmitter.isDisposed()) {
            notifyMultiEmitter.onNext(readRetTO);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Moves the next packet out of bytesList; null means the packet just confirmed was the
            // last one.
            byte[] firstData = bytesList.poll();
            if (null == firstData) {
                WriteRetTO writeRetTO = new WriteRetTO();
                writeRetTO.setStatus(WriteRetTO.Status.SUCCESS);
                if (!writeEmitter.isDisposed()) {
                    writeEmitter.onNext(writeRetTO);
                    writeEmitter.onComplete();
                }
            } else {
                // Unblocks the writer loop's take so it writes this packet.
                writeQueue.add(firstData);
            }
        } else {
            // A failed write closes the connection and clears the field only if it still holds
            // this handle.
            gatt.close();
            if (this.gatt == gatt) this.gatt = null;
            if (!writeEmitter.isDisposed()) {
                writeEmitter.onError(new Throwable("write failure"));
            }
            // When bytesList is empty, the loop has already written its last packet and exited, so
            // no wake-up is needed.
            if (!bytesList.isEmpty()) {
                // Wakes the writer loop, which sees the disposed emitter and returns.
                writeQueue.add(new byte[0]);
            }
        }
    }
}
