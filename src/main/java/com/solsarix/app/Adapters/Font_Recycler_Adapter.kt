/*
 * Lists font samples, each drawn in its own typeface from the font resource id in its Fonts entry.
 * Tapping a sample applies that typeface to both given EditTexts and then hides the list. The
 * chosen font is not kept in the adapter, so the only record of the choice is the EditTexts'
 * typeface.
 */
package com.solsarix.app.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.solsarix.app.Models.Fonts
import com.solsarix.app.R

class Font_Recycler_Adapter(
    var context: Context,
    var arr: ArrayList<Fonts>,
    var dragText:EditText,
    var textEdit:EditText,
    var recyclerview:RecyclerView
): RecyclerView.Adapter<Font_Recycler_Adapter.FontView_Holder>() {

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

        val fontObject = arr[position]
        holder.fonts.text = fontObject.font_text
        // Each font_style must be a font resource id, because ResourcesCompat.getFont resolves it
        // through the context's resources.
        holder.fonts.typeface = ResourcesCompat.getFont(context,fontObject.font_style)

        // The listener captures this bind's fontObject. A recycled holder gets a fresh listener on
        // each bind, so a tap always applies the font currently shown in that row.
        holder.fonts.setOnClickListener{
            // Both fields get the same font, each loaded by its own getFont call.
            dragText.typeface = ResourcesCompat.getFont(context,fontObject.font_style)
            textEdit.typeface = ResourcesCompat.getFont(context,fontObject.font_style)

            recyclerview.visibility = View.GONE
        }

    }

    class FontView_Holder(view:View): RecyclerView.ViewHolder(view) {

        var fonts = view.findViewById<TextView>(R.id.fonts)

    }
}
