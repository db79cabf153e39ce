/*
 * Sets a gamepad button's alpha from a seek bar while showing it as a percentage, and saves the
 * layout when the drag stops.
 */
package cyou.joiplay.commons.joipad

import android.widget.SeekBar
import android.widget.TextView
import cyou.joiplay.commons.R
import cyou.joiplay.commons.joipad.VirtualGamepadView.GamepadButton

class ButtonOpacitySeekBarListener(
    private val button: GamepadButton,
    private val opacityTextView: TextView,
    private val bar: SeekBar,
    private val gamepadView: VirtualGamepadView
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Locked buttons keep their opacity and label.
        if (button.isUnmovable) {
            return
        }

        button.alpha = progress
        // Progress is treated as a 0 to 255 alpha, and the percentage truncates, so 128 shows 50
        // and 255 shows 100.
        opacityTextView.text = bar.resources.getString(
            R.string.opacity_percent,
            (progress / 255f * 100).toInt()
        )
        bar.invalidate() // Redraw the SeekBar
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        gamepadView.saveGamepadLayout()
    }
}
