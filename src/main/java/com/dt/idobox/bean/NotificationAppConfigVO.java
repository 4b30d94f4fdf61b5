package com.dt.idobox.bean;

import java.io.Serializable;
import java.util.List;

/** The apps the box's notifications offer, as the box server sends them. */
public class NotificationAppConfigVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<?> notification_apps;

    public List<?> getNotification_apps() {
        return notification_apps;
    }

    public void setNotification_apps(List<?> notificationApps) {
        this.notification_apps = notificationApps;
    }
}
