/*
 * Parses a 5-byte Bluetooth response and keeps its byte 3 as mode; any other length is rejected
 * before setValues runs.
 */
package at.galvozo.galvozo.util.btpackage.response;

import at.galvozo.galvozo.util.btpackage.BasicBluetoothPackage;

public class SetMode extends BasicBluetoothPackage 
{
	public byte mode;
	
	@Override
	public boolean isByteSizeValid(Byte[] bytes)
	{
		if(bytes.length != 5)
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
	{
		// Stored as sent, with no range check.
		mode = bytes[3];		
	}

	@Override
	public String toString()
	{
		return "SetMode{" +
				"mode=" + mode +
				'}';
	}
}
