/*
 * Wraps the callback-based BleOperator in RxJava Observables for connect, disconnect, write and
 * read. Each operation's subscribe stores its emitter in a field and starts the operator call. The
 * operator later reports back through onAction or onError on this object, which turns the code
 * into a result object and completes the stored emitter. There is one emitter field per kind of
 * operation, so a new subscription of the same kind replaces the previous one. Work starts on the
 * io scheduler and results are delivered on the Android main thread.
 */
package com.syvoro.blelibrary.newble.strategy;

import com.syvoro.blelibrary.BleOperator;
import com.syvoro.blelibrary.OnConnectionStateChangeListener;
import com.syvoro.blelibrary.OnOperatorActionListener;
import com.syvoro.blelibrary.model.HBCommandWithPackage;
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
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 *
 * 原声蓝牙操作类
 */

public class BleOriginalLock implements BleLockStrategy, OnOperatorActionListener {

    /**
     * A single operator serves every operation, and the constructor registers this object as its
     * listener.
     */
    private BleOperator bleOperator = new BleOperator();

    /**
     * Holds the latest connect subscription's emitter. It is null until a connect is subscribed,
     * and it is completed later from onAction or onError.
     */
    private ObservableEmitter<ConnectRetTO> connectEmitter;

    private ObservableEmitter<DisconnectRetTO> disconnectEmitter;

    private ObservableEmitter<ReadRetTO> readEmitter;

    private ObservableEmitter<WriteRetTO> writeEmitter;

    public BleOriginalLock() {
        // Without this registration no operator result reaches onAction or onError, so connect,
        // write and read could only end by timeout.
        bleOperator.setOnOperatorActionListener(this);
    }

