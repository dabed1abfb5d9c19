package com.solsarix.app.Models

import androidx.annotation.FontRes

/**
 * A font offered in the text editor: the label shown and the font resource it loads.
 */
data class Fonts(var font_text: String, @FontRes var font_style: Int)
