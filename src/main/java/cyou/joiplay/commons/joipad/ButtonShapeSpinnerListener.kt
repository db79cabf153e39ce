/*
 * Handles the shape spinner for a gamepad button. The chosen shape is stored, width and height are
 * made equal, and the corner radius and the height controls found by tag in the given layout are
 * adjusted. The view then refreshes the shape-dependent controls and saves the layout.
 */
package cyou.joiplay.commons.joipad

import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import cyou.joiplay.commons.R
import cyou.joiplay.commons.joipad.VirtualGamepadView.GamepadButton
import cyou.joiplay.commons.joipad.VirtualGamepadView.Shape
import kotlin.math.min

class ButtonShapeSpinnerListener(
    private val button: GamepadButton,
    private val layout: LinearLayout,
    private val gamepadView: VirtualGamepadView,
    private val spinner: Spinner
) : AdapterView.OnItemSelectedListener {

    /**
     * Shape.values() is indexed by position, so the spinner entries must follow the enum's
     * declaration order.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Get the selected shape
        val selectedShape = Shape.values()[position]

        // Only proceed if the shape changed and the button may be edited
        if (button.shape == selectedShape || button.isUnmovable) {
            // Returning here also skips the save, so reselecting the current shape or touching a
            // locked button writes nothing.
            return
        }

        button.shape = selectedShape

        // Both branches make width and height equal to the smaller of the two.
        when (selectedShape) {
            Shape.CIRCLE -> {
                // A 120 by 80 button becomes 80 by 80 with square corners. Height is disabled
                // because ButtonWidthSeekBarListener copies width into height for circles.
                button.width = min(button.width, button.height)
                button.height = button.width
                button.cornerRadius = 0f
                val heightSeekBar = layout.findViewWithTag<SeekBar>("heightSeekBarTag")
                heightSeekBar.isEnabled = false
            }

            Shape.RECTANGLE, Shape.ROUNDED_RECTANGLE -> {
                button.width = min(button.width, button.height)
                button.height = button.width
                // The radius is a tenth of the side, so an 80 px square gets 8 px corners.
                button.cornerRadius = button.width * 0.1f
                val heightSeekBar = layout.findViewWithTag<SeekBar>("heightSeekBarTag")
                val heightTextView = layout.findViewWithTag<TextView>("heightTextViewTag")
                heightSeekBar.isEnabled = true
                // Moves the height bar back in step with the new side, so 80 px at density 2 gives
                // progress 40, and shows that value in the label.
                heightSeekBar?.progress = (button.width / gamepadView.density).toInt()
                heightTextView?.text = spinner.resources.getString(
                    R.string.height_dp,
                    heightSeekBar?.progress
                )
            }
        }

        // Update UI elements based on the new shape
        gamepadView.updateShapeRelatedVisibility(layout, button.shape)

        // Redraw the spinner to reflect the current selection
        spinner.invalidate()
        gamepadView.saveGamepadLayout()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
