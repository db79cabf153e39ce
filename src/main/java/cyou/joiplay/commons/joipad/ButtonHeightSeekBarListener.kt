/*
 * Applies seek bar progress to a gamepad button's height live, converting it with sdpToPx and
 * showing the dp value in a label. Saving waits until the finger lifts, so one drag writes the
 * layout once.
 */
package cyou.joiplay.commons.joipad

import android.widget.SeekBar
import android.widget.TextView
import cyou.joiplay.commons.R
import cyou.joiplay.commons.joipad.VirtualGamepadView.GamepadButton

class ButtonHeightSeekBarListener(
    private val button: GamepadButton,
    private val gamepadView: VirtualGamepadView,
    private val heightTextView: TextView,
    private val bar: SeekBar
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Unmovable buttons ignore the bar.
        if (button.isUnmovable) {
            return
        }

        button.height = gamepadView.sdpToPx(progress)
        heightTextView.text = bar.resources.getString(R.string.height_dp, progress)
        bar.invalidate()  // Redraw the SeekBar
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        gamepadView.saveGamepadLayout()
    }
}
