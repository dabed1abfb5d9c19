/*
 * Displays a read-only list of Image_Data, one row per entry with its bitmap, name and order,
 * using a different row layout from the editing adapter. Values are read at bind time, so later
 * changes to an entry show only after its row is rebound.
 */
package com.solsarix.app.Back_Stick_Upload.Activities.Image_upload

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solsarix.app.R

import de.hdodenhof.circleimageview.CircleImageView

class Recycler_Adapter_Preview(val context: Context, val arr: ArrayList<Image_Data>):RecyclerView.Adapter<Recycler_Adapter_Preview.DashboardViewHolder>() {

    var myArrayList: ArrayList<Image_Data> = arr

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): Recycler_Adapter_Preview.DashboardViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.single_row_preview_layout, parent, false)

        return DashboardViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arr.size
    }

    override fun onBindViewHolder(
        holder: Recycler_Adapter_Preview.DashboardViewHolder,
        position: Int
    ) {

        val data = arr[position]

        holder.image_preview.setImageBitmap(data.image)
        // The string template turns a null name into the text "null", so an unedited entry shows
        // that word; the order line below does the same.
        holder.name_preview.setText("${data.image_name}")
        holder.order_preview.setText("${data.image_order}")
    }

    class DashboardViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var image_preview = view.findViewById<CircleImageView>(R.id.image_preview)
        var name_preview = view.findViewById<TextView>(R.id.name_preview)
        var order_preview = view.findViewById<TextView>(R.id.order_preview)
    }
}
