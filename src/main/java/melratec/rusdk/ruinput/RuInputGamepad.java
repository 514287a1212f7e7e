package melratec.rusdk.ruinput;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;
import java.util.Vector;

/**
 * Tracks attached joystick-class devices in m_devices, with devices that report axes of the polled
 * source kept ahead of those without.
 */
public class RuInputGamepad
{
	public boolean						m_bInterfaceAvailable;
	public Vector<RuInputGamepadDevice>	m_devices;






	// Holds information about a gamepad device.
	public class RuInputGamepadDevice
	{
		public boolean				m_bInUse;
		public boolean				m_bConnected;

		public InputDevice			m_device;

		public int[]				m_gamepadAxisIndices;
		public float[]				m_gamepadAxisMinVals;
		public float[]				m_gamepadAxisMaxVals;

		public RuInputGamepadDevice()
		{
			m_bInUse			= false;
			m_bConnected		= false;
			m_device			= null;
			m_gamepadAxisIndices	= null;
			m_gamepadAxisMinVals	= null;
			m_gamepadAxisMaxVals	= null;
		}
	}






	public RuInputGamepad()
	{
		m_devices			= new Vector<RuInputGamepadDevice>();
		m_bInterfaceAvailable	= false;


		// Determine whether the interface is available.
		m_bInterfaceAvailable = false;
		try
		{
			// getMethod throws NoSuchMethodException rather than returning null when the method is
			// absent, so the flag ends up true only when KeyEvent has keyCodeToString.
			if( KeyEvent.class.getMethod( "keyCodeToString", int.class ) != null )
			{
				m_bInterfaceAvailable = true;
			}
		}
		catch( NoSuchMethodException e )
		{
			m_bInterfaceAvailable = false;
		}
	}






	/**
	 * Claims the first unclaimed device and returns its platform device ID, or -1 when all are in
	 * use or none are known. Devices with matching axes sit at the front, so they are claimed
	 * first.
	 */
	public int AssignUnusedDevice( int ruGamepadIndex )
	{
		int	deviceFound	= -1;

		for( int deviceRover = 0; deviceRover != m_devices.size(); ++deviceRover )
		{
			if( m_devices.elementAt( deviceRover ).m_bInUse == false )
			{
				m_devices.elementAt( deviceRover ).m_bInUse = true;

				deviceFound = m_devices.elementAt( deviceRover ).m_device.getId();

				Log.d( "RuInputGamepad", "Assigning gamepad to RuGamepadIndex: " + ruGamepadIndex + " Name: " + m_devices.elementAt( deviceRover ).m_device.getName() );

				break;
			}
		}


		return deviceFound;
	}






	/**
	 * Returns the device's own array, not a copy, or null for an unknown ID. The indices, mins and
	 * maxes arrays are parallel: element i of each describes the same axis.
	 */
	public int[] GetAxisIndices( int deviceID )
	{
		int[]	axisIndices	= null;

		for( int deviceRover = 0; deviceRover != m_devices.size(); ++deviceRover )
		{
			if( m_devices.elementAt( deviceRover ).m_device.getId() == deviceID )
			{
				axisIndices = m_devices.elementAt( deviceRover ).m_gamepadAxisIndices;

				break;
			}
		}

		return axisIndices;
	}






	public float[] GetAxisMaxes( int deviceID )
	{
		float[]	axisMaxes	= null;

		for( int deviceRover = 0; deviceRover != m_devices.size(); ++deviceRover )
		{
			if( m_devices.elementAt( deviceRover ).m_device.getId() == deviceID )
			{
				axisMaxes = m_devices.elementAt( deviceRover ).m_gamepadAxisMaxVals;

				break;
			}
		}

		return axisMaxes;
	}






	public float[] GetAxisMins( int deviceID )
	{
		float[]	axisMins	= null;

		for( int deviceRover = 0; deviceRover != m_devices.size(); ++deviceRover )
		{
			if( m_devices.elementAt( deviceRover ).m_device.getId() == deviceID )
			{
				axisMins = m_devices.elementAt( deviceRover ).m_gamepadAxisMinVals;

				break;
			}
		}

		return axisMins;
	}






	public boolean GetDeviceExists( int deviceID )
	{
		boolean	deviceExists	= false;

		for( int deviceRover = 0; deviceRover != m_devices.size(); ++deviceRover )
		{
			if( m_devices.elementAt( deviceRover ).m_device.getId() == deviceID )
			{
				deviceExists = true;

				break;
			}
		}

		return deviceExists;
	}







	/**
	 * Refreshes the list before counting, so newly attached or removed pads are reflected. Returns
	 * 0 and leaves the list untouched when the interface is unavailable.
	 */
	public int UpdateGamepadsAvailable()
	{
		int numAvailable	= 0;

		if( m_bInterfaceAvailable )
		{
			updateBySource( InputDevice.SOURCE_JOYSTICK );


			for( int gamepadRover = 0; gamepadRover != m_devices.size(); ++gamepadRover )
			{
				if( m_devices.elementAt( gamepadRover ).m_bInUse == false )
				{
					++numAvailable;
				}
			}
		}

		return numAvailable;
	}






