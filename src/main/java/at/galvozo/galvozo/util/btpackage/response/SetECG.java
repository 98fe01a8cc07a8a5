/*
 * Parses a 5-byte Bluetooth response whose byte 3 tells whether ECG is active, storing it only
 * when the length matches.
 */
package at.galvozo.galvozo.util.btpackage.response;

import at.galvozo.galvozo.util.btpackage.BasicBluetoothPackage;

public class SetECG extends BasicBluetoothPackage 
{
	public boolean aktive;
	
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
		// Only the exact value 1 counts as active; 0 and every other value give false.
		aktive = bytes[3].equals((byte)0x01);		
	}

	@Override
	public String toString()
	{
		return "SetECG{" +
				"aktive=" + aktive +
				'}';
	}
}
