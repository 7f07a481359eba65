package com.cyvaza.activity;

import java.util.Calendar;
import java.util.TimerTask;

class LocationUpdateTask extends TimerTask {
	
	boolean running;
	final SubmitLocationAndNearByService service;
	
	LocationUpdateTask(SubmitLocationAndNearByService _service){
		service=_service;
	}

	@Override
	public void run() {
		running = true;
		boolean nearByEnabled = false;
		
		// Without a user, the timer of all three tasks is cancelled and the service stops.
		if(service.userSession == null || service.userSession.getCurrentUser() == null) {
			service.timer.cancel();
			service.stopSelf();
			return;
		}
		
		
		// Gated by ifSharedLocation, while the other two tasks check ifDistanceNotify.
		if(service.userSession.getCurrentUser().ifSharedLocation.equals("true")) {
			nearByEnabled = true;
		}
		
		
	
		if( nearByEnabled ) {
			// A missing or empty user id stops the service without cancelling the timers.
			if(service.userSession.getCurrentUser().userId == null || service.userSession.getCurrentUser().userId.equals("")) {
				service.stopSelf();
				return;
			}
				service.location = service.locationHelper.getLocation();

				// submit on the first run, afterwards only during the 20 o'clock hour
				if(service.firstRun) {
					service.submitLocation(service.location);
					service.firstRun = false;
				} else {
					Calendar calendar = Calendar.getInstance();
					// Hour 20 spans 20:00 to 20:59, so every run inside that hour submits again.
					if(calendar.get(Calendar.HOUR_OF_DAY) == 20) {
						service.submitLocation(service.location);	
					}
				}
		}
	}
}
