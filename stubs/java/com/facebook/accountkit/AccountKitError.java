/*
 * Stand-in for Facebook Account Kit's AccountKitError: the error of an AccountKitLoginResult (callers only test it
 * for null).
 */
package com.facebook.accountkit;

public class AccountKitError {
}
