package cyou.joiplay.commons.joipad

import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import cyou.joiplay.commons.joipad.VirtualGamepadView.Joystick

/**
 * Edits the blue channel of the joystick's color from a SeekBar and saves the layout once the drag
 * ends.
 */
class JoystickBlueSeekBarListener(
    private val joystick: Joystick, // Reference to the Joystick
    private val colorPreview: View, // Reference to the ColorPreview
    private val bar: SeekBar, // Reference to the SeekBar
    private val gamepadView: VirtualGamepadView
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Modify the blue component of the joystick's color
        val red = Color.red(joystick.color)
        val green = Color.green(joystick.color)
        // Color.rgb builds a fully opaque color, so any alpha stored in joystick.color is dropped;
        // red and green are kept.
        joystick.color = Color.rgb(red, green, progress)
        colorPreview.setBackgroundColor(joystick.color)
        bar.invalidate() // Redraw the SeekBar
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // No action needed
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Saving only on release avoids writing the layout for every intermediate progress value.
        gamepadView.saveGamepadLayout()
    }
}
