/*
 * Shows option labels as rows and highlights at most one row, the one whose index equals
 * selectedPosition, with a green background. Tapping a row clears focus from dragText, moves
 * selectedPosition to that row and rebinds every row. That rebind is how the old row loses its
 * highlight and the new one gains it.
 */
package com.solsarix.app.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.solsarix.app.LinedEditText
import com.solsarix.app.R

class Options_Recycler_Adapter(
    var context: Context,
    var arr: ArrayList<String>,
    var dragText: LinedEditText
): RecyclerView.Adapter<Options_Recycler_Adapter.FontView_Holder>() {

    var positions = 0
    /**
     * Starts at -20, which matches no adapter position, so no row is highlighted at first.
     */
    var selectedPosition = -20

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FontView_Holder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.single_row_options_recycler,parent,false)
        return FontView_Holder(view)

    }

    override fun getItemCount(): Int {
        return arr.size
    }

    override fun onBindViewHolder(holder: FontView_Holder, position: Int) {

        holder.options_text.text = arr[position]

        // Both branches set a background, because a recycled row keeps whatever background it had
        // before.
        if(selectedPosition == position){
            holder.parent_layout.background = ContextCompat.getDrawable(context,R.drawable.options_layout_green)
        }else{
            holder.parent_layout.background = ContextCompat.getDrawable(context,R.drawable.options_layout)
        }

        holder.parent_layout.setOnClickListener {
            dragText.clearFocus()
            // The index is read from holder.adapterPosition when the click happens, not from the
            // position given at bind. Tapping the row that is already selected changes nothing and
            // triggers no redraw.
            if(selectedPosition != holder.adapterPosition) {
                selectedPosition = holder.adapterPosition
                // Rebinds all rows so the previously selected row goes back to the plain
                // background.
                notifyDataSetChanged()
            }
        }


    }



    /**
     * Holds the label and the row container whose background marks the selection.
     */
    class FontView_Holder(view:View): RecyclerView.ViewHolder(view) {

        var options_text = view.findViewById<TextView>(R.id.text_view_one)
        var parent_layout = view.findViewById<RelativeLayout>(R.id.parent_layout)

    }
}
