/*
 * Base class for native widgets that a card template drives. It builds a view through a layout
 * engine and binds model data to it: layout, style, shadow, corner radii, dashes, transforms,
 * pressed and disabled looks, and click, long-click, touch and exposure actions. Call attachEngine
 * first; it creates the engine, the view and the animator wrapper that everything else reads.
 * bindModel is the main entry: when the template reports a change it reapplies visuals and input
 * handlers, and it rebinds click and attach handling on every call. styleCache holds the last
 * value seen under each style key, so an unchanged value is not applied again; pressed and normal
 * styles share the same keys.
 */
package com.cytavel.magiccube.parser.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.facebook.yoga.YogaDisplay
import com.cytavel.magiccube.model.contractmodel.AttributeModel
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.ComponentModel
import com.cytavel.magiccube.model.contractmodel.HttpModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.parser.UnitParser
import com.cytavel.magiccube.parser.engine.ColorParser
import com.cytavel.magiccube.parser.engine.Engine
import com.cytavel.magiccube.parser.engine.GradientParser
import com.cytavel.magiccube.parser.engine.LayoutMargins
import com.cytavel.magiccube.parser.engine.ViewEngine
import com.cytavel.magiccube.parser.engine.ViewEngineFactory
import com.cytavel.magiccube.util.CommonUtils
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.CardContext
import com.cytavel.magiccube.v2.report.ReportInfo
import com.cytavel.magiccube.v2.report.SequencedReportInfo
import com.cytavel.magiccube.v2.anim.AnimationSpec
import com.cytavel.magiccube.v2.anim.JsonAnimation
import com.cytavel.magiccube.v2.anim.WKAnimatorViewWrapper
import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.v2.config.RenderConfig
import com.cytavel.magiccube.v2.js.bridges.handlers.BridgeContext
import com.cytavel.magiccube.v2.log.debug
import com.cytavel.magiccube.v2.template.ExpressionUtils
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.v2.template.jsinvoke.JsMethodInvoker
import com.cytavel.magiccube.widget.PressedStateListener
import com.cytavel.magiccube.widget.ShapeStyleSetter
import com.cytavel.magiccube.widget.ViewConsumer

/**
 * @title: 组件的基类
 */
