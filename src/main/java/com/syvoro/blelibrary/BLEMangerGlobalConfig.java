/*
 * Holds one shared set of BLE timeouts, lazily created through a holder class and read through
 * getInstance. BleLockSearcher reads the scan timeout when a search is started without an explicit
 * timeout. The other three values are only stored and returned here.
 */
package com.syvoro.blelibrary;

public class BLEMangerGlobalConfig{
    /**
     * 10 * 1000 = 10000, passed unchanged to WatcherDog.startWatch by the searchBike overloads
     * that take no timeout.
     */
    private long scanBleTimeout = 10 * 1000;
    private long connectBleTimeout = 3500;
    private long readBleTimeout = 3500;
    private long sendBleTimeout = 3500;


    /**
     * Private, so SingleHolder.INSTANCE is the only instance.
     */
    private BLEMangerGlobalConfig() {

    }

    public static BLEMangerGlobalConfig getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * The JVM initializes this class the first time getInstance reads INSTANCE, so creation is
     * lazy and happens exactly once.
     */
    private static class SingleHolder {
        private static final BLEMangerGlobalConfig INSTANCE = new BLEMangerGlobalConfig();
    }

    public long getScanBleTimeout() {
        return scanBleTimeout;
    }

    /**
     * Only searches started after this call see the new value, because a running search was given
     * its timeout when it started.
     */
    public void setScanBleTimeout(long scanBleTimeout) {
        this.scanBleTimeout = scanBleTimeout;
    }

    public long getReadBleTimeout() {
        return readBleTimeout;
    }

    public void setReadBleTimeout(long readBleTimeout) {
        this.readBleTimeout = readBleTimeout;
    }

    public long getSendBleTimeout() {
        return sendBleTimeout;
    }

    public void setSendBleTimeout(long sendBleTimeout) {
        this.sendBleTimeout = sendBleTimeout;
    }

    public long getConnectBleTimeout() {
        return connectBleTimeout;
    }

    public void setConnectBleTimeout(long connectBleTimeout) {
        this.connectBleTimeout = connectBleTimeout;
    }
}
