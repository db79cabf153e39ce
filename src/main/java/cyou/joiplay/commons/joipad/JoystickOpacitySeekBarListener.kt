/*
 * Sets a joystick's alpha from a seek bar, shows it as a percentage and saves the layout when the
 * drag stops. Unlike the button version, no lock check applies.
 */
package cyou.joiplay.commons.joipad

import android.widget.SeekBar
import android.widget.TextView
import cyou.joiplay.commons.R
import cyou.joiplay.commons.joipad.VirtualGamepadView.Joystick

class JoystickOpacitySeekBarListener(
    private val joystick: Joystick,
    private val opacityTextView: TextView,
    private val bar: SeekBar,
    private val gamepadView: VirtualGamepadView
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        joystick.alpha = progress
        // Progress is an alpha from 0 to 255, converted to a truncated percent, so 64 shows 25.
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
