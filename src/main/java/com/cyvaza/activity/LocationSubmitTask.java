package com.cyvaza.activity;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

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

			if(service.userSession.getUser().userId == null || service.userSession.getUser().userId.equals("")) {
				service.stopSelf();
				return;
			}
				// Fetches a fresh location on each run and keeps it on the service.
				service.location = service.locationHelper.getLocation();
				StringBuffer params = new StringBuffer()
						.append("uid=").append(service.userSession.getUser().userId);
				
				JSONObject geoInfo = new JSONObject();
				// Only positive latitude and longitude are sent; zero, negative or missing
				// coordinates are just logged. For example, lat 31.2 and lng 121.5 give
				// uid=7&loc={"lng":121.5,"lat":31.2}.
				if(service.location !=null && service.location.getLatitude()> 0 && service.location.getLongitude()>0) {
					try {
						geoInfo.put("lng", service.location.getLongitude());
						geoInfo.put("lat", service.location.getLatitude());
						params.append("&loc=").append(geoInfo.toString());
						String uri[] = { "userGeoInfo.php?", params.toString() };
						service.pendingRequest=service.requestHelper.request(service, uri, "REQUEST_TYPE_DATA", "SERVER_TYPE_LOCATION");
					}catch(JSONException e){
						service.logger.error("location parse data error:",e);
					}
				}else{
					service.logger.info("submit location is null");
				}
		}
	}
}
