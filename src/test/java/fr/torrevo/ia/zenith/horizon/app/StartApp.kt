package fr.torrevo.ia.zenith.horizon.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start here (not part of the test run): the backend stand-in on loopback, the setting that
 * points the app at it, MainActivity under Robolectric; prints the texts on screen.
 * Run: mvn -B test -Pstart (see README).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
open class StartApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        println("Backend stand-in: " + TestBackend.fresh().baseUrl)
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Se connecter")).fetchSemanticsNodes().isNotEmpty() }
        rule.waitForIdle()
        val texts = rule.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }
        }
        println("Screen texts:\n" + texts.joinToString("\n") { "  $it" })
        screenshot()
    }

    protected open fun screenshot() {}
}

/** The same start with Robolectric's native graphics (x86 only), saving the screen as target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppScreenshot : StartApp() {
    override fun screenshot() {
        val root = rule.activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { root.draw(Canvas(bmp)) }
        File("target/start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start.png")
    }
}
