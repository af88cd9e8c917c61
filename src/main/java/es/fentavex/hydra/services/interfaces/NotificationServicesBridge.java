/*
 * Abstract bridge that accepts a registration callback from NotificationServices and opens an
 * inbox given a button view.
 */
package es.fentavex.hydra.services.interfaces;

import android.view.View;

import es.fentavex.hydra.services.NotificationServices;

public abstract class NotificationServicesBridge extends ServiceBridge {
    public abstract void setOnRegisterNotificationInterface(NotificationServices.OnRegisterNotificationInterface onRegisterNotificationInterface);
    public abstract void openInbox(View buttonView);
}