abstract class BaseWidgetView<VIEW : View> constructor(protected val context: Context) :
    WidgetContract, PressedStateListener {

    /**
     * Lateinit, assigned in attachEngine; any bind or getEngine call made before that throws.
     */
    protected lateinit var viewEngine: ViewEngine
    protected var parent: ContainerWidget? = null
    private var engineNode: LayoutMargins? = null

    /**
     * Backing field for view, created once by createView inside attachEngine.
     */
    private lateinit var mView: VIEW

    override val view: VIEW
        get() = mView

    /**
     * Set by bindTemplate or inherited from a new parent in setListener; onPressedChanged reads
     * its viewModel and does nothing while it is null.
     */
    var template: ModelBinder? = null

    private var renderConfig: RenderConfig? = null

    /**
     * Set only by bindEvents; until then the page helpers report no config, not enabled and not
     * active.
     */
    private var cardContext: CardContext? = null

    /**
     * Page render config taken from the card context; the action handlers read their protocol,
     * listeners and callback from it.
     */
    protected fun getPageContext(): RenderConfig? {
        return cardContext?.getRenderConfig()
    }

    protected fun isPageEnabled(): Boolean {
        return cardContext?.isEnabled() ?: false
    }

    protected fun isPageActive(): Boolean {
        return cardContext?.isActive() ?: false
    }

    /**
     * One reusable attach-state listener, created the first time bindAction finds exposure data
     * and detached again by refresh.
     */
    private var attachListener: WidgetAttachListener<VIEW>? = null

    /**
     * Must run before anything that touches view or viewEngine; the wrapper is built after mView
     * exists because it wraps this widget.
     */
    fun attachEngine(engine: Engine) {
        viewEngine = ViewEngineFactory.create(context, engine)
        mView = createView()
        animatorWrapper = WKAnimatorViewWrapper(this)
    }

    override fun getListener(): ContainerWidget? {
        return parent
    }

    /**
     * Only a real change of parent is stored; the widget then takes the parent's template, or null
     * when detached from any parent.
     */
    override fun setListener(listener: ContainerWidget?) {
        if (parent != listener) {
            this.parent = listener
            this.template = listener?.template
        }
    }

    /**
     * Lazily wraps the view as a child node of the parent's ViewGroup and caches it; with no
     * parent it returns null and creates nothing. Once cached, the same node is returned on later
     * calls.
     */
    override fun getEngine(): LayoutMargins? {
        if (parent == null) return null
        if (engineNode == null) {
            engineNode = viewEngine.wrapChildNode(parent!!.view as ViewGroup, view)
        }
        return engineNode
    }

    private fun onCreated() {}

    private fun onReady() {}

    /**
     * Translation, rotation, scale and skew all go through this wrapper rather than straight to
     * the view.
     */
    var animatorWrapper: WKAnimatorViewWrapper<VIEW>? = null

    /**
     * Detaches the attach listener and resets every registered animation; any exception thrown
     * while doing so is swallowed.
     */
    override fun refresh() {
        try {
            attachListener?.let {
                view.removeOnAttachStateChangeListener(it)
            }
            cancelAnimations()
        } catch (e: Throwable) {
        }
    }

    override fun bindBridge(proto: BridgeContext) {
    }

    override fun bindStyle(style: AttributeModel) {
        viewEngine.applyStyleBorderWidth(view, style, getEngine())
    }

    /**
     * Passes the page's active state and styleCache to the engine, so layout values are applied
     * with the same change tracking.
     */
    override fun bindLayout(layout: LayoutViewModel, template: ModelBinder) {
        viewEngine.applyLayoutModel(view, layout, getEngine(), template, isPageActive(), styleCache)
    }

    /**
     * Gives the view to the parent only when the parent's view is a ViewConsumer; for any other
     * parent type nothing happens here.
     */
    override fun onAttach() {
        val parentView = parent?.view
        when (parentView) {
            is ViewConsumer -> {
                parentView.applyTo(view)
            }
        }
    }

    /**
     * Removes the view from whatever ViewGroup holds it, whether or not that is the widget's
     * logical parent.
     */
    override fun onDetach() {
        val parentView = view.parent
        if (parentView is ViewGroup) {
            parentView.removeView(view)
        }
    }

    override fun bindTemplate(template: ModelBinder) {
        this.template = template
    }

    /**
     * The card context is the sole source of page config and of the enabled and active flags.
     */
    override fun bindEvents(pageInfo: CardContext) {
        this.cardContext = pageInfo
    }

    /**
     * Per-key memory of the last bound values; update(key, value) reports isChanged so each setter
     * below runs only when its input differs from the previous bind.
     */
    val styleCache = StyleProperties()

    /**
     * Click and attach handling are rebound on every call; everything else, including touch and
     * long-click, is refreshed only when the template reports a change.
     */
    override fun bindModel(baseViewModel: BaseViewModel, template: ModelBinder) {
        // Makes sure the layout node exists before bindLayout and bindStyle hand it to the engine.
        getEngine()
        if (template.isChanged()) {
            onCreated()
            runSafely {
                applyAnimationStyle(baseViewModel, template)
            }
            if (baseViewModel.layout != null) {
                bindLayout(baseViewModel.layout!!, template)
            }
            if (baseViewModel.style != null) {
                bindStyle(baseViewModel.style!!)
            }
            applyLayoutAndStyle(baseViewModel, template)
            // A relayout is requested only on an active page, when the template asks for
            // notification and the view is already in a hierarchy.
            if (isPageActive() && template.isNotifyRequired()) {
                if (view.parent != null) {
                    view.requestLayout()
                }
            }
            bindLongClick(baseViewModel, template)
            bindTouch(baseViewModel, template)
            onReady()
        }
        // Runs even when nothing changed, so the click state always matches the current action
        // values.
        bindClick(baseViewModel, template)
        bindAction(baseViewModel, template)
    }

    /**
     * Applies clipping, enabled state, shadow, stroke width, corner radii, dash pattern and
     * transforms in that order; the shadow result decides which radius setter is used below.
     */
    protected open fun applyLayoutAndStyle(baseViewModel: BaseViewModel, template: ModelBinder) {

        // Non-group views are handed to their parent here, while ViewGroup subclasses skip this
        // call.
        if (view !is ViewGroup) {
            onAttach()
        }
        val currentView = view
        if (currentView is ViewGroup && baseViewModel.layout != null) {
            // When layout exists but does not set clipChildren, clipping defaults to on, and the
            // same flag also drives clipToPadding.
            val clipChildren = baseViewModel.layout?.clipChildren ?: true
            currentView.clipChildren = clipChildren
            currentView.clipToPadding = clipChildren
        }
        applyDisabledState(baseViewModel, template)
        // True only when a non-transparent shadow was set; corner radii then go through
        // setCornerRadii so the shadow shape follows them.
        val isShadow = applyShadow(baseViewModel, template)
        val content = baseViewModel.style?.content
        // The resolved value of style.content, with units parsed by UnitParser, becomes the stroke
        // width.
        if (!content.isNullOrBlank()) {
            if (view is ShapeStyleSetter) {
                val border = template.getValue(content).string
                if (!border.isNullOrBlank()) {
                    (view as ShapeStyleSetter).setStrokeWidth(UnitParser.parse(border).toFloat())
                }
            }
        }

        // style.color resolves to the corner radii: four space-separated values set each corner,
        // one value sets all of them, and anything else sets 0.
        val strokeColor = template.getValue(baseViewModel.style?.color).string?.trim()
        if (view is ShapeStyleSetter) {
            if (!strokeColor.isNullOrBlank() && view is ShapeStyleSetter) {
                val color = strokeColor.split(" ").map { it.trim() }
                // For example "8px 8px 0 0" splits into four entries and sets top-left, top-right,
                // bottom-right and bottom-left in that order; if any entry is blank, all corners
                // go to 0.
                if (color.size == 4) {
                    val topLeft = color[0]
                    val topRight = color[1]
                    val bottomRight = color[2]
                    val bottomLeft = color[3]
                    if (topLeft.isNotBlank() && topRight.isNotBlank() && bottomRight.isNotBlank() && bottomLeft.isNotBlank()) {
                        (view as? ShapeStyleSetter)?.setCornerRadii(
                            UnitParser.parse(topLeft).toFloat(),
                            UnitParser.parse(topRight).toFloat(),
                            UnitParser.parse(bottomRight).toFloat(),
                            UnitParser.parse(bottomLeft).toFloat()
                        )
                    } else {
                        applyRadius(isShadow, 0f)
                    }
                } else if (color.size == 1) {
                    // A single value such as "6px" applies the same radius to every corner through
                    // applyRadius.
                    val left = color[0]
                    if (left.isNotBlank()) {
                        applyRadius(isShadow, UnitParser.parse(left).toFloat())
                    } else {
                        applyRadius(isShadow, 0f)
                    }
                } else {
                    // Two or three values are not a supported form and reset the radius to 0.
                    applyRadius(isShadow, 0f)
                }
            } else {
                // With no radius value, radius 0 is applied only when a shadow is present; without
                // a shadow the existing radius is left as it was.
                if (isShadow) {
                    applyRadius(isShadow, 0f)
                }
            }
        }
        // The dash pattern is set only when style.subtitle is given; the value "dashed" turns
        // dashes on and any other value turns them off.
        val borderStyle = baseViewModel.style?.subtitle
        if (!borderStyle.isNullOrBlank()) {
            val icon = template.getValue(borderStyle).string
            if (view is ShapeStyleSetter) {
                when (icon) {
                    "dashed" -> {
                        // Dash width comes from style.textColor and the gap from style.icon,
                        // falling back to 4px and 3px when those values are missing.
                        val dashWidth =
                            template.getValue(baseViewModel.style?.textColor).string?.let { UnitParser.parse(it) }
                                ?.toFloat() ?: UnitParser.parse("4px").toFloat()
                        val dashGap =
                            template.getValue(baseViewModel.style?.icon).string?.let { UnitParser.parse(it) }
                                ?.toFloat() ?: UnitParser.parse("3px").toFloat()
                        (view as? ShapeStyleSetter)?.setDashed(true, dashWidth, dashGap)
                    }
                    else -> {
                        (view as? ShapeStyleSetter)?.setDashed(false, 0f, 0f)
                    }
                }
            }
        }
        (view as? ShapeStyleSetter)?.setPressedStateChangedListener(this)
        // Transform errors are contained here, so a bad transform value cannot stop the rest of
        // the bind.
        runSafely {
            applyTransform(baseViewModel, template)
        }
    }

    /**
     * Each transform goes through styleCache, so only changed values reach the wrapper. The
     * per-axis keys run after the combined ones, so within one bind a changed translateX overrides
     * the X value taken from translate.
     */
    private fun applyTransform(model: BaseViewModel, template: ModelBinder) {
        val style = model.style ?: return
        // zIndex comes from layout rather than style and becomes the view's elevation in raw
        // units.
        val zIndex = styleCache.update("zIndex", model.layout?.zIndex)
        if (zIndex.isChanged) {
            val elevation = zIndex.int
            if (elevation != null) {
                ViewCompat.setElevation(view, elevation.toFloat())
            }
        }
        val translate = styleCache.update("translate", template.getValue(style.translate))
        if (translate.isChanged) {
            // Spaces are removed before splitting on commas, so "10px, 20px" gives X=10px and
            // Y=20px after parsing; a single value sets only X.
            val offsets = translate.string?.replace(" ", "")?.split(",")
                ?.map { UnitParser.parseFloat(it.trim()) }
            if (!offsets.isNullOrEmpty()) {
                if (offsets.size == 2) {
                    animatorWrapper?.translationX = offsets[0]
                    animatorWrapper?.translationY = offsets[1]
                } else {
                    animatorWrapper?.translationX = offsets[0]
                }
            }
        }
        val translateX = styleCache.update("translateX", template.getValue(style.translateX))
        if (translateX.isChanged) {
            val offset = translateX.string?.let { UnitParser.parseFloat(it) }
            if (offset != null) {
                animatorWrapper?.translationX = offset
            }
        }
        val translateY = styleCache.update("translateY", template.getValue(style.translateY))
        if (translateY.isChanged) {
            val offset = translateY.string?.let { UnitParser.parseFloat(it) }
            if (offset != null) {
                animatorWrapper?.translationY = offset
            }
        }
        // Rotation values accept an optional "deg" suffix, for example "30deg" gives 30f; a value
        // that cannot be parsed leaves the rotation unchanged.
        val rotate = styleCache.update("rotate", template.getValue(style.rotate))
        if (rotate.isChanged) {
            val degrees = rotate.string?.replace("deg", "")?.toFloatOrNull()
            if (degrees != null) {
                animatorWrapper?.rotation = degrees
            }
        }
        val rotateX = styleCache.update("rotateX", template.getValue(style.rotateX))
        if (rotateX.isChanged) {
            val degrees = rotateX.string?.replace("deg", "")?.toFloatOrNull()
            if (degrees != null) {
                animatorWrapper?.rotationX = degrees
            }
        }
        val rotateY = styleCache.update("rotateY", template.getValue(style.rotateY))
        if (rotateY.isChanged) {
            val degrees = rotateY.string?.replace("deg", "")?.toFloatOrNull()
            if (degrees != null) {
                animatorWrapper?.rotationY = degrees
            }
        }
        // A uniform scale sets both axes; scaleX and scaleY, applied afterwards, can override one
        // axis within the same bind.
        val scale = styleCache.update("scale", template.getValue(style.scale))
        if (scale.isChanged) {
            val factor = scale.float
            if (factor != null) {
                animatorWrapper?.scaleX = factor
                animatorWrapper?.scaleY = factor
            }
        }
        val scaleX = styleCache.update("scaleX", template.getValue(style.scaleX))
        if (scaleX.isChanged) {
            val factor = scaleX.float
            if (factor != null) {
                animatorWrapper?.scaleX = factor
            }
        }
        val scaleY = styleCache.update("scaleY", template.getValue(style.scaleY))
        if (scaleY.isChanged) {
            val factor = scaleY.float
            if (factor != null) {
                animatorWrapper?.scaleY = factor
            }
        }
        // skew angles are given in degrees and applied as tangent factors
        val skew = styleCache.update("skew", template.getValue(style.skew))
        // For example "45deg, 0" gives tan(45°)=1.0 for X and 0 for Y; entries that cannot be
        // parsed count as 0°, which gives a factor of 0.
        if (skew.isChanged) {
            val angles = skew.string?.split(",")
                ?.map { it.trim().replace("deg", "").toFloatOrNull() ?: 0f }
            if (!angles.isNullOrEmpty()) {
                if (angles.size == 2) {
                    val skewFactorX = Math.tan(Math.toRadians(angles[0].toDouble())).toFloat()
                    val skewFactorY = Math.tan(Math.toRadians(angles[1].toDouble())).toFloat()
                    animatorWrapper?.skewX = skewFactorX
                    animatorWrapper?.skewY = skewFactorY
                } else {
                    val skewFactorX = Math.tan(Math.toRadians(angles[0].toDouble())).toFloat()
                    animatorWrapper?.skewX = skewFactorX
                }
            }
        }
        // Single-axis skew accepts the same "deg" form and converts it to a tangent factor the
        // same way as the combined value.
        val skewX = styleCache.update("skewX", template.getValue(style.skewX))
        if (skewX.isChanged) {
            val degrees = skewX.string?.replace("deg", "")?.toFloatOrNull()
            if (degrees != null) {
                val skewFactor = Math.tan(Math.toRadians(degrees.toDouble())).toFloat()
                animatorWrapper?.skewX = skewFactor
            }
        }
        val skewY = styleCache.update("skewY", template.getValue(style.skewY))
        if (skewY.isChanged) {
            val degrees = skewY.string?.replace("deg", "")?.toFloatOrNull()
            if (degrees != null) {
                val skewFactor = Math.tan(Math.toRadians(degrees.toDouble())).toFloat()
                animatorWrapper?.skewY = skewFactor
            }
        }
    }

    /**
     * When a shadow is present all four corners are set explicitly; otherwise the single-radius
     * setter is used.
     */
    private fun applyRadius(isShadow: Boolean, radius: Float) {
        if (isShadow) {
            (view as? ShapeStyleSetter)?.setCornerRadii(radius, radius, radius, radius)
        } else {
            (view as? ShapeStyleSetter)?.setRadius(radius)
        }
    }

    /**
     * Returns false without touching the view when the expression is missing, resolves blank, the
     * view is not a ShapeStyleSetter or the color parses to fully transparent; offsets and blur
     * default to 0.
     */
    private fun applyShadow(model: BaseViewModel, template: ModelBinder): Boolean {
        val shadowColorValue = model.shadowColor
        if (shadowColorValue.isNullOrBlank()) {
            return false
        }
        val shadowColor = template.getValue(shadowColorValue).string
        if (shadowColor.isNullOrBlank()) {
            return false
        }
        if (view !is ShapeStyleSetter) {
            return false
        }
        val color = ColorParser.parse(shadowColor)
        if (color == Color.TRANSPARENT) {
            return false
        }

        val offsetX = resolveShadowValue(model.shadowOffsetX, template)
        val offsetY = resolveShadowValue(model.shadowOffsetY, template)
        val radius = resolveShadowValue(model.shadowBlurRadius, template)
        (view as ShapeStyleSetter).setShadow(color, offsetX, offsetY, radius)
        return true
    }

    /**
     * Resolves one shadow dimension through the template and parses its units; any missing piece
     * gives 0f.
     */
    private fun resolveShadowValue(raw: String?, template: ModelBinder): Float {
        if (raw.isNullOrBlank()) {
            return 0f
        }
        if (view !is ShapeStyleSetter) {
            return 0f
        }
        val value = template.getValue(raw).string
        if (value.isNullOrBlank()) {
            return 0f
        }
        return UnitParser.parse(value).toFloat()
    }

    /**
     * Pressing applies activeStyle; releasing reapplies the normal style through
     * applyDisabledState. Both write the "background" and "opacity" cache keys, so each switch
     * counts as a change whenever the two styles' values differ.
     */
    override fun onPressedChanged(isPressed: Boolean) {
        val currentTemplate = template ?: return
        val currentModel = currentTemplate.viewModel
        if (currentModel.activeStyle == null) {
            return
        }
        if (isPressed) {
            applyBackground(currentModel, currentTemplate)
        } else {
            applyDisabledState(currentModel, currentTemplate)
        }
    }

    /**
     * Draws the pressed look: a gradient string becomes a drawable and any other string is parsed
     * as a color. A blank value leaves the current background in place.
     */
    protected open fun applyBackground(viewModel: BaseViewModel, template: ModelBinder) {
        val currentActive = viewModel.activeStyle ?: return

        val background = styleCache.update("background", template.getValue(currentActive.title))
        if (background.isChanged) {
            val value = background.string
            if (!value.isNullOrBlank()) {
                val gradient = GradientParser.parse(value)
                if (gradient != null) {
                    view.background = gradient.getDrawable()
                } else {
                    view.setBackgroundColor(ColorParser.parse(value))
                }
            }
        }

        val opacity = styleCache.update("opacity", template.getValue(currentActive.tip))
        if (opacity.isChanged) {
            // Opacity must lie in 0..1; a missing or out-of-range value such as 1.5 falls back to
            // 1.
            view.alpha = if ((opacity.float ?: 1f) in 0f..1f) {
                opacity.float ?: 1f
            } else {
                1f
            }
        }
        val strokeColor = currentActive.subtitle
        if (!strokeColor.isNullOrBlank() && view is ShapeStyleSetter) {
            val colorValue = template.getValue(strokeColor).string
            if (!colorValue.isNullOrBlank()) {
                (view as? ShapeStyleSetter)?.setStrokeColor(ColorParser.parse(colorValue))
            }
        }
    }

    /**
     * Restores the normal look. style.image resolves the disabled flag, which defaults to enabled;
     * a blank background or stroke color is cleared to transparent instead of being left as it
     * was.
     */
    protected open fun applyDisabledState(viewModel: BaseViewModel, template: ModelBinder) {
        val style = viewModel.style ?: return
        val isDisable = template.getValue(style.image).boolean ?: false
        view.isEnabled = !isDisable

        // Shares the "background" key with applyBackground, so after a press the normal background
        // counts as changed and is redrawn.
        val bg = styleCache.update("background", template.getValue(style.title))
        if (bg.isChanged) {
            val value = bg.string
            if (!value.isNullOrBlank()) {
                val gradient = GradientParser.parse(value)
                if (gradient != null) {
                    view.background = gradient.getDrawable()
                } else {
                    view.setBackgroundColor(ColorParser.parse(value))
                }
            } else {
                view.setBackgroundColor(Color.TRANSPARENT)
            }
        }
        // The normal-state opacity is read from style.backgroundColor and clamped the same way as
        // the pressed opacity.
        val opacity = styleCache.update("opacity", template.getValue(style.backgroundColor))
        if (opacity.isChanged) {
            view.alpha = if ((opacity.float ?: 1f) in 0f..1f) {
                opacity.float ?: 1f
            } else {
                1f
            }
        }
        // The stroke color is reset to transparent whenever no value resolves, so a pressed stroke
        // color does not remain.
        val strokeColor = style.label
        val shapeView = view as? ShapeStyleSetter
        if (!strokeColor.isNullOrBlank() && shapeView != null) {
            val colorValue = template.getValue(strokeColor).string
            if (!colorValue.isNullOrBlank()) {
                shapeView.setStrokeColor(ColorParser.parse(colorValue))
            } else {
                shapeView.setStrokeColor(Color.TRANSPARENT)
            }
        } else {
            shapeView?.setStrokeColor(Color.TRANSPARENT)
        }
    }

    /**
     * Only models with action.response.data install the attach listener; all errors here are
     * swallowed.
     */
    private fun bindAction(model: BaseViewModel, template: ModelBinder) {
        try {
            model.action?.response?.data ?: return
            val target = view
            // The listener is reused across binds and rebound to the latest model and template.
            val listener = attachListener ?: WidgetAttachListener()
            attachListener = listener
            listener.bind(model, template, this)
            // Removing before adding keeps the listener registered once on the view, however many
            // times bindModel runs.
            target.removeOnAttachStateChangeListener(listener)
            target.addOnAttachStateChangeListener(listener)
        } catch (e: Throwable) {
        }
    }

    /**
     * The long-click listener returns runAction's result, so the long press counts as consumed
     * only when an invoker was parsed and handed to the script.
     */
    private fun bindLongClick(model: BaseViewModel, template: ModelBinder) {
        val longClickAction = model.action?.subtitle
        if (longClickAction.isNullOrBlank()) {
            return
        }
        view.setOnLongClickListener {
            runAction(longClickAction, template)
        }
    }

    /**
     * Down events run action.icon and up or cancel events run action.url; the listener is
     * installed only when at least one of them is set.
     */
    private fun bindTouch(model: BaseViewModel, template: ModelBinder) {
        val upAction = model.action?.url
        val downAction = model.action?.icon
        if (upAction.isNullOrBlank() && downAction.isNullOrBlank()) {
            return
        }
        view.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    val invoker = template.parseExpression(downAction) ?: return@setOnTouchListener false
                    template.getScript()?.setErrorHandler(invoker)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val invoker = template.parseExpression(upAction) ?: return@setOnTouchListener false
                    template.getScript()?.setErrorHandler(invoker)
                }
            }
            // Always returns false so the touch is not consumed and the click and long-click
            // listeners still receive the event.
            return@setOnTouchListener false
        }
    }

    /**
     * Decides whether the view is clickable: when isRequestHttpEmpty() is true it always is;
     * otherwise it becomes clickable only if the request name resolves, a title is set or the
     * request has an extra key.
     */
    private fun bindClick(model: BaseViewModel, template: ModelBinder) {
        val intentName = model.action?.request?.name
        val intentTarget = template.getValue(intentName).string
        val dialogInfo = model.action?.title
        if (model.action?.isRequestHttpEmpty() == true) {
            view.isClickable = true
            view.setOnClickListener { runActionChain(model.action, template) }
        } else {
            // With no target, no title and no extra key, the listener is removed and the view
            // stops taking clicks.
            if (intentTarget.isNullOrBlank()) {
                if (dialogInfo.isNullOrBlank()) {
                    if (model.action?.request?.hasExtraKey() != true) {
                        view.setOnClickListener(null)
                        view.isClickable = false
                        return
                    }
                }
            }
            view.isClickable = true
            view.setOnClickListener { runActionChain(model.action, template) }
        }
    }

    /**
     * Throttles clicks, then tries the JS protocol, the named protocol, the bridge request and the
     * title expression in turn; once one returns true the later ones are skipped. The native
     * report runs only when one of them handled the click.
     */
    protected fun runActionChain(action: ComponentModel?, template: ModelBinder) {
        // action.position is the throttle window, 500 when unset; a click inside the window
        // returns before any handler runs.
        val clickInterval = (action?.position ?: 500).toLong()
        val isThrottled = CommonUtils.isThrottled(clickInterval)
        if (isThrottled) {
            return
        }
        // The || short-circuit inside each runSafely block is what skips the later handlers once
        // one has returned true.
        var stopAction = false
        runSafely {
            stopAction = stopAction || runJsAction(action, template)
        }
        runSafely {
            stopAction = stopAction || runProtocolAction(action, template)
        }
        runSafely {
            stopAction = stopAction || runBridgeAction(action, template)
        }
        runSafely {
            stopAction = stopAction || runAction(action?.title, template)
        }
        if (stopAction) {
            runSafely {
                runNativeAction(action, template)
            }
        }
    }

    /**
     * Needs a non-blank extra key. The extra value is resolved to a map, copied into a mutable map
     * or replaced by an empty one, and the page protocol decides whether to intercept; with no
     * protocol the result is false.
     */
    private fun runJsAction(action: ComponentModel?, template: ModelBinder): Boolean {
        val customProtocol = action?.request?.extra ?: return false
        val protocolKey = customProtocol.key
        if (protocolKey.isNullOrBlank()) {
            return false
        }
        template.applyActionValue(action)
        val protocolPayload =
            template.toValue(customProtocol.value).map
        // The result is true only if the page protocol exists and its shouldIntercept call returns
        // true.
        return (getPageContext()?.dataSource?.protocol
            ?.shouldIntercept(protocolKey, protocolPayload?.toMutableMap() ?: mutableMapOf<Any?, Any?>()) ?: false)
    }

    /**
     * Runs only when isRequestHttpEmpty() is true; a valid HttpModel built from request.http is
     * passed to the page action listener, and the click counts as handled even if no listener is
     * present.
     */
    @Suppress("UNCHECKED_CAST")
    private fun runBridgeAction(action: ComponentModel?, template: ModelBinder): Boolean {
        if (action == null) {
            return false
        }
        if (action.isRequestHttpEmpty().not()) {
            return false
        }
        template.applyBannerIndicator(action)
        val bridgeEvent = HttpModel.build(template, action.request?.http)
        if (bridgeEvent.isValid()) {
            val bridgeClient = getPageContext()?.actionListener
            bridgeClient?.bindItem(this as BaseWidgetView<View>, bridgeEvent)
            return true
        }
        return false
    }

    /**
     * Reports the click, needing request.config. The page state listener can veto it; otherwise a
     * non-blank page from buttonText selects trackEvent, and without one trackClick is used.
     */
    private fun runNativeAction(action: ComponentModel?, template: ModelBinder) {
        val request = action?.request ?: return
        val reportData = request.config ?: return
        template.applyActionPayload(action)
        val reportTitle = template.getValue(request.name).string
        val reportInfo = ReportInfo(template, reportData, reportTitle)
        // A missing page context or listener means the report is never filtered out.
        val shouldFilter = getPageContext()?.stateListener?.filter(reportInfo) ?: false
        if (shouldFilter) return
        val title = reportInfo.title
        val category = reportInfo.subtitle
        val content = reportInfo.content
        val page = reportInfo.buttonText
        val reportExtras = reportInfo.extras
        val hasPage = !page.isNullOrBlank()

        if (hasPage) {
            val eventTracker = CubeManager.getEventTracker()
            eventTracker?.trackEvent(
                content,
                category,
                page,
                reportExtras

            )
        } else {
            val eventTracker = CubeManager.getEventTracker()
            eventTracker?.trackClick(title, content, reportExtras
            )
        }
    }

    /**
     * Resolves request.name into a callback string and passes it to the page callback; a blank
     * value or the literal text "null" means not handled.
     */
    @Suppress("UNCHECKED_CAST")
    private fun runProtocolAction(action: ComponentModel?, template: ModelBinder): Boolean {
        if (action == null) {
            return false
        }
        val customProtocol = action.hasRequestName()
        if (!customProtocol) {
            return false
        }
        template.setData(action)

        val request = action.request ?: return false
        val protocolName = request.name
        val callbackUrl = template.getValue(protocolName ?: "").string ?: ""
        if (callbackUrl.isNotBlank() && callbackUrl != "null") {
            val defaultActionHandler = getPageContext()?.callback
            defaultActionHandler?.bindText(this as BaseWidgetView<View>, callbackUrl)
            return true
        }
        return false
    }

    /**
     * Parses the expression and passes the invoker to the template script's setErrorHandler. It
     * returns true once that handoff is reached; an empty expression, a failed parse or any
     * exception returns false.
     */
    protected fun runAction(intentName: String?, template: ModelBinder): Boolean {
        if (!ExpressionUtils.isNotEmpty(intentName)) {
            return false
        }
        return try {
            val invoker = template.parseExpression(intentName) ?: return false
            template.getScript()?.setErrorHandler(invoker)
            true
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Builds a JsMethodInvoker from a function name and arguments and passes it to the script in
     * the same way as runAction; errors are printed, not rethrown.
     */
    protected fun callJsFunction(
        template: ModelBinder,
        funcName: String,
        params: List<Any>?
    ) {
        try {
            val call = JsMethodInvoker()
            call.methodName = funcName
            call.args = params
            template.getScript()?.setErrorHandler(call)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Reports an exposure from action.response.data; the event is sent only when page, category,
     * module and content ids are all non-blank.
     */
    fun exposeEvent(template: ModelBinder, baseViewModel: BaseViewModel) {
        val exposeData = baseViewModel.action?.response?.data ?: return
        runSafely {
            val reportInfo = SequencedReportInfo(template, exposeData)
            val pageId = reportInfo.buttonText
            val categoryID = reportInfo.subtitle
            val moduleId = reportInfo.footer
            val busInfo = reportInfo.extras
            val contentId = reportInfo.content
            val index = reportInfo.index
            if (pageId.isNullOrBlank() || categoryID.isNullOrBlank() || moduleId.isNullOrBlank() || contentId.isNullOrBlank()) {
                return@runSafely
            }
            debug("expose >> pageId: $pageId categoryID: $categoryID moduleId: $moduleId contentId: $contentId busInfo: $busInfo")
            val eventTracker = CubeManager.getEventTracker()
            eventTracker?.trackEventDetailed(pageId, categoryID, moduleId, contentId, index, busInfo)
        }
    }

    /**
     * Updates both the yoga node display and the view's visibility so a hidden widget takes no
     * layout space; without a parent only the view changes.
     */
    fun setVisible(isVisible: Boolean) {
        getEngine()?.node?.setDisplay(if (isVisible) YogaDisplay.FLEX else YogaDisplay.NONE)
        view.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The integer weight goes to the layout node as a float, followed by a relayout so the new
     * flex value takes effect.
     */
    fun setFlexGrow(value: Int) {
        getEngine()?.node?.setFlexGrow(value.toFloat())
        view.requestLayout()
    }

    fun setFlexShrink(value: Int) {
        getEngine()?.node?.setFlexShrink(value.toFloat())
        view.requestLayout()
    }

    /**
     * animationsByKey holds the live animation for each key, and animations keeps any it replaced
     * so cancelAnimations can still reset them.
     */
    private val animators = ArrayList<ObjectAnimator>()
    private val animations = ArrayList<JsonAnimation>()
    private val animationsByKey = HashMap<String, JsonAnimation>()
    private val styleMap by lazy {
        HashMap<String, AnimationSpec>()
    }

    /**
     * Starts the animation on this widget and registers it by key; a displaced animation with the
     * same key moves to animations.
     */
    fun addAnimation(animator: JsonAnimation) {
        val widget = (this as? BaseWidgetView<*>) ?: return
        runSafely {
            animator.animateWidget(widget)
            val old = animationsByKey.put(animator.getAnimationKey(), animator)
            if (old != null) {
                animations.add(old)
            }
        }
    }

    /**
     * Removes the animation under the key and resets it; an unknown key does nothing.
     */
    fun removeAnimation(key: String) {
        runSafely {
            val animation = animationsByKey.remove(key)
            animation?.reset()
        }
    }

    /**
     * Builds per-property animation specs from font fields: fontFamily lists the property keys,
     * fontStyle is the duration, fontWeight the easing and fontSize the delays. A blank fontFamily
     * clears all specs.
     */
    private fun applyAnimationStyle(model: BaseViewModel, template: ModelBinder) {
        val style = model.style
        val fontFamily = style?.fontFamily
        if (fontFamily.isNullOrBlank()) {
            styleMap.clear()
            return
        }
        if (style == null) {
            styleMap.clear()
            return
        }
        val fontStyle = style.fontStyle
        val fontWeight = style.fontWeight
        val fontSize = style.fontSize
        val fontDescriptor = style.buildFontDescriptor()
        // Specs are rebuilt only when the full descriptor differs from the last one stored under
        // "transition".
        val descriptorExtra = styleCache.update("transition", fontDescriptor)
        val fontSizes =
            fontSize?.replace(" ", "")?.split(",")?.map { item -> item.toFloatOrNull() ?: 0f }
        if (descriptorExtra.isChanged) {
            styleMap.clear()
            fontFamily.replace(" ", "").split(",").forEachIndexed { index, key ->
                val animation = AnimationSpec()
                animation.key = key
                animation.duration = fontStyle?.toFloatOrNull() ?: 0f
                if (!fontWeight.isNullOrBlank()) {
                    animation.easing = fontWeight
                }
                // Delays cycle by index, so keys "alpha,scale,x" with fontSize "100,200" give
                // delays of 100, 200 and 100; an unparseable delay becomes 0.
                animation.delay = fontSizes?.run { this.getOrNull(index % this.size) } ?: 0f
                styleMap[key] = animation
            }
        }
    }

    /**
     * An exact key match wins; otherwise the spec registered under "all" applies, or null when
     * neither exists.
     */
    private fun findAnimationSpec(key: String?): AnimationSpec? {
        return styleMap[key] ?: styleMap["all"]
    }

    /**
     * Resets and clears both animation collections, then cancels each ObjectAnimator and drops its
     * listeners; errors are contained by runSafely.
     */
    fun cancelAnimations() {
        runSafely {
            animationsByKey.forEach {
                it.value.reset()
            }
            animationsByKey.clear()
            animations.forEach {
                it.reset()
            }
            animations.clear()
            animators.forEach {
                it.cancel()
                it.removeAllListeners()
            }
        }
    }

    /**
     * Called once from attachEngine; subclasses return the concrete view that every binding step
     * acts on.
     */
    protected abstract fun createView(): VIEW
}
