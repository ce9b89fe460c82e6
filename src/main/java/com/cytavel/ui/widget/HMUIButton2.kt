/*
 * Builds a button background from three GradientDrawables (normal, pressed and disabled) held in a
 * StateListDrawable, and can set a matching three-state text ColorStateList. On construction the
 * HMUIButton2 styleable attributes are read into fields. applyBackground then creates the
 * drawables, lets a preset color style and size style overwrite fields, fills remaining gaps with
 * defaults, and pushes the fields onto the drawables. The public setters write a field and its
 * drawable together, so after construction they change the live background without rebuilding it.
 * Zero serves as the "not given" marker for colors and style ids throughout, so a color of 0
 * cannot be set through these paths.
 */
package com.cytavel.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import androidx.annotation.IntDef
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.cytavel.ui.R

/**
 * 自定义Button
 */
class HMUIButton2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {
    companion object {
        /**
         * Size presets matched in setButton2size; the ints come from the hmui_type_size attribute
         * or a direct call, and 0 means no preset.
         */
        const val SIZE_24DP = 1
        const val SIZE_32DP = 2
        const val SIZE_40DP = 3
        const val SIZE_48DP = 4

        /**
         * Color presets matched in applyColorStyle and read from hmui_color_reserve; the _1, _5,
         * GRAY_2 and GRAY_7 ones set fills, the STROKE ones set outlines.
         */
        const val COLOR_BLUE_1 = 1
        const val COLOR_BLUE_5 = 2
        const val COLOR_BLUE_STROKE = 3
        const val COLOR_YELLOW_1 = 4
        const val COLOR_YELLOW_5 = 5
        const val COLOR_YELLOW_STROKE = 6

        const val COLOR_RED_1 = 7
        const val COLOR_RED_5 = 8
        const val COLOR_RED_STROKE = 9

        const val COLOR_ORANGE_1 = 10
        const val COLOR_ORANGE_5 = 11
        const val COLOR_ORANGE_STROKE = 12

        const val COLOR_GREEN_1 = 13
        const val COLOR_GREEN_5 = 14
        const val COLOR_GREEN_STROKE = 15
        const val COLOR_GRAY_2 = 16
        const val COLOR_GRAY_7 = 17
        const val COLOR_GRAY_4_STROKE = 18


        /**
         * Fallback for the normal and disabled fill colors when none is given; applyBackground
         * maps a 0 field to it.
         */
        private const val UNSET_COLOR = -0x1
        /**
         * Marker for "not given": the attribute default for pressed and stroke colors and both
         * styles, the value applyBackground treats as missing, and the value every color setter
         * ignores. Since Color.TRANSPARENT is also 0, an explicit transparent color counts as
         * missing.
         */
        private const val UNSET_VALUE = 0
        /**
         * A corner of 0 lets setButton2size choose a radius for its size preset; any other corner
         * is kept.
         */
        private const val DEFAULT_CORNER = 0f
        private const val DEFAULT_STROKE_WIDTH = 0f
    }

    private var normalColor = 0
    private var pressedColor = 0
    private var strokeWidth = 0f
    private var strokeColor = 0
    private var corner = 0f
    private var sizeStyle = 0
    private var colorStyle = 0
    private var notEnableColor = 0
    private var notEnableStrokeColor = 0

    /**
     * Created in applyBackground; before that the setters' safe calls skip them and only the
     * fields change. The pressed one shows only while pressed and enabled, the normal one while
     * enabled, and the disabled one otherwise.
     */
    private var normalDrawable: GradientDrawable? = null
    private var pressedDrawable: GradientDrawable? = null
    private var notEnableDrawable: GradientDrawable? = null

    /**
     * Attributes must be read before applyBackground, which builds the background from the fields
     * they fill.
     */
    init {
        //去掉点击效果
        if (Build.VERSION.SDK_INT >= 21) {
            stateListAnimator = null
        }
        readAttributes(attrs)
        applyBackground()

    }