    @Override
    public Observable<ConnectRetTO> connect(final ConnectTO connectTO) {
        return Observable.create(new ObservableOnSubscribe<ConnectRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<ConnectRetTO> emitter) {
                connectEmitter = emitter;
                // The operator takes milliseconds, so for example 10 seconds becomes 10000.
                bleOperator.connectDevice(connectTO.getContext(), connectTO.getDevice(), connectTO.getTimeoutSecond() * 1000, connectTO.isAutoConnect());
            }
        }).timeout(connectTO.getTimeoutSecond(), TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DisconnectRetTO> disconnect(DisconnectTO to) {
        return Observable.create(new ObservableOnSubscribe<DisconnectRetTO>() {
            @Override
            public void subscribe(final ObservableEmitter<DisconnectRetTO> emitter) {
                disconnectEmitter = emitter;
                bleOperator.disConnect();
                try {
                    // The two-second pause blocks the io thread. An interrupt only logs and then
                    // falls through to emitting the result.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Emission is skipped if the subscriber disposed during the pause.
                if (!disconnectEmitter.isDisposed()) {
                    emitter.onNext(new DisconnectRetTO());
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<WriteRetTO> writeData(final WriteTO writeTO) {
        return Observable.create(new ObservableOnSubscribe<WriteRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<WriteRetTO> emitter) {
                writeEmitter = emitter;
                HBCommandWithPackage hbcwp = new HBCommandWithPackage(writeTO.getBytesList());
                bleOperator.sendCommand(hbcwp);
            }
        }).timeout(writeTO.getTimeoutSecond(), TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ReadRetTO> readData(final ReadTO to) {
        return Observable.create(new ObservableOnSubscribe<ReadRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<ReadRetTO> emitter) {
                readEmitter = emitter;
                bleOperator.readCommand();
            }
        }).timeout(to.getTimeoutSecond(), TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ReadRetTO> notifyData(final ReadTO to) {
        return null;
    }

    @Override
    public Observable<ReadRetTO> notifyDataMulti(final ReadTO to) {
        return null;
    }

    @Override
    public void registerOnConnectionStateChangeListener(OnConnectionStateChangeListener listener) {
        bleOperator.registerOnConnectionStateChangeListener(listener);
    }

    @Override
    public void onAction(int code, String result) {
        ConnectRetTO connectRet = new ConnectRetTO();
        // Action codes reported by BleOperator: connect (1, 10-12), write (2, 30, 31), read (3, 20-24)
        switch (code) {
            case 1:
                connectRet.setStatus(ConnectRetTO.Status.SUCCESS);
                if (!connectEmitter.isDisposed()) {
                    connectEmitter.onNext(connectRet);
                    connectEmitter.onComplete();
                } else {
                    // Nobody waits for this connection any more, so it is released.
                    bleOperator.disConnect();
                }
                break;
            case 10:
            case 12:
                connectRet.setStatus(ConnectRetTO.Status.FAILURE);
                if (!connectEmitter.isDisposed()) {
                    connectEmitter.onNext(connectRet);
                    connectEmitter.onComplete();
                }
                // Failure always releases the link, even when no subscriber waits, whereas success
                // disconnects only when nobody is waiting.
                bleOperator.disConnect();
                break;
            case 11:
                connectRet.setStatus(ConnectRetTO.Status.TIMEOUT);
                if (!connectEmitter.isDisposed()) {
                    connectEmitter.onNext(connectRet);
                    connectEmitter.onComplete();
                }
                bleOperator.disConnect();
                break;
            case 2:
                WriteRetTO writeRet = new WriteRetTO();
                writeRet.setStatus(WriteRetTO.Status.SUCCESS);
                if (!writeEmitter.isDisposed()) {
                    writeEmitter.onNext(writeRet);
                    writeEmitter.onComplete();
                }
                break;
            case 30:
                writeRet = new WriteRetTO();
                writeRet.setStatus(WriteRetTO.Status.FAILURE);
                if (!writeEmitter.isDisposed()) {
                    writeEmitter.onNext(writeRet);
                    writeEmitter.onComplete();
                }
                break;
            case 31:
                writeRet = new WriteRetTO();
                writeRet.setStatus(WriteRetTO.Status.TIMEOUT);
                if (!writeEmitter.isDisposed()) {
                    writeEmitter.onNext(writeRet);
                    writeEmitter.onComplete();
                }
                break;
            case 3:
                ReadRetTO readRet = new ReadRetTO();
                readRet.setStatus(ReadRetTO.Status.SUCCESS);
                // The operator's result string is passed on for success, failure and timeout
                // alike.
                readRet.setStringData(result);
                if (!readEmitter.isDisposed()) {
                    readEmitter.onNext(readRet);
                    readEmitter.onComplete();
                }
                break;
            case 20:
            case 21:
            case 24:
                readRet = new ReadRetTO();
                readRet.setStatus(ReadRetTO.Status.FAILURE);
                readRet.setStringData(result);
                if (!readEmitter.isDisposed()) {
                    readEmitter.onNext(readRet);
                    readEmitter.onComplete();
                }
                break;
            case 23:
                readRet = new ReadRetTO();
                readRet.setStatus(ReadRetTO.Status.TIMEOUT);
                readRet.setStringData(result);
                if (!readEmitter.isDisposed()) {
                    readEmitter.onNext(readRet);
                    readEmitter.onComplete();
                }
                break;
        }
    }

    @Override
    public void onError(int errorCode) {
        // Pending connect, read and write emitters receive the error code.
        signalError(connectEmitter, errorCode);
        signalError(readEmitter, errorCode);
        signalError(writeEmitter, errorCode);
        // The link is dropped after the subscribers have been told of the error.
        bleOperator.disConnect();
    }

    private void signalError(ObservableEmitter<?> emitter, int errorCode) {
        // The null check covers operations that were never started, and the disposed check covers
        // ones already finished or timed out. For example, code 5 yields the message "BLE operator
        // error code 5".
        if (emitter != null && !emitter.isDisposed()) {
            emitter.onError(new Exception("BLE operator error code " + errorCode));
        }
    }
}