	//
	// FUNCTION: discoverJoystickInfo( RuInputGamepadDevice newDevice, int source )
	//
	// Utility function that iterates over the ranges contained within the supplied device's Motion Ranges; this function prints out All of the available ranges, but reports how many of the ranges match the supplied source type.
	//
	public String discoverJoystickInfo( RuInputGamepadDevice newDevice, int source )
	{
		// Source matching is exact equality. The counting pass and the filling pass below must use
		// the same test, or the arrays will be sized wrong for the entries written.
		@SuppressLint( "NewApi" ) List<InputDevice.MotionRange>	ranges	= newDevice.m_device.getMotionRanges();
		int															numRelevantRanges	= 0;
		String														output	= "";
		boolean														bUseful;

		output += "\tAxes:\n";
		for( InputDevice.MotionRange range: ranges )
		{
			bUseful = false;

			if( range.getSource() == source )
			{
				bUseful = true;
				++numRelevantRanges;
			}

			output += "\t\t" + MotionEvent.axisToString( range.getAxis() ) + ", Src: " + range.getSource() + ", Range: [" + range.getMin() + ", " + range.getMax() + "]" + ( bUseful ? "" : " - Ignored" ) + "\n";
		}
		output += "\tNum useful axes found " + numRelevantRanges + "\n";


		// Figure out useful axes.
		newDevice.m_gamepadAxisIndices	= new int[numRelevantRanges];
		newDevice.m_gamepadAxisMinVals	= new float[numRelevantRanges];
		newDevice.m_gamepadAxisMaxVals	= new float[numRelevantRanges];

		int axisRover	= 0;
		for( InputDevice.MotionRange range: ranges )
		{
			if( range.getSource() == source )
			{
				newDevice.m_gamepadAxisIndices[axisRover]	= range.getAxis();
				newDevice.m_gamepadAxisMinVals[axisRover]	= range.getMin();
				newDevice.m_gamepadAxisMaxVals[axisRover]	= range.getMax();

				++axisRover;
			}
		}


		return output;
	}






	/**
	 * Mark and sweep: every entry is marked disconnected, entries still attached are re-marked,
	 * and the rest are dropped. Known entries get a fresh InputDevice but keep m_bInUse and their
	 * axis arrays.
	 */
	public void updateBySource( int source )
	{
		for( int i = 0; i < m_devices.size(); ++i )
		{
			m_devices.elementAt( i ).m_bConnected = false;
		}


		// Iterate over the devices attached.
		int[]				deviceList	= InputDevice.getDeviceIds();
		for( int i = 0; i < deviceList.length; ++i )
		{
			// Find out about the device.
			InputDevice	newInputDevice	= InputDevice.getDevice( deviceList[i] );
			int			devSources		= newInputDevice.getSources();


			// Throw away any classes we are not interested in caring about.
			devSources &= ~InputDevice.SOURCE_CLASS_MASK;


			// Test to determine whether the device claims it supports the desired type.
			if( ( devSources & source ) != 0 )
			{
				// Is there a device we have already learned about with this ID?
				RuInputGamepadDevice	newDevice	= null;
				for( int deviceRover = 0; deviceRover < m_devices.size() && newDevice == null; ++deviceRover )
				{
					if( m_devices.elementAt( deviceRover ).m_device.getId() == deviceList[i] )
					{
						newDevice				= m_devices.elementAt( deviceRover );
						newDevice.m_device	= newInputDevice;
						newDevice.m_bConnected	= true;
					}
				}

				if( newDevice == null )
				{
					// Learn about the device for future reference.
					newDevice		= new RuInputGamepadDevice();
					newDevice.m_device	= newInputDevice;
					newDevice.m_bConnected	= true;


					String	info	= "Found joystick (src: " + devSources + ") : " + newInputDevice.getName() + ", ID: " + newInputDevice.getId() + "\n";
					info += discoverJoystickInfo( newDevice, source );
					Log.d( "RuInputGamepad", info );


					// See if there are any axes of the requested source in this device.
					boolean bHasGamepadAxes = false;
					for( InputDevice.MotionRange range : newInputDevice.getMotionRanges() )
					{
						if( range.getSource() == source )
						{
							bHasGamepadAxes = true;
							break;
						}
					}



					// Devices with matching axes go to the front of the list.
					if( bHasGamepadAxes )
					{
						// Each later device with matching axes goes in front of earlier ones.
						m_devices.insertElementAt( newDevice, 0 );
					}
					else
					{
						m_devices.add( newDevice );
					}
				}
			}
		}


		// Pull out any devices that are no longer connected.
		int	idx	= 0;
		// idx advances only when an entry is kept, since remove shifts later entries down.
		while( idx < m_devices.size() )
		{
			if( !m_devices.elementAt( idx ).m_bConnected )
			{
				Log.d( "RuInputGamepad", "Disconneced Device: " + m_devices.elementAt( idx ).m_device.getName() + "\n" );

				m_devices.remove( idx );
			}
			else
			{
				++idx;
			}
		}
	}
}
