/*
 * Exposes Bluetooth operations to JavaScript as bridge methods under the service name lite_ble.
 * Most methods log the incoming JsCallProto as JSON and read parameters from its model JSON string
 * where needed. They then forward the callbackId and those parameters to one method of a single
 * LiteHLBleOperateClient held by the instance. Replies go back asynchronously through the listener
 * installed in init, which posts success or failure callbacks to the main thread keyed by callback
 * id. Every forwarding method catches and prints exceptions, so a parse or forwarding error
 * produces no callback from this class.
 */
package com.hb.saas.smartev.webkit.hybridJs.lite.ble

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.dalbelio.hybrid.BaseHybridService
import com.dalbelio.hybrid.JsCallProto
import com.dalbelio.hybrid.JsonUtil
import com.carykey.hybrid.annotation.HybridMethod
import com.carykey.hybrid.annotation.HybridService
import com.cytavel.rm.lite.ble.g.BleLogger as LiteBleLogger

@HybridService(name = "lite_ble")
class LiteOhoRealmBleHybridService : BaseHybridService() {
    //JS Bridge 接口实现类
    private val liteBleClient: LiteHLBleOperateClient = LiteHLBleOperateClient()

    /**
     * Kotlin runs property initializers and init blocks in textual order, so liteBleClient already
     * exists when its callback is assigned here, before any bridge method can reach the client.
     */
    init {
        // This anonymous LiteBleEventListener is the only route from the client back to
        // JavaScript; one override reports success and the other reports failure.
        this.liteBleClient.callback = object : LiteBleEventListener() {
            // On success the json payload is passed through unchanged as the ok result for the
            // given callback id.
            override fun onDeviceChanged(json: String, jsCallProtoId: String) {
                // An empty id means there is no JS callback to answer, so the event is dropped
                // without logging.
                if (jsCallProtoId.isEmpty()) {
                    return
                }
                LiteBleLogger.log("LiteBLE ==> 开始发送成功数据: callbackId:$jsCallProtoId, data:$json")
                // Whatever thread delivers the event, the JS callback is issued later on the main
                // thread, in the order events were posted; a new Handler is made for each event.
                Handler(Looper.getMainLooper()).post{
                    getJsCallbackHandler().callbackOk(json, jsCallProtoId)
                }
            }

            // On failure the method string becomes the first argument of callbackFail.
            override fun onServiceChanged(method: String, callbackId: String) {
                if (callbackId.isEmpty()) {
                    return
                }
                LiteBleLogger.log("LiteBLE ==> 开始发送失败数据: callbackId:$callbackId, method:$method")

                Handler(Looper.getMainLooper()).post {
                    // The second argument of callbackFail is always an empty string here.
                    getJsCallbackHandler().callbackFail(method, "", callbackId)
                }
            }
        }
    }

    /**
     * 打开蓝牙适配器
     *
     * @param jsCallProto js请求数据对象
     * 备注：所有接口都会携带这两个参数 callbackId和model
     * callbackId：回调函数Id，如果不为空，则可以调用callbackOk和callbackFail方法进行设备状态通知
     * model：外部调用拓展参数
     *
     */
    @HybridMethod
    fun lite_openBluetoothAdapter(jsCallProto: JsCallProto) {
        // Every client-backed method logs the whole JsCallProto this way before doing any work.
        LiteBleLogger.log("JS Bridge 调用: method:lite_openBluetoothAdapter, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // Passes the host activity along with the callback id;
            // lite_onBluetoothAdapterStateChange calls connect with the id only.
            liteBleClient.connect(jsCallProto.callbackId, activity)
        } catch (e: Exception) {
            // The exception is printed and swallowed, and no callbackFail is sent; JavaScript
            // hears back only if the client itself reports.
            e.printStackTrace()
        }
    }

