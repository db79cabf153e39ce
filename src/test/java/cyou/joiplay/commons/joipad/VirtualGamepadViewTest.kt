/*
 * Checks the view through Robolectric with real touches and the dialog rows the editors create.
 * The view is laid out before each test, so fractions map to real pixels. Tests find each row by
 * the tag addSeekBar gives it. They fire the change the way a user's drag would, then compare the
 * live objects with expected values. A second view made by saved() on the same Activity reads the
 * preferences back, which shows that each change was also written.
 */
package cyou.joiplay.commons.joipad

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import cyou.joiplay.commons.joipad.VirtualGamepadView.Shape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class VirtualGamepadViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Attaching and idling lays the view out, so width and height are nonzero before any tap
     * converts fractions to pixels.
     */
    private val view = VirtualGamepadView(activity).also {
        activity.setContentView(it)
        idle()
    }
    /**
     * The default A button at (0.85, 0.8), shared by reference, so edits made through the dialog
     * show up in this field.
     */
    private val button = view.buttons[0]

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun tap(x: Float, y: Float): AlertDialog {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0))
        idle()
        // The dialog the tap just opened, if the tap hit something; a tap that hits nothing leaves
        // the previous dialog as the latest.
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun tapButton() = tap(button.x * view.width, button.y * view.height)

    private fun tapJoystick() = tap(view.joystick.x * view.width, view.joystick.y * view.height)

    private fun <T : View> AlertDialog.find(tag: String): T = window!!.decorView.findViewWithTag(tag)

    // Moves a bar as a drag would, ending the drag
    private fun AlertDialog.drag(name: String, progress: Int) {
        val bar = find<SeekBar>("${name}SeekBarTag")
        bar.progress = progress
        // Setting progress in code reports fromUser as false, so ending the tracking as well
        // reaches a listener whichever callback it acts in.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
    }

    private fun AlertDialog.label(name: String) = find<TextView>("${name}TextViewTag").text.toString()

    private fun AlertDialog.select(name: String, position: Int) {
        find<Spinner>("${name}SpinnerTag").setSelection(position)
        // Idling lets the spinner's selection event be delivered before the test goes on.
        idle()
    }

    /**
     * A fresh view reads only the preferences, so its values show what was saved, not the objects
     * this view holds.
     */
    private fun saved() = VirtualGamepadView(activity)

    @Test
    fun layoutLastsInANewView() {
        assertEquals(
            listOf(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y),
            view.buttons.map { it.keyCode }
        )
        // Values chosen to be exactly representable as Float, so they survive the round trip
        // through JSON doubles unchanged.
        button.apply {
            keyCode = KeyEvent.KEYCODE_BUTTON_L1; x = 0.5f; y = 0.25f; width = 90.5f; height = 60f
            cornerRadius = 7.25f; shape = Shape.ROUNDED_RECTANGLE; color = Color.MAGENTA; alpha = 99
            isUnmovable = true
        }
        view.joystick.apply {
            x = 0.3f; y = 0.6f; outerCircleRadius = 77.5f; knobRadius = 30f; color = Color.CYAN; alpha = 42
        }
        view.saveGamepadLayout()

        val reloaded = saved()
        // Data-class equality compares every field, including isUnmovable and the shape.
        assertEquals(view.buttons, reloaded.buttons)
        assertEquals(view.joystick, reloaded.joystick)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun drawsButtonsByShapeAndTheJoystickKnob() {
        button.apply { shape = Shape.RECTANGLE; width = 60f; height = 40f; cornerRadius = 15f; alpha = 255 }
        view.joystick.alpha = 255
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))

        // The rect starts 30 px left and 20 px above the centre, so 29 and 19 land one pixel
        // inside its corner. A rounded corner of radius 15 would leave that pixel empty.
        val left = (button.x * view.width - 29).toInt()
        val top = (button.y * view.height - 19).toInt()
        // A rectangle has square corners, whatever its corner radius
        assertEquals(button.color, bitmap.getPixel(left, top))
        val joystick = view.joystick
        assertEquals(joystick.color, bitmap.getPixel((joystick.x * view.width).toInt(), (joystick.y * view.height).toInt()))
    }

    @Test
    fun colourBarsSetButtonColourAndPreview() {
        val dialog = tapButton()
        dialog.drag("red", 10)
        dialog.drag("blue", 250)

        // Green is not moved, so only red and blue differ from the starting colour.
        assertEquals(Color.rgb(10, Color.green(button.color), 250), button.color)
        assertEquals(button.color, (dialog.find<View>("colorPreviewTag").background as ColorDrawable).color)
        assertEquals(button.color, saved().buttons[0].color)
    }

    @Test
    fun widthBarResizesACircleAndItsLabel() {
        val dialog = tapButton()
        dialog.drag("width", 50)

        // The button's width and height are in pixels, while the label shows the bar's 50 as dp.
        assertEquals(view.sdpToPx(50), button.width)
        assertEquals(button.width, button.height)
        assertEquals("Width: 50 dp", dialog.label("width"))
        assertEquals(view.sdpToPx(50), saved().buttons[0].height)
    }

    @Test
    fun opacityBarSetsAlphaAndPercent() {
        val dialog = tapButton()
        dialog.drag("opacity", 128)

        assertEquals(128, button.alpha)
        // 128 / 255 × 100 = 50.2, truncated to 50.
        assertEquals("Opacity: 50%", dialog.label("opacity"))
    }

    @Test
    fun shapeSpinnerSquaresTheButtonAndSwitchesItsControls() {
        // A 120 × 80 rectangle. Opening the editor must not change it, even though the spinners
        // are given their starting positions.
        button.apply { shape = Shape.RECTANGLE; width = 120f; height = 80f }
        val before = button.copy()
        val dialog = tapButton()
        assertEquals(before, button)
        assertEquals(View.GONE, dialog.find<View>("cornerRadiusSeekBarTag").visibility)

        dialog.select("shape", Shape.CIRCLE.ordinal)
        // The circle takes the shorter side, 80, for both dimensions.
        assertEquals(80f, button.width)
        assertEquals(80f, button.height)
        assertFalse(dialog.find<SeekBar>("heightSeekBarTag").isEnabled)
        assertEquals(Shape.CIRCLE, saved().buttons[0].shape)

        dialog.select("shape", Shape.ROUNDED_RECTANGLE.ordinal)
        val heightBar = dialog.find<SeekBar>("heightSeekBarTag")
        assertTrue(heightBar.isEnabled)
        // The height bar is reset from the pixel height. For example, 80 px at density 1 gives 80.
        assertEquals((80f / view.density).toInt(), heightBar.progress)
        assertEquals(8f, button.cornerRadius)
        assertEquals(View.VISIBLE, dialog.find<View>("cornerRadiusSeekBarTag").visibility)
    }

    @Test
    fun keySpinnerSetsTheKeyCode() {
        tapButton().select("keyCode", KeyEvent.KEYCODE_BUTTON_START)

        assertEquals(KeyEvent.KEYCODE_BUTTON_START, button.keyCode)
        assertEquals(KeyEvent.KEYCODE_BUTTON_START, saved().buttons[0].keyCode)
    }

    @Test
    fun lockedButtonKeepsSizeOpacityAndShape() {
        // With this flag set, the editor's size, opacity and shape changes are expected to leave
        // the button as it was.
        button.isUnmovable = true
        val before = button.copy()
        val dialog = tapButton()
        dialog.drag("width", 90)
        dialog.drag("opacity", 10)
        dialog.select("shape", Shape.RECTANGLE.ordinal)

        assertEquals(before, button)
    }

    @Test
    fun joystickColourBarsSetColourAndPreview() {
        val dialog = tapJoystick()
        dialog.drag("red", 200)
        dialog.drag("green", 20)

        val joystick = view.joystick
        assertEquals(Color.rgb(200, 20, Color.blue(joystick.color)), joystick.color)
        assertEquals(joystick.color, (dialog.find<View>("colorPreviewTag").background as ColorDrawable).color)
        assertEquals(joystick.color, saved().joystick.color)
    }

    @Test
    fun outerSizePullsTheKnobDownAndSmallKnobsAreIgnored() {
        val dialog = tapJoystick()
        // The outer ring becomes sdpToPx(30), and the knob is cut down to half of that.
        dialog.drag("outerRadius", 30)

        val joystick = view.joystick
        assertEquals(view.sdpToPx(30), joystick.outerCircleRadius)
        assertEquals(view.sdpToPx(30) / 2, joystick.knobRadius)
        val knobDp = (joystick.knobRadius / view.density).toInt()
        assertEquals(knobDp, dialog.find<SeekBar>("knobRadiusSeekBarTag").progress)
        assertEquals("Knob size: $knobDp dp", dialog.label("knobRadius"))
        assertEquals("Outer size: 30 dp", dialog.label("outerRadius"))

        // A knob of 5 dp is below the floor, so the knob keeps its half-outer size.
        dialog.drag("knobRadius", 5)
        assertEquals(view.sdpToPx(30) / 2, joystick.knobRadius)
        assertEquals(joystick, saved().joystick)

        // Under 20 dp the knob's 10 dp floor yields to the half-outer cap
        dialog.drag("knobRadius", 10)
        // With an outer size of 15 dp, half the outer size sets the knob, which overrides the 10
        // dp asked for.
        dialog.drag("outerRadius", 15)
        assertEquals(view.sdpToPx(15) / 2, joystick.knobRadius)
    }

    @Test
    fun joystickOpacityBarSetsAlphaAndPercent() {
        val dialog = tapJoystick()
        dialog.drag("opacity", 64)

        assertEquals(64, view.joystick.alpha)
        // 64 / 255 × 100 = 25.1, truncated to 25.
        assertEquals("Opacity: 25%", dialog.label("opacity"))
    }
}
