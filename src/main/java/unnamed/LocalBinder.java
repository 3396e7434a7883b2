/*
 * Binder returned to clients bound to the service, giving them direct access to the
 * CommunicationService instance it was built with.
 */
package unnamed;

import android.os.Binder;

import com.evtanix.net.CommunicationService;

public class LocalBinder extends Binder {
    public LocalBinder(CommunicationService service) {
        this.service = service;
    }

    public CommunicationService getService() {
        return service;
    }

    final CommunicationService service;
}
