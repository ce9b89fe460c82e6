package com.cytavel.magiccube.v2.monitor

/**
 * 上报的事件名
 *
 */
object EventNames {
    /** 加载流程 start */
    const val LOAD_START_KEY = "load_start"

    /** 加载成功 end */
    const val LOAD_END_KEY = "load_end"

    /** 加载耗时*/
    const val LOAD_DURING_KEY = "load_during"

    /** 网络请求 start */
    const val LOAD_NET_START_KEY = "load_net_start"

    /** 网络请求 end */
    const val LOAD_NET_END_KEY = "load_net_end"

    /** 网络请求 耗时*/
    const val LOAD_NET_DURING_KEY = "load_net_during"

    /** 加载js（或其他资源）start */
    const val LOAD_JS_START_KEY = "load_js_start"

    /** 加载js（或其他资源）成功 end*/
    const val LOAD_JS_END_KEY = "load_js_end"

    /** 加载js（或其他资源）耗时*/
    const val LOAD_JS_DURING_KEY = "load_js_during"

    /** 解析流程 start */
    const val PARSE_START_KEY = "parse_start"

    /** 解析成功 end */
    const val PARSE_END_KEY = "parse_end"

    /** 解析耗时*/
    const val PARSE_DURING_KEY = "parse_during"

    /** 解析vm start */
    const val PARSE_VM_START_KEY = "parse_vm_start"

    /** 解析vm成功 end */
    const val PARSE_VM_END_KEY = "parse_vm_end"

    /** 解析vm耗时*/
    const val PARSE_VM_DURING_KEY = "parse_vm_during"

    /** 解析node start */
    const val PARSE_NODE_START_KEY = "parse_node_start"

    /** 解析node成功 end */
    const val PARSE_NODE_END_KEY = "parse_node_end"

    /** 解析node耗时*/
    const val PARSE_NODE_DURING_KEY = "parse_node_during"

    /** 解析view start */
    const val PARSE_VIEW_START_KEY = "parse_view_start"

    /** 解析view成功 end */
    const val PARSE_VIEW_END_KEY = "parse_view_end"

    /** 解析view耗时*/
    const val PARSE_VIEW_DURING_KEY = "parse_view_during"

    /**
     * These keys are shared by every stage's span. Spans are merged into one map when reported, so
     * the value from the last span that set a key is the one sent.
     */
    const val FAIL_DESC = "fail_desc"
    const val FAIL_REASON = "fail_reason"


    /**
     * STATE is written by every span, so the merged report carries only the state of the most
     * recently added span.
     */
    const val STATE = "state"
    const val SCENE = "scene"
    const val SUB_SCENE = "subScene"
    /**
     * SCENE, SUB_SCENE and STYLE_URL are copied from the MagicLink into every span, so any span
     * alone identifies the page being loaded.
     */
    const val STYLE_URL = "styleUrl"

    /** 全流程耗时 end */
    const val TOTAL_DURING = "total_during"


    /** 本次渲染Id */
    const val SESSION = "session"

    /** 渠道 */
    const val CHANNEL = "channel"

    /** 执行的方法名称*/
    const val METHOD_NAME = "methodName"
    /** 执行的方法参数*/
    const val ARGUMENTS = "arguments"
}