    /**
     * 释放连接
     *
     * @param jsCallProto js请求数据对象
     */
    @HybridMethod
    fun lite_closeBluetoothAdapter(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_closeBluetoothAdapter, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // Uses the two-argument disconnect; lite_offBluetoothAdapterStateChange uses the
            // overload without an activity.
            liteBleClient.disconnect(jsCallProto.callbackId, activity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 监听手机蓝牙模块打开和关闭
     *
     * @param jsCallProto js请求数据对象
     */
    @HybridMethod
    fun lite_onBluetoothAdapterStateChange(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_onBluetoothAdapterStateChange, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // Calls the same client method name as lite_openBluetoothAdapter but without the
            // activity argument.
            liteBleClient.connect(jsCallProto.callbackId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 取消监听蓝牙模块打开和关闭
     *
     * @param jsCallProto js请求数据对象
     */
    @HybridMethod
    fun lite_offBluetoothAdapterStateChange(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_offBluetoothAdapterStateChange, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            liteBleClient.disconnect(jsCallProto.callbackId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取手机蓝牙模块是否打开
     * @param jsCallProto js请求数据对象
     */
    @HybridMethod
    fun lite_getBluetoothAdapterState(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_getBluetoothAdapterState, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // Like the open and close methods, this call also hands the host activity to the
            // client.
            liteBleClient.getBleState(jsCallProto.callbackId, activity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 开始搜索蓝牙设备
     *
     * @param jsCallProto js请求数据对象
     * 搜索参数携带到model中: deviceNameRegex(设备名匹配规则), timeout(超时时间，可为空)
     *
     */
    @Suppress("UNCHECKED_CAST")
    @HybridMethod
    fun lite_startBluetoothDevicesDiscovery(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_startBluetoothDevicesDiscovery, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // The model JSON string is parsed into a generic map. If the result is not a map, the
            // unchecked cast throws and the catch below ends the call.
            val modelMap = JsonUtil.fromJson(jsCallProto.model, Map::class.java) as Map<String, Any>
            // deviceNameRegex is required: if the key is missing, the value is null, the cast to
            // String throws, and the client is never called.
            val deviceNameRegex = modelMap["deviceNameRegex"] as String
            val value = modelMap["timeout"]
            // Only Long and Int timeouts are kept. For example, 5000 as an Int becomes 5000L,
            // while the string "5000", a fractional number or an absent key all become null.
            val timeout: Long? = when (value) {
                is Long -> value
                is Int -> value.toLong()
                else -> null
            }
            // A null timeout is forwarded as is, so the client decides what happens when no
            // timeout is given.
            liteBleClient.writeValue(jsCallProto.callbackId, timeout, deviceNameRegex)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * <p>
     *   监听寻找到新设备事件
     * </p>
     */
    @HybridMethod
    fun lite_onBluetoothDeviceFound(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_onBluetoothDeviceFound, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // The call carries only the callback id, with no model parameters.
            liteBleClient.getServices(jsCallProto.callbackId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * <p>
     *   取消监听寻找到新设备的事件
     * </p>
     */
    @HybridMethod
    fun lite_offBluetoothDeviceFound(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_offBluetoothDeviceFound, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // The call carries only the callback id, with no model parameters.
            liteBleClient.getDevices(jsCallProto.callbackId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * <p>
     *   获取所有已发现的蓝牙设备
     * </p>
     */
    @HybridMethod
    fun lite_getBluetoothDevices(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_getBluetoothDevices, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // Only the callback id is forwarded.
            liteBleClient.getBluetoothState(jsCallProto.callbackId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 停止扫描
     *
     * @param jsCallProto js请求数据对象
     */
    @HybridMethod
    fun lite_stopBluetoothDevicesDiscovery(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_stopBluetoothDevicesDiscovery, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // Only the callback id is forwarded.
            liteBleClient.startDiscovery(jsCallProto.callbackId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 连接低功耗蓝牙设备
     *
     * @param jsCallProto js请求数据对象
     *
     */
    @Suppress("UNCHECKED_CAST")
    @HybridMethod
    fun lite_createBLEConnection(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_createBLEConnection, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // The model is parsed the same way as in lite_startBluetoothDevicesDiscovery.
            val modelMap = JsonUtil.fromJson(jsCallProto.model, Map::class.java) as Map<String, Any>
            // The let receiver is not used, and the body reads modelMap directly.
            modelMap.let {
                // If deviceId is absent, nothing is forwarded and no callback is sent.
                if (modelMap.containsKey("deviceId")) {
                    // toString accepts any value type. A Double 12.0 becomes "12.0", and a present
                    // key holding JSON null becomes the text "null".
                    liteBleClient.readValue(jsCallProto.callbackId, modelMap["deviceId"].toString())
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取已连接的低功耗蓝牙设备
     *
     * @param jsCallProto js请求数据对象
     *
     */
    @HybridMethod
    fun lite_getConnectedBluetoothDevices(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_getConnectedBluetoothDevices, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // Only the callback id is forwarded.
            liteBleClient.closeAdapter(jsCallProto.callbackId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取已配对过的蓝牙设备
     *
     * @param jsCallProto js请求数据对象
     *
     */
    @HybridMethod
    fun lite_getPairedBluetoothDevices(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_getPairedBluetoothDevices, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // Only the callback id is forwarded.
            liteBleClient.openAdapter(jsCallProto.callbackId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 断开低功耗蓝牙连接
     *
     * @param jsCallProto js请求数据对象
     *
     */
    @Suppress("UNCHECKED_CAST")
    @HybridMethod
    fun lite_closeBLEConnection(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_closeBLEConnection, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            val modelMap = JsonUtil.fromJson(jsCallProto.model, Map::class.java) as Map<String, Any>
            // A missing key yields null, which is passed through. A non-boolean value such as the
            // string "true" throws a ClassCastException, which is caught, and the client is not
            // called.
            val removeBondRelation = modelMap["removeBondRelation"] as Boolean?
            liteBleClient.setNotify(jsCallProto.callbackId, removeBondRelation)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 监听连接状态
     *
     * @param jsCallProto js请求数据对象
     *
     */
    @HybridMethod
    fun lite_onBLEConnectionStateChange(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_onBLEConnectionStateChange, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // Only the callback id is forwarded.
            liteBleClient.stopDiscovery(jsCallProto.callbackId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 取消监听连接状态
     *
     * @param jsCallProto js请求数据对象
     *
     */
    @HybridMethod
    fun lite_offBLEConnectionStateChange(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_offBLEConnectionStateChange, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // Only the callback id is forwarded.
            liteBleClient.getConnectedDevices(jsCallProto.callbackId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 创建配对
     *
     * @param jsCallProto js请求数据对象
     *
     */
    @Suppress("UNCHECKED_CAST")
    @HybridMethod
    fun lite_createBLEBond(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_createBLEBond, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            val modelMap = JsonUtil.fromJson(jsCallProto.model, Map::class.java) as Map<String, Any>
            modelMap.let {
                if (modelMap.containsKey("deviceId")) {
                    // The deviceId is handled as in lite_createBLEConnection: skipped when absent,
                    // otherwise converted with toString.
                    liteBleClient.getCharacteristics(jsCallProto.callbackId, modelMap["deviceId"].toString())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 监听配对状态变更
     *
     * @param jsCallProto js请求数据对象
     *
     */
    @HybridMethod
    fun lite_onBLEBondStateChange(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_onBLEBondStateChange, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // Only the callback id is forwarded.
            liteBleClient.isDiscovering(jsCallProto.callbackId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 取消监听配对状态变更
     *
     * @param jsCallProto js请求数据对象
     *
     */
    @HybridMethod
    fun lite_offBLEBondStateChange(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_offBLEBondStateChange, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // Only the callback id is forwarded.
            liteBleClient.onDiscoveryResult(jsCallProto.callbackId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取设备的可用服务列表
     *
     * @param jsCallProto js请求数据对象
     *
     */
    @Suppress("UNCHECKED_CAST")
    @HybridMethod
    fun lite_getBLEDeviceServices(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_getBLEDeviceServices, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            val modelMap = JsonUtil.fromJson(jsCallProto.model, Map::class.java) as Map<String, Any>
            modelMap.let {
                if (modelMap.containsKey("deviceId")) {
                    // The same deviceId rule applies: an absent key means no call, and any present
                    // value is converted with toString.
                    liteBleClient.readRssi(jsCallProto.callbackId, modelMap["deviceId"].toString())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取设备服务的可用特征值列表
     *
     * @param jsCallProto js请求数据对象
     *
     */
    @Suppress("UNCHECKED_CAST")
    @HybridMethod
    fun lite_getBLEDeviceCharacteristics(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_getBLEDeviceCharacteristics, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            val modelMap = JsonUtil.fromJson(jsCallProto.model, Map::class.java) as Map<String, Any>
            modelMap.let {
                // Both keys must exist, and if either is missing the call is skipped silently.
                if (modelMap.containsKey("deviceId") && modelMap.containsKey("serviceId")) {
                    // Unlike the deviceId-only methods, these values are cast rather than
                    // converted with toString. A null or non-string value throws, and the call
                    // ends in the catch.
                    liteBleClient.writeCharacteristic(jsCallProto.callbackId, modelMap["deviceId"] as String, modelMap["serviceId"] as String)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 写入低功耗蓝牙设备特征值
     *
     * @param jsCallProto js请求数据对象
     *
     */
    @Suppress("UNCHECKED_CAST")
    @HybridMethod
    fun lite_writeBLECharacteristicValue(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_writeBLECharacteristicValue, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            val modelMap = JsonUtil.fromJson(jsCallProto.model, Map::class.java) as Map<String, Any>
            // All four values are required strings. Any missing or non-string entry throws before
            // the client call, so nothing partial is sent.
            val serviceId = (modelMap["serviceId"] as String)
            val deviceId = (modelMap["deviceId"] as String)
            val characteristicId = (modelMap["characteristicId"] as String)
            val value = (modelMap["value"] as String)
            // The client takes deviceId before serviceId, which is not the order the values were
            // read in.
            liteBleClient.writeDescriptor(jsCallProto.callbackId, deviceId, serviceId, characteristicId, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 读取低功耗蓝牙设备特征值
     *
     * @param jsCallProto js请求数据对象
     *
     */
    @Suppress("UNCHECKED_CAST")
    @HybridMethod
    fun lite_readBLECharacteristicValue(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_readBLECharacteristicValue, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            val modelMap = JsonUtil.fromJson(jsCallProto.model, Map::class.java) as Map<String, Any>
            modelMap.let {
                // The same three required string keys as the write method, but without a value.
                val serviceId = (modelMap["serviceId"] as String)
                val deviceId = modelMap["deviceId"] as String
                val characteristicId = modelMap["characteristicId"] as String
                liteBleClient.notifyCharacteristic(jsCallProto.callbackId, deviceId, serviceId, characteristicId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 订阅特征值
     *
     * @param jsCallProto js请求数据对象
     *
     */
    @Suppress("UNCHECKED_CAST")
    @HybridMethod
    fun lite_notifyBLECharacteristicValueChange(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_notifyBLECharacteristicValueChange, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            val modelMap = JsonUtil.fromJson(jsCallProto.model, Map::class.java) as Map<String, Any>
            modelMap.let {
                val serviceId = (modelMap["serviceId"] as String)
                val deviceId = (modelMap["deviceId"] as String)
                val characteristicId = (modelMap["characteristicId"] as String)
                // The arguments are forwarded in the order deviceId, serviceId, characteristicId,
                // matching the two methods above.
                liteBleClient.readCharacteristic(jsCallProto.callbackId, deviceId, serviceId, characteristicId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 监听低功耗蓝牙设备的特征值变化事件
     *
     * @param jsCallProto js请求数据对象
     *
     */
    @HybridMethod
    fun lite_onBLECharacteristicValueChange(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_onBLECharacteristicValueChange, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // Only the callback id is forwarded.
            liteBleClient.getDeviceName(jsCallProto.callbackId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 取消监听低功耗蓝牙设备的特征值变化事件
     *
     * @param jsCallProto js请求数据对象
     *
     */
    @HybridMethod
    fun lite_offBLECharacteristicValueChange(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_offBLECharacteristicValueChange, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // Only the callback id is forwarded.
            liteBleClient.isAvailable(jsCallProto.callbackId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置MTU
     *
     * @param jsCallProto js请求数据对象
     *
     */
    @Suppress("UNCHECKED_CAST")
    @HybridMethod
    fun lite_setBLEMTU(jsCallProto: JsCallProto) {
        LiteBleLogger.log("JS Bridge 调用: method:lite_setBLEMTU, JsCallProto:${JsonUtil.toJson(jsCallProto)}")
        try {
            // Only this method types the parsed map as nullable and checks it. When the map is
            // null, the client receives deviceId "" and mtu 0.
            val modelMap = JsonUtil.fromJson(jsCallProto.model, Map::class.java) as Map<String, Any>?
            var deviceId = ""
            // These defaults reach the client only when the map is null. A present map must supply
            // a valid mtu, or the call throws.
            var mtu = 0
            if (modelMap != null) {
                // The safe cast turns a missing or non-string deviceId into "" instead of
                // throwing.
                deviceId = (modelMap["deviceId"] as? String) ?: ""
                // The cast to Int is strict: a missing mtu or a Long or fractional value throws,
                // and setMtu is not called.
                mtu = modelMap["mtu"] as Int
            }
            liteBleClient.setMtu(jsCallProto.callbackId, deviceId, mtu)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the system Bluetooth settings screen. This method does not log, ignores jsCallProto,
     * never uses the client and sends no callback.
     */
    @HybridMethod
    fun lite_openBleSetting(jsCallProto: JsCallProto) {
        try {
            // This action string is the value of Settings.ACTION_BLUETOOTH_SETTINGS.
            val intent = Intent("android.settings.BLUETOOTH_SETTINGS")
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Falls back to the general settings screen. If that activity is also missing, the
            // exception from this second call is not caught.
            val intent = Intent("android.settings.SETTINGS")
            activity.startActivity(intent)
            // The toast asks the user to enter Bluetooth settings manually, because only the
            // general settings screen could be opened.
            Toast.makeText(activity, "请手动进入蓝牙设置", Toast.LENGTH_SHORT).show()
        }
    }
}
