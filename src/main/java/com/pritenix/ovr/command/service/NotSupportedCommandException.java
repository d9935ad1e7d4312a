/*
 * Thrown by CommandFactoryImpl for command types an overload cannot build.
 */
package com.pritenix.ovr.command.service;

public class NotSupportedCommandException extends RuntimeException {
	private static final long serialVersionUID = 250624823066422934L;

}
