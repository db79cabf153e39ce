/*
 * Responds to drags on a virtual joystick's outer-radius slider. Each change above 10 resizes the
 * outer circle and keeps the knob radius within half of that circle. It then writes the knob size
 * back to a separate knob slider and label, which it finds by tag in the shared layout. The layout
 * is saved only when the finger lifts.
 */
package cyou.joiplay.commons.joipad

import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import cyou.joiplay.commons.R
import cyou.joiplay.commons.joipad.VirtualGamepadView.Joystick

class OuterRadiusSeekBarListener(
    private val joystick: Joystick,
    private val gamepadView: VirtualGamepadView,
    private val layout: LinearLayout,
    private val bar: SeekBar,
    private val outerRadiusTextView: TextView
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(
        seekBar: SeekBar,
        progress: Int,
        fromUser: Boolean
    ) {
        // Values of 10 or less are ignored, so nothing changes for them.
        if (progress <= 10) return
        // outerCircleRadius 갱신
        joystick.outerCircleRadius = gamepadView.sdpToPx(progress)

        // outerRadius 변경에 따라 knobRadius 최대치도 제한
        joystick.knobRadius = minOf(joystick.knobRadius.coerceAtLeast(gamepadView.sdpToPx(10)),
            joystick.outerCircleRadius * 0.5f)

        // knobRadiusSeekBar의 progress 동기화
        val knobRadiusSeekBar = layout.findViewWithTag<SeekBar>("knobRadiusSeekBarTag")
        // Dividing by density turns the knob's pixels back into slider units. If the floor from
        // coerceAtLeast is larger than half the outer radius, minOf picks the half.
        knobRadiusSeekBar?.progress = (joystick.knobRadius / gamepadView.density).toInt()

        // knobRadiusTextView 업데이트
        val knobRadiusTextView = layout.findViewWithTag<TextView>("knobRadiusTextViewTag")
        // A tagged view that is missing is skipped, because of the safe call.
        knobRadiusTextView?.text =
            bar.resources.getString(R.string.knob_size_dp, (joystick.knobRadius / gamepadView.density).toInt())

        // outerRadiusTextView 업데이트
        outerRadiusTextView.text =
            bar.resources.getString(R.string.outer_size_dp, progress)

        bar.invalidate()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // No-op
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Saving once per drag avoids a write on every step.
        gamepadView.saveGamepadLayout()
    }
}
