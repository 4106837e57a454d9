/*
 * Stand-in for the sign-in SDK's com.tencent.open.HttpStatusException: an API request answered
 * with an HTTP error status.
 */
package com.tencent.open;

public class HttpStatusException extends Exception {
}
