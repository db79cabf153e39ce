/*
 * Lets a slider set only the red channel of a joystick's color while keeping green and blue. It
 * updates a preview view live and saves the layout when the drag ends.
 */
package cyou.joiplay.commons.joipad

import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import cyou.joiplay.commons.joipad.VirtualGamepadView.Joystick

class RedSeekBarListener(
    private val joystick: Joystick,
    private val colorPreview: View,
    private val bar: SeekBar,
    private val gamepadView: VirtualGamepadView
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(
        seekBar: SeekBar?,
        progress: Int,
        fromUser: Boolean
    ) {
        val g = Color.green(joystick.color)
        val b = Color.blue(joystick.color)
        // Color.rgb always gives full alpha, so any transparency is lost. For example, progress
        // 200 with green 10 and blue 30 becomes opaque (200,10,30).
        joystick.color = Color.rgb(progress, g, b)
        colorPreview.setBackgroundColor(joystick.color)
        bar.invalidate()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // No-op
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        gamepadView.saveGamepadLayout()
    }
}
