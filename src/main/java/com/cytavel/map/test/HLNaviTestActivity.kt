/*
 * A debug screen for the map bundle's location, reverse-geocoding, POI search, navigation routing
 * and reverse-geocode cache features, picked by the integer "type" intent extra. onCreate reads
 * that type and applyModeLayout hides or relabels widgets for it. The okBtn and delBtn listeners
 * then send the same type to runAction and onModeSelected. Network queries run as coroutines on a
 * JobScope and post their JSON back to the tips TextView. The radio group sets locMode, which
 * startLocation reads; continuous mode registers this activity as a ConfigurableLocationCallback
 * under the "HL_map_debug" business, and onDestroy removes it and stops that business.
 */
package com.cytavel.map.test

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.amap.api.location.AMapLocation
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.map.R
import com.cytavel.map.cache.CacheManager
import com.cytavel.map.cache.MapLruCache
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.poi.HLPoiQueryParams
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.map.service.MapQueryFacade
import com.cytavel.map.util.AbTestConfig
import com.cytavel.map.util.MapHelper
import com.cytavel.mapbundle.BusinessWhiteListManager
import com.cytavel.mapbundle.ConfigurableLocationCallback
import com.cytavel.mapbundle.LocationCallback
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mapbundle.LocationRequestConfig
import com.cytavel.router.Router
import com.cytavel.router.RouteRequest
import com.cytavel.router.callback.RouteCallback
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HLNaviTestActivity : AppCompatActivity(),ConfigurableLocationCallback {
    /**
     * Page mode fixed in onCreate; it selects both the layout branch and the okBtn branch.
     * runAction has no branch for 2 or 7, so okBtn does nothing on those pages, and
     * applyModeLayout has no branch for 9, so that page keeps the XML layout.
     */
    var type = 0
    private val scope = JobScope()
    /**
     * Holds the most recently launched query coroutine; only mode 1 cancels a running one before
     * launching again, while mode 6 just replaces the reference.
     */
    private var navJob: Job? = null
    /**
     * Created lazily by clearCache or showSavedRegeocode and then shared, so both work on the same
     * preferences file.
     */
    private var prefs: SharedPreferences? = null
    /**
     * Mirrors the cache switch and is only used to copy its state into the cache's enabled flag.
     */
    private var toastEnabled = false
    /**
     * Stays 0 until a radio button is checked; startLocation treats 1 as single, 2 as cached and
     * any other value, including 0, as continuous location.
     */
    private var locMode = 0
    /**
     * Shown before it is incremented, so the first success reports 0, the second 1, and so on.
     */
    private var successCount = 0
    /**
     * Assigned in onCreate before any listener is set, so the coroutines in runAction always find
     * it initialized.
     */
    lateinit var mCotext:Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCotext = baseContext
        // With no extra the page opens in mode 1, the reverse-geocode test.
        type = intent.getIntExtra("type", 1)
        setContentView(R.layout.dk_activity_test_navi)
        // Must follow setContentView, because every branch looks views up by id.
        applyModeLayout(type)
        findViewById<Button>(R.id.okBtn).setOnClickListener {
            runAction(findViewById<Button>(R.id.okBtn), type)
        }
        findViewById<Button>(R.id.delBtn).setOnClickListener {
            onModeSelected(type)
        }
        // Only these three ids change locMode; in mode 0 the checked id itself goes to
        // startNavigation instead.
        findViewById<RadioGroup>(R.id.navGroup).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.frist_rb -> locMode = 1
                R.id.second_rb -> locMode = 2
                R.id.three_rb -> locMode = 3
            }
        }
    }

    /**
     * delBtn only acts on page 3, which is also the only layout that makes delBtn visible.
     */
    private fun onModeSelected(m:Int){
        when (m) {
            3 -> {
                clearCache()
            }
        }
    }

    // 按页面类型执行对应的测试
    private fun runAction(okBtn: View, m: Int) {
        when (m) {
            0 -> {
                startNavigation(findViewById<RadioGroup>(R.id.navGroup).checkedRadioButtonId)
            }
            1 -> {
                // 测试逆地址解析
                navJob?.let {
                    if (!it.isCompleted) {
                        it.cancel()
                    }
                }
                navJob = scope.launch {
                    val latLng  = LocationManager.getInstance().getLatLng()
                    val reGeoCodeQuery = HLReGeoCodeQuery().apply {
                        appKey = "YOUR_APP_KEY"
                        secretKey = "YOUR_SECRET_KEY"
                        reGeoQueryType = "regeo_query_type_gd"
                        point = HLLatLonPoint(latLng.latitude, latLng.longitude)
                        radius = 10f
                        layLonType = "autonavi"
                    }
                    val result = MapQueryFacade.reverseGeocode(mCotext ,reGeoCodeQuery)
                    // A null result is serialized as an empty string instead of being passed on as
                    // null.
                    val jsonStr = MapHelper.toJson(result ?: "")
                    // View.post queues the text update on the UI thread, whichever thread the
                    // coroutine resumes on.
                    findViewById<Button>(R.id.okBtn).post {
                        findViewById<TextView>(R.id.tips).text = jsonStr
                    }
                }
            }
            3 -> {
                // 显示缓存的逆地址解析文案
                showSavedRegeocode()
            }
            4 -> {
                startLocation()
            }
            5 -> {
                // Reads the last stored location synchronously without starting a new request.
                val location = LocationManager.getInstance().lastLocation
                val sJson = MapHelper.toJson(location)
                findViewById<TextView>(R.id.tips).text = sJson
            }
            6 -> {
                navJob = scope.launch {
                    val latLng  = LocationManager.getInstance().getLatLng()
                    val poiQueryParams = HLPoiQueryParams().apply {
                        appKey = "YOUR_APP_KEY"
                        secretKey = "YOUR_SECRET_KEY"
                        longitude = latLng.longitude
                        latitude = latLng.latitude
                        distance = 100
                    }

                    val poiResult = MapQueryFacade.searchPoi(mCotext, poiQueryParams)
                    val jsonStr = MapHelper.toJson(poiResult!!)

                    findViewById<Button>(R.id.okBtn).post {
                        findViewById<TextView>(R.id.tips).text = jsonStr
                    }
                }
            }
            8 -> {
                showNotImplemented()
            }
            9 -> {
                showNotImplemented()
            }
        }
    }

    private fun showNotImplemented() {
        Toast.makeText(this, "拼命开发中... 马上就来", Toast.LENGTH_SHORT).show()
    }

    /**
     * Only changes visibility and labels relative to the XML layout; modes 1, 2, 5 and 6 hide the
     * same three containers, while 7 and 8 leave lv_input as it is and show tips.
     */
    private fun applyModeLayout(m: Int) {
        when (m) {
            2 -> {
                findViewById<RadioGroup>(R.id.navGroup).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.lv_input).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.lv_btn_panel).visibility = View.INVISIBLE
            }
            0 -> {
                findViewById<RadioGroup>(R.id.navGroup).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<RadioGroup>(R.id.navGroup).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.lv_input).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.lv_btn_panel).visibility = View.INVISIBLE
            }
            3 -> {

                findViewById<RadioGroup>(R.id.navGroup).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.lv_input).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.lv_btn_panel).visibility = View.INVISIBLE
                findViewById<Button>(R.id.delBtn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.info).visibility = View.VISIBLE
                findViewById<Button>(R.id.okBtn).text = "查看缓存"
                findViewById<SwitchCompat>(R.id.switch_toast).visibility = View.VISIBLE
                // The switch is set from the cache's current flag before its listener is attached,
                // so this initial assignment does not trigger the listener.
                findViewById<SwitchCompat>(R.id.switch_toast).isChecked = CacheManager.regeoCache.isEnabled
                // Toggling the switch changes CacheManager.regeoCache.isEnabled directly, so the
                // change reaches every user of that shared cache, not just this screen.
                findViewById<SwitchCompat>(R.id.switch_toast).setOnCheckedChangeListener { buttonView, isChecked ->
                    toastEnabled = isChecked
                    CacheManager.regeoCache.isEnabled = toastEnabled
                }
                // Fills the info line as soon as the cache page opens.
                showCacheInfo()
            }
            4 -> {
                findViewById<RadioGroup>(R.id.navGroup).visibility = View.VISIBLE
                // The labels follow locMode: first is single (1), second is cached (2) and third
                // is continuous (3).
                findViewById<RadioGroup>(R.id.navGroup).findViewById<RadioButton>(R.id.second_rb).text = "缓存定位"
                findViewById<RadioGroup>(R.id.navGroup).findViewById<RadioButton>(R.id.frist_rb).text = "单次定位"
                findViewById<RadioGroup>(R.id.navGroup).findViewById<RadioButton>(R.id.three_rb).text = "持续定位"
                findViewById<LinearLayout>(R.id.lv_input).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.info).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lv_btn_panel).visibility = View.INVISIBLE
            }
            5 -> {
                findViewById<RadioGroup>(R.id.navGroup).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.lv_input).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.lv_btn_panel).visibility = View.INVISIBLE
            }
            6 -> {
                findViewById<RadioGroup>(R.id.navGroup).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.lv_input).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.lv_btn_panel).visibility = View.INVISIBLE

            }
            7 -> {
                findViewById<RadioGroup>(R.id.navGroup).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.lv_btn_panel).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tips).visibility = View.VISIBLE

            }
            8 -> {
                findViewById<RadioGroup>(R.id.navGroup).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.lv_btn_panel).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tips).visibility = View.VISIBLE

            }
        }
    }

    /**
     * Builds one status line from the live LRU size, the AB switch, and the AB-configured size and
     * geohash values; clearCache calls it again so the size shown after eviction is current.
     */
    private fun showCacheInfo() {
        val size = CacheManager.regeoCache.cache.size()
        val info = "当前缓存池大小：$size" +
                "; AB开关：${CacheManager.isHeightCacheEnabled(this)}" +
                "; AB配置的size大小：${AbTestConfig.getCacheConfigWithSize(this).cacheSize}" +
                "; GEOHASH:${AbTestConfig.getCacheConfigWithSize(this).geoCode}"
        findViewById<TextView>(R.id.info).text = info
    }
    private fun startLocation() {

        if (locMode == 1) {
            // A null location on success leaves the previous tips text in place; on failure the
            // description replaces it.
            LocationManager.getInstance().getOnceLocation(this,object :LocationCallback{
                override fun onLocationSuccess(location: AMapLocation?) {
                    if (location != null) {
                        val sJson = MapHelper.toJson(location)
                        findViewById<TextView>(R.id.tips).text = sJson
                    }
                }

                override fun onLocationFail(errorCode: Int, desc: String?) {
                    findViewById<TextView>(R.id.tips).text = desc
                }


            })
        } else if (locMode == 2) {
            // Mode 2 never starts a request; it only reports whatever LocationManager already
            // holds, and shows a message when that is null.
            val location = LocationManager.getInstance().lastLocation
            if (location == null) {
                findViewById<TextView>(R.id.tips).text = "当前没有定位成功的缓存"
            } else {
                val sJson = MapHelper.toJson(location)
                findViewById<Button>(R.id.okBtn).post {
                    findViewById<TextView>(R.id.tips).text = sJson
                }
            }
        } else {
            // 开始持续定位
            startDebugLocation()

        }
    }

    /**
     * 调试用：重新注册监听并开始持续定位
     */
    private fun startDebugLocation(){
        // Per the Javadoc, the listener is removed and added again on every press so the activity
        // is re-registered rather than added once more.
        LocationManager.getInstance().removeOptionListener(this)
        LocationManager.getInstance().addOptionListener(this)
        BusinessWhiteListManager.addBusiness("HL_map_debug")
        // The "HL_map_debug" key links the whitelist entry, this request, the config returned by
        // getOptions and the stopLocation call in onDestroy.
        LocationManager.getInstance().startLocation(this,"HL_map_debug")
        BusinessWhiteListManager.addBusiness("HL_map_debug")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs whether or not continuous location was ever started, removing this activity's
        // listener and stopping the debug business.
        LocationManager.getInstance().removeOptionListener(this)
        LocationManager.getInstance().stopLocation("HL_map_debug")
    }

    /**
     * Empties the in-memory LRU first and then the preferences file that showSavedRegeocode reads,
     * so both cache layers appear cleared on screen.
     */
    private fun clearCache() {
        val cache: MapLruCache<*, *>? = CacheManager.regeoCache.cache
        cache?.evictAll()
        if (prefs == null) {
            prefs = application.getSharedPreferences("regeocode_sp_filename_new", Context.MODE_PRIVATE)
        }
        prefs?.let {
            val editor = it.edit()
            editor.clear()
            editor.commit()
            editor.apply()
        }
        findViewById<TextView>(R.id.tips).text = "清空成功"
        showCacheInfo()
    }

    private fun showSavedRegeocode() {
        if (prefs == null) {
            prefs = application.getSharedPreferences("regeocode_sp_filename_new", Context.MODE_PRIVATE)
        }
        prefs?.let {
            // If nothing has been saved under the key, tips shows an empty string.
            val str = it.getString("regeocode_sp_keyname_new", "")
            findViewById<TextView>(R.id.tips).text = str
        }
    }

    override fun onLocationSuccess(location: AMapLocation?) {
        // With no braces, the if guards only the next line, so the toast, the info text and the
        // counter still update when location is null.
        if(location!=null)
        findViewById<TextView>(R.id.tips).text = MapHelper.toJson(location)
        Toast.makeText(this@HLNaviTestActivity, "成功次数：$successCount", Toast.LENGTH_SHORT).show()
        findViewById<TextView>(R.id.info).text = "持续成功次数：$successCount"
        successCount ++
    }

    override fun onLocationFail(errorCode: Int, desc: String) {
        findViewById<TextView>(R.id.tips).text = desc
    }

    /**
     * Supplies the configuration for continuous location, pairing the debug business key with
     * 10000L.
     */
    override fun getOptions(): LocationRequestConfig? {
        return LocationRequestConfig("HL_map_debug", 10000L)
    }

    fun onIdle() {

    }

    private fun startNavigation(type: Int) {
        val eStartLat = findViewById<EditText>(R.id.etStartLat)
        val eStartLon = findViewById<EditText>(R.id.etStartLon)
        val eEndLat = findViewById<EditText>(R.id.etEndLat)
        val eEndLon = findViewById<EditText>(R.id.etEndLon)

        val startLat = eStartLat.text.toString().toDoubleOrNull()
        val startLon = eStartLon.text.toString().toDoubleOrNull()
        val endLat = eEndLat.text.toString().toDoubleOrNull()
        val endLon = eEndLon.text.toString().toDoubleOrNull()

        val request =  Router.pathRequest(this, "/hlmap_driver_navigation").apply {
            // The start latitude is added as a field while the other three values are intent extras.
            startLat?.let { putField("fromLat", it) }
            startLon?.let { putExtra("fromLon", it) }
            endLat?.let { putExtra("toLat", it) }
            endLon?.let { putExtra("toLon", it) }
        }
        // The outcome is only logged through NaviRouteCallback, so the screen shows nothing when
        // routing fails.
        request.setCallback(NaviRouteCallback()).start()
    }

    /**
     * As a nested class rather than an inner one, it holds no reference to the activity.
     */
    class NaviRouteCallback: RouteCallback{
        override fun onSuccess(request: RouteRequest) {
            Log.d("HLNaviTestActivity","HLNaviTestActivity onSuccess")
        }

        override fun onFailure(request: RouteRequest, code: Int) {
            Log.d("HLNaviTestActivity","HLNaviTestActivity onError")
        }

    }

}
