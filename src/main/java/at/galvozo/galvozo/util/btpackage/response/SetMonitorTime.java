/*
 * Accepts a Bluetooth response only when it is exactly 4 bytes long; it carries no values, so
 * setValues does nothing and the length alone confirms the reply.
 */
package at.galvozo.galvozo.util.btpackage.response;

import at.galvozo.galvozo.util.btpackage.BasicBluetoothPackage;

public class SetMonitorTime extends BasicBluetoothPackage 
{
	@Override
	public boolean isByteSizeValid(Byte[] bytes)
	{
		if(bytes.length != 4)
		{
			return false;
		}else
		{
			setValues(bytes);
			return true;			
		}
		
	}

	@Override
	protected void setValues(Byte[] bytes)
	{}

	@Override
	public String toString()
	{
		return "SetMonitorTime";
	}
}
