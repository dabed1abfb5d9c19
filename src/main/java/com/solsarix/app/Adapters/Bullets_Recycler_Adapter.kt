/*
 * Shows a list of strings as tappable rows for picking a bullet style. Tapping a row hides the
 * given RecyclerView and records that row's index and a selected flag. The owner reads these
 * through BulletType and isSelected, and can reset the flag with changeSelected.
 */
package com.solsarix.app.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solsarix.app.R

class Bullets_Recycler_Adapter(
    var context: Context,
    var arr: ArrayList<String>,
    var recyclerview: RecyclerView
): RecyclerView.Adapter<Bullets_Recycler_Adapter.FontView_Holder>() {

    /**
     * Index of the last tapped row. It stays 0 until a tap, so BulletType returns 0 both before
     * any tap and after tapping the first row; only isSelected tells these apart.
     */
    var positions = 0
    var selected = false

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FontView_Holder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.single_row_font_adapter,parent,false)
        return FontView_Holder(view)

    }

    override fun getItemCount(): Int {
        return arr.size
    }

    override fun onBindViewHolder(holder: FontView_Holder, position: Int) {

        holder.fonts.text = arr[position]
        holder.fonts.setOnClickListener{
            recyclerview.visibility = View.GONE
            // The index saved is the position passed to this bind.
            positions = position
            selected = true
        }

    }

    fun BulletType():Int{
        return positions
    }

    fun isSelected():Boolean{
        return selected
    }

    /**
     * The adapter only ever sets the flag to true, so it stays true until the caller passes false
     * here.
     */
    fun changeSelected(changed_selected:Boolean){
        selected = changed_selected
    }

    class FontView_Holder(view:View): RecyclerView.ViewHolder(view) {

        var fonts = view.findViewById<TextView>(R.id.fonts)

    }
}
