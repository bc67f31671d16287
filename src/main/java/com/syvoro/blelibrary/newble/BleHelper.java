/*
 * Forwards each BleLockStrategy call unchanged to the strategy given to the constructor, so
 * connect, disconnect, read, write and notification behaviour depends entirely on which strategy
 * is wrapped. Each method returns the delegate's Observable as is. BleHelper adds no state,
 * threading or error handling of its own.
 */
package com.syvoro.blelibrary.newble;

import com.syvoro.blelibrary.OnConnectionStateChangeListener;
import com.syvoro.blelibrary.newble.dto.ConnectRetTO;
import com.syvoro.blelibrary.newble.dto.ConnectTO;
import com.syvoro.blelibrary.newble.dto.DisconnectRetTO;
import com.syvoro.blelibrary.newble.dto.DisconnectTO;
import com.syvoro.blelibrary.newble.dto.ReadRetTO;
import com.syvoro.blelibrary.newble.dto.ReadTO;
import com.syvoro.blelibrary.newble.dto.WriteRetTO;
import com.syvoro.blelibrary.newble.dto.WriteTO;
import com.syvoro.blelibrary.newble.strategy.BleLockStrategy;

import io.reactivex.Observable;

public class BleHelper implements BleLockStrategy {

    private BleLockStrategy bleLockStrategy;

    /**
     * A null strategy is accepted here and fails with NullPointerException only on the first
     * forwarded call.
     */
    public BleHelper(BleLockStrategy bleLockStrategy) {
        this.bleLockStrategy = bleLockStrategy;
    }

    @Override
    public Observable<ConnectRetTO> connect(ConnectTO dto) {
        return bleLockStrategy.connect(dto);
    }

    @Override
    public Observable<DisconnectRetTO> disconnect(DisconnectTO dto) {
        return bleLockStrategy.disconnect(dto);
    }

    @Override
    public Observable<WriteRetTO> writeData(WriteTO dto) {
        return bleLockStrategy.writeData(dto);
    }

    @Override
    public Observable<ReadRetTO> readData(ReadTO dto) {
        return bleLockStrategy.readData(dto);
    }

    @Override
    public Observable<ReadRetTO> notifyData(ReadTO dto) {
        return bleLockStrategy.notifyData(dto);
    }

    /**
     * notifyData and notifyDataMulti take the same ReadTO; whatever separates them lies entirely
     * in the wrapped strategy.
     */
    @Override
    public Observable<ReadRetTO> notifyDataMulti(ReadTO dto) {
        return bleLockStrategy.notifyDataMulti(dto);
    }

    @Override
    public void registerOnConnectionStateChangeListener(OnConnectionStateChangeListener listener) {
        bleLockStrategy.registerOnConnectionStateChangeListener(listener);
    }
}
