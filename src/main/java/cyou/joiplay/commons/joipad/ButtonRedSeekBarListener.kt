package cyou.joiplay.commons.joipad

import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import cyou.joiplay.commons.joipad.VirtualGamepadView.GamepadButton

/**
 * Edits the red channel of a gamepad button's color from a SeekBar and saves the layout once the
 * drag ends.
 */
class ButtonRedSeekBarListener(
    private val button: GamepadButton, // Reference to the GamepadButton
    private val colorPreview: View, // Reference to the ColorPreview
    private val bar: SeekBar, // Reference to the SeekBar
    private val gamepadView: VirtualGamepadView
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Modify the red component of the button's color
        val green = Color.green(button.color)
        val blue = Color.blue(button.color)
        // Color.rgb builds a fully opaque color, so any alpha stored in button.color is dropped;
        // green and blue are kept.
        button.color = Color.rgb(progress, green, blue)
        colorPreview.setBackgroundColor(button.color)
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