    /**
     * 读取ui相关的属性值
     */
    private fun readAttributes(attrs: AttributeSet?) {
        // With no attribute set, every field keeps its zero initializer, so applyBackground falls
        // back to defaults for all of them.
        if (attrs != null) {
            // The TypedArray is recycled once every value is copied into a field, so nothing reads
            // it afterwards.
            val ta = context.obtainStyledAttributes(attrs, R.styleable.HMUIButton2)
            normalColor =
                ta.getColor(R.styleable.HMUIButton2_hmui_normal_color, UNSET_COLOR)
            pressedColor =
                ta.getColor(R.styleable.HMUIButton2_hmui_pressed_color, UNSET_VALUE)
            strokeWidth =
                ta.getDimension(R.styleable.HMUIButton2_hmui_stroke_width, DEFAULT_STROKE_WIDTH)
            strokeColor =
                ta.getColor(R.styleable.HMUIButton2_hmui_stroke_color, UNSET_VALUE)
            corner = ta.getDimension(R.styleable.HMUIButton2_hmui_corner, DEFAULT_CORNER)
            // Style ids arrive as plain ints and are matched against the companion constants
            // later, in applyBackground.
            sizeStyle = ta.getInt(R.styleable.HMUIButton2_hmui_type_size, UNSET_VALUE)
            colorStyle = ta.getInt(R.styleable.HMUIButton2_hmui_color_reserve, UNSET_VALUE)
            //为了处理setEnable(false) 的状态
            notEnableColor =
                ta.getColor(R.styleable.HMUIButton2_hmui_not_enable_color, UNSET_COLOR)
            notEnableStrokeColor =
                ta.getColor(R.styleable.HMUIButton2_hmui_not_enable_stroke_color, UNSET_VALUE)
            ta.recycle()
        }
    }

