/*
 * Tests the frame format of HBCommandCoder and HBPackageData. A command is split into frames of at
 * most 20 bytes, each made of a 2-byte frame CRC, a 2-byte offset, a size byte and up to 15
 * payload bytes; in a command of several frames, the first frame's payload begins with the 2-byte
 * command CRC. overTheAir unpacks each frame from its raw bytes, as a receiver would, and
 * decodeCommand reassembles the data and checks the command CRC.
 */
package com.syvoro.blelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.syvoro.blelibrary.exception.CRCErrorException;
import com.syvoro.blelibrary.exception.OverLengthException;
import com.syvoro.blelibrary.exception.UnPackOutOfSizeException;
import com.syvoro.blelibrary.model.HBCommand;
import com.syvoro.blelibrary.model.HBPackageData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HBCommandCoderTest {

  static byte[] bytes(int n) {
    byte[] b = new byte[n];
    // A fixed non-zero pattern, so any reordered or lost byte shows up after reassembly.
    for (int i = 0; i < n; i++) b[i] = (byte) (i * 7 + 1);
    return b;
  }

  /** Sends each frame as bytes and unpacks it on the other side. */
  static List<HBPackageData> overTheAir(List<HBPackageData> frames) throws Exception {
    List<HBPackageData> read = new ArrayList<>();
    for (HBPackageData f : frames) read.add(new HBPackageData().unPack(f.getPackageData()));
    return read;
  }

  @Test
  public void fortyBytesGoInThreeFramesAndComeBack() throws Exception {
    HBCommand command = new HBCommand(bytes(40));
    List<HBPackageData> frames = HBCommandCoder.encodeCommand(command);

    assertEquals(3, frames.size());
    // The first frame has room for 13 data bytes after the command CRC and later frames for 15, so
    // 40 bytes split as 13 + 15 + 12 at offsets 0, 13 and 28.
    int[] offsets = {0, 13, 28};
    int[] sizes = {13, 15, 12};
    for (int i = 0; i < 3; i++) {
      assertEquals(offsets[i], frames.get(i).getOffset());
      assertEquals(sizes[i], frames.get(i).getSize());
      assertEquals(i == 2, frames.get(i).isEnd());
    }
    byte[] first = frames.get(0).getPackageData();
    // 5 header bytes + 2 command CRC bytes + 13 data bytes = 20.
    assertEquals(20, first.length);
    // CRC | offset 00 00 | size 0D | command CRC | 13 data bytes
    assertArrayEquals(command.getCRC16(), Arrays.copyOfRange(first, 5, 7));
    // The size byte of the last frame is 0x80, marking the end, plus size 12 (0x0C).
    assertEquals((byte) 0x8C, frames.get(2).getPackageData()[4]);

    HBCommand back = HBCommandCoder.decodeCommand(overTheAir(frames));
    assertArrayEquals(bytes(40), back.getData());
  }

  @Test
  public void shortCommandIsOneEndFrameWithoutCommandCrc() throws Exception {
    HBCommand command = new HBCommand("0A1f");
    List<HBPackageData> frames = HBCommandCoder.encodeCommand(command);
    assertEquals(1, frames.size());
    byte[] frame = frames.get(0).getPackageData();
    assertEquals(2 + 2 + 1 + 2, frame.length);
    // 0x82 is the end bit plus size 2; a single-frame command carries no command CRC, hence 7
    // bytes in all.
    assertEquals((byte) 0x82, frame[4]);
    assertEquals("0A1F", HBCommandCoder.decodeCommand(overTheAir(frames)).getSource());
    // Decoding an empty list of frames gives null rather than an empty command.
    assertNull(HBCommandCoder.decodeCommand(new ArrayList<HBPackageData>()));
  }

  @Test
  public void damagedFrameOrCommandFailsItsCrc() throws Exception {
    byte[] frame = HBCommandCoder.encodeCommand(new HBCommand(bytes(20))).get(1).getPackageData();
    // In a later frame, byte 6 is payload, since only the first frame carries the command CRC;
    // flipping one bit must fail the frame's own CRC when unpacked.
    frame[6] ^= 1;
    try {
      new HBPackageData().unPack(frame);
      fail();
    } catch (CRCErrorException expected) {
    }

    // Frames that are each sound but carry a wrong command CRC in the first frame.
    byte[] data = bytes(20);
    List<HBPackageData> frames = new ArrayList<>();
    // The command CRC is forced to {0, 0} while each frame's own CRC is valid, so only
    // decodeCommand can catch the error.
    frames.add(new HBPackageData().pack(0, false, new HBPackageData.HBPackagePayload()
        .pack(new byte[] {0, 0}, Arrays.copyOfRange(data, 0, 13))));
    frames.add(new HBPackageData().pack(13, true, new HBPackageData.HBPackagePayload()
        .pack(Arrays.copyOfRange(data, 13, 20))));
    try {
      HBCommandCoder.decodeCommand(overTheAir(frames));
      fail();
    } catch (CRCErrorException expected) {
    }
  }

  @Test
  public void sizeLimits() throws Exception {
    try {
      // 16 bytes exceeds the 15-byte payload, and 2 CRC + 14 data bytes is 16 as well.
      new HBPackageData.HBPackagePayload().pack(new byte[16]);
      fail();
    } catch (OverLengthException expected) {
    }
    try {
      new HBPackageData.HBPackagePayload().pack(new byte[2], new byte[14]);
      fail();
    } catch (OverLengthException expected) {
    }
    // 24 bytes is over the 20-byte frame maximum, and 1 byte is shorter than the 5-byte header.
    for (byte[] bad : new byte[][] {new byte[24], new byte[1]}) {
      try {
        new HBPackageData().unPack(bad);
        fail();
      } catch (UnPackOutOfSizeException expected) {
      }
    }
  }
}
