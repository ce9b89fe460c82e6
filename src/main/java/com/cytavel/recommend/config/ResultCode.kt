package com.cytavel.recommend.config

/** 结果码映射工具 */
object ResultCode {

    /** 服务端结果码 10000 */
    const val CODE_10000 = 10000

    /** 服务端结果码 20003 */
    const val CODE_20003 = 20003

    /** 内部结果码（由 10000 映射） */
    const val CODE_10999 = 10999

    /** 内部结果码（由 20003 映射） */
    const val CODE_NEG_99999 = -99999

    /** 内部结果码（兜底） */
    const val CODE_NEG_88888 = -88888

    /**
     * 将服务端结果码映射为内部结果码。
     *
     * @param resultCode 服务端返回码，可为 null
     * @return 内部结果码，null 及未知码返回 [CODE_NEG_88888]
     */
    fun mapToResultCode(resultCode: Int?): Int {
        // A null code matches neither branch and falls through to CODE_NEG_88888, as does any
        // unlisted code.
        return when (resultCode) {
            CODE_10000 -> CODE_10999
            // For example, server code 20003 becomes -99999 and 10000 becomes 10999.
            CODE_20003 -> CODE_NEG_99999
            else -> CODE_NEG_88888
        }
    }
}
