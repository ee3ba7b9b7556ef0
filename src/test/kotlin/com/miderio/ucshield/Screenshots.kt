package com.miderio.ucshield

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import java.io.File

/**
 * Window screenshots under Robolectric (@GraphicsMode(NATIVE)).
 * compose-ui-test's captureToImage() times out under Robolectric (robolectric#8071: it waits for a
 * frame-commit callback that never fires on the paused main looper), so draw every window's root
 * view into one software Bitmap ourselves. Covers dialogs/popups/ModalBottomSheet windows too.
 */
object Screenshots {
    fun rootViews(): List<View> {
        val wmgClass = Class.forName("android.view.WindowManagerGlobal")
        val wmg = wmgClass.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val names = wmgClass.getMethod("getViewRootNames").invoke(wmg) as Array<String>
        val getRootView = wmgClass.getMethod("getRootView", String::class.java)
        return names.mapNotNull { getRootView.invoke(wmg, it) as View? }
            .filter { it.isAttachedToWindow && it.visibility == View.VISIBLE && it.width > 0 && it.height > 0 }
    }

    /** Composites all visible windows (in z-order) into a Bitmap of the first (bottom) window's size. */
    fun captureWindows(): Bitmap {
        val roots = rootViews()
        check(roots.isNotEmpty()) { "no window attached" }
        val base = roots.first()
        val bmp = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.WHITE)
        val baseLoc = IntArray(2).also { base.getLocationOnScreen(it) }
        for (v in roots) {
            val loc = IntArray(2).also { v.getLocationOnScreen(it) }
            canvas.save()
            canvas.translate((loc[0] - baseLoc[0]).toFloat(), (loc[1] - baseLoc[1]).toFloat())
            v.draw(canvas)
            canvas.restore()
        }
        return bmp
    }

    fun save(bmp: Bitmap, name: String): File {
        val dir = File(System.getProperty("screenshot.dir") ?: "target/screenshots").apply { mkdirs() }
        val f = File(dir, name)
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f.absoluteFile
    }

    fun distinctColors(bmp: Bitmap): Int {
        val px = IntArray(bmp.width * bmp.height)
        bmp.getPixels(px, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        return px.toSet().size
    }
}
