/*
 * Timer task that, for a logged-in user whose ifDistanceNotify is "true", asks the service for
 * nearby results around the current location, and skips the request when the helper has no
 * location. A missing session or user cancels the service's timer and stops the service. A null or
 * empty user id only stops the service.
 */
package com.cyvaza.activity;

import java.util.TimerTask;

class NearByUpdateTask extends TimerTask {
	
	boolean running;
	final SubmitLocationAndNearByService service;
	
	 NearByUpdateTask(SubmitLocationAndNearByService _service){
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
			
				if(service.locationHelper.getLocation() != null) {
					service.requestNearby(service.locationHelper.getLocation());
				}
		}
	}

}
