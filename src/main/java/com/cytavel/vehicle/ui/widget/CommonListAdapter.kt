package com.cytavel.vehicle.ui.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.vehicle.ui.R

class CommonListAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<ToastData>()
    var clickListener: ValueCallback? = null
    /**
     * The styling that the setItem* methods below set, one entry per kind; each row's text view
     * gets all of it when bound.
     */
    private val itemStyles = mutableMapOf<String, (TextView) -> Unit>()

    fun replaceItems(dataList: List<ToastData>) {
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.hmui_common_address_item, parent, false)

        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = items[position]
        holder.itemView.findViewById<TextView>(R.id.textView).text = data.text
        itemStyles.values.forEach { it(holder.itemView.findViewById(R.id.textView)) }

        // Captures this row's item, so a recycled row's listener is replaced with the new item on
        // every bind.
        holder.itemView.setOnClickListener {
            clickListener?.onValueChanged(data)
        }
    }

    fun setItemTextStyle(textSize: Float, textColor: Int) {
        // Kept for every row, shown and later bound alike, so it may be called before any row exists.
        itemStyles["text"] = {
            it.setTextSize(textSize)
            it.setTextColor(textColor)
        }
        notifyDataSetChanged()
    }


    fun setItemPadding(
        paddingLeft: Int,
        paddingTop: Int,
        paddingRight: Int,
        paddingBottom: Int
    ) {
        itemStyles["padding"] = { it.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom) }
        notifyDataSetChanged()
    }

    fun setItemBackground(
        color: Int,
        radius: Int,
        strokeWidth: Int,
        strokeColor: Int
    ) {
        // Each row gets a drawable of its own, as one drawable cannot serve several views.
        itemStyles["background"] = {
            val gradientDrawable = GradientDrawable().apply {
                // The Int radius is widened to Float; for example, 8 gives a corner radius of 8f in
                // pixels.
                cornerRadius = radius.toFloat()
                setColor(color)
                setStroke(strokeWidth, strokeColor)
            }
            it.background = gradientDrawable
        }
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)
}
