package com.android.groupsharetrip

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.android.groupsharetrip.ui.view.StartPageActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command's host (README, "Start"), not a test: surefire runs it only when it is named (-Dtest=AppStart).
 * Robolectric starts the app as Android does, TripApplication and then the launcher StartPageActivity, against the
 * backend stand-in (fresh install: its seed data); once the first screen that waits for the user is up, its texts
 * are printed and a picture of it is written to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        AppTest.start()
        val activity = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        AppTest.waitFor(30_000) {
            activity.supportFragmentManager.fragments.any { it is DialogFragment } || shadowOf(activity).peekNextStartedActivity() != null
        }
        val screen = activity.window.decorView
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()?.dialog?.window?.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(picture)
        screen.draw(canvas)
        println("Screen: ${activity.javaClass.simpleName}")
        texts(screen).forEach { println("  $it") }
        if (dialog != null) {
            canvas.drawColor(0x99000000.toInt())
            canvas.translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
            dialog.draw(canvas)
            println("Dialog:")
            texts(dialog).forEach { println("  $it") }
        }
        shadowOf(activity).peekNextStartedActivity()?.let { println("Next screen: ${it.component?.className}") }
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/start.png")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
