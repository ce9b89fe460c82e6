/*
 * Serializable abstract base of ride-creation results; Lombok names the accessors of the isFinish
 * field isFinish() and setFinish().
 */
package com.cytavel.bundlelibrary.business.scancode.presenter.model;

import java.io.Serializable;

import lombok.Data;

@Data
public abstract class CreateFinishResult implements Serializable {

    protected String bikeNo;
    protected boolean success;
    protected int businessType;
    protected boolean isFinish;

}
