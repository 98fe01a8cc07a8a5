/*
 * Forwards each ECG package's values to the chart and records timing for a log line. The first
 * package's device time and the wall-clock time at its arrival are kept, each later package
 * overwrites lasttime, and stopUpdate logs the device-time span divided by 8000 beside the elapsed
 * milliseconds.
 */
package at.galvozo.galvozo.util.ecg;

import at.galvozo.galvozo.util.btpackage.ECGNewPackage;
import at.galvozo.galvozo.view.ECGChart;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ECGUtil 
{
	int firsttime          ;
	long firsttimestamp      ;

	int lasttime ;
	
	int delay = 2;
	
	short downsample;
	int count;
	
	static final short MAX = Short.MAX_VALUE;
	
	List<Float> BUFFER = new ArrayList<>();
	
	ECGChart ecgChart;
	
	public ECGUtil(ECGChart ecgChart)
	{
		super();
		this.ecgChart = ecgChart;
		
		downsample = 250;
		
		firsttime          = 0;
		count = 0;
	}

	public void newECGPackage(ECGNewPackage ecgNewPackage)
	{
		
		// A firsttime of 0 means no package has arrived yet, so if the first package reports time
		// 0 the next one is taken as first again.
		if( firsttime == 0 )
		{
			firsttime = ecgNewPackage.absoluteTimeSinceStart;
			firsttimestamp = System.currentTimeMillis();
		}
		else
		{
			lasttime = ecgNewPackage.absoluteTimeSinceStart;
		}
		ecgChart.setCurrentValue( ecgNewPackage.ecgValues );
	}
	
	public void stopUpdate()
	{

		Timber.i("time %s, %s %s", (lasttime-firsttime)/8000, (System.currentTimeMillis()-firsttimestamp), count );
	}
}