    /**
     * 初始化 顺序不能随意调整
     */
    private fun applyBackground() {
        // Clickable is forced so the view enters the pressed state that selects the pressed
        // drawable and text color.
        isClickable = true
        // The drawables exist before any setter runs, so the preset's setters write straight into
        // them; the steps below then set every property from the fields again.
        normalDrawable = GradientDrawable()
        pressedDrawable = GradientDrawable()
        notEnableDrawable = GradientDrawable()
        //基础颜色设置
        if (colorStyle != UNSET_VALUE) {
            applyColorStyle(colorStyle)
        }
        // Reached when there were no attributes or the color attribute was 0, because the
        // attribute default for normalColor is UNSET_COLOR.
        if (normalColor == UNSET_VALUE) {
            normalColor = UNSET_COLOR
        }
        // Runs after the preset, so the derived pressed fill matches the preset's normal fill;
        // normal 0xFF3366CC gives pressed 0xFF1A4DB3.
        if (pressedColor == UNSET_VALUE) {
            derivePressedColor(normalColor)
        }
        if (strokeColor == UNSET_VALUE) {
            strokeColor = Color.TRANSPARENT
        }
        if (notEnableColor == UNSET_VALUE) {
            notEnableColor = UNSET_COLOR
        }
        if (notEnableStrokeColor == UNSET_VALUE) {
            notEnableStrokeColor = Color.TRANSPARENT
        }
        // Size comes after the colors but before the corner is copied to the drawables, because
        // setButton2size may replace a 0 corner and only changes the field.
        if (sizeStyle != UNSET_VALUE) {
            setButton2size(sizeStyle)
        }

        normalDrawable?.setColor(normalColor)
        pressedDrawable?.setColor(pressedColor)
        notEnableDrawable?.setColor(notEnableColor)
        normalDrawable?.cornerRadius = corner
        pressedDrawable?.cornerRadius = corner
        notEnableDrawable?.cornerRadius = corner
        normalDrawable?.setStroke(strokeWidth.toInt(), strokeColor)
        // The pressed outline is darkened the same way as the pressed fill.
        pressedDrawable?.setStroke(strokeWidth.toInt(), darkenColor(strokeColor))
        notEnableDrawable?.setStroke(strokeWidth.toInt(), notEnableStrokeColor)
        // StateListDrawable uses the first entry whose states all match. The pressed+enabled entry
        // must therefore precede the enabled one, and the empty set, which matches anything, must
        // be last; that last entry ends up used only when the view is disabled.
        val states = StateListDrawable()
        states.addState(intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled), pressedDrawable)
        states.addState(intArrayOf(android.R.attr.state_enabled), normalDrawable)
        states.addState(intArrayOf(), notEnableDrawable)
        setBackgroundDrawable(states)
    }

    /**
     * 跟据正常的颜色生成点击后的颜色
     * 颜色减25
     */
    private fun derivePressedColor(color: Int) {
        pressedColor = darkenColor(color)
    }

    /**
     * 颜色减25
     */
    private fun darkenColor(color: Int): Int {
        // Each RGB channel above 25 drops by 25, and a channel at or below 25 is left alone, so
        // none goes negative; alpha is carried over. Example: 0xFF3366CC has channels 51, 102 and
        // 204, which become 26, 77 and 179, giving 0xFF1A4DB3; a channel of 20 stays 20.
        var red = (color and 0xff0000) shr 16
        var green = (color and 0x00ff00) shr 8
        var blue = color and 0x0000ff
        red = if (red > 25) red - 25 else red
        green = if (green > 25) green - 25 else green
        blue = if (blue > 25) blue - 25 else blue
        return Color.argb(Color.alpha(color), red, green, blue)
    }

    /**
     * 用于设置对应  不可点击   时的颜色state
     */
    fun setTextSelectColor(notEnableTextColor: Int) {
        // currentTextColor is the color for the view's current state, and it is taken as the
        // normal text color, with the pressed color derived from it.
        val currentTextColor = currentTextColor
        applyTextColor(currentTextColor, notEnableTextColor)
    }

    /**
     * 用于设置 对应按钮各个状态的颜色
     */
    fun applyTextColor(normalTextColor: Int, notEnableTextColor: Int) {
        // Pressed text follows the same minus-25 rule as the pressed background.
        val pressedTextColor = darkenColor(normalTextColor)
        applyTextColorStates(pressedTextColor, normalTextColor, notEnableTextColor)
    }

    /**
     * 用于设置 对应按钮各个状态的颜色
     */
    fun applyTextColorStates(pressedColor: Int, normalColor: Int, notEnableColor: Int) {
        // Colors line up by index with states. States are checked in order and the first match
        // wins, mirroring the background's state list.
        val colors = intArrayOf(pressedColor, normalColor, notEnableColor)
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf()
        )
        val csl = ColorStateList(states, colors)
        setTextColor(csl)
    }

    /**
     * 针对不可点击状态下  背景颜色有描边  需要给出对应描边色  如果对颜色有修改  需要在applyColorStyle后进行调用该方法
     */
    fun setNotEnableStrokColor(notEnabledStrokeColor: Int) {
        // A 0 argument leaves both the field and the drawable untouched.
        if (notEnabledStrokeColor == UNSET_VALUE) {
            return
        }
        notEnableStrokeColor = notEnabledStrokeColor
        // Uses the current strokeWidth; a later setStrokeWidth re-applies this color from the
        // field.
        notEnableDrawable?.setStroke(strokeWidth.toInt(), notEnabledStrokeColor)
    }

    /**
     * 修改不可点击时背景颜色
     */
    fun setNotEnableColor(notEnableColor: Int) {
        if (notEnableColor == UNSET_VALUE) {
            return
        }
        this.notEnableColor = notEnableColor
        notEnableDrawable?.setColor(notEnableColor)
    }

    /**
     * 修改正常状态时背景颜色
     */
    fun setNormalColor(normalColor: Int) {
        if (normalColor == UNSET_VALUE) {
            return
        }
        // Only the normal fill changes here; the pressed fill is re-derived only by
        // applyColorStyle, and only when it was tracking the old normal color.
        this.normalColor = normalColor
        normalDrawable?.setColor(normalColor)
    }

    /**
     * 修改点击时背景颜色
     */
    fun setPressedColor(pressedColor: Int) {
        if (pressedColor == UNSET_VALUE) {
            return
        }
        this.pressedColor = pressedColor
        pressedDrawable?.setColor(pressedColor)
    }

    /**
     * 修改描边颜色
     */
    fun setStrokeColor(strokeColor: Int) {
        if (strokeColor == UNSET_VALUE) {
            return
        }
        // Normal and pressed outlines both take this exact color, whereas applyBackground darkens
        // the pressed outline.
        this.strokeColor = strokeColor
        normalDrawable?.setStroke(strokeWidth.toInt(), strokeColor)
        pressedDrawable?.setStroke(strokeWidth.toInt(), strokeColor)
        // notEnableStrokeColor stays 0 until a disabled stroke color is set, because its
        // Color.TRANSPARENT default is itself 0, so until then the disabled outline follows this
        // color.
        if (notEnableStrokeColor == UNSET_VALUE) {
            notEnableDrawable?.setStroke(strokeWidth.toInt(), strokeColor)
        }

    }

    /**
     * 修改描边粗细
     */
    fun setStrokeWidth(strokeWidth: Float) {
        // The float is truncated for GradientDrawable, so 2.75 px gives a 2 px outline. Each
        // drawable keeps its own stroke color, and the pressed outline is reset to the plain
        // strokeColor.
        this.strokeWidth = strokeWidth
        normalDrawable?.setStroke(strokeWidth.toInt(), strokeColor)
        pressedDrawable?.setStroke(strokeWidth.toInt(), strokeColor)
        notEnableDrawable?.setStroke(strokeWidth.toInt(), notEnableStrokeColor)

    }

    /**
     * 设置圆角
     */
    fun setCorner(corner: Float) {
        this.corner = corner
        normalDrawable?.cornerRadius = corner
        pressedDrawable?.cornerRadius = corner
        notEnableDrawable?.cornerRadius = corner

    }

    /**
     * 按尺寸类型设置高度、圆角、字号和内边距
     */
    fun setButton2size(@BUTTON2SIZE size: Int) {
        // Height, text size and padding reach the view at once. The corner is written only to the
        // field, and the drawables get it when applyBackground copies it after this call. An
        // unknown size only updates sizeStyle.
        sizeStyle = size
        when (size) {
            SIZE_24DP -> {
                // Height is fixed in pixels; the text size is passed as px because getDimension
                // has already converted the sp dimension.
                height = context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp)
                // A radius is chosen only when none was set, so an hmui_corner attribute or an
                // earlier setCorner wins.
                if (corner == DEFAULT_CORNER) {
                    corner = context.resources.getDimension(R.dimen.hmui_size_12dp)
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.hmui_size_12sp))
                setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp), context.resources.getDimensionPixelSize(
                    R.dimen.hmui_size_4dp
                ), context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp), context.resources.getDimensionPixelSize(
                    R.dimen.hmui_size_4dp
                )
                )
            }
            SIZE_32DP -> {
                height = context.resources.getDimensionPixelSize(R.dimen.hmui_size_32dp)
                if (corner == DEFAULT_CORNER) {
                    corner = context.resources.getDimension(R.dimen.hmui_size_16dp)
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.hmui_size_14sp))
                setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp), context.resources.getDimensionPixelSize(
                    R.dimen.hmui_size_6dp
                ), context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp), context.resources.getDimensionPixelSize(
                    R.dimen.hmui_size_6dp
                )
                )
            }
            SIZE_40DP -> {
                height = context.resources.getDimensionPixelSize(R.dimen.hmui_size_40dp)
                if (corner == DEFAULT_CORNER) {
                    corner = context.resources.getDimension(R.dimen.hmui_size_8dp)
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.hmui_size_16sp))
                setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp), context.resources.getDimensionPixelSize(
                    R.dimen.hmui_size_9dp
                ), context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp), context.resources.getDimensionPixelSize(
                    R.dimen.hmui_size_9dp
                )
                )
            }
            SIZE_48DP -> {
                height = context.resources.getDimensionPixelSize(R.dimen.hmui_size_48dp)
                if (corner == DEFAULT_CORNER) {
                    corner = context.resources.getDimension(R.dimen.hmui_size_8dp)
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.hmui_size_18sp))
                setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp), context.resources.getDimensionPixelSize(
                    R.dimen.hmui_size_12dp
                ), context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp), context.resources.getDimensionPixelSize(
                    R.dimen.hmui_size_12dp
                )
                )
            }
        }
    }

    /**
     * 按颜色类型设置背景、描边和文字颜色
     */
    fun applyColorStyle(@BUTTON2COLOR colorStyle: Int) {
        // Recorded before the preset changes normalColor: if pressed equals darkenColor(normal),
        // it counts as derived and is re-derived at the end so it keeps tracking. Normal
        // 0xFF3366CC with pressed 0xFF1A4DB3 is re-derived, while a pressed color set by hand is
        // kept.
        val pressedWasDerived = pressedColor == darkenColor(normalColor)
        this.colorStyle = colorStyle
        // Fill presets set the normal and disabled fills. Stroke presets set the outline color, a
        // 1dp width and the disabled outline, leaving fills as they were. Every preset keeps the
        // current text color as normal and sets only the disabled text color.
        when (colorStyle) {
            COLOR_BLUE_1 -> {
                setNormalColor(ContextCompat.getColor(context, R.color.hmui_color_blue_1))
                setNotEnableColor(ContextCompat.getColor(context, R.color.hmui_color_gray_5))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_white_a1))
            }
            COLOR_BLUE_5 -> {
                setNormalColor(ContextCompat.getColor(context, R.color.hmui_color_blue_5))
                setNotEnableColor(ContextCompat.getColor(context, R.color.hmui_color_gray_7))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_gray_4))
            }
            COLOR_BLUE_STROKE -> {
                // setStrokeWidth re-strokes all three drawables from the stored colors. At
                // construction, applyBackground later darkens the pressed outline; applied
                // afterwards, the preset leaves the pressed outline equal to the stroke color.
                setStrokeColor(ContextCompat.getColor(context, R.color.hmui_color_blue_3))
                setStrokeWidth(context.resources.getDimension(R.dimen.hmui_size_1dp))
                setNotEnableStrokColor(ContextCompat.getColor(context, R.color.hmui_color_gray_6))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_gray_4))
            }
            COLOR_YELLOW_1 -> {
                setNormalColor(ContextCompat.getColor(context, R.color.hmui_color_yellow_1))
                setNotEnableColor(ContextCompat.getColor(context, R.color.hmui_color_gray_5))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_white_a1))
            }
            COLOR_YELLOW_5 -> {
                setNormalColor(ContextCompat.getColor(context, R.color.hmui_color_yellow_5))
                setNotEnableColor(ContextCompat.getColor(context, R.color.hmui_color_gray_7))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_gray_4))
            }
            COLOR_YELLOW_STROKE -> {
                setStrokeColor(ContextCompat.getColor(context, R.color.hmui_color_yellow_3))
                setStrokeWidth(context.resources.getDimension(R.dimen.hmui_size_1dp))
                setNotEnableStrokColor(ContextCompat.getColor(context, R.color.hmui_color_gray_6))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_gray_4))
            }
            COLOR_RED_1 -> {
                setNormalColor(ContextCompat.getColor(context, R.color.hmui_color_red_1))
                setNotEnableColor(ContextCompat.getColor(context, R.color.hmui_color_gray_5))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_white_a1))
            }
            COLOR_RED_5 -> {
                setNormalColor(ContextCompat.getColor(context, R.color.hmui_color_red_5))
                setNotEnableColor(ContextCompat.getColor(context, R.color.hmui_color_gray_7))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_gray_4))
            }
            COLOR_RED_STROKE -> {
                setStrokeColor(ContextCompat.getColor(context, R.color.hmui_color_red_3))
                setStrokeWidth(context.resources.getDimension(R.dimen.hmui_size_1dp))
                setNotEnableStrokColor(ContextCompat.getColor(context, R.color.hmui_color_gray_6))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_gray_4))
            }
            COLOR_ORANGE_1 -> {
                setNormalColor(ContextCompat.getColor(context, R.color.hmui_color_orange_1))
                setNotEnableColor(ContextCompat.getColor(context, R.color.hmui_color_gray_5))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_white_a1))
            }
            COLOR_ORANGE_5 -> {
                setNormalColor(ContextCompat.getColor(context, R.color.hmui_color_orange_5))
                setNotEnableColor(ContextCompat.getColor(context, R.color.hmui_color_gray_7))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_gray_4))
            }
            COLOR_ORANGE_STROKE -> {
                setStrokeColor(ContextCompat.getColor(context, R.color.hmui_color_orange_3))
                setStrokeWidth(context.resources.getDimension(R.dimen.hmui_size_1dp))
                setNotEnableStrokColor(ContextCompat.getColor(context, R.color.hmui_color_gray_6))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_gray_4))
            }
            COLOR_GREEN_1 -> {
                setNormalColor(ContextCompat.getColor(context, R.color.hmui_color_green_1))
                setNotEnableColor(ContextCompat.getColor(context, R.color.hmui_color_gray_5))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_white_a1))
            }
            COLOR_GREEN_5 -> {
                setNormalColor(ContextCompat.getColor(context, R.color.hmui_color_green_5))
                setNotEnableColor(ContextCompat.getColor(context, R.color.hmui_color_gray_7))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_gray_4))
            }
            COLOR_GREEN_STROKE -> {
                setStrokeColor(ContextCompat.getColor(context, R.color.hmui_color_green_3))
                setStrokeWidth(context.resources.getDimension(R.dimen.hmui_size_1dp))
                setNotEnableStrokColor(ContextCompat.getColor(context, R.color.hmui_color_gray_6))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_gray_4))
            }
            COLOR_GRAY_2 -> {
                setNormalColor(ContextCompat.getColor(context, R.color.hmui_color_gray_2))
                setNotEnableColor(ContextCompat.getColor(context, R.color.hmui_color_gray_5))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_white_a1))
            }
            COLOR_GRAY_7 -> {
                setNormalColor(ContextCompat.getColor(context, R.color.hmui_color_gray_7))
                setNotEnableColor(ContextCompat.getColor(context, R.color.hmui_color_gray_7))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_gray_4))
            }
            COLOR_GRAY_4_STROKE -> {
                setStrokeColor(ContextCompat.getColor(context, R.color.hmui_color_gray_4))
                setStrokeWidth(context.resources.getDimension(R.dimen.hmui_size_1dp))
                setNotEnableStrokColor(ContextCompat.getColor(context, R.color.hmui_color_gray_6))
                setTextSelectColor(ContextCompat.getColor(context, R.color.hmui_color_gray_4))
            }
            else -> {
            }
        }
        // With an unknown preset normalColor is unchanged, so this rewrite leaves pressed as it
        // was.
        if (pressedWasDerived) {
            setPressedColor(darkenColor(normalColor))
        }
    }


    /**
     * Lint-checked set of values accepted by setButton2size.
     */
    @IntDef(SIZE_24DP, SIZE_32DP, SIZE_40DP, SIZE_48DP)
    @Retention(
        AnnotationRetention.RUNTIME
    )
    @Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION)
    annotation class BUTTON2SIZE

    /**
     * Lint-checked set of values accepted by applyColorStyle.
     */
    @IntDef(
        COLOR_BLUE_1, COLOR_BLUE_5, COLOR_BLUE_STROKE, COLOR_YELLOW_1, COLOR_YELLOW_5,
        COLOR_YELLOW_STROKE, COLOR_RED_1, COLOR_RED_5, COLOR_RED_STROKE, COLOR_ORANGE_1, COLOR_ORANGE_5,
        COLOR_ORANGE_STROKE, COLOR_GREEN_1, COLOR_GREEN_5, COLOR_GREEN_STROKE, COLOR_GRAY_2, COLOR_GRAY_7,
        COLOR_GRAY_4_STROKE
    )
    @Retention(
        AnnotationRetention.RUNTIME
    )
    @Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION)
    annotation class BUTTON2COLOR

    open fun onInit() {}

}
