/*
 * Provides a screen for querying experiments through AbTestManager and showing the outcome.
 * onCreate fills identity fields from AbUtils and AbSdkInfo and makes each copyable by long press.
 * It also wires plus buttons that append key/value rows to three lists tracked in argRows,
 * defaultArgRows and metricRows. Both submit buttons call submitExperiment, which validates the
 * text fields, collects the rows into maps and then either runs the network lookup or reads the
 * cache. Every result then goes through postResult, so renderResult writes the text on the main
 * looper.
 */
package com.cytavel.abtest.test

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.cytavel.abtest.R
import com.cytavel.abtest.core.AbTestManager
import com.cytavel.abtest.core.bean.AbTestResult
import com.cytavel.abtest.core.bean.LocalExperimentTypes
import com.cytavel.abtest.core.config.AbSdkInfo
import com.cytavel.abtest.core.util.AbUtils

class AbTestActivity : Activity() {
    /**
     * Each list holds the EditText pair of every row added to its matching layout, in the order
     * the plus button was pressed; rows are never removed, so submitExperiment reads all of them.
     */
    private val argRows: ArrayList<KeyValueRow> = ArrayList()
    private val defaultArgRows: ArrayList<KeyValueRow> = ArrayList()
    private val metricRows: ArrayList<KeyValueRow> = ArrayList()
    /**
     * Bound to the main looper, so results arriving on any thread are rendered on the UI thread
     * through postResult.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.abtest)

        findViewById<TextView>(R.id.ssid_txt).setText(AbUtils.getSsid(this))

        // A value the app info provider does not supply stays null, and the TextView then shows
        // nothing.
        findViewById<TextView>(R.id.userId_txt).setText(AbSdkInfo.appInfoProvider?.userInfo?.userId)

        findViewById<TextView>(R.id.userNewId_txt).setText(AbSdkInfo.appInfoProvider?.userInfo?.userNewId)

        findViewById<TextView>(R.id.adCode_txt).setText(AbSdkInfo.appInfoProvider?.locationInfo?.adCode)

        findViewById<TextView>(R.id.cityCode_txt).setText(AbSdkInfo.appInfoProvider?.locationInfo?.cityCode)

        // Long-pressing a layer copies the text of its TextView, and returning true consumes the
        // long press; an empty field copies nothing.
        findViewById<LinearLayout>(R.id.ssid_layer).setOnLongClickListener { view ->
            copyToClipboard((findViewById<TextView>(R.id.ssid_txt)).text?.toString())
            true
        }

        findViewById<LinearLayout>(R.id.userId_layer).setOnLongClickListener { view ->
            copyToClipboard((findViewById<TextView>(R.id.userId_txt)).text?.toString())
            true
        }

        findViewById<LinearLayout>(R.id.userNewId_layer).setOnLongClickListener { view ->
            copyToClipboard((findViewById<TextView>(R.id.userNewId_txt)).text?.toString())
            true
        }
        findViewById<LinearLayout>(R.id.adCode_layer).setOnLongClickListener { view ->
            copyToClipboard((findViewById<TextView>(R.id.adCode_txt)).text?.toString())
            true
        }
        findViewById<LinearLayout>(R.id.cityCode_layer).setOnLongClickListener { view ->
            copyToClipboard((findViewById<TextView>(R.id.cityCode_txt)).text?.toString())
            true
        }

        // Each press inflates a fresh key/value item with no parent, adds it to the list layout
        // and records its two EditTexts so that submit can read them later.
        findViewById<Button>(R.id.args_plus).setOnClickListener(View.OnClickListener { view ->
                val view = LayoutInflater.from(this).inflate(R.layout.keyvalueitem, null) as ViewGroup
                findViewById<LinearLayout>(R.id.args_list).addView(view)
                argRows.add(
                    KeyValueRow(
                        view.findViewById<EditText>(R.id.key),
                        view.findViewById<EditText>(R.id.value)
                    )
                )
            }
        )

        findViewById<Button>(R.id.args_default_plus).setOnClickListener(View.OnClickListener { view ->
                val view = LayoutInflater.from(this).inflate(R.layout.keyvalueitem, null) as ViewGroup
                findViewById<LinearLayout>(R.id.args_default_list).addView(view)
                defaultArgRows.add(
                    KeyValueRow(
                        view.findViewById<EditText>(R.id.key),
                        view.findViewById<EditText>(R.id.value)
                    )
                )
            }
        )

        findViewById<Button>(R.id.metrics_plus).setOnClickListener(View.OnClickListener { view ->
                val view = LayoutInflater.from(this).inflate(R.layout.keyvalueitem, null) as ViewGroup
                findViewById<LinearLayout>(R.id.metrics_list).addView(view)
                metricRows.add(
                    KeyValueRow(
                        view.findViewById<EditText>(R.id.key),
                        view.findViewById<EditText>(R.id.value)
                    )
                )
            }
        )

        // cacheSubmit reads the stored result, and submit runs the network request.
        findViewById<Button>(R.id.cacheSubmit).setOnClickListener(View.OnClickListener { view ->
                submitExperiment(false)
            }
        )

        findViewById<Button>(R.id.submit).setOnClickListener(View.OnClickListener { view ->
                submitExperiment(true)
            }
        )
    }

    private fun submitExperiment(isNetWork: Boolean) {
        val experimentId = findViewById<EditText>(R.id.experimentID).text.toString()
        val experimentTimeout =
            findViewById<EditText>(R.id.experimentTimeout).text.toString()
        val defaultVersionId =
            findViewById<EditText>(R.id.defaultVersionEdit).text.toString()

        // All three fields must be non-empty; the first empty one shows a long toast, and the
        // submit stops without touching the result text.
        if (experimentId.isEmpty()) {
            Toast.makeText(this, "请输入ID", Toast.LENGTH_LONG).show()
            return
        }
        if (experimentTimeout.isEmpty()) {
            Toast.makeText(this, "请输入超时时间", Toast.LENGTH_LONG).show()
            return
        }
        if (defaultVersionId.isEmpty()) {
            Toast.makeText(this, "请输入兜底版本", Toast.LENGTH_LONG).show()
            return
        }

        val args: MutableMap<String, String> = HashMap()

        // Rows with an empty key or value are skipped, and a later row with the same key replaces
        // an earlier one: rows (a,1), (a,2), (b,empty) give {a=2}.
        for (item in argRows) {
            val key = item.keyEditText.text.toString()
            val value = item.valueEditText.text.toString()
            if (key.length > 0 && value.length > 0) {
                args.put(key, value)
            }
        }

        val defaultArgs: MutableMap<String, String> = HashMap()
        for (item in defaultArgRows) {
            val key = item.keyEditText.text.toString()
            val value = item.valueEditText.text.toString()
            if (key.length > 0 && value.length > 0) {
                defaultArgs.put(key, value)
            }
        }

        val metrics: MutableMap<String, String> = HashMap()
        for (item in metricRows) {
            val key = item.keyEditText.text.toString()
            val value = item.valueEditText.text.toString()
            if (key.length > 0 && value.length > 0) {
                metrics.put(key, value)
            }
        }
        // The old result is cleared before the request, so stale text is not shown while waiting.
        setResultText("")


        if (isNetWork) {
            // The timeout text is parsed with toLong, so text that is not a whole number throws
            // NumberFormatException from the click handler. args goes in the position where the
            // gateway service passes customVariable.
            AbTestManager.getInstance().getAbTestResult(
                experimentId, defaultVersionId, experimentTimeout.toLong(), defaultArgs, args, metrics
            ) { abTestResult -> forwardResult(abTestResult) }
        } else {
            // The cache lookup takes no timeout and no args rows. Its result comes back
            // synchronously but is still routed through postResult, so both paths render the same
            // way.
            postResult(
                AbTestManager.getInstance().getABTestCacheResultWithId(
                    this, experimentId,
                    defaultVersionId, defaultArgs, metrics
                )
            )
        }
    }

    private fun forwardResult(abTestResult: AbTestResult?) {
        postResult(abTestResult)
    }

    /**
     * Defers rendering to the main looper's queue, so the view is updated on the UI thread even
     * when this is called from a background callback.
     */
    private fun postResult(abTestResult: AbTestResult?) {
        handler.post(object : Runnable {
            public override fun run() {
                renderResult(abTestResult, this@AbTestActivity)
            }
        })
    }

