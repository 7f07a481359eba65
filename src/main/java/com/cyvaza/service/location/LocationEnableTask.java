package com.cyvaza.service.location;

import java.util.TimerTask;

class LocationEnableTask extends TimerTask {

    final ResetLocationService service;

    LocationEnableTask(ResetLocationService resetservice) {
        super();
        service = resetservice;
    }

    public void run() {
    	// Runs on the timer thread each minute, letting the provider try again.
    	service.locationProvider.enableLocation();
    }

}
