package com.zaltatro.fanxing.core.common.login;

/**
 * Posted on the EventBus when a user has logged in (by login or by register).
 */
public class LoginSuccessEvent {
}
