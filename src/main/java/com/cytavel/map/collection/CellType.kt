/*
 * Radio access technologies a collected cell can be tagged with.
 */
package com.cytavel.map.collection

/**
 * 基站信息
 */
enum class CellType{
    CellInfoCdma,CellInfoGsm,CellInfoLte,CellInfoNr,CellInfoTdscdma,CellInfoWcdma
}
