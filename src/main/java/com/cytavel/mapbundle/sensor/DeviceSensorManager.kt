/*
 * Collects phone motion, magnetic and pressure readings and AMap location fixes into one user
 * feature object that callers fetch as JSON. The sensor callbacks keep only the latest model per
 * sensor type, plus a heading computed from accelerometer and magnetic data. Each location fix
 * stamps those models with the fix time and appends them, together with the fix, to two bounded
 * queues whose lists userFeature holds. The first getFeatureJson or getFeatureSnapshot call after
 * construction or stop() reads A/B settings, rebuilds the queues at the configured sizes and
 * registers the sensor listeners, so setContext must be called before it.
 */
package com.cytavel.mapbundle.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.text.TextUtils
import com.amap.api.location.AMapLocation
import com.blankj.utilcode.util.GsonUtils
import com.cytavel.abtest.core.AbTestManager
import com.cytavel.mapbundle.DeviceSensorHeightModel
import com.cytavel.mapbundle.DeviceSensorModel
import com.cytavel.mapbundle.HLDeviceSensor
import com.cytavel.mapbundle.HLLocationUserFeature
import com.cytavel.mapbundle.LocationFeature
import com.cytavel.publicbundle.logger.AppLogger
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

/**
 * 设备传感器
 */
class DeviceSensorManager : LocationFeatureSource(), SensorEventListener {
    /**
     * 作为单例使用应该使用applicationContext, 否则会导致内存泄漏
     */
    var appContext: Context? = null

    override fun setContext(context: Context) {
        appContext = context
    }

    private var sensorManager: SensorManager? = null
    private var accelerometerSensor: Sensor? = null//加速度传感器
    private var gyroscopeSensor: Sensor? = null //陀螺仪
    private var gravitySensor: Sensor? = null //重力感应器
    private var magneticSensor: Sensor? = null //“地磁场传感器”
    private var pressureSensor: Sensor? = null //气压传感器

    /**
     * When false, onLocationChanged ignores fixes, and the lazy setup in getFeatureJson and
     * getFeatureSnapshot skips config loading, queue rebuilding and listener registration;
     * loadAbTestConfig can switch it off.
     */
    var enabled: Boolean = true
    /**
     * True means the lazy setup is still pending: the first feature call clears it, and stop()
     * sets it back so that setup runs again.
     */
    var initialized: Boolean = true
    /**
     * These sizes take effect only when createQueues runs; until then both queues keep the
     * capacity of 5 they are built with below.
     */
    var locationCacheSize: Int = 5
    var sensorCacheSize: Int = 3
    var delayMillis = 1000L
    /**
     * 传感器采样率
     * SENSOR_DELAY_NORMAL (3);  //默认
     * SENSOR_DELAY_GAME (1);    //游戏
     * SENSOR_DELAY_UI (2);      //适于 UI
     * SENSOR_DELAY_FASTEST (0);  //最快
     */
    var sensorDelay = SensorManager.SENSOR_DELAY_NORMAL

    private val tag = "HLMDeviceSensorManager"
    private val userFeature =
        HLLocationUserFeature()
    private var locationQueue: LimitedQueue<LocationFeature> = LimitedQueue(5)
    private var sensorQueue: LimitedQueue<HLDeviceSensor> = LimitedQueue(5)

    /**
     * Latest sensor bundle, replaced by a new object on each location fix; getFeatureSnapshot
     * reports it as it stands.
     */
    var deviceSensor: HLDeviceSensor =
        HLDeviceSensor()
    private var locationFeature: LocationFeature =
        LocationFeature()

    /**
     * Latest reading per sensor type, each replaced by a fresh object on every event; while one is
     * still null, the matching slot of the next HLDeviceSensor is left unset.
     */
    private var altitudeModel: DeviceSensorHeightModel? = null //气压传感器
    private var accelerationModel: DeviceSensorModel? = null //加速度传感器
    private var gravityModel: DeviceSensorModel? = null //重力感应器
    private var rotationModel: DeviceSensorModel? = null //陀螺仪
    private var magneticModel: DeviceSensorModel? = null  //“地磁场传感器”

    //=======AB============
    private fun createQueues() {
        // Replacing the queues discards every entry cached so far.
        locationQueue = LimitedQueue(locationCacheSize)
        sensorQueue = LimitedQueue(sensorCacheSize)
    }

