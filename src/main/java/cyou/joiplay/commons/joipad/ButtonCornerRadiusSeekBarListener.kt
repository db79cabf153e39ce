/*
 * Live-edits a gamepad button's corner radius from a seek bar. Each progress step converts the dp
 * value with sdpToPx, stores it on the button and updates the label. The layout is saved only
 * once, when the drag ends.
 */
package cyou.joiplay.commons.joipad

import android.widget.SeekBar
import android.widget.TextView
import cyou.joiplay.commons.R
import cyou.joiplay.commons.joipad.VirtualGamepadView.GamepadButton

class ButtonCornerRadiusSeekBarListener(
    private val button: GamepadButton,
    private val gamepadView: VirtualGamepadView,
    private val cornerRadiusTextView: TextView,
    private val bar: SeekBar
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Locked buttons keep their radius and label unchanged, though releasing the bar still
        // saves.
        if (button.isUnmovable) {
            return
        }

        button.cornerRadius = gamepadView.sdpToPx(progress)
        cornerRadiusTextView.text =
            bar.resources.getString(R.string.corner_radius_dp, progress)
        bar.invalidate()  // Redraw the SeekBar
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        gamepadView.saveGamepadLayout()
    }
}
