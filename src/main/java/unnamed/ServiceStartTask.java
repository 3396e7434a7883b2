package unnamed;

import com.evtanix.net.CommunicationService;

public class ServiceStartTask implements Runnable {
    public ServiceStartTask(CommunicationService communicationservice) {
        service = communicationservice;
    }

    @Override
    public void run() {
        Logger.info("CommunicationService", "CommunicationService is running!");
        CommunicationService.getHandler(service).postDelayed(CommunicationService.getUpdateTask(service), 10000L);
    }

    final CommunicationService service;
}
