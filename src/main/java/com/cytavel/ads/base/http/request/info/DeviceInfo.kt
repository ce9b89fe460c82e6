/*
 * Describes the device for ad requests. A new instance takes the OS release, model and
 * manufacturer from Build when it is created. Callers set the other values later, and AutoWireImpl
 * refreshes geo, IP and connection type on its shared instance. The Parcel constructor first runs
 * this() to get those defaults, then overwrites the fields it reads, so any field it does not read
 * keeps its default.
 */
package com.cytavel.ads.base.http.request.info

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

/**
 * 设备相关信息
 */
class DeviceInfo() : Parcelable {
    /**
     * 操作系统
     */
    val os: String = "android"

    /**
     * 启动备注
     */
    var bootMark: String? = null

    /**
     * 更新备注
     */
    var updateMark: String? = null

    /**
     * 版本名称
     */
    var os_v: String? = Build.VERSION.RELEASE
    /**
     * Holds the same Build.VERSION.RELEASE value as os_v. The two are set and parcelled
     * separately.
     */
    var osv: String? = Build.VERSION.RELEASE

    /**
     * 设备型号
     */
    var deviceModel: String? = Build.MODEL

    /**
     * 设备生产厂商
     */
    var make: String? = Build.MANUFACTURER

    /**
     * 当前界面的UserAgent
     */
    var ua: String? = null

    /**
     * 设备屏幕尺寸
     */
    var screen: Screen? = null

    /**
     * 像素密度DPI
     * px = dp*(dpi/160)
     */
    var dpi: Int = 0

    /**
     * 设备EMEI（IMEI）
     */
    var imei: String? = null

    /**
     * 设备EMEI（IMEI）经过Sha1加密
     */
    var didsha1: String? = null

    /**
     * 设备EMEI（IMEI）经过Md5加密
     */
    var didmd5: String? = null

    /**
     * Android系统厂商唯一设备ID
     */
    var dpid: String? = null

    /**
     * Android系统厂商唯一设备ID，通过SHA1加密
     */
    var dpidsha1: String? = null

    /**
     * Android系统厂商唯一设备ID，通过MD5加密
     */
    var dpidmd5: String? = null

    /**
     * 设备开机时间
     */
    var bootTime: String? = null

    /**
     * 匿名IP
     */
    var anip: String? = null

    /**
     * OAID
     */
    var oaid: String? = null

    /**
     * 屏幕方向
     */
    var orientation: Int = 0

    /**
     * 更新时间
     */
    var updateTime: String? = null

    /**
     * 出生时间戳
     */
    var birthTime: String? = null

    /**
     * 设备IP
     */
    var ip: String? = null

    /**
     * 网络类型
     */
    var connectionType: Int = 0

    /**
     * 网络运营场商
     */
    var carrier: Int = 0

    /**
     * 设备语言
     */
    var language: String? = null

    /**
     * 地理位置
     */
    var geo: GeoInfo? = null

    /**
     * 华为的内核版本号
     */
    var verCodeOfHms: String? = null

    /**
     * 华为的AG版本号
     */
    var verCodeOfAG: String? = null

    /**
     * 设备的分辨率比例
     */
    var density: Float? = null

    /**
     * Reads must follow writeToParcel step for step; one field out of order shifts every value
     * after it.
     */
    constructor(parcel: Parcel) : this() {
        ua = parcel.readString()
        os_v = parcel.readString()
        osv = parcel.readString()
        deviceModel = parcel.readString()
        make = parcel.readString()
        // A null screen written by writeParcelable reads back as null. Screen's class loader is
        // used to find its CREATOR.
        screen = parcel.readParcelable(Screen::class.java.classLoader)
        // Ints carry no null marker, so dpi and orientation always come back as numbers, 0 if they
        // were never set.
        dpi = parcel.readInt()
        orientation = parcel.readInt()
        imei = parcel.readString()
        didsha1 = parcel.readString()
        didmd5 = parcel.readString()
        dpid = parcel.readString()
        dpidsha1 = parcel.readString()
        dpidmd5 = parcel.readString()
        bootTime = parcel.readString()
        anip = parcel.readString()
        oaid = parcel.readString()
        verCodeOfHms = parcel.readString()
        verCodeOfAG = parcel.readString()
    }

    /**
     * Writes ua first and verCodeOfAG last. os is a constant that this() rebuilds on read, so it
     * is never written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ua)
        parcel.writeString(os_v)
        parcel.writeString(osv)
        parcel.writeString(deviceModel)
        parcel.writeString(make)
        parcel.writeParcelable(screen, 0)
        parcel.writeInt(dpi)
        parcel.writeInt(orientation)
        parcel.writeString(imei)
        parcel.writeString(didsha1)
        parcel.writeString(didmd5)
        parcel.writeString(dpid)
        parcel.writeString(dpidsha1)
        parcel.writeString(dpidmd5)
        parcel.writeString(bootTime)
        parcel.writeString(anip)
        parcel.writeString(oaid)
        parcel.writeString(verCodeOfHms)
        parcel.writeString(verCodeOfAG)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field, which the Parcelable
     * framework requires.
     */
    companion object CREATOR : Parcelable.Creator<DeviceInfo> {
        override fun createFromParcel(parcel: Parcel): DeviceInfo {
            return DeviceInfo(parcel)
        }

        override fun newArray(size: Int): Array<DeviceInfo?> {
            return arrayOfNulls(size)
        }
    }
}