    //=======初始化传感器============
    private fun registerSensors(context: Context) {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

        accelerometerSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        gyroscopeSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        gravitySensor = sensorManager?.getDefaultSensor(Sensor.TYPE_GRAVITY)
        magneticSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        pressureSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_PRESSURE)
        // Each of the five types is registered separately at the sensorDelay rate, all on this one
        // listener, so stop() removes them with a single unregisterListener call.
        sensorManager?.registerListener(this, accelerometerSensor, sensorDelay)
        sensorManager?.registerListener(this, gyroscopeSensor, sensorDelay)
        sensorManager?.registerListener(this, gravitySensor, sensorDelay)
        sensorManager?.registerListener(this, magneticSensor, sensorDelay)
        sensorManager?.registerListener(this, pressureSensor, sensorDelay)
    }

    /**
     * Settings change only when a cached result exists and its experimentId matches the expected
     * one; otherwise the defaults stay and enabled is returned unchanged.
     */
    private fun loadAbTestConfig(context: Context): Boolean {
        try {
            val result = AbTestManager.getInstance()
                .getABTestCacheResultWithId(
                    context,
                    "202206081514284001",
                    "202206081514382881"
                )
            if (result != null && TextUtils.equals(
                    result.experimentId, "202204201513090995"
                )
            ) {
                val map = result.versionArgs
                if (map != null) {
                    // Any value other than the string "1", including a missing key, turns the
                    // feature off.
                    enabled = (map["isOpen"] == "1")
                    if (map["locSizeMax"] != null) {
                        // A non-numeric value throws NumberFormatException, which the catch below
                        // turns into enabled = false; keys parsed before it stay applied.
                        locationCacheSize = map["locSizeMax"]!!.toInt()
                    }
                    if (map["sensorMax"] != null) {
                        sensorCacheSize = map["sensorMax"]!!.toInt()
                    }
                    if (map["delayMillis"] != null) {
                        delayMillis = map["delayMillis"]!!.toLong()
                    }
                    if (map["accelerometerUpdateInterval"] != null) {
                        // Passed as the rate to registerListener, so it matters only because
                        // getFeatureJson and getFeatureSnapshot run this before registerSensors.
                        sensorDelay = map["accelerometerUpdateInterval"]!!.toInt()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            enabled = false
            AppLogger.log(tag, "getAB Eception :" + e.localizedMessage)
        }
        return enabled
    }


    override fun onLocationChanged(aMapLocation: AMapLocation) {
        if (!enabled) {
            return
        }
        // One timestamp is shared by the location entry and every sensor model of this fix, so the
        // entries that the two queues get from one fix carry equal t values.
        var currentTime = System.currentTimeMillis().toString()
        userFeature.also {
            val locFeature: LocationFeature? = LocationFeature()
            locFeature!!.apply {
                acc = aMapLocation.accuracy.toString()
                altitude = aMapLocation.altitude.toString()
                speed = aMapLocation.speed
                description = aMapLocation.description
                t = currentTime
                bearing = aMapLocation.bearing.toString()
                gpsAcc = aMapLocation.gpsAccuracyStatus
                lat = aMapLocation.latitude
                lon = aMapLocation.longitude
                // azimuth stays "-1" until both an accelerometer and a magnetic reading have
                // arrived.
                heading = azimuth
                conScenario = aMapLocation.conScenario
                coordType = aMapLocation.coordType
            }
            locationFeature = locFeature!!
            // When the queue is full, the oldest entry is dropped first, because LimitedQueue.add
            // discards elements on a full queue: with capacity 5 and five entries, the sixth fix
            // removes the first and ends up fifth. With capacity 0 the queue is always full and
            // stays empty.
            if (locationQueue.isFull()) {
                locationQueue.removeHead().add(locationFeature)
            } else {
                if (!locationQueue.isFull()) {
                    locationQueue.add(locationFeature)
                }
            }
        }
        // getItems hands out the queue's own list, so this assignment restores the lists that
        // getFeatureJson nulls out.
        userFeature.locFeature = locationQueue.getItems()

        // A new HLDeviceSensor is built per fix, so the assignments below do not touch entries
        // already in sensorQueue.
        deviceSensor = HLDeviceSensor()
        rotationModel?.also {
            // The model's t is overwritten with the fix time, replacing the event time set in
            // onSensorChanged.
            it.t = currentTime
            deviceSensor.rotation = it
        }
        accelerationModel?.also {
            it.t = currentTime
            deviceSensor.acceleration = it
        }
        gravityModel?.also {
            it.t = currentTime
            deviceSensor.gravity = it
        }
        magneticModel?.also {
            it.t = currentTime
            deviceSensor.magentic = it
        }

        altitudeModel?.also {
            it.t = currentTime
            deviceSensor.rAltitude = it
        }
        // Same drop-oldest-then-append step as for locations, bounded by sensorCacheSize.
        if (sensorQueue.isFull()) {
            sensorQueue.removeHead().add(deviceSensor)
        } else {
            sensorQueue.add(deviceSensor)
        }

        userFeature.deviceSensor = sensorQueue.getItems()
    }

    override fun getFeatureJson(): String {
        // Setup runs once: the flag is cleared even when the feature is disabled or appContext is
        // null, and in those cases the sensors stay unregistered until stop() resets it.
        if (initialized) {
            initialized = false
            if (enabled) {
                appContext?.apply {
                    // Order matters: this loads the queue sizes and sensorDelay that createQueues
                    // and registerSensors then read.
                    loadAbTestConfig(this)
                    createQueues()
                    registerSensors(this)
                }
            }
        }
        return userFeature?.let {
            try {
                // A copy is serialized before the two lists are nulled. Nulling clears only
                // userFeature's references, not the queues, so the next fix restores the full
                // queued history, up to the cache sizes.
                val json = GsonUtils.toJson(
                    it.copy()
                )
                userFeature.deviceSensor = null
                userFeature.locFeature = null
                json
            } catch (e: java.lang.Exception) {
                // A serialization failure returns an empty string and leaves the lists in place,
                // since the nulling above is skipped.
                e.printStackTrace()
                ""
            }
        } ?: ""

    }

    /**
     * Runs the same lazy setup as getFeatureJson, then reports only the newest sensor bundle and
     * location entry, each as a one-element list, without touching userFeature or the queues.
     */
    override fun getFeatureSnapshot(): String {
        if (initialized) {
            initialized = false
            if (enabled) {
                appContext?.apply {
                    loadAbTestConfig(this)
                    createQueues()
                    registerSensors(this)
                }
            }
        }
        return userFeature?.let {
            val tempFeature = HLLocationUserFeature()
            // Holds the deviceSensor property, which onLocationChanged replaces on each location
            // update.
            tempFeature.deviceSensor = CopyOnWriteArrayList<HLDeviceSensor>().apply {
                // Before the first fix, these are the empty defaults from the field initializers.
                add(this@DeviceSensorManager.deviceSensor)
            }
            tempFeature.locFeature = CopyOnWriteArrayList<LocationFeature>().apply {
                add(this@DeviceSensorManager.locationFeature)
            }
            GsonUtils.toJson(tempFeature)
        } ?: ""

    }

    /**
     * Removes this listener from every sensor at once and sets initialized back to true, so the
     * next feature call reloads the config, rebuilds the queues (dropping cached entries) and
     * registers again.
     */
    override fun stop() {
        sensorManager?.unregisterListener(this)
        accelerometerSensor = null
        gyroscopeSensor = null
        gravitySensor = null
        magneticSensor = null
        initialized = true
    }


    /**
     * Last raw arrays, cloned because the framework may reuse a SensorEvent's values; each stays
     * null until its sensor first reports, and that gates the heading computation.
     */
    var accelerometerValues: FloatArray? = null
    var magneticValues: FloatArray? = null

    /**
     * Scratch buffers for getRotationMatrix and getOrientation, rewritten on each accelerometer or
     * magnetic event; orientationAngles[0] is the azimuth in radians.
     */
    var rotationMatrix = FloatArray(9)
    var inclinationMatrix = FloatArray(9)
    /**
     * Heading in degrees, 0 to 360, as text; "-1" until first computed.
     */
    var azimuth = "-1"
    /**
     * Last accuracy reported by onAccuracyChanged for any sensor; every new model copies it, so
     * the value is not tracked per sensor.
     */
    var accuracy = "-1"
    var orientationAngles = FloatArray(3)

    /**
     * 传感器改变事件更新
     */
    override fun onSensorChanged(event: SensorEvent?) {
        // A null event throws here; the sensor type decides which model is refreshed, and other
        // types are ignored.
        val value = event!!.values
        val type = event.sensor?.type
        when (type) {
            //气压传感器
            Sensor.TYPE_PRESSURE -> {
                try {
                    var model = (DeviceSensorHeightModel())

                    val mDecimalFormat = DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US))
                    mDecimalFormat.roundingMode
                    var tem = mDecimalFormat.format(value[0].toDouble())
                    // The reading, rounded to two decimals, goes through this power formula; a
                    // reading of exactly 1013.25 gives a ratio of 1 and a result of 0.0.
                    var v = 44330000 * (1 - Math.pow(
                        tem.toDouble() / 1013.25,
                        0.00019029495718363463
                    ))
                    model.apply {
                        this.v = v.toString()
                        t = System.currentTimeMillis().toString()
                    }.also {
                        model.acc = accuracy
                    }
                    // Any exception leaves the previous altitudeModel in place, since it is
                    // assigned only after the formatting and maths succeed.
                    altitudeModel = model
                } catch (e: Exception) {

                }
            }
            //加速度传感器
            Sensor.TYPE_ACCELEROMETER -> {
                //计算手机的方向
                var model = (DeviceSensorModel())
                // x, y and z are stored as text; the gravity, gyroscope and magnetic branches
                // repeat this pattern.
                model.apply {
                    x = value[0].toString()
                    y = value[1].toString()
                    z = value[2].toString()
                    t = System.currentTimeMillis().toString()
                }.also {
                    it.acc = accuracy
                }
                accelerationModel = model

                accelerometerValues = value.clone()

                // The heading is computed only once a magnetic reading exists; the boolean that
                // getRotationMatrix returns is not checked.
                magneticValues?.let {
                    //根据加速度传感器和地磁场传感器获得旋转矩阵：
                    SensorManager.getRotationMatrix(
                        rotationMatrix,
                        inclinationMatrix,
                        accelerometerValues,
                        it
                    )
                    //通过加速度传感器和地磁场传感器计算出手机方向
                    SensorManager.getOrientation(rotationMatrix, orientationAngles)

                    var degreesAzimuth: Double =
                        Math.toDegrees(orientationAngles[0].toDouble())//角度：范围（0-180，0--180）

                    // Maps the -180..180 degree range of getOrientation onto 0..360: -90 becomes
                    // 270, while 45 stays 45.
                    degreesAzimuth = if (degreesAzimuth < 0) {
                        360 - abs(degreesAzimuth)
                    } else {
                        degreesAzimuth
                    }
                    azimuth = degreesAzimuth.toString()
                }
            }
            //重力传感器
            Sensor.TYPE_GRAVITY -> {
                var model = (DeviceSensorModel())
                model.apply {
                    x = value[0].toString()
                    y = value[1].toString()
                    z = value[2].toString()
                    t = System.currentTimeMillis().toString()
                }.also {
                    it.acc = accuracy
                }
                gravityModel = model
            }
            //陀螺仪
            Sensor.TYPE_GYROSCOPE -> {
                var model = (DeviceSensorModel())
                model.apply {
                    x = value[0].toString()
                    y = value[1].toString()
                    z = value[2].toString()
                    t = System.currentTimeMillis().toString()
                }.also {
                    it.acc = accuracy
                }
                rotationModel = model
            }
            //“地磁场传感器”
            Sensor.TYPE_MAGNETIC_FIELD -> {
                var model = (DeviceSensorModel())
                model.apply {
                    x = value[0].toString()
                    y = value[1].toString()
                    z = value[2].toString()
                    t = System.currentTimeMillis().toString()
                }.also {
                    it.acc = accuracy
                }
                magneticModel = model

                // Cloned so that later events cannot change the stored array; the heading step
                // below mirrors the accelerometer branch with the two arrays' roles swapped.
                magneticValues = value.clone()
                //根据加速度传感器和地磁场传感器获得旋转矩阵：
                accelerometerValues?.let {
                    SensorManager.getRotationMatrix(
                        rotationMatrix,
                        inclinationMatrix,
                        it,
                        magneticValues
                    )
                    //通过加速度传感器和地磁场传感器计算出手机方向
                    SensorManager.getOrientation(rotationMatrix, orientationAngles)

                    var degreesAzimuth: Double =
                        Math.toDegrees(orientationAngles[0].toDouble())//角度：范围（0-180，0--180）

                    degreesAzimuth = if (degreesAzimuth < 0) {
                        360 - abs(degreesAzimuth)
                    } else {
                        degreesAzimuth
                    }
                    azimuth = degreesAzimuth.toString()
                }
            }
        }
    }

    /**
     * 传感器精度改变事件
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // Overwrites the shared accuracy text whichever sensor reported it, so models built
        // afterwards for any type carry this value.
        this.accuracy = accuracy.toString()
    }


    class LimitedQueue<E : Any?>(
        capacity: Int,
    ) : BoundedQueue<E> {
        @Transient
        private var maxSize = capacity
        /**
         * Counts adds minus removes; removeHead refuses to take it below zero, and clear resets
         * it.
         */
        @Transient
        private var pendingCount = 0
        private var items = CopyOnWriteArrayList<E>()
        @Transient
        private val capacity = capacity
        /**
         * 向队尾添加元素，如果队列已满，则丢弃该元素。
         *
         * @param element 要添加到队列中的元素
         */
        override fun add(element: E): LimitedQueue<E> {
            if (maxSize == items.size) {
                //丢弃数据
                return this
            }
            pendingCount++
            items.add(element)
            return this
        }

        /**
         * 从队列头部移除一个元素，如果队列为空，则不做处理。
         */
        override fun removeHead(): LimitedQueue<E> {
            // 这里删除的时候，要控制，不能删除多余的数据
            if (pendingCount == 0 || items.isEmpty()) {
                return this
            }
            pendingCount--
            items.removeFirst()
            return this
        }

        /**
         * 返回队列头部的元素，如果队列为空，则返回 `null`。
         */
        override fun peekHead(): E? {
            if (isEmpty()) return null
            return items.first()
        }

        /**
         * 返回队列中的元素个数。
         */
        override fun getPendingCount(): Int {
            return pendingCount
        }

        /**
         * 判断队列是否为空。
         */
        override fun isEmpty(): Boolean {
            return items.isEmpty()
        }

        /**
         * 返回队列尾部的元素，如果队列为空，则返回 `null`。
         */
        fun peekLast(): E? {
            if (isEmpty()) {
                return null
            }
            return items.last()
        }

        /**
         * 返回队列能容纳的最大元素个数。
         */
        fun getLimit(): Int {
            return capacity
        }

        /**
         * 判断队列是否已满。
         */
        override fun isFull(): Boolean {
            return items.size == maxSize
        }

        /**
         * 清空队列。
         */
        override fun clear() {
            items.clear()
            pendingCount = 0
        }

        fun getCapacity(): Int {
            return capacity
        }

        /**
         * 返回队列, 队头到队尾的数据;
         */
        fun getItems(): CopyOnWriteArrayList<E> {
            // The live backing list, not a copy, so later adds and removals through the queue show
            // up in it.
            return items
        }

        /**
         * For example, items a and b give "Queue：front [a,b] tail"; the trailing comma is deleted
         * after the loop.
         */
        override fun toString(): String {
            val builder = StringBuilder()
            builder.append("Queue：")
            builder.append("front [")
            if (!items.isEmpty()) {
                for (item in items) {
                    builder.append(item).append(",")
                }
                builder.deleteCharAt(builder.length - 1)
            }
            builder.append("] tail")

            return builder.toString()
        }
    }

    /**
     * Contract that LimitedQueue implements; add and removeHead return the queue itself, so calls
     * such as removeHead().add(x) can chain.
     */
    interface BoundedQueue<E> {

        /**
         * 把元素放入队尾，如果这个队列已满，则丢弃该元素
         */
        fun add(element: E): LimitedQueue<E>

        /**
         * 移除这个队列的头部
         */
        fun removeHead(): LimitedQueue<E>

        /**
         * 检索但不是移除这个队列的头部
         */
        fun peekHead(): E?

        /**
         * 返回队列中的元素个数
         */
        fun getPendingCount(): Int

        /**
         * 判断队列是否为空
         */
        fun isEmpty(): Boolean

        /**
         * 判断队列是否已满
         */
        fun isFull(): Boolean

        /**
         * 清空队列
         */
        fun clear()
    }
}
