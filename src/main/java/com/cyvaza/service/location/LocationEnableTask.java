/*
 * Timer task that ResetLocationService schedules every minute; each run turns location updates
 * back on through that service's provider.
 */
package com.cyvaza.service.location;

import java.util.TimerTask;

class LocationEnableTask extends TimerTask {

    final ResetLocationService service;

    LocationEnableTask(ResetLocationService service) {
        super();
        this.service = service;
    }

    public void run() {
    	service.locationProvider.enableLocation();
    }

}
