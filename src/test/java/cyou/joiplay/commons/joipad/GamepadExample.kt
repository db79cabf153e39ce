/*
 * Places the gamepad as the Activity's content and idles the main looper so it is laid out before
 * any tap. Taps and drags then act on whatever dialog opened last. Taps are given as fractions of
 * the view and turned into pixels here. This matches how buttons and the joystick store their
 * centres. The saved JSON printed at the end is what each editor change has written.
 */
package cyou.joiplay.commons.joipad

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.MotionEvent
import android.widget.SeekBar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The library's example, run by name under Robolectric (see README): a gamepad in a plain Activity,
 * a tap on a button and on the joystick to open their editors, a few bars moved, and what changed.
 */
@RunWith(RobolectricTestRunner::class)
class GamepadExample {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val gamepad = VirtualGamepadView(activity)

    private fun tap(x: Float, y: Float) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Sends both DOWN and UP, because the view acts only on ACTION_UP.
            gamepad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * gamepad.width, y * gamepad.height, 0))
        }
        // Idling lets the dialog opened by the tap be shown before drag looks it up.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun drag(tag: String, progress: Int) {
        val bar = ShadowAlertDialog.getLatestAlertDialog().window!!.decorView.findViewWithTag<SeekBar>(tag)
        bar.progress = progress
        // Setting progress in code reports fromUser as false, so the end of a drag is also
        // delivered to reach a listener, whichever callback it acts in.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
    }

    @Test
    fun run() {
        activity.setContentView(gamepad)
        shadowOf(Looper.getMainLooper()).idle()

        val button = gamepad.buttons[0]
        tap(button.x, button.y)
        drag("widthSeekBarTag", 60)
        drag("blueSeekBarTag", 255)
        println("Button: $button")

        tap(gamepad.joystick.x, gamepad.joystick.y)
        drag("outerRadiusSeekBarTag", 80)
        drag("opacitySeekBarTag", 255)
        println("Joystick: ${gamepad.joystick}")

        val saved = activity.getSharedPreferences("virtual_gamepad", Context.MODE_PRIVATE)
        println("Saved layout: ${saved.getString("gamepad_layout", null)}")
    }
}
