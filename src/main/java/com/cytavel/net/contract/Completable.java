/*
 * Declares a single complete() signal, one of the three contracts that CompositeListener combines.
 */
package com.cytavel.net.contract;

public interface Completable {

    void complete();

}
