package com.umeng.fb;

/**
 * Stand-in for the Umeng feedback service's notification kinds, which no registry serves.
 */
public enum NotificationType {
    NotificationBar
}
