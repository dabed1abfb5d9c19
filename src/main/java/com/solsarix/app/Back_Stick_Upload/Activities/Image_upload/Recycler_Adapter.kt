/*
 * Shows each Image_Data as a row with its bitmap and two text fields, and copies what the user
 * types into that entry's image_name and image_order. Because myArrayList and arr are the same
 * list, the edits land in the caller's list, and List_Return hands that list back. Each bind swaps
 * out the watchers kept on the holder, so a recycled row updates only one entry.
 */
package com.solsarix.app.Back_Stick_Upload.Activities.Image_upload

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.solsarix.app.R

import de.hdodenhof.circleimageview.CircleImageView

class Recycler_Adapter(val context: Context, val arr: ArrayList<Image_Data>): RecyclerView.Adapter<Recycler_Adapter.DashboardViewHolder>() {

    /**
     * Same reference as arr, not a copy, so a write through either name changes the caller's list.
     */
    var myArrayList: ArrayList<Image_Data> = arr


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): Recycler_Adapter.DashboardViewHolder {

        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.single_row_recycler_view, parent, false)

        return DashboardViewHolder(view)
    }

    class DashboardViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var image = view.findViewById<CircleImageView>(R.id.image)
        var image_name = view.findViewById<TextInputEditText>(R.id.image_name)
        var image_order = view.findViewById<TextInputEditText>(R.id.image_order)
        /**
         * Last watchers attached by onBindViewHolder, kept so the next bind of this recycled
         * holder can detach them; null before the first bind.
         */
        var name_watcher: TextWatcher? = null
        var order_watcher: TextWatcher? = null
    }

    override fun getItemCount(): Int {
        return arr.size
    }

    override fun onBindViewHolder(holder: Recycler_Adapter.DashboardViewHolder, position: Int) {

        val data = arr[position]

        holder.image.setImageBitmap(data.image)

        // Detach the earlier bind's watcher; without this, typing would also update the entry at
        // the earlier position.
        holder.name_watcher?.let { holder.image_name.removeTextChangedListener(it) }
        val nameWatcher = object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Trimmed, so "  cat " is stored as "cat"; the index is the position captured at
                // this bind.
                myArrayList[position].image_name = holder.image_name.text.toString().trim()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        }
        holder.image_name.addTextChangedListener(nameWatcher)
        holder.name_watcher = nameWatcher


        holder.order_watcher?.let { holder.image_order.removeTextChangedListener(it) }
        val orderWatcher = object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                myArrayList[position].image_order = holder.image_order.text.toString().trim()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        }
        holder.image_order.addTextChangedListener(orderWatcher)
        holder.order_watcher = orderWatcher

    }

    /**
     * Rows the user never typed in keep null name and order.
     */
    fun List_Return(): ArrayList<Image_Data>{
        return myArrayList
    }
}
