/*
 * Resizes a joystick's knob from a seek bar, capping it relative to the outer circle, and saves
 * the layout when the drag ends.
 */
package cyou.joiplay.commons.joipad

import android.widget.SeekBar
import android.widget.TextView
import cyou.joiplay.commons.R
import cyou.joiplay.commons.joipad.VirtualGamepadView.Joystick
import kotlin.math.min

class JoystickKnobRadiusSeekBarListener(
    private val joystick: Joystick,
    private val gamepadView: VirtualGamepadView,
    private val knobRadiusTextView: TextView,
    private val bar: SeekBar
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Ignore knob sizes of 5 dp or less
        if (progress <= 5) {
            // Values of 5 or below leave both the radius and the label at their previous state.
            return
        }

        joystick.knobRadius = gamepadView.sdpToPx(progress)
        // The knob may be at most half the outer circle's radius
        joystick.knobRadius = min(joystick.knobRadius, joystick.outerCircleRadius * 0.5f)
        // The label shows the requested dp even when the clamp reduced it. For example, 150 px
        // requested with a 200 px outer radius is stored as 100 px.
        knobRadiusTextView.text = bar.resources.getString(R.string.knob_size_dp, progress)
        bar.invalidate() // Redraw the SeekBar
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        gamepadView.saveGamepadLayout()
    }
}
