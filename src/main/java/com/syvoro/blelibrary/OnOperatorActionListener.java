package com.syvoro.blelibrary;

/**
 * ble通信建立的回调
 * {@link #onError(int)}
 * {@link #onAction(int, String)}
 */

public interface OnOperatorActionListener {
  /**
   * 数据收发任务成功：
   * 1）连接成功                    {@link #CONNECT_SUCCESS}
   * 2）数据读取成功                {@link #READ_DATA_SUCCESS}
   * 3）数据发送成功                {@link #WRITE_DATA_SUCCESS}
   *
   * @param actionCode 任务代码 CONNECT_SUCCESS, READ_DATA_SUCCESS, WRITE_DATA_SUCCESS
   * @param data       数据包，可能为null
   */
  void onAction(int actionCode, String data);

  /**
   * 数据收发任务出错或者超时
   *
   * @see #ERR_CODE_CONNECT_FAIL      连接失败
   * @see #ERR_CODE_NOT_CONNECT       未连接
   * @see #ERR_CODE_CONNECT_TIMEOUT   连接超时
   * @see #ERR_CODE_READ_DATA_FAIL    读取数据失败
   * @see #ERR_CODE_READ_TIMEOUT      读取数据超时
   * @see #ERR_CODE_WRITE_DATA_FAIL   写入数据失败
   * @see #ERR_CODE_WRITE_TIMEOUT     写入数据超时
   * @see #ERR_CODE_CRC_ERROR_FAIL    CRC校验失败
   * @see #ERR_CODE_OUT_OF_FAIL       解析数据超出预期范围
   * @see #ERR_CODE_READ_PARSER_FAIL  读取解析
   * @param errorCode  错误代码
   */
  void onError(int errorCode);

  // 连接和动作成功代码
  int CONNECT_SUCCESS = 1;
  int WRITE_DATA_SUCCESS = 2;
  /**
   * READ_DATA_SUCCESS covers both explicit reads and notifications, and data is the decoded
   * command's source. Connect and write successes pass null.
   */
  int READ_DATA_SUCCESS = 3;

  // 错误代码,1x为连接错误，2x为读取错误，3x为写入错误
  /**
   * 连接失败
   */
  int ERR_CODE_CONNECT_FAIL = 10;
  /**
   * 连接时候的超时
   */
  int ERR_CODE_CONNECT_TIMEOUT = 11;
  /**
   * 蓝牙没打开或者没连接上
   */
  int ERR_CODE_NOT_CONNECT = 12;

  /**
   * 读取数据代码
   */
  int ERR_CODE_READ_DATA_FAIL = 20;
  /**
   * Errors posted from BleOperator.onError arrive on the main thread. Failed service or
   * characteristic lookups arrive synchronously on the caller's thread.
   */
  int ERR_CODE_CRC_ERROR_FAIL = 21;
  int ERR_CODE_OUT_OF_FAIL = 22;
  int ERR_CODE_READ_TIMEOUT = 23;
  int ERR_CODE_READ_PARSER_FAIL = 24;

  /**
   * 写入数据代码
   */
  int ERR_CODE_WRITE_DATA_FAIL = 30;
  int ERR_CODE_WRITE_TIMEOUT = 31;
}
