/*
 * Turns the stored byte entries of a LogChunk into one serialized DataRequest, parsing each entry
 * as a LoggerModel and dropping entries that fail to parse.
 */
package com.cytavel.hiubt.upload;

import com.google.protobuf.InvalidProtocolBufferException;
import com.cytavel.hiubt.storage.LogChunk;
import com.cytavel.hiubt.proto.JYUbtPb;

import java.util.List;

/**
 * 读取日志,然后将日志转换成JYUbtPb.DataRequest
 *
 */
public class UploadDataEncoder {

  /**
   * 10 * 1024 * 1024 = 10,485,760 bytes. A request of this size or larger comes back as an empty
   * array, which UbtUploader treats as immediate success.
   */
  static final int MAX_SIZE = 10 * 1024 * 1024;

  public static byte[] encode(LogChunk chunk) {
    List<byte[]> logDatas = chunk.getBytes();
    JYUbtPb.DataRequest.Builder dataRequest = JYUbtPb.DataRequest.newBuilder();
    for (int i = 0; i < logDatas.size(); i++) {
      try {
        dataRequest.addInfo(JYUbtPb.LoggerModel.parseFrom(logDatas.get(i)));
      } catch (InvalidProtocolBufferException e) {
        e.printStackTrace();
      }
    }
    JYUbtPb.DataRequest request = dataRequest.build();
    try {
      if (request.getSerializedSize() >= MAX_SIZE) {
        return new byte[0];
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return request.toByteArray();
  }

}
