/*
 * Screen that shows the container log file as a colored list, with a switch saved to shared
 * preferences. onCreate closes the screen unless HbWebFacade reports offline enabled, sets up the
 * switch and calls loadLogs. loadLogs parses each line of the file with Gson into a
 * FileLogger.LoggerModel and binds a new LogAdapter. refreshLog and clearLog take a View, so they
 * can serve as layout click handlers. clearLog empties the file before reloading.
 */
package com.cytavel.hb.web.log

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.R
import com.cytavel.hb.web.WebRuntime
import java.io.File
import java.text.SimpleDateFormat
import org.json.JSONObject

class RealmLogActivity : AppCompatActivity() {

    @JvmField
    val TAG = "RealmLogActivity"

    private var recyclerView: RecyclerView? = null

    /**
     * Used only from bind on the UI thread, where it formats epoch millis such as model.time.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")

    /**
     * Levels that have no entry here, such as Log.DEBUG, fall back to black in bind.
     */
    private val levelColors = mapOf(
        Log.INFO to Color.parseColor("#808080"),     // 灰色
        Log.WARN to Color.parseColor("#008000"),     // 绿色
        Log.WARN to Color.parseColor("#FFA500"),     // 橙色
        Log.ERROR to Color.parseColor("#FF0000")     // 红色
    )

    val gson = Gson()

    fun refreshLog(v: View) {
        loadLogs()
        Toast.makeText(this,"刷新成功",Toast.LENGTH_LONG).show()
    }

    fun clearLog(v: View) {
        // Truncates the file rather than deleting it, so the reload that follows finds it empty
        // and shows no rows.
        File(WebRuntime.getDirectory(this), "/1.log").let {
            it.writeText("")
        }
        loadLogs()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() does not return early; the rest of onCreate still runs before the activity
        // closes.
        if (!HbWebFacade.isOfflineEnabled()) {
            finish()
        }
        setContentView(R.layout.oho_realm_aty_log)
        title = "灵境容器日志"
        val switchOffline = findViewById<Switch>(R.id.switchOffline)
        val sp = getSharedPreferences("oho_realm_debug", Context.MODE_PRIVATE)
        // Defaults to on when nothing has been saved yet.
        switchOffline.isChecked = sp.getBoolean("offlineEnable", true)
        // The listener is attached after isChecked is set, so restoring the saved state does not
        // trigger a save.
        switchOffline.setOnCheckedChangeListener {
            compoundButton,b ->saveOfflineSwitch(sp,compoundButton,b)
        }
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        loadLogs()
    }

    private fun saveOfflineSwitch(pref : SharedPreferences,button: CompoundButton,b:Boolean){
        pref.edit().putBoolean("offlineEnable",b).apply()
    }

    private fun loadLogs() {
        val logFile = File(WebRuntime.getDirectory(this), "/1.log")
        val logs = mutableListOf<FileLogger.LoggerModel>()

        // A missing file gives an empty list; a line that fails to parse is skipped after its
        // stack trace is printed.
        if (logFile.exists()) logFile.forEachLine {
            try {
                logs.add(gson.fromJson<FileLogger.LoggerModel>(it, FileLogger.LoggerModel::class.java))
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Each load replaces the adapter, so the list always reflects the file as read just now.
        recyclerView?.adapter = LogAdapter(logs)
    }

    private inner class LogAdapter(val items: List<FileLogger.LoggerModel>) : RecyclerView.Adapter<LogViewHolder>() {

        override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): LogViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.oho_realm_log_item, parent, false)
            return LogViewHolder(view)
        }

        override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    private inner class LogViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Nullable lookups mean a layout that lacks a view just leaves that field blank.
         */
        private val tagView = itemView.findViewById<TextView?>(R.id.tvTag)
        private val contentView = itemView.findViewById<TextView?>(R.id.tvContent)


        fun bind(model: FileLogger.LoggerModel) {
            tagView?.text = "${timeFormat.format(model.time)} ${model.tag}:"
            val color = levelColors[model.type] ?: Color.BLACK
            contentView?.setTextColor(color)
            // For example, content {"a":1} is shown over several lines with a two-space indent,
            // while plain text such as hello makes JSONObject throw and is shown unchanged.
            contentView?.text = try {
                JSONObject(model.content).toString(2)
            } catch (e: Exception) {
                model.content
            }
        }
    }
}
