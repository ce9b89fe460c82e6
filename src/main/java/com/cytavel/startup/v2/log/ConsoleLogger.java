/*
 * Logger that writes each message as one line to standard output.
 */
package com.cytavel.startup.v2.log;

public class ConsoleLogger implements Logger{
    @Override
    public void log(String message) {
        System.out.println(message);
    }
}
