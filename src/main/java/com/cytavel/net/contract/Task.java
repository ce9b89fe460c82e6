/*
 * A Runnable that can also be started and cancelled through start and cancel.
 */
package com.cytavel.net.contract;

public interface Task extends Runnable {

    void start();

    void cancel();

}
