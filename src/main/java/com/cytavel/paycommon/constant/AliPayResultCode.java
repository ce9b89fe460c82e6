/*
 * Pairs each Alipay result status string with a Chinese message to show for it.
 */
package com.cytavel.paycommon.constant;

/**
 * 支付流程中,支付宝返回的支付结果码
 */
public interface AliPayResultCode {
 String STATUS_SUCCESS = "9000";
 String STATUS_SUCCESS_MSG = "支付成功";
 String STATUS_FAIL = "4000";
 String STATUS_FAIL_MSG = "支付失败";
 String STATUS_REPEAT = "5000";
 String STATUS_REPEAT_MSG = "支付失败，错误码5000";
 /**
  * This message prefix has no matching status constant, and its text ends with the words for
  * "error code".
  */
 String STATUS_OTHER_MSG = "支付失败，错误码";
 String STATUS_CANCEL = "6001";
 String STATUS_CANCEL_MSG = "已取消支付";
 String STATUS_NET_ERROR = "6002";
 String STATUS_NET_ERROR_MSG = "网络异常，请稍后再试";
 /**
  * 6004 and 8000 share the same in-progress message text.
  */
 String STATUS_UNKOWN_RESULT = "6004";
 String STATUS_UNKOWN_RESULT_MSG = "支付结果处理中，请勿重复支付，稍后再查询支付结果";
 String STATUS_INPROGRESS = "8000";
 String STATUS_INPROGRESS_MSG = "支付结果处理中，请勿重复支付，稍后再查询支付结果";

}
