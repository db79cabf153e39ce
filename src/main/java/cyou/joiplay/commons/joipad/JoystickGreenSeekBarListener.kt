package cyou.joiplay.commons.joipad

import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import cyou.joiplay.commons.joipad.VirtualGamepadView.Joystick

/**
 * Edits the green channel of the joystick's color from a SeekBar and saves the layout once the
 * drag ends.
 */
class JoystickGreenSeekBarListener(
    private val joystick: Joystick, // Reference to the Joystick
    private val colorPreview: View, // Reference to the color preview
    private val bar: SeekBar, // Reference to the SeekBar
    private val gamepadView: VirtualGamepadView
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Update the green component of the joystick's color
        val red = Color.red(joystick.color)
        val blue = Color.blue(joystick.color)
        // Color.rgb builds a fully opaque color, so any alpha stored in joystick.color is dropped;
        // red and blue are kept.
        joystick.color = Color.rgb(red, progress, blue)
        colorPreview.setBackgroundColor(joystick.color)

        // Redraw the seek bar to reflect the change
        bar.invalidate()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // No action needed when the user starts touching the seek bar
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Saving only on release avoids writing the layout for every intermediate progress value.
        gamepadView.saveGamepadLayout()
    }
}
