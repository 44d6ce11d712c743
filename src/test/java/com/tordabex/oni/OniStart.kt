package com.tordabex.oni

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.tordabex.oni.stubs.StubProviders
import com.tordabex.oni.stubs.WhatsAppCloudStub
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric with the stand-ins in place (README: "Start the app"): types
 * the messages of -Doni.messages (separated by "|"), confirms an action card when a message is
 * "confirm", prints every text on the screen and saves a screenshot to -Doni.screenshot.
 * Not a test: surefire runs it only when named with -Dtest=OniStart.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OniStart {
    private val whatsApp = WhatsAppCloudStub(System.getProperty("oni.whatsapp.token", "local-token")).also {
        System.setProperty("oni.whatsapp.baseUrl", it.start())
        StubProviders.install()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.awaitAssistant()
        System.getProperty("oni.messages", "").split("|").map { it.trim() }.filter { it.isNotEmpty() }.forEach {
            if (it.equals("confirm", ignoreCase = true)) compose.confirmLast() else compose.send(it)
        }
        println("---- screen ----")
        compose.screenTexts().forEach { println(it) }

        val decorView = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888)
        decorView.draw(Canvas(bitmap))
        val file = File(System.getProperty("oni.screenshot", "target/oni-screen.png")).absoluteFile
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screenshot: $file ----")
        whatsApp.stop()
    }
}
