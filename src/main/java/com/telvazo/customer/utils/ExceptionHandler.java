/*
 * Provides a static stack-trace printer that ignores null; getStackTrace only defers to Exception.
 */
package com.telvazo.customer.utils;

public class ExceptionHandler extends Exception {
    public static void printStackTrace(Exception e) {
        if(e!=null){
            e.printStackTrace();
        }
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        return super.getStackTrace();
    }
}
