package com.cytavel.magiccube.v2.monitor

/**
 * 打点上报的状态码
 */
object StatusCode {

    /**
     * Codes from 100 to 199 belong to the load flow and codes from 500 to 599 to the parse flow.
     * Each code is sent as a decimal string under EventNames.STATE.
     */
    const val IDLE = 0

    /** 加载流程 start */
    const val LOAD_START = 100

    /** 加载失败 end */
    const val LOAD_FAILED = 198

    /** 加载成功 end */
    const val LOAD_FINISHED = 199

    /**
     * Codes in the same hundred are ordered by stage, so a higher code in a group marks a later
     * step of that flow.
     */
    const val PRE_LOAD = 110

    const val NET_START = 118

    const val NET_END = 119

    /** 网络请求中 */
    const val NET_LOADING = 120

    /** 网络请求失败 */
    const val NET_FAILED = 128

    /** 网络请求成功 end */
    const val JS_END = 129

    /** 执行js（或其他资源）start */
    const val JS_START = 130

    /** 加载js（或其他资源）end */
    const val JS_FAILED = 138

    /** 加载资源失败 */
    const val JS_ERROR = 139

    /** 解析流程 start */
    const val PARSE_START = 500

    /** 解析失败 */
    const val PARSE_FAILED = 598

    /** 解析成功 end */
    const val PARSE_END = 599

    /** 解析vm start */
    const val VM_START = 510

    /** 解析vm失败 end*/
    const val VM_FAILED = 518

    /** 解析vm成功 end*/
    const val VM_END = 519

    /** 解析node start */
    const val NODE_START = 520

    /** 解析node失败 end */
    const val NODE_FAILED = 528

    /** 解析node成功 end */
    const val NODE_END = 529

    /** 解析view start */
    const val VIEW_START = 530

    /** 解析view失败 end */
    const val VIEW_FAILED = 538

    /** 解析view成功 end */
    const val VIEW_END = 539
}
