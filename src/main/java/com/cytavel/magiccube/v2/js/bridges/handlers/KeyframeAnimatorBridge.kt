/*
 * Starts a keyframe animation on a widget named by the script. dispatchCall takes the "params"
 * object and its "nodeId" from the call, then hands animateNode to the context's post rather than
 * running it inline. animateNode looks up the node and requires a BaseWidgetView. It then builds a
 * KeyframeAnimator from the same JSON and attaches it only when the animator reports itself valid.
 * Animation start and end reach the script as the onAnimationStart and onAnimationEnd callbacks;
 * pause, resume and cancel are ignored.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.parser.widget.BaseWidgetView
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.anim.JsonAnimation.AnimationListener
import com.cytavel.magiccube.v2.anim.KeyframeAnimator
import com.cytavel.magiccube.v2.method.BridgeHandler
import org.json.JSONObject

/**
 * 使用关键帧方式执行组件动画
 */
internal class KeyframeAnimatorBridge : BridgeHandler {

    companion object {
        const val METHOD_NAME = "startKeyframeAnimator"

        /**
         * 执行关键帧动画
         */
        private fun animateNode(
            context: BridgeContext,
            nodeId: String,
            anim: JSONObject,
        ) {
            runSafely {
                val root = context.getNode(nodeId) ?: return@runSafely
                val childView = root.view
                // Only BaseWidgetView<*> can take an animation; other views are skipped without a
                // callback.
                if (childView !is BaseWidgetView<*>) return@runSafely
                val animator = KeyframeAnimator(anim)
                // An invalid animator is dropped with no fail and no callback sent to the script.
                if (!animator.isValid) {
                    return@runSafely
                }
                animator.setListener(object : AnimationListener {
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
                childView.addAnimation(animator)
            }
        }
    }

    override fun dispatchCall(methodName: String, proto: BridgeProto) {
        // Node lookup needs a BridgeContext, so any other proto ends the call with no reply.
        if (proto !is BridgeContext) return
        proto.context ?: return
        val param = proto.params ?: return
        val anim = param.optJSONObject("params") ?: return
        val nodeId = anim.optString("nodeId")
        proto.post {
            animateNode(proto, nodeId, anim)
        }
    }


}
