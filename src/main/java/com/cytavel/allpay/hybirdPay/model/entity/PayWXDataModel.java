/*
 * Empty Serializable class that declares no fields or methods.
 */
package com.cytavel.allpay.hybirdPay.model.entity;

import java.io.Serializable;

public class PayWXDataModel implements Serializable {
}