    private fun renderResult(
        abTestResult: AbTestResult?,
        abTestActivity: AbTestActivity
    ) {
        val builder = StringBuilder()
        // Expects a non-null result. Types 0, 1 and 2 each get a source line with their own label
        // plus LocalExperimentTypes.toMsg of dataType; any other type writes no source line.
        when (abTestResult!!.type) {
            0 -> appendLine(
                "数据来源：在线(" + LocalExperimentTypes.toMsg(abTestResult.dataType) + ")",
                builder
            )

            1 -> appendLine(
                "数据来源：缓存(" + LocalExperimentTypes.toMsg(
                    abTestResult.dataType
                ) + ")", builder
            )

            2 -> appendLine(
                "数据来源：兜底数据(" + LocalExperimentTypes.toMsg(
                    abTestResult.dataType
                ) + ")", builder
            )
        }

        appendLine("versionID: " + abTestResult.versionID, builder)
        appendLine("扩展参数:", builder)
        // The args heading is always written, with versionArgs as JSON only when present; a
        // non-null error is appended as JSON as well.
        if (abTestResult.versionArgs != null) {
            appendLine(JSON.toJSONString(abTestResult.versionArgs), builder)
        }

        if (abTestResult.error != null) {
            appendLine(JSON.toJSONString(abTestResult.error), builder)
        }
        setResultText(builder.toString())
    }

    private fun setResultText(_result: String?) {
        findViewById<TextView>(R.id.experimentResult).setText(_result)
    }

    /**
     * Ends every entry with \r\n, so each sits on its own line in the result TextView.
     */
    private fun appendLine(result: String, builder: StringBuilder) {
        builder.append(result)
        builder.append("\r\n")
    }

    /**
     * Holds the key and value EditText of one inflated row.
     */
    class KeyValueRow(var keyEditText: EditText, var valueEditText: EditText)

    /**
     * Null or empty text is ignored with no toast; otherwise the text becomes the primary
     * plain-text clip and a short confirmation toast is shown.
     */
    private fun copyToClipboard(text: String?) {
        if (text == null || text.isEmpty()) {
            return
        }
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(null, text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show()
    }
}
