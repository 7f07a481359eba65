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
		
		// Without a user, all three timers are cancelled and the service stops.
		if(service.userSession == null || service.userSession.getUser() == null) {
			service.locationTimer.cancel();
			service.nearByTimer.cancel();
			service.submitTimer.cancel();
			service.stopSelf();
			return;
		}
		
		if(service.userSession.getUser().nearByEnabled.equals("true")) {
			nearByEnabled = true;
		}
		
	
		if( nearByEnabled ) {

			// A missing or empty user id stops the service without cancelling the timers.
			if(service.userSession.getUser().userId == null || service.userSession.getUser().userId.equals("")) {
				service.stopSelf();
				return;
			}
			
				// Uses only the cached location, so nothing is updated until one has been cached.
				if(service.locationHelper.getCachedLocation() != null) {
					service.locationHelper.updateNearBy(service.locationHelper.getCachedLocation());
				}
		}
	}

}
