/*
 * Checked exception that carries only a message, raised for a missing SD card.
 */
package com.rd.mbservice.exception;

/**
 * 没有sd卡异常
 */
public class NoSDCardException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSDCardException(String message) {
        super(message);
    }

}
