/*
 * Maps a spinner selection to a key code and stores it on the gamepad button, saving the layout on
 * every selection rather than at the end of a gesture.
 */
package cyou.joiplay.commons.joipad

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import cyou.joiplay.commons.joipad.VirtualGamepadView.GamepadButton

class ButtonKeyCodeSpinnerListener(
    private val button: GamepadButton,
    private val keyCodeValues: List<Int>,
    private val gamepadView: VirtualGamepadView,
    private val spinner: Spinner
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Indexed by position, so keyCodeValues must list codes in the same order as the spinner's
        // entries.
        button.keyCode = keyCodeValues[position]
        gamepadView.saveGamepadLayout()

        // Redraw the spinner to reflect the current selection
        spinner.invalidate()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
