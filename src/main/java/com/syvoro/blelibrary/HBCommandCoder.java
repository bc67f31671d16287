/*
 * Converts between a command's bytes and BLE frames. For data longer than 15 bytes,
 * encodeCommand(HBCommand) makes a first frame carrying the command CRC16 and 13 data bytes, then
 * 15-byte frames, with only the last marked as end. Shorter data becomes a single end frame at
 * address 0. Pre-split commands are wrapped frame by frame unchanged. decodeCommand joins payloads
 * in list order and, for several frames, checks the result against the first frame's CRC.
 */
package com.syvoro.blelibrary;

import com.syvoro.blelibrary.exception.CRCErrorException;
import com.syvoro.blelibrary.model.HBCommand;
import com.syvoro.blelibrary.model.HBCommandWithPackage;
import com.syvoro.blelibrary.model.HBPackageData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class HBCommandCoder {
  public static List<HBPackageData> encodeCommand(HBCommand command) {
    if (command == null) return null;
    List<HBPackageData> packageDatas = new ArrayList<>();

    // Exactly 15 bytes still fits in one frame, so this split starts at 16.
    if (command.getData().length > 15) {
      byte[] data = command.getData();
      int remain;

      // The first frame carries the CRC16 alongside its data, so it holds 13 data bytes where
      // later frames hold 15.
      int firstFrameSize = 13;
      int nextFrameSize = 15;


      // 第一帧是有CRC校验码的
      // 第一帧的首地址
      int currentAddr = 0;

      // 处理第一帧
      packageDatas.add(new HBPackageData().pack(
          currentAddr,
          false,
          new HBPackageData.HBPackagePayload()
              .pack(
                  command.getCRC16(),
                  ByteBuffer.allocate(firstFrameSize).put(data, currentAddr, firstFrameSize).array()
              )));
      // currentAddr is the byte offset of the next frame's data. It is also written into each
      // frame as its address.
      currentAddr += firstFrameSize;

      // Example with 40 bytes: the first frame covers 0 to 12; 27 bytes remain, so a 15-byte frame
      // goes at 13; 12 bytes remain, so the end frame goes at 28. Each pass moves forward by 15,
      // so the loop ends.
      while (true) {
        // 处理下一帧
        if (data.length - currentAddr <= nextFrameSize) {
          remain = data.length - currentAddr;
          packageDatas.add(new HBPackageData().pack(
              currentAddr,
              true,
              new HBPackageData.HBPackagePayload()
                  .pack(
                      ByteBuffer.allocate(remain).put(data, currentAddr, remain).array()
                  )));
          break;
        }
        else {
          packageDatas.add(new HBPackageData().pack(
              currentAddr,
              false,
              new HBPackageData.HBPackagePayload()
                  .pack(
                      ByteBuffer.allocate(nextFrameSize).put(data, currentAddr, nextFrameSize).array()
                  )));
          currentAddr += nextFrameSize;
        }
      }

    }
    else {
      // A single frame gets address 0, the end flag and no CRC.
      packageDatas.add(new HBPackageData().pack(
          0,
          true,
          new HBPackageData.HBPackagePayload().pack(command.getData())
      ));
    }

    return packageDatas;
  }
  public static List<HBPackageData> encodeCommand(HBCommandWithPackage command) {
    // Returns null for a null command or a null frame list.
    if (command == null || command.getPackageDataList() == null) return null;

    List<HBPackageData> packageDatas = new ArrayList<>();
    for (byte[] data : command.getPackageDataList()) {
      HBPackageData beaconPackageData = new HBPackageData();
      // Raw bytes are stored as they are; no address, end flag or CRC is computed here.
      beaconPackageData.setPackageData(data);
      packageDatas.add(beaconPackageData);
    }
    return packageDatas;
  }

  public static HBCommand decodeCommand(List<HBPackageData> packageDatas) throws CRCErrorException {
    if (packageDatas.size() == 0) return null;

    // One frame is decoded without any CRC check.
    if(packageDatas.size() == 1){
      HBPackageData packageData = packageDatas.get(0);
      HBCommand hbCommand = new HBCommand(packageData.getPayload().getData());
      return hbCommand;
    }
    else if (packageDatas.size() > 1) {
      // The buffer is sized from each frame's getSize(), so the payloads put into it must fit
      // within that total.
      int dataLength = 0;
      for (HBPackageData packageData : packageDatas) {
        dataLength += packageData.getSize();
      }

      ByteBuffer byteBuffer = ByteBuffer.allocate(dataLength);
      for (HBPackageData packageData : packageDatas) {
        byteBuffer.put(packageData.getPayload().getData());
      }

      HBCommand readCommand = new HBCommand(byteBuffer.array());

      // The CRC is taken from the first frame's payload, the only frame encodeCommand packs one
      // into.
      if(!readCommand.checkCRC(packageDatas.get(0).getPayload().getCrc16())){
        throw new CRCErrorException();
      }

      return readCommand;
    }

    return null;
  }
}
