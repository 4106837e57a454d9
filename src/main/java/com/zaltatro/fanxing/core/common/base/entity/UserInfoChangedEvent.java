package com.zaltatro.fanxing.core.common.base.entity;

/**
 * Posted on the EventBus whenever the logged-in user or the user's data changes (login, register,
 * logout, balance refresh).
 */
public class UserInfoChangedEvent {
}
