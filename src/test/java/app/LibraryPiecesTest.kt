/*
 * Robolectric tests pin down the helper pieces the app builds on: the system-bar controller,
 * remembered composable lambdas and their structure checks, the wrapping of constrained work for
 * the constraint-tracking worker, the choice of an in-app message variant by language, and the
 * native path library. Each test builds its own inputs. It then checks the results through the
 * platform's own view of them, such as the window's bar colours, the insets controller's
 * appearance flags or the work spec's input data.
 */
package app

import android.app.Activity
import android.view.Window
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.graphics.PathNative
import app.inapp.InAppMessage
import app.inapp.VariantResolver
import app.systembars.SystemBarsController
import app.work.wrapConstraintWorker
import app.work.wrapForLegacyDevices
import com.onesignal.core.internal.language.ILanguageContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ui.compose.ComposableLambdaImpl
import ui.compose.ComposeLambdas
import ui.compose.IntHolder
import ui.compose.RecomposeScopeImpl

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    @Test
    fun systemBarsTakeTheColourAndIconsAsGiven() {
        // setup() takes the activity through create, start and resume, so its window and decor
        // view exist before the controller is built on them.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val window: Window = activity.window
        val bars = SystemBarsController(window.decorView, window)
        val light = Color(0xFFFCF6F1)
        // The light colour is expected to give both bars light appearance, which means dark icons.
        // With contrast enforcement off, the navigation bar keeps the exact colour.
        bars.setSystemBarsColor(light, contrastEnforced = false)
        assertEquals(Color(0xFFFCF6F1).toArgb(), window.navigationBarColor)
        assertEquals(Color(0xFFFCF6F1).toArgb(), window.statusBarColor)
        assertFalse(window.isNavigationBarContrastEnforced)
        val insets = androidx.core.view.WindowCompat.getInsetsController(window, window.decorView)
        assertTrue(insets.isAppearanceLightStatusBars && insets.isAppearanceLightNavigationBars)
        // A black status bar passed with the identity transform should clear light appearance on
        // the status bar only; the navigation bar keeps its setting from the earlier call.
        bars.setStatusBarColor(Color.Black, false) { it }
        assertFalse(insets.isAppearanceLightStatusBars)
        assertTrue(insets.isAppearanceLightNavigationBars)
    }

    @Test
    fun composeLambdaKeysAndStructures() {
        assertEquals(4194304, ComposeLambdas.hashOne(7))
        assertEquals(2 shl 4, ComposeLambdas.hashTwo(11))
        // The checks are asymmetric. A null first scope matches and a null second scope does not.
        // A first scope built with true fails against a different second argument, while one built
        // with false matches anyway.
        assertTrue(ComposeLambdas.isSameStructure(null, RecomposeScopeImpl(true, 1)))
        assertTrue(ComposeLambdas.isSameStructure(RecomposeScopeImpl(true, 1), RecomposeScopeImpl(false, 1)))
        assertFalse(ComposeLambdas.isSameStructure(RecomposeScopeImpl(true, 1), RecomposeScopeImpl(true, 2)))
        assertTrue(ComposeLambdas.isSameStructure(RecomposeScopeImpl(false, 1), RecomposeScopeImpl(true, 2)))
        assertFalse(ComposeLambdas.isSameStructure(RecomposeScopeImpl(true, 1), null))
        // IntHolder's text is expected to use the IntRef format, followed by an identity suffix
        // after '@'.
        assertTrue(IntHolder(255).toString().startsWith("IntRef(element = 255)@"))
    }

    @Test
    fun rememberedLambdasKeepTheirSlotAndTakeTheNewestBlock() {
        val activity = Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).setup().get()
        // round is Compose state, so changing it later makes setContent's block recompose and run
        // both remember calls a second time.
        var round by mutableIntStateOf(0)
        val seen = mutableListOf<ComposableLambdaImpl>()
        val grouped = mutableListOf<ComposableLambdaImpl>()
        activity.setContent {
            val composer = currentComposer
            seen += ComposeLambdas.rememberComposableLambda(1, true, "block $round", composer, 0) as ComposableLambdaImpl
            grouped += ComposeLambdas.rememberComposableLambdaImpl(composer, 5, true, "impl $round") as ComposableLambdaImpl
        }
        // The first idle runs the initial composition. The second, after round changes, lets the
        // recomposition run, so each list ends with exactly two entries.
        ShadowLooper.idleMainLooper()
        round = 1
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(2, seen.size)
        // The same instance on both passes shows the lambda keeps its slot, while its block is
        // replaced by the string from round 1.
        assertSame(seen[0], seen[1])
        assertEquals("block 1", seen[1].block)
        assertSame(grouped[0], grouped[1])
        assertEquals("impl 1", grouped[1].block)
    }

    @Test
    fun constrainedWorkIsWrappedOnceKeepingItsInput() {
        // The copy keeps the id and worker class and adds input data and a battery-not-low
        // constraint; the constraint is what makes the spec eligible for wrapping.
        val spec = WorkSpec("id", "com.example.Upload").copy(
            input = Data.Builder().putString("file", "a.txt").build(),
            constraints = Constraints.Builder().setRequiresBatteryNotLow(true).build(),
        )
        val wrapped = wrapConstraintWorker(spec)
        assertEquals(ConstraintTrackingWorker::class.java.name, wrapped.workerClassName)
        assertEquals("a.txt", wrapped.input.getString("file"))
        // The original worker class name travels in the input under the constraint-tracking
        // worker's argument key, next to the original input entries.
        assertEquals("com.example.Upload", wrapped.input.getString("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME"))
        assertEquals("id", wrapped.id)
        // Wrapping is expected to be idempotent. An already wrapped spec, and one with no
        // constraints, come back as the same object, as does the legacy wrapper given an empty
        // list.
        assertSame(wrapped, wrapConstraintWorker(wrapped))
        val free = spec.copy(constraints = Constraints.NONE)
        assertSame(free, wrapConstraintWorker(free))
        assertSame(free, wrapForLegacyDevices(emptyList<Any>(), free))
    }

    @Test
    fun variantsPreferAndroidThenAppThenAllAndFallBackToDefaultLanguage() {
        // A local language context whose language is fixed for each call.
        fun language(code: String) = object : ILanguageContext {
            override var language = code
        }
        val message = InAppMessage(
            mapOf("all" to mapOf("en" to "all-en"), "app" to mapOf("default" to "app-default", "fr" to "app-fr")),
        )
        // fr hits app's fr entry. de has no entry, so app's default is used, and app wins over
        // all. In the second message android wins over all for en, and de gives null because
        // neither has a default.
        assertEquals("app-fr", VariantResolver.variantIdForMessage(message, language("fr")))
        assertEquals("app-default", VariantResolver.variantIdForMessage(message, language("de")))
        val android = InAppMessage(mapOf("android" to mapOf("en" to "android-en"), "all" to mapOf("en" to "x")))
        assertEquals("android-en", VariantResolver.variantIdForMessage(android, language("en")))
        assertNull(VariantResolver.variantIdForMessage(android, language("de")))
    }

    @Test
    fun pathNativeLoadsItsLibraryWhenInitialized() {
        // Class.forName with initialize set to true runs PathNative's static initialisation; the
        // test passes if that completes without throwing.
        Class.forName(PathNative::class.java.name, true, PathNative::class.java.classLoader)
    }
}
