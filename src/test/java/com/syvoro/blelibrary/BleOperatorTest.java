/*
 * Tests BleOperator through Robolectric's shadow GATT. connect() builds a lock service with write
 * and notify characteristics, connects with notify-on-connect, and returns the GATT. The listener
 * records actions as "code:data" and failures as "error N": 1 for connected, 2 for a command
 * written, 3 for a received command. The tests cover connecting, sending a command as frames and
 * reassembling a notified one, waiting for the notify descriptor write, bad frames, a missing
 * connection, and the connect timeout. Some tests replace the shadow GATT callback so that answers
 * arrive later, as they would from a real lock.
 */
package com.syvoro.blelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.syvoro.blelibrary.config.BLEConfig;
import com.syvoro.blelibrary.model.HBCommand;
import com.syvoro.blelibrary.model.HBPackageData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleOperatorTest {

  final List<String> events = new ArrayList<>();
  final BleOperator operator = new BleOperator(new OnOperatorActionListener() {
    @Override
    public void onAction(int actionCode, String data) {
      events.add(actionCode + ":" + data);
    }

    @Override
    public void onError(int errorCode) {
      events.add("error " + errorCode);
    }
  });
  final BluetoothDevice device =
      BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
  /**
   * Shared so that tests can set notified values on it and read back its descriptor.
   */
  final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BLEConfig.NOTIFY_UUID,
      BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
      BluetoothGattCharacteristic.PERMISSION_READ);
  /** When set, the lock's GATT answers through it instead of straight to the operator. */
  BluetoothGattCallback lock;

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A lock with the service, its write and notify characteristics; returns its GATT once connected. */
  BluetoothGatt connect() {
    BluetoothGattService service =
        new BluetoothGattService(BLEConfig.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    service.addCharacteristic(new BluetoothGattCharacteristic(BLEConfig.WRITE_UUID,
        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
    notify.addDescriptor(new BluetoothGattDescriptor(
        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
    service.addCharacteristic(notify);
    // The interceptor runs when the operator opens the GATT, so the service, the notification
    // permission and any callback override are in place before discovery.
    shadowOf(device).setGattConnectionInterceptor(gatt -> {
      shadowOf(gatt).addDiscoverableService(service);
      shadowOf(gatt).allowCharacteristicNotification(notify);
      if (lock != null)
        shadowOf(gatt).setGattCallback(lock);
    });
    // With this on, connection success is reported only after the notify descriptor write is
    // answered, as connectSuccessWaitsUntilNotifyIsEnabled checks.
    operator.setOpenNotifyOnConnect(true);
    operator.connectDevice(RuntimeEnvironment.getApplication(), device, 5000);
    // The simulated link-up starts discovery and the descriptor write, whose posted steps run on
    // the idle that follows.
    shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    idle();
    return shadowOf(device).getBluetoothGatts().get(0);
  }

  @Test
  public void connectsWritesFramesAndReceivesNotifiedCommand() {
    BluetoothGatt gatt = connect();
    assertEquals("1:null", events.get(0));
    // The descriptor now holds the enable value, so notifications were turned on during connect.
    assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
        notify.getDescriptors().get(0).getValue());

    // A lock answers each write later, not inside writeCharacteristic.
    shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
      @Override
      public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        // Posting the answer makes the operator wait for an idle before it can send the next
        // frame.
        new Handler(Looper.getMainLooper()).post(() -> operator.onCharacteristicWrite(g, c, status));
      }
    });
    HBCommand command = new HBCommand("000102030405060708090A0B0C0D0E0F1011");
    operator.sendCommand(command);
    idle();
    assertEquals("2:null", events.get(1));
    List<HBPackageData> frames = HBCommandCoder.encodeCommand(command);
    // An 18-byte command splits into 13 + 5 data bytes, so two frames; the last bytes written
    // being the second frame show the operator sent it only after the delayed answer to the first.
    assertArrayEquals(frames.get(1).getPackageData(), shadowOf(gatt).getLatestWrittenBytes());

    for (HBPackageData frame : frames) {
      notify.setValue(frame.getPackageData());
      // The same frames come back as notifications, and the operator must reassemble them into
      // action 3 carrying the command's hex source.
      operator.onCharacteristicChanged(gatt, notify);
    }
    idle();
    assertEquals("3:000102030405060708090A0B0C0D0E0F1011", events.get(2));
  }

  @Test
  public void connectSuccessWaitsUntilNotifyIsEnabled() {
    // A lock answers the notify descriptor write later, not inside writeDescriptor.
    List<Runnable> answers = new ArrayList<>();
    lock = new BluetoothGattCallback() {
      @Override
      public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
        operator.onConnectionStateChange(g, status, state);
      }

      @Override
      public void onServicesDiscovered(BluetoothGatt g, int status) {
        operator.onServicesDiscovered(g, status);
      }

      @Override
      public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        answers.add(() -> operator.onDescriptorWrite(g, d, status));
      }
    };
    connect();
    // No connect success while the descriptor write is still unanswered.
    assertEquals("[]", events.toString());
    answers.get(0).run();
    idle();
    assertEquals("[1:null]", events.toString());
  }

  @Test
  public void badFramesAndMissingConnectionAreErrors() {
    // Sending before any connection gives error 12.
    operator.sendCommand(new HBCommand("01"));
    BluetoothGatt gatt = connect();
    byte[] frame = HBCommandCoder.encodeCommand(new HBCommand("0102")).get(0).getPackageData();
    // "0102" fits in one frame without a command CRC, so byte 5 is the first data byte; flipping
    // it breaks the frame CRC, giving error 21.
    frame[5] ^= 1;
    notify.setValue(frame);
    operator.onCharacteristicChanged(gatt, notify);
    // 24 bytes is more than the 20-byte frame maximum, giving error 22.
    notify.setValue(new byte[24]);
    operator.onCharacteristicChanged(gatt, notify);
    idle();
    assertEquals("[error 12, 1:null, error 21, error 22]", events.toString());
  }

  @Test
  public void connectWithoutAnswerTimesOut() throws Exception {
    // Nothing simulates a connection, so after the 20 ms timeout runs out on real time, idling
    // delivers error 11.
    operator.connectDevice(RuntimeEnvironment.getApplication(), device, 20);
    Thread.sleep(300);
    idle();
    assertEquals("[error 11]", events.toString());
  }
}
