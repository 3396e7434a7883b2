/*
 * Runnable that logs the service start and schedules the service's update task on its handler.
 */
package unnamed;

import com.evtanix.net.CommunicationService;

public class ServiceStartTask implements Runnable {
    public ServiceStartTask(CommunicationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Logger.info("CommunicationService", "CommunicationService is running!");
        // The update task first runs 10000 ms (10 s) after this task executes.
        CommunicationService.getHandler(service).postDelayed(CommunicationService.getUpdateTask(service), 10000L);
    }

    final CommunicationService service;
}
