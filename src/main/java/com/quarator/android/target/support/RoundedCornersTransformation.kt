/*
 * Picasso transformation that redraws a bitmap as a rounded rectangle into a new ARGB_8888 bitmap
 * of the same size, inset by margin on every side. Pixels outside the shape stay transparent.
 */
package com.quarator.android.target.support

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

class RoundedCornersTransformation(
    private val radius: Float? = null,
    private val margin: Float = 0.0f
) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)

        Canvas(output)
            .drawRoundRect(
                margin,
                margin,
                source.width - margin,
                source.height - margin,
                radius ?: (source.width / 2f),
                radius ?: (source.height / 2f),
                paint
            )

        if (source != output) {
            // Picasso's Transformation contract requires recycling the input when a different
            // bitmap is returned.
            source.recycle()
        }

       return output;
    }

    /**
     * The key includes radius and margin, so Picasso caches results with different settings
     * separately.
     */
    override fun key() = "rounded(radius=$radius, margin=$margin)"


}
