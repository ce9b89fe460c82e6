/*
 * Environment risk result with a nested EnvCheck; every field is nullable, so missing values stay
 * null.
 */
package com.cytavel.devicefingerprint.entity

class ServerGeeAppEnvironmentData {

    var env_check: EnvCheck? = null
    var risk_level: String? = null
    var local_id: String? = null
    var sign: String? = null
    var root_id: String? = null
    var is_risk_device: Boolean? = null
    var ip_type: Boolean? = null
    var risk_code: List<Int>? = null

    override fun toString(): String {
        // The nested EnvCheck is printed through its own toString, so all its flags appear inline.
        return "ServerGeeAppEnvironmentResp(env_check=$env_check, risk_level=$risk_level, local_id=$local_id, sign=$sign, root_id=$root_id, risk_code=$risk_code, is_risk_device=$is_risk_device, ip_type=$ip_type)"
    }
}
