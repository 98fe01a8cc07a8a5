/*
 * Turns consecutive heart-rate packages into beats per minute and exceeding-rate packages into a
 * timed alert, reporting both to one optional listener. setNewPackage keeps the previous package
 * to compare with the next one. setExceedingHeartRatePackage raises the alert and schedules
 * ExceedingHeartRateTimer on the Handler to clear it. The Handler binds to the Looper of the
 * thread that creates this object, so the clearing callback runs on that thread.
 */
package at.galvozo.galvozo.util.ecg;

import android.os.Handler;

import at.galvozo.galvozo.util.btpackage.ExceedingHeartRatePackage;
import at.galvozo.galvozo.util.btpackage.HeartRatePackage;

public class HeartRateUtil 
{
	HeartRatePackage heartRatePackage;
	
	Handler handler = new Handler(); 
	/**
	 * Clears the alert; it fires only once a full second has passed with no further exceeding
	 * package, because each one reschedules it.
	 */
	Runnable ExceedingHeartRateTimer = new Runnable()
	{
		@Override
		public void run()
		{
			if( heartRateListener != null )
				heartRateListener.onHeartRateExceeding(false);	
		}
	};
	
	int hr = 0;
	
	HeartRateListener heartRateListener = null;
	
	public void setHeartRateListener(HeartRateListener heartRateListener)
	{
		this.heartRateListener = heartRateListener;
	}
	
	public void setNewPackage(HeartRatePackage newHeartRatePackage)
	{
		// A rate is computed only when the new index directly follows the stored one; after a gap
		// or on the first package nothing is reported. For example samplerate 250 with R peaks 200
		// samples apart gives 250 / 200 * 60 = 75, the int cast dropping any fraction.
		if( heartRatePackage != null && heartRatePackage.packageIndex + 1 == newHeartRatePackage.packageIndex )
		{
			// beats per minute: samplerate / distance of two consecutive R peaks * 60
			hr = (int) ( (float) newHeartRatePackage.samplerate / (newHeartRatePackage.rrTime - heartRatePackage.rrTime) *60f);
		
			if( heartRateListener != null )
				heartRateListener.onHeartRateChange(hr);				
			
		}
		// Stored whether or not a rate was computed, so the next package can pair with this one.
		heartRatePackage = newHeartRatePackage;
	}
	
	/**
	 * Does nothing without a listener. Each call reports true and pushes the clearing timer back
	 * to a full 1000 ms, so a single false follows only after a quiet second.
	 */
	public void setExceedingHeartRatePackage(ExceedingHeartRatePackage exceedingHeartRatePackage)
	{
		if( heartRateListener != null )
		{
			heartRateListener.onHeartRateExceeding(true);
			
			handler.removeCallbacks(ExceedingHeartRateTimer);
			
			handler.postDelayed(ExceedingHeartRateTimer, 1000);
		}
	}
	
	public interface HeartRateListener
	{
		public void onHeartRateChange(int hr);		
		public void onHeartRateExceeding( boolean exceeding );
	}

}
