/*
 * Resizes a gamepad button's width from a seek bar and keeps circles round by copying the width
 * into the height. The label shows the dp progress, and the layout is saved when the drag stops.
 */
package cyou.joiplay.commons.joipad

import android.widget.SeekBar
import android.widget.TextView
import cyou.joiplay.commons.R
import cyou.joiplay.commons.joipad.VirtualGamepadView.GamepadButton
import cyou.joiplay.commons.joipad.VirtualGamepadView.Shape

class ButtonWidthSeekBarListener(
    private val button: GamepadButton,
    private val gamepadView: VirtualGamepadView,
    private val widthTextView: TextView,
    private val bar: SeekBar
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (button.isUnmovable) {
            return
        }

        button.width = gamepadView.sdpToPx(progress)

        if (button.shape == Shape.CIRCLE) {
            // Circles have their height bar disabled by ButtonShapeSpinnerListener, so this step
            // is what keeps width and height equal.
            button.height = button.width
        }

        widthTextView.text = bar.resources.getString(R.string.width_dp, progress)

        bar.invalidate()  // Redraw the SeekBar
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        gamepadView.saveGamepadLayout()
    }
}
