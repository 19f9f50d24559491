/*
 * Checked exception, without a message, that BaseTask.doTask declares.
 */
package com.jh.exception;

public class JHException extends Exception {
}
