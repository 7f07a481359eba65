/*
 * Timer task that, while a user is logged in and that user's ifDistanceNotify is "true", reads the
 * current location into the service and submits it. If there is no session or no user, it cancels
 * the service's timer and stops the service. If distance notify is on but the user id is null or
 * empty, it only stops the service. Otherwise the run does nothing.
 */
package com.cyvaza.activity;

import java.util.TimerTask;

class LocationSubmitTask extends TimerTask {
	
	boolean running;
	final SubmitLocationAndNearByService service;
	
	 LocationSubmitTask(SubmitLocationAndNearByService _service){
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
		
		if(service.userSession.getCurrentUser().ifDistanceNotify.equals("true")) {
			nearByEnabled = true;
		}
		
	
		if( nearByEnabled ) {

			if(service.userSession.getCurrentUser().userId == null || service.userSession.getCurrentUser().userId.equals("")) {
				service.stopSelf();
				return;
			}
				service.location = service.locationHelper.getLocation();
				service.submitLocation(service.location);
		}
	}
}
