/*
 * Checked exception declaring no members, built only through Exception's default constructor.
 */
package com.cyvaza.service.callback;

public class HttpException extends Exception {
}
