/*
 * Robolectric tests for the view, display and window helpers in CertificateUtils, AppUtils and
 * SurfaceInsetsUtils, each run against a freshly set-up MainActivity. The config fixes a 400x700
 * dp screen at xxhdpi, which gives the density the metrics test expects. Most tests build platform
 * objects directly, call a helper and compare its result with what the platform reports for the
 * same input. Expected values therefore follow the emulated SDK rather than constants.
 */
package app.certificate

import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Insets
import android.graphics.Point
import android.hardware.display.DisplayManagerGlobal
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import android.provider.MediaStore
import android.text.Layout
import android.view.Display
import android.view.DisplayAdjustments
import android.view.DisplayInfo
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.RoundedCorner
import android.view.RoundedCorners
import android.widget.EdgeEffect
import android.widget.TextView
import app.channel.SurfaceInsetsUtils
import app.util.AppUtils
import com.bdaid.faithloanapp.MainActivity
import core.RoundedCornerInfo
import io.flutter.embedding.engine.FlutterJNI
import metrics.DisplayMetricsUpdater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import picker.PickerIntentSource
import view.UnhandledKeyListener

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h700dp-xxhdpi")
class ViewsAndWindowsTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // setup() takes the activity through create, start and resume, so its window and display
        // are ready before each test.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun keyEventsGoToTheComponentsOwnDispatch() {
        // The event's contents don't matter; only the same instance has to reach the listener.
        val event = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)
        val seen = ArrayList<KeyEvent>()
        val component = object : UnhandledKeyListener {
            // ArrayList.add returns true, so the listener records the event and also reports it as
            // consumed.
            override fun superDispatchKeyEvent(event: KeyEvent) = seen.add(event)
        }
        val view = TextView(activity)
        // With a component, dispatch goes to its superDispatchKeyEvent and returns what that call
        // returned.
        assertTrue(CertificateUtils.dispatchKeyEvent(component, view, activity, event))
        assertEquals(listOf(event), seen)
        // A null component gives false rather than throwing.
        assertFalse(CertificateUtils.dispatchKeyEvent(null, view, activity, event))
        assertFalse(CertificateUtils.dispatchBeforeCallback(view, event))
        // These calls leave the view's tag at this id unset.
        assertNull(view.getTag(2131296464))
    }

    @Test
    fun textMetricsParamsComeFromTheTextView() {
        val view = TextView(activity).apply {
            // Non-default size and line-break settings, so params built from defaults would fail
            // the comparisons below.
            textSize = 21f
            breakStrategy = Layout.BREAK_STRATEGY_HIGH_QUALITY
            hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_FULL
        }
        val params = CertificateUtils.getTextMetricsParams(view)
        assertEquals(view.textSize, params.textPaint.textSize)
        assertEquals(view.breakStrategy, params.breakStrategy)
        assertEquals(view.hyphenationFrequency, params.hyphenationFrequency)
        // The direction is compared by identity with the view's own params.
        assertSame(view.textMetricsParams.textDirection, params.textDirection)
    }

    @Test
    fun baselinePaddingFollowsTheFontMetrics() {
        val view = TextView(activity).apply { textSize = 20f }
        CertificateUtils.setFirstBaselineToTopHeight(view, 80)
        assertEquals(80, view.firstBaselineToTopHeight)
        val bottom = view.paint.fontMetricsInt.bottom
        // With font padding on, the bottom padding is the requested height minus the font's bottom
        // metric; for example, a bottom of 5 and a height of 90 give 85.
        CertificateUtils.setLastBaselineToBottomHeight(view, 90)
        assertEquals(90 - bottom, view.paddingBottom)
        // A height within the font's own extent leaves the padding alone.
        CertificateUtils.setLastBaselineToBottomHeight(view, 1)
        assertEquals(90 - bottom, view.paddingBottom)
        // With font padding off, the descent is subtracted instead of the bottom metric.
        view.includeFontPadding = false
        CertificateUtils.setLastBaselineToBottomHeight(view, 90)
        assertEquals(90 - view.paint.fontMetricsInt.descent, view.paddingBottom)
        // Both setters reject a negative height.
        assertThrows(IllegalArgumentException::class.java) { CertificateUtils.setFirstBaselineToTopHeight(view, -1) }
        assertThrows(IllegalArgumentException::class.java) { CertificateUtils.setLastBaselineToBottomHeight(view, -1) }
    }

    @Test
    fun actionModeCallbackIsLeftAsItIsFromApi28() {
        val callback = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = true
            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = true
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false
            override fun onDestroyActionMode(mode: ActionMode?) {}
        }
        // The test expects the callback back unwrapped, so it depends on an SDK level of 28 or
        // above; a null callback stays null.
        assertSame(callback, CertificateUtils.wrapActionModeCallback(callback, TextView(activity)))
        assertNull(CertificateUtils.wrapActionModeCallback(null, TextView(activity)))
    }

    @Test
    fun displayMetricsOfTheActivityBehindAContextReachTheBridge() {
        val bridge = FlutterJNI()
        // Two wrapper layers check that the helper unwraps base contexts until it reaches the
        // activity.
        CertificateUtils.updateDisplayMetrics(ContextWrapper(ContextWrapper(activity)), DisplayMetricsUpdater(bridge))
        val bounds = activity.windowManager.maximumWindowMetrics.bounds
        assertEquals(bounds.width().toFloat(), bridge.width)
        assertEquals(bounds.height().toFloat(), bridge.height)
        // xxhdpi from the config gives a density of 3.
        assertEquals(3.0f, bridge.density)
        assertSame(activity, CertificateUtils.findActivity(ContextWrapper(activity)))
    }

    @Test
    fun contextWithoutAnActivitySendsNoMetrics() {
        val bridge = FlutterJNI()
        // The application has no activity in its context chain, so nothing is sent and the bridge
        // keeps zeros.
        CertificateUtils.updateDisplayMetrics(activity.application, DisplayMetricsUpdater(bridge))
        assertEquals(0f, bridge.width)
        assertEquals(0f, bridge.density)
        // A null context gives null rather than throwing.
        assertNull(CertificateUtils.findActivity(null))
    }

    @Test
    fun specialDeviceFeaturesAreLookedUpOnce() {
        // The cached answers are static, so clearing them keeps earlier tests from deciding this
        // one.
        AppUtils.isWatchDevice = null
        AppUtils.isCnGoogleDevice = null
        val packageManager = shadowOf(activity.packageManager)
        packageManager.setSystemFeature("cn.google", true)
        packageManager.setSystemFeature("android.hardware.type.watch", true)
        // Both features are set, so the device counts as special, and the watch answer is cached.
        assertTrue(AppUtils.isSpecialDevice(activity))
        assertEquals(true, AppUtils.isWatchDevice)
        // Turning the feature off changes nothing while its cached answer remains.
        packageManager.setSystemFeature("cn.google", false)
        assertTrue(AppUtils.isSpecialDevice(activity))
        AppUtils.isCnGoogleDevice = null
        // Once the isCnGoogleDevice cache is re-read as false, the result turns false even though
        // the watch answer is still true, so both are needed.
        assertFalse(AppUtils.isSpecialDevice(activity))
    }

    @Test
    fun edgeEffectPullIsMeasured() {
        // From API 31 the platform measures the pull; below it the whole delta would count.
        val edge = EdgeEffect(activity).apply { setSize(100, 100) }
        // The two effects have the same size and fresh state, so the helper's answer on one must
        // equal the platform's answer on the other.
        val platform = EdgeEffect(activity).apply { setSize(100, 100) }
        assertEquals(platform.onPullDistance(0.25f, 0.5f), AppUtils.onPullDistance(edge, 0.25f, 0.5f))
        assertEquals(platform.distance, AppUtils.getEdgeEffectDistance(edge))
    }

    @Test
    fun themeResourceIdOrMinusOne() {
        // The enter-animation attribute resolves to an anim resource in the activity's theme.
        val enter = AppUtils.getThemeResourceId(activity, android.R.attr.activityOpenEnterAnimation)
        assertNotEquals(-1, enter)
        assertEquals("anim", activity.resources.getResourceTypeName(enter))
        // An attribute that gives no resource id here yields -1.
        assertEquals(-1, AppUtils.getThemeResourceId(activity, android.R.attr.textColor))
    }

    @Test
    fun roundedCornersAreReadFromTheDisplay() {
        val info = DisplayInfo().also { activity.windowManager.defaultDisplay.getDisplayInfo(it) }
        // Corners 0 and 1 carry a radius and a centre; 2 and 3 are built from a position alone,
        // and the test expects null for them.
        info.roundedCorners = RoundedCorners(RoundedCorner(0, 30, 30, 30), RoundedCorner(1, 40, 1010, 40), RoundedCorner(2), RoundedCorner(3))
        // A display id that the display manager doesn't know keeps the info that it was made with.
        val display = Display(DisplayManagerGlobal.getInstance(), 4242, info, DisplayAdjustments.DEFAULT_DISPLAY_ADJUSTMENTS)
        assertEquals(RoundedCornerInfo(0, 30, Point(30, 30)), AppUtils.getRoundedCornerInfo(display, 0))
        assertEquals(RoundedCornerInfo(1, 40, Point(1010, 40)), AppUtils.getRoundedCornerInfo(display, 1))
        assertNull(AppUtils.getRoundedCornerInfo(display, 2))
        // Under this config the real default display has no rounded corner at position 0.
        assertNull(AppUtils.getRoundedCornerInfo(activity.windowManager.defaultDisplay, 0))
    }

    @Test
    fun pickImagesLimitIsCapped() {
        // The platform's cap on how many images the picker can return.
        val cap = MediaStore.getPickImagesMaxLimit()
        // A null limit means the cap.
        assertEquals(cap, AppUtils.getPickImagesLimit(PickerIntentSource(null)))
        // A request above the cap is clamped to it.
        assertEquals(cap, AppUtils.getPickImagesLimit(PickerIntentSource(cap + 150L)))
        // A request below the cap is kept as it is.
        assertEquals(20, AppUtils.getPickImagesLimit(PickerIntentSource(20L)))
        // The most negative Long throws ArithmeticException instead of being clamped.
        assertThrows(ArithmeticException::class.java) { AppUtils.getPickImagesLimit(PickerIntentSource(Long.MIN_VALUE)) }
    }

    @Test
    fun insetsAreBuiltThroughTheWrappers() {
        val system = SurfaceInsetsUtils.createBottomInsets(48)
        // Only the bottom edge is set, to 48.
        assertEquals(Insets.of(0, 0, 0, 48), system)
        val builder = SurfaceInsetsUtils.newInsetsBuilder()
        SurfaceInsetsUtils.setSystemInsets(builder, system)
        SurfaceInsetsUtils.setStableInsets(builder, Insets.of(0, 24, 0, 0))
        val insets = builder.build()
        assertEquals(system, insets.systemWindowInsets)
        assertEquals(Insets.of(0, 24, 0, 0), insets.stableInsets)
        // A builder seeded from built insets reproduces them exactly.
        assertEquals(insets, SurfaceInsetsUtils.newInsetsBuilderFrom(insets).build())
    }

    @Test
    fun imageReaderAndSurfacesAreMade() {
        val reader = SurfaceInsetsUtils.createImageReader(640, 480)
        // The format and image count are compared as the raw numbers the helper must pass.
        assertEquals(listOf(640, 480, 34, 7), listOf(reader.width, reader.height, reader.imageFormat, reader.maxImages))
        // A name and a buffer size are enough for the builder to give a valid control.
        val control = SurfaceInsetsUtils.newSurfaceBuilder().setName("layer").setBufferSize(10, 10).build()
        assertTrue(control.isValid)
        SurfaceInsetsUtils.createSurface(control).release()
        val transaction = SurfaceInsetsUtils.newTransaction()
        SurfaceInsetsUtils.showSurface(transaction, control)
        SurfaceInsetsUtils.setSurfaceLayer(transaction, control)
        SurfaceInsetsUtils.hideSurface(transaction, control)
        // The transaction only has to apply without throwing; the show, layer and hide calls are
        // not checked further.
        transaction.apply()
    }

    @Test
    fun connectionServiceIsBoundOnTheExecutor() {
        val app = activity.application
        // The package makes the intent explicit, so it can be bound.
        val intent = Intent("com.bdaid.faithloanapp.CONNECT").setPackage(app.packageName)
        val binder = Binder()
        // Robolectric is told which component and binder answer this intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, "Connector"), binder)
        var connected: IBinder? = null
        val ran = ArrayList<Runnable>()
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                connected = service
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        // The executor records each Runnable and then runs it at once, so the count shows that the
        // connection callback went through it.
        assertTrue(SurfaceInsetsUtils.bindConnectionService(app, intent, { ran.add(it); it.run() }, connection))
        // Binding callbacks are posted to the main looper, which has to be idled before the
        // connection is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(binder, connected)
        assertEquals(1, ran.size)
        // An action marked unbindable makes binding fail, and the helper passes that false back.
        shadowOf(app).declareActionUnbindable("com.bdaid.faithloanapp.NONE")
        assertFalse(SurfaceInsetsUtils.bindConnectionService(app, Intent("com.bdaid.faithloanapp.NONE"), { it.run() }, connection))
    }
}
