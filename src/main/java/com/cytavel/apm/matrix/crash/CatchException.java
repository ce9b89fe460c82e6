/*
 * Holds a key, a module and a content string describing a caught exception. Setters return this,
 * so all three can be set in one chained expression, and toString() prints each of them quoted.
 */
package com.cytavel.apm.matrix.crash;

public class CatchException {

    private String ekey;
    private String emodule;
    private String exceptionContent;


    /**
     * Sets only the key; module and content stay null until their setters run, and toString()
     * prints them as null.
     */
    public CatchException(String key) {
        this.ekey = key;
    }

    public CatchException() {
    }

    public String getEkey() {
        return ekey;
    }

    public CatchException setEkey(String ekey) {
        this.ekey = ekey;
        return this;
    }

    public String getEmodule() {
        return emodule;
    }

    public CatchException setEmodule(String emodule) {
        this.emodule = emodule;
        return this;
    }

    public String getExceptionContent() {
        return exceptionContent;
    }

    public CatchException setExceptionContent(String exceptionContent) {
        this.exceptionContent = exceptionContent;
        return this;
    }

    @Override
    public String toString() {
        return "CatchException{" +
                "ekey='" + ekey + '\'' +
                ", emodule='" + emodule + '\'' +
                ", exceptionContent='" + exceptionContent + '\'' +
                '}';
    }



}
