/*
 * Tests BleLockSearcher against Robolectric's Bluetooth adapter. startScan() registers one LE scan
 * callback, which the test takes and feeds devices into by hand, and searchBike reports either the
 * matching device or an error code on SearchBikeCallback, delivered once the main looper is idled.
 * results holds, in order, the bike number followed by its device, or a lone error code.
 */
package com.syvoro.blelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleLockSearcherTest {

  final List<Object> results = new ArrayList<>();
  final SearchBikeCallback callback = new SearchBikeCallback() {
    @Override
    public void onBikeFound(String bikeNo, BluetoothDevice device) {
      results.add(bikeNo);
      results.add(device);
    }

    @Override
    public void onError(int errorCode) {
      results.add(errorCode);
    }
  };

  static BluetoothDevice lock(String name, String address) {
    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    // The name set on the shadow is what the searcher reads as the device name.
    shadowOf(device).setName(name);
    return device;
  }

  @Test
  public void findsBikeByItsHbName() {
    BleLockSearcher searcher = new BleLockSearcher();
    searcher.startScan();
    BluetoothAdapter.LeScanCallback scan =
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();

    // "123" must match "HB123" and not "HB1234", which is scanned first, so a shorter number does
    // not match by prefix; the callback reports the number as it was given.
    searcher.searchBike("123", 5000, callback);
    scan.onLeScan(lock("HB1234", "00:11:22:33:44:01"), -60, new byte[0]);
    BluetoothDevice bike = lock("HB123", "00:11:22:33:44:02");
    scan.onLeScan(bike, -50, new byte[0]);
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(2, results.size());
    assertEquals("123", results.get(0));
    assertSame(bike, results.get(1));

    // A lock already seen is found at once, here by its full name.
    searcher.searchBike("HB1234", false, 5000, callback);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("HB1234", results.get(2));
    searcher.stopScanBle();
  }

  @Test
  public void searchTimesOutWithError11() throws Exception {
    BleLockSearcher searcher = new BleLockSearcher();
    searcher.startScan();
    // The 20 ms timeout runs on real time, so the test sleeps 300 ms and then idles to deliver the
    // posted error.
    searcher.searchBike("77", 20, callback);
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, results.size());
    // The only result is the timeout code, named 11 in the test's own title.
    assertEquals(SearchBikeCallback.ERR_CODE_TIMEOUT, results.get(0));

    // The timed-out search no longer waits: a late lock is not reported.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback()
        .onLeScan(lock("HB77", "00:11:22:33:44:03"), -50, new byte[0]);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, results.size());
  }
}
