/*
 * Tests BleHelper's Rx API with three lock strategies on Robolectric's shadow GATT. The io
 * scheduler is swapped for trampoline so that work runs on the calling thread, and the computation
 * scheduler for a TestScheduler that no test advances, so computation timers stay frozen; the
 * connect timeout here is reached by idling the main looper instead. connect() wires a lock
 * service, connects, asserts SUCCESS and returns the GATT, which the fifth-lock tests use to
 * write, notify and fail a write. The fourth and original locks are checked for writes after a
 * dropped link and a read with no link.
 */
package com.syvoro.blelibrary.newble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.syvoro.blelibrary.newble.dto.ConnectRetTO;
import com.syvoro.blelibrary.newble.dto.ConnectTO;
import com.syvoro.blelibrary.newble.dto.ReadRetTO;
import com.syvoro.blelibrary.newble.dto.ReadTO;
import com.syvoro.blelibrary.newble.dto.WriteRetTO;
import com.syvoro.blelibrary.newble.dto.WriteTO;
import com.syvoro.blelibrary.newble.strategy.BleFifthLock;
import com.syvoro.blelibrary.newble.strategy.BleForthComplexLock;
import com.syvoro.blelibrary.newble.strategy.BleOriginalLock;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleHelperTest {

  final TestScheduler clock = new TestScheduler();
  final BluetoothDevice device =
      BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
  final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
      UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb"),
      BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
      BluetoothGattCharacteristic.PERMISSION_READ);
  /**
   * The shared helper drives the fifth-generation strategy; other strategies get their own
   * BleHelper.
   */
  final BleHelper helper = new BleHelper(new BleFifthLock());

  @Before
  public void schedulers() {
    RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
  }

  @After
  public void reset() {
    // Restores the default schedulers so that later test classes do not inherit trampoline or the
    // frozen clock.
    RxJavaPlugins.reset();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Connects the helper to a fifth-generation lock whose write characteristic has the given properties. */
  BluetoothGatt connect(int writeProperties) {
    // Uses the fee9 service for the fifth lock; the fourth-lock test passes fee8 instead.
    return connect(helper, "0000fee9-0000-1000-8000-00805f9b34fb", writeProperties);
  }

  /** Connects the given helper to a lock with the given service, as above. */
  BluetoothGatt connect(BleHelper helper, String serviceUuid, int writeProperties) {
    BluetoothGattService service = new BluetoothGattService(
        UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    service.addCharacteristic(new BluetoothGattCharacteristic(
        UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb"), writeProperties, 0));
    service.addCharacteristic(notify);
    shadowOf(device).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(service));

    TestObserver<ConnectRetTO> connected =
        helper.connect(new ConnectTO(RuntimeEnvironment.getApplication(), device, 5, false)).test();
    shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    idle();
    connected.assertComplete();
    assertEquals(ConnectRetTO.Status.SUCCESS, connected.values().get(0).getStatus());
    return shadowOf(device).getBluetoothGatts().get(0);
  }

  @Test
  public void fifthLockConnectsWritesAndNotifies() {
    BluetoothGatt gatt = connect(BluetoothGattCharacteristic.PROPERTY_WRITE);

    TestObserver<WriteRetTO> written =
        helper.writeData(new WriteTO(Collections.singletonList(new byte[] {1, 2, 3}), 5)).test();
    idle();
    written.assertComplete();
    assertEquals(WriteRetTO.Status.SUCCESS, written.values().get(0).getStatus());
    // For this lock the bytes reach the characteristic unchanged, with no framing added.
    assertArrayEquals(new byte[] {1, 2, 3}, shadowOf(gatt).getLatestWrittenBytes());

    TestObserver<ReadRetTO> notified = helper.notifyDataMulti(new ReadTO(5)).test();
    for (String value : new String[] {"OPEN", "LOCK"}) {
      notify.setValue(value.getBytes());
      // The GATT callback is called directly, as the shadow GATT would on a notification from the
      // lock.
      shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }
    idle();
    assertEquals(2, notified.valueCount());
    assertEquals("LOCK", notified.values().get(1).getStringData());
    // notifyDataMulti emits one value per notification and stays open afterwards.
    notified.assertNotComplete();
  }

  @Test
  public void fifthLockConnectWithoutAnswerTimesOut() {
    TestObserver<ConnectRetTO> connected =
        helper.connect(new ConnectTO(RuntimeEnvironment.getApplication(), device, 5, false)).test();
    shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
    connected.assertComplete();
    assertEquals(ConnectRetTO.Status.TIMEOUT, connected.values().get(0).getStatus());
  }

  @Test
  public void failedWriteClosesTheLink() {
    // A write characteristic with no properties; the failure itself is delivered below through the
    // GATT callback.
    BluetoothGatt gatt = connect(0);
    TestObserver<WriteRetTO> written =
        helper.writeData(new WriteTO(Collections.singletonList(new byte[] {1}), 5)).test();
    shadowOf(gatt).getGattCallback().onCharacteristicWrite(gatt, null, BluetoothGatt.GATT_FAILURE);
    idle();
    written.assertErrorMessage("write failure");
    // After the write error the helper must also have closed the GATT.
    assertTrue(shadowOf(gatt).isClosed());
  }

  @Test
  public void forthLockWritesNothingOnALinkThatDropped() {
    BleHelper forth = new BleHelper(new BleForthComplexLock());
    BluetoothGatt gatt = connect(forth, "0000fee8-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_WRITE);
    // The link drops with a failure status before the write is issued.
    shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
    TestObserver<WriteRetTO> written =
        forth.writeData(new WriteTO(Collections.singletonList(new byte[] {1}), 5)).test();
    idle();
    written.assertNoValues();
    // The write neither emits nor errors nor reaches the GATT.
    assertNull(shadowOf(gatt).getLatestWrittenBytes());
  }

  @Test
  public void originalLockReadWithoutLinkReportsTheError() {
    TestObserver<ReadRetTO> read = new BleHelper(new BleOriginalLock()).readData(new ReadTO(1)).test();
    idle();
    read.assertNoValues();
    // With no link the read fails with a message carrying code 12, the same code BleOperator
    // reports for sending without a connection.
    read.assertErrorMessage("BLE operator error code 12");
  }
}
