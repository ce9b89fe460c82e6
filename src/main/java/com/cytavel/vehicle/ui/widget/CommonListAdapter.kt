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
     * Holds the holder made most recently in onCreateViewHolder; the setItem* methods below style
     * only that one row's view.
     */
    private lateinit var viewHolder: RecyclerView.ViewHolder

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

        // Each call overwrites the field, so later style calls never reach rows created before
        // this one.
        viewHolder = ViewHolder(itemView)
        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = items[position]
        holder.itemView.findViewById<TextView>(R.id.textView).text = data.text

        // Captures this row's item, so a recycled row's listener is replaced with the new item on
        // every bind.
        holder.itemView.setOnClickListener {
            clickListener?.onValueChanged(data)
        }
    }

    fun setItemTextStyle(textSize: Float, textColor: Int) {
        // Throws if called before any holder exists, because the lateinit field is then unset;
        // call only after the list has laid out.
        viewHolder.itemView.findViewById<TextView>(R.id.textView).setTextSize(textSize)
        viewHolder.itemView.findViewById<TextView>(R.id.textView).setTextColor(textColor)
    }


    fun setItemPadding(
        paddingLeft: Int,
        paddingTop: Int,
        paddingRight: Int,
        paddingBottom: Int
    ) {
        viewHolder.itemView.findViewById<TextView>(R.id.textView)
            .setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    fun setItemBackground(
        color: Int,
        radius: Int,
        strokeWidth: Int,
        strokeColor: Int
    ) {
        val gradientDrawable = GradientDrawable().apply {
            // The Int radius is widened to Float; for example, 8 gives a corner radius of 8f in
            // pixels.
            cornerRadius = radius.toFloat()
            setColor(color)
            setStroke(strokeWidth, strokeColor)
        }
        viewHolder.itemView.findViewById<TextView>(R.id.textView).background = gradientDrawable
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)
}
