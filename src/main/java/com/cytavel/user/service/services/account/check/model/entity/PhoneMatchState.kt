/*
 * Three outcomes of a phone match check: not matched, matched, or failed.
 */
package com.cytavel.user.service.services.account.check.model.entity

enum class PhoneMatchState {
    UNMATCH, MATCH, FAIL
}
