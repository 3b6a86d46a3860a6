package com.raltalio.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as its host would: launches MainActivity on a fresh install, waits until the
 * screen is idle, prints the texts on it and saves a picture of it to target/start.png.
 * Not a test (surefire's default pattern leaves it out); README names the command that runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private fun texts(): List<String> =
        compose.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true)
            .fetchSemanticsNodes().sortedBy { it.positionInRoot.y }.flatMap { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
            }.filter { it.isNotBlank() }

    @Test
    fun start() {
        // Idle means the screen's texts stay the same for two seconds (at most one minute).
        val deadline = System.currentTimeMillis() + 60_000
        var shown = emptyList<String>()
        var sameSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - sameSince < 2_000 && System.currentTimeMillis() < deadline) {
            compose.waitForIdle()
            val now = texts()
            if (now != shown) { shown = now; sameSince = System.currentTimeMillis() }
            Thread.sleep(100)
        }
        println("Screen texts:")
        shown.forEach { println("  $it") }

        val root = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start.png").apply { parentFile?.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${png.path} (${bitmap.width}x${bitmap.height})")
    }
}
