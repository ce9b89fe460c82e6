/*
 * Measures how much of a bitmap is near-white, block by block, and encodes a bitmap as Base64 JPEG
 * text. scanBitmapByScale shrinks the image with scaleBitmap and passes it to scanBitmapBlocks.
 * That function cuts the image into a divide-by-divide grid and asks measureWhiteRatio for each
 * block's share of pixels that pass isWhitePixel. The cor value sets how close to 255 each channel
 * must be, and rate is a percentage threshold that ends the scan at the first block below it.
 */
package com.cytavel.bundlelibrary.web.image

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.util.Base64
import android.util.Log
import io.reactivex.Observable
import java.io.ByteArrayOutputStream

/**
 * scale is a divisor: a scale of 4 turns a 400×200 bitmap into about 100×50 before the grid scan.
 */
fun scanBitmapByScale(bitmap: Bitmap, cor:Int, scale: Int, divide: Int, rate: Int): Pair<Boolean, Int> {
    val newBitmap = scaleBitmap(bitmap, scale)
    return scanBitmapBlocks(newBitmap, cor, divide, rate)
}

/**
 *
 * 多块扫描，先分成divide * divide份
 * 1、一个块白色占比低于rate/100，则返回结果为true, 白色占比
 * 2、没有一个块的白色占比低于rate/100，则返回结果为false, 各块白色占比的平均值
 *
 */
fun scanBitmapBlocks(bitmap: Bitmap, cor:Int, divide: Int, rate: Int): Pair<Boolean, Int> {
    Log.d("BitmapUtils", "cor:$cor, divide: $divide, rate: $rate")
    val width = bitmap.width
    val height = bitmap.height
    Log.d("BitmapUtils", "width:$width, height: $height")

    // Integer division drops leftover columns and rows: width 103 with divide 10 gives blocks 10
    // wide and a safeWidth of 100, so the last 3 columns are never scanned. A divide of 0 throws,
    // and a divide larger than a side gives a step of 0, which the range rejects.
    val widthDiv = width / divide
    val safeWidth = width - width % divide
    val heightDiv = height / divide
    val safeHeight = height - height % divide
    Log.d("BitmapUtils", "widthStep:$widthDiv, heightStep: $heightDiv")

    val result = mutableListOf<Int>()

    for (y in 0 until safeHeight step heightDiv) {
        for (x in 0 until safeWidth step widthDiv) {
            Log.d("BitmapUtils", "[$x, $y, $widthDiv, $heightDiv]")
            val newBitmap = Bitmap.createBitmap(bitmap, x, y, widthDiv, heightDiv)
            val rs = measureWhiteRatio(newBitmap, cor)
            Log.d("BitmapUtils", "result: $rs")
            // With rate 30, a block under 30% white ends the scan at once; the returned int is
            // that block's ratio truncated, so 0.257 gives 25.
            if (rs < (rate / 100f)) {
                return Pair(true, (rs * 100).toInt())
            } else {
                result.add((rs * 100).toInt())
            }
        }
    }
    // Reached only when every block met the rate, so this is the truncated average of all divide²
    // truncated block percents.
    return Pair(false, result.average().toInt())
}

//计算bitmap中白色像素的占比
private fun measureWhiteRatio(bitmap: Bitmap, cor:Int): Float {
    val start = System.currentTimeMillis()
    val width = bitmap.width
    val height =  bitmap.height
    var whitePixel = 0
    for (x in 0 until height) {
        for (y in 0 until width) {
            val pixel = bitmap.getPixel(y, x)
            val isWhite = isWhitePixel(pixel, cor)
            if (isWhite) {
                whitePixel++
            }
        }
    }

    Log.d("BitmapUtils", "analysisBitmap $bitmap cost: ${System.currentTimeMillis() - start}ms")

    return (whitePixel.toFloat() / (width * height).toFloat())
}

/**
 *
 * bitmap中白色像素统计，一旦超过limit则立刻返回，减少计算量
 *
 */
private fun countWhitePixelsUpTo(bitmap: Bitmap, cor: Int, limit: Int): Float {
    val width = bitmap.width
    val height =  bitmap.height
    val limitCount = width * height * limit
    var remain = limitCount

    if (height > 0) {
        for (x in 0 until height) {
            for (y in 0 until width) {
                val pixel = bitmap.getPixel(y, x)
                val isWhite = isWhitePixel(pixel, cor)
                if (isWhite) {
                    remain--
                    if (remain < 0) {
                        return 0f
                    }
                }
            }
        }
    }

    return (remain.toFloat() / (width * height).toFloat())
}

fun isNotWhitePixel(pixel: Int, cor: Int): Boolean {
    val r = Color.red(pixel)
    if (r < 240) {
        return true
    }
    val g = Color.green(pixel)
    if (g < 240) {
        return true
    }
    val b = Color.blue(pixel)
    return b < 240
}

fun isWhitePixel(pixel: Int, cor: Int): Boolean {
    // cor is the tolerance below 255: a cor of 15 gives an index of 240, so a pixel counts as
    // white only when red, green and blue are all 241 or more; alpha is not checked.
    val index = 255 - cor
    val r = Color.red(pixel)
    val g = Color.green(pixel)
    val b = Color.blue(pixel)
    return r > index && g > index && b > index
}

fun scaleBitmap(bitmap: Bitmap, size: Int): Bitmap {
    val originWidth = bitmap.width
    val originHeight = bitmap.height
    Log.d("BitmapUtils","originWidth:$originWidth, originHeight:$originHeight")
    val s = 1.0f/size
    val matrix = Matrix()
    matrix.setScale(s, s)
    // 创建缩放后的bitmap对象
    return Bitmap.createBitmap(bitmap, 0, 0, originWidth, originHeight, matrix, false)
}

fun encodeToBase64Observable(bitmap: Bitmap): Observable<String> {
    return Observable.create { e ->
        var out: ByteArrayOutputStream? = null
        try {
            out = ByteArrayOutputStream()
            // JPEG keeps no alpha, and quality 30 trades detail for size; Base64.DEFAULT inserts
            // line breaks into the output string.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out)
            out.flush()
            val result = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)
            e.onNext(result)
        } catch (ex: Exception) {
            ex.printStackTrace()
            e.onError(IllegalStateException())
        } finally {
            out?.close()
            e.onComplete()
        }
    }
}
