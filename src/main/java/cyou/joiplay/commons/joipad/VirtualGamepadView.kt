/*
 * Draws a joystick and a set of buttons over the view and opens a dialog editor when a touch ends
 * on one of them. Both are kept as JSON in the "virtual_gamepad" SharedPreferences file. The
 * constructor loads that JSON, or builds a default layout with four buttons if none is saved.
 * Editor controls are tagged rows in a vertical LinearLayout, and their listeners are built by
 * callers of addSeekBar. Those listeners receive this view, the edited object and the row's views.
 * Button and joystick positions are fractions, so the same layout fits any view size; sizes are in
 * pixels.
 */
package cyou.joiplay.commons.joipad

import android.app.AlertDialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import cyou.joiplay.commons.R
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.hypot

/**
 * An on-screen gamepad: a joystick and buttons, drawn over the screen. A tap on a button or on the
 * joystick opens its editor, and the layout is kept in the app's SharedPreferences.
 */
class VirtualGamepadView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    // The shape spinner's positions are these ordinals.
    enum class Shape { CIRCLE, RECTANGLE, ROUNDED_RECTANGLE }

    // x and y are the centre, as fractions of the view's width and height; sizes are in pixels.
    data class GamepadButton(
        var keyCode: Int,
        var x: Float,
        var y: Float,
        var width: Float,
        var height: Float,
        var cornerRadius: Float,
        var shape: Shape,
        var color: Int,
        var alpha: Int,
        var isUnmovable: Boolean = false
    )

    /**
     * Same convention as GamepadButton: the centre is a fraction of the view and both radii are in
     * pixels; the outer ring is what a touch has to land in.
     */
    data class Joystick(
        var x: Float,
        var y: Float,
        var outerCircleRadius: Float,
        var knobRadius: Float,
        var color: Int,
        var alpha: Int
    )

    /**
     * Also used to turn pixel sizes into the dp shown on the editors' size bars, so it must be set
     * before the init block below calls sdpToPx.
     */
    val density = resources.displayMetrics.density
    /**
     * Order matters: later buttons are drawn on top and win the hit test in onTouchEvent.
     */
    val buttons = mutableListOf<GamepadButton>()
    /**
     * Always assigned by loadGamepadLayout, on both the default path and the saved path, so it is
     * set once construction returns.
     */
    lateinit var joystick: Joystick
        private set

    /**
     * Declared above init because Kotlin runs property initialisers and init blocks in source
     * order, and loading reads this field.
     */
    private val preferences = context.getSharedPreferences("virtual_gamepad", Context.MODE_PRIVATE)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    /**
     * Every key code from 0 upward without gaps, so a key code's index in this list equals the
     * code itself; the key spinner relies on that.
     */
    private val keyCodeValues = (0..KeyEvent.getMaxKeyCode()).toList()

    /**
     * Runs after density, preferences and keyCodeValues exist. The view is populated before it is
     * first measured, and the fractional positions do not depend on its size.
     */
    init {
        loadGamepadLayout()
    }

    // Scaled dp: dp that grow with the screen's smallest width, 300 dp being the base.
    fun sdpToPx(sdp: Int): Float = sdp * density * resources.configuration.smallestScreenWidthDp / 300f

    /**
     * Writes the whole layout as one JSON string under LAYOUT_KEY, with the shape stored by its
     * enum name. apply() updates the in-memory preferences at once, so a new view built on the
     * same context reads the new layout straight away. The tests' saved() relies on this.
     */
    fun saveGamepadLayout() {
        val buttonsJson = JSONArray()
        buttons.forEach {
            buttonsJson.put(
                JSONObject().put("keyCode", it.keyCode).put("x", it.x).put("y", it.y)
                    .put("width", it.width).put("height", it.height)
                    .put("cornerRadius", it.cornerRadius).put("shape", it.shape.name)
                    .put("color", it.color).put("alpha", it.alpha).put("isUnmovable", it.isUnmovable)
            )
        }
        val joystickJson = JSONObject().put("x", joystick.x).put("y", joystick.y)
            .put("outerCircleRadius", joystick.outerCircleRadius).put("knobRadius", joystick.knobRadius)
            .put("color", joystick.color).put("alpha", joystick.alpha)
        val layoutJson = JSONObject().put("buttons", buttonsJson).put("joystick", joystickJson)
        preferences.edit().putString(LAYOUT_KEY, layoutJson.toString()).apply()
        // Redraws with the changed values, so each editor change that saves is also seen on
        // screen.
        invalidate()
    }

    /**
     * Called only from init, while buttons is still empty, so the += calls fill the list rather
     * than add to an old one. A saved layout needs every key it reads. A missing key throws
     * JSONException, and an unknown shape name makes Shape.valueOf throw, either of which ends
     * construction.
     */
    private fun loadGamepadLayout() {
        val saved = preferences.getString(LAYOUT_KEY, null)
        // A default layout is not written here; it is first saved when something calls
        // saveGamepadLayout.
        if (saved == null) {
            // Lower left, with an outer ring of 60 sdp and a knob of 25 sdp. With alpha 160 the
            // ring is drawn at 80, because onDraw halves it.
            joystick = Joystick(0.2f, 0.7f, sdpToPx(60), sdpToPx(25), Color.DKGRAY, 160)
            // A diamond on the right: Y at top, A at bottom, X on the left and B on the right,
            // each 40 sdp square.
            buttons += listOf(
                defaultButton(KeyEvent.KEYCODE_BUTTON_A, 0.85f, 0.8f, Color.rgb(46, 125, 50)),
                defaultButton(KeyEvent.KEYCODE_BUTTON_B, 0.93f, 0.65f, Color.rgb(198, 40, 40)),
                defaultButton(KeyEvent.KEYCODE_BUTTON_X, 0.77f, 0.65f, Color.rgb(21, 101, 192)),
                defaultButton(KeyEvent.KEYCODE_BUTTON_Y, 0.85f, 0.5f, Color.rgb(239, 108, 0))
            )
            return
        }
        val layoutJson = JSONObject(saved)
        val buttonsJson = layoutJson.getJSONArray("buttons")
        for (i in 0 until buttonsJson.length()) {
            buttons += with(buttonsJson.getJSONObject(i)) {
                GamepadButton(
                    getInt("keyCode"), float("x"), float("y"), float("width"), float("height"),
                    float("cornerRadius"), Shape.valueOf(getString("shape")), getInt("color"),
                    getInt("alpha"), getBoolean("isUnmovable")
                )
            }
        }
        joystick = with(layoutJson.getJSONObject("joystick")) {
            Joystick(
                float("x"), float("y"), float("outerCircleRadius"), float("knobRadius"),
                getInt("color"), getInt("alpha")
            )
        }
    }

    /**
     * JSONObject stores the Float values put in saveGamepadLayout as numbers and reads them back
     * as Double, so this narrows them again.
     */
    private fun JSONObject.float(name: String) = getDouble(name).toFloat()

    /**
     * Circle of 40 sdp by 40 sdp, with alpha 200 and no corner radius. For example, at density 2
     * on a 360 dp wide screen that is 40 × 2 × 360 / 300 = 96 px.
     */
    private fun defaultButton(keyCode: Int, x: Float, y: Float, color: Int) =
        GamepadButton(keyCode, x, y, sdpToPx(40), sdpToPx(40), 0f, Shape.CIRCLE, color, 200)

    /**
     * Converts the fractional centre to pixels in the view's current size. For example, in a 1000
     * px wide view, x = 0.85 and width 100 give left 800 and right 900. Before layout, width and
     * height are 0 and every rect collapses towards the origin.
     */
    private fun bounds(button: GamepadButton) = RectF(
        button.x * width - button.width / 2, button.y * height - button.height / 2,
        button.x * width + button.width / 2, button.y * height + button.height / 2
    )

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Colour is set before alpha each time, because Paint.setColor also replaces the alpha
        // with the colour's own.
        paint.color = joystick.color
        paint.alpha = joystick.alpha / 2
        canvas.drawCircle(joystick.x * width, joystick.y * height, joystick.outerCircleRadius, paint)
        paint.alpha = joystick.alpha
        canvas.drawCircle(joystick.x * width, joystick.y * height, joystick.knobRadius, paint)

        for (button in buttons) {
            val rect = bounds(button)
            paint.color = button.color
            paint.alpha = button.alpha
            when (button.shape) {
                // A circle is drawn as the oval of its bounds, so it is only round while width
                // equals height.
                Shape.CIRCLE -> canvas.drawOval(rect, paint)
                Shape.RECTANGLE -> canvas.drawRect(rect, paint)
                Shape.ROUNDED_RECTANGLE ->
                    canvas.drawRoundRect(rect, button.cornerRadius, button.cornerRadius, paint)
            }
            // The key's name, in black or white, whichever reads better on the button's colour
            paint.color = if (Color.luminance(button.color) > 0.5f) Color.BLACK else Color.WHITE
            // A third of the shorter side. For example, 120 × 80 gives text of about 26.7 px.
            paint.textSize = minOf(button.width, button.height) / 3
            // Keeps what follows the last underscore, so KEYCODE_BUTTON_A is shown as A.
            val name = KeyEvent.keyCodeToString(button.keyCode).substringAfterLast('_')
            // The ascent is negative. Subtracting half of descent plus ascent from the centre
            // moves the baseline so the glyphs sit vertically centred in the rect.
            canvas.drawText(name, rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }

    // A touch that goes up inside the joystick or a button opens its editor.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the end of a touch is acted on. Down and move events are still consumed by the
        // return below; a view that refuses ACTION_DOWN would not be sent the later ACTION_UP.
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            val distance = hypot(event.x - joystick.x * width, event.y - joystick.y * height)
            // The joystick is tested first, so a touch where it overlaps a button opens the
            // joystick editor.
            if (distance <= joystick.outerCircleRadius) {
                showJoystickEditor()
            } else {
                // lastOrNull picks the button drawn last, which is the one on top where buttons
                // overlap. A touch outside everything does nothing.
                buttons.lastOrNull { bounds(it).contains(event.x, event.y) }?.let { showButtonEditor(it) }
            }
        }
        return true
    }

    /**
     * Rows are added in this order: shape, key, width, height, corner radius, opacity, then the
     * colour preview and red, green and blue. Every listener receives the live GamepadButton, so
     * changes apply to it directly, not to a copy.
     */
    private fun showButtonEditor(button: GamepadButton) {
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

        val shapeSpinner = Spinner(context)
        // The spinner lists Shape.values() in declaration order, so its positions match the
        // ordinals used in setSelection.
        shapeSpinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, Shape.values())
        shapeSpinner.setSelection(button.shape.ordinal)
        shapeSpinner.tag = "shapeSpinnerTag"
        // The listener is given the whole layout as well as the button, which lets it reach the
        // other rows through their tags.
        shapeSpinner.onItemSelectedListener = ButtonShapeSpinnerListener(button, layout, this, shapeSpinner)
        layout.addView(shapeSpinner)

        val keyCodeSpinner = Spinner(context)
        keyCodeSpinner.adapter = ArrayAdapter(
            context, android.R.layout.simple_spinner_item, keyCodeValues.map { KeyEvent.keyCodeToString(it) }
        )
        // Works because keyCodeValues starts at 0 with no gaps, so the index found is the key code
        // itself.
        keyCodeSpinner.setSelection(keyCodeValues.indexOf(button.keyCode))
        keyCodeSpinner.tag = "keyCodeSpinnerTag"
        keyCodeSpinner.onItemSelectedListener =
            ButtonKeyCodeSpinnerListener(button, keyCodeValues, this, keyCodeSpinner)
        layout.addView(keyCodeSpinner)

        addSizeSeekBar(layout, "width", R.string.width_dp, 200, button.width) { label, bar ->
            ButtonWidthSeekBarListener(button, this, label, bar)
        }
        // The returned bar is disabled for a circle, whose height follows its width.
        addSizeSeekBar(layout, "height", R.string.height_dp, 200, button.height) { label, bar ->
            ButtonHeightSeekBarListener(button, this, label, bar)
        }.isEnabled = button.shape != Shape.CIRCLE
        addSizeSeekBar(layout, "cornerRadius", R.string.corner_radius_dp, 100, button.cornerRadius) { label, bar ->
            ButtonCornerRadiusSeekBarListener(button, this, label, bar)
        }
        // Must come after the corner-radius row is added, because it looks those views up by tag
        // in the layout.
        updateShapeRelatedVisibility(layout, button.shape)
        addOpacitySeekBar(layout, button.alpha) { label, bar -> ButtonOpacitySeekBarListener(button, label, bar, this) }
        addColorSeekBars(
            layout, button.color,
            { preview, bar -> ButtonRedSeekBarListener(button, preview, bar, this) },
            { preview, bar -> ButtonGreenSeekBarListener(button, preview, bar, this) },
            { preview, bar -> ButtonBlueSeekBarListener(button, preview, bar, this) }
        )
        showEditor(layout)
    }

    /**
     * Same pattern as the button editor, but with only sizes, opacity and colour. The outer-size
     * listener is given the layout, so it can reach the knob row by its tag.
     */
    private fun showJoystickEditor() {
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        addSizeSeekBar(layout, "outerRadius", R.string.outer_size_dp, 200, joystick.outerCircleRadius) { label, bar ->
            OuterRadiusSeekBarListener(joystick, this, layout, bar, label)
        }
        addSizeSeekBar(layout, "knobRadius", R.string.knob_size_dp, 100, joystick.knobRadius) { label, bar ->
            JoystickKnobRadiusSeekBarListener(joystick, this, label, bar)
        }
        addOpacitySeekBar(layout, joystick.alpha) { label, bar -> JoystickOpacitySeekBarListener(joystick, label, bar, this) }
        addColorSeekBars(
            layout, joystick.color,
            { preview, bar -> RedSeekBarListener(joystick, preview, bar, this) },
            { preview, bar -> JoystickGreenSeekBarListener(joystick, preview, bar, this) },
            { preview, bar -> JoystickBlueSeekBarListener(joystick, preview, bar, this) }
        )
        showEditor(layout)
    }

    private fun showEditor(layout: LinearLayout) {
        // The ScrollView keeps the long column of rows reachable on short screens.
        AlertDialog.Builder(context).setView(ScrollView(context).apply { addView(layout) }).show()
    }

    // The corner-radius label and bar show only for a rounded rectangle.
    fun updateShapeRelatedVisibility(layout: LinearLayout, shape: Shape) {
        val visibility = if (shape == Shape.ROUNDED_RECTANGLE) VISIBLE else GONE
        layout.findViewWithTag<View>("cornerRadiusTextViewTag").visibility = visibility
        layout.findViewWithTag<View>("cornerRadiusSeekBarTag").visibility = visibility
    }

    /**
     * Adds a label and a bar, tagged "<name>TextViewTag" and "<name>SeekBarTag", and sets the
     * listener made for them once the bar holds its starting value.
     */
    private fun addSeekBar(
        layout: LinearLayout,
        name: String,
        label: String,
        max: Int,
        progress: Int,
        listener: (TextView, SeekBar) -> SeekBar.OnSeekBarChangeListener
    ): SeekBar {
        val textView = TextView(context).apply { text = label; tag = "${name}TextViewTag" }
        // max is set before progress because a SeekBar clamps progress to the current max.
        val bar = SeekBar(context).apply { this.max = max; this.progress = progress; tag = "${name}SeekBarTag" }
        layout.addView(textView)
        layout.addView(bar)
        bar.setOnSeekBarChangeListener(listener(textView, bar))
        // Returned so callers can change the bar further, as showButtonEditor does with the height
        // bar's isEnabled.
        return bar
    }

    // A size bar starts at the size in pixels over density, as ButtonShapeSpinnerListener converts back.
    private fun addSizeSeekBar(
        layout: LinearLayout,
        name: String,
        labelId: Int,
        max: Int,
        px: Float,
        listener: (TextView, SeekBar) -> SeekBar.OnSeekBarChangeListener
    ): SeekBar {
        // Truncates. For example, 96 px at density 2 gives 48, used both as the bar's start and in
        // the label's format argument.
        val dp = (px / density).toInt()
        return addSeekBar(layout, name, context.getString(labelId, dp), max, dp, listener)
    }

    private fun addOpacitySeekBar(
        layout: LinearLayout,
        alpha: Int,
        listener: (TextView, SeekBar) -> SeekBar.OnSeekBarChangeListener
    ) {
        // The bar runs over raw alpha 0 to 255, while the label shows a whole percent. For
        // example, alpha 128 reads 128 / 255 × 100 = 50.2, shown as 50%.
        val label = context.getString(R.string.opacity_percent, (alpha / 255f * 100).toInt())
        addSeekBar(layout, "opacity", label, 255, alpha, listener)
    }

    // A colour preview, then the red, green and blue bars, each given its listener in that order.
    private fun addColorSeekBars(
        layout: LinearLayout,
        color: Int,
        vararg listeners: (View, SeekBar) -> SeekBar.OnSeekBarChangeListener
    ) {
        // The preview is passed to each colour listener in place of a label, and the colour rows
        // keep fixed text.
        val preview = View(context).apply { setBackgroundColor(color); tag = "colorPreviewTag" }
        // 40 dp tall. For example, 80 px at density 2.
        layout.addView(preview, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (40 * density).toInt()))
        // The starting values of the three bars. For example, the default A colour rgb(46, 125,
        // 50) starts them at 46, 125 and 50.
        val channels = intArrayOf(Color.red(color), Color.green(color), Color.blue(color))
        val names = listOf("red", "green", "blue")
        val labels = intArrayOf(R.string.red, R.string.green, R.string.blue)
        // Reads listeners by index 0 to 2, so both callers pass exactly three factories, in red,
        // green, blue order.
        for (i in 0..2) {
            addSeekBar(layout, names[i], context.getString(labels[i]), 255, channels[i]) { _, bar ->
                listeners[i](preview, bar)
            }
        }
    }

    private companion object {
        /**
         * Together with the preferences file name, this is the key the tests read directly.
         */
        const val LAYOUT_KEY = "gamepad_layout"
    }
}
