package ir.gartadex.app.Services;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;


/**
 * OneSignal passes every incoming notification here; since processing always returns false,
 * OneSignal still displays each one normally.
 */
public class NotificationExtender extends NotificationExtenderService {

    /*
            this method receives all notifications from OneSignal
         */
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {

        // returning false lets OneSignal display the notification as usual
        return false;


    }
}
