/*
 * Animates a widget's properties at a script's request. dispatchCall reads the "params" object and
 * its "nodeId", then posts animateProperty through the context. animateProperty finds the node,
 * requires a BaseWidgetView, builds a JsonAnimation from the whole params object and attaches it.
 * Unlike the keyframe bridge, no validity check is made before the animation is added. Start and
 * end reach the script as the onAnimationStart and onAnimationEnd callbacks; the other listener
 * events do nothing.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.parser.widget.BaseWidgetView
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.anim.JsonAnimation
import com.cytavel.magiccube.v2.anim.JsonAnimation.AnimationListener
import com.cytavel.magiccube.v2.method.BridgeHandler
import org.json.JSONObject

/**
 * 动画方式来执行组件约束属性的变更
 */
internal class PropertyAnimatorBridge : BridgeHandler {

    companion object {
        const val METHOD_NAME = "startPropertyAnimator"

        /**
         * 执行组件属性动画
         */
        private fun animateProperty(
            context: BridgeContext,
            nodeId: String,
            anim: JSONObject,
        ) {
            runSafely {
                val root = context.getNode(nodeId) ?: return@runSafely
                val childView = root.view
                // Views that are not BaseWidgetView<*> cannot animate, so the call is dropped without
                // a callback.
                if (childView !is BaseWidgetView<*>) return@runSafely
                val animation = JsonAnimation(anim)
                animation.setListener(object : AnimationListener {
                    override fun onStart() {
                        context.callback("onAnimationStart", null)
                    }

                    override fun onEnd() {
                        context.callback("onAnimationEnd", null)
                    }

                    override fun onPause() {}

                    override fun onResume() {}

                    override fun onCancel() {}
                })
                childView.addAnimation(animation)
            }
        }
    }

    override fun dispatchCall(methodName: String, proto: BridgeProto) {
        // Only a BridgeContext can resolve nodes, so any other proto ends the call silently, as
        // does a null context or missing params.
        if (proto !is BridgeContext) return
        proto.context ?: return
        val param = proto.params ?: return
        val anim = param.optJSONObject("params") ?: return
        val nodeId = anim.optString("nodeId") ?: return
        proto.post {
            animateProperty(proto, nodeId, anim)
        }
    }
}
