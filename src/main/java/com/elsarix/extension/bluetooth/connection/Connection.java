package com.elsarix.extension.bluetooth.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.BluetoothHelper;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The sockets of one service UUID: those connected to devices, and the server socket while
 * listening. What the devices send is kept in one buffer until readBytes takes it.
 */
public class Connection
{
	public static String TAG = BluetoothExtension.ID + "::" + Connection.class.getSimpleName();

	private final BluetoothContext context;
	private final UUID uuid;
	private final List<BluetoothSocket> sockets = new ArrayList<BluetoothSocket>();
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private BluetoothServerSocket serverSocket = null;

	public Connection( BluetoothContext context, UUID uuid )
	{
		this.context = context;
		this.uuid = uuid;
	}


	/**
	 * Connects to the device on a background thread, as a blocking connect must not hold the
	 * runtime's thread. The outcome comes as a connected or a connect:error event.
	 */
	public boolean connect( final BluetoothDevice device, boolean secure ) throws IOException
	{
		final BluetoothSocket socket = secure ? device.createRfcommSocketToServiceRecord( uuid )
											  : device.createInsecureRfcommSocketToServiceRecord( uuid );
		new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					socket.connect();
					opened( socket );
				}
				catch (IOException e)
				{
					Errors.handleException( context, e );
					context.dispatchStatusEventAsync( "bluetooth:connection:connect:error", BluetoothHelper.connectionToXML( uuid.toString(), device, "connect:failed" ) );
				}
			}
		} ).start();
		return true;
	}


	/**
	 * Listens under the name and accepts devices on a background thread until the server socket
	 * is closed.
	 */
	public boolean listen( String name, boolean secure ) throws IOException
	{
		if (serverSocket != null) return true;

		final BluetoothServerSocket server = secure ? context.adapter.listenUsingRfcommWithServiceRecord( name, uuid )
													: context.adapter.listenUsingInsecureRfcommWithServiceRecord( name, uuid );
		serverSocket = server;
		new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					while (true)
					{
						opened( server.accept() );
					}
				}
				catch (IOException e)
				{
					Logger.d( TAG, "stopped listening: " + e.getMessage() );
				}
			}
		} ).start();
		return true;
	}


	public int getByteCount()
	{
		return buffer.size();
	}


	public byte[] getBytes()
	{
		return buffer.toByteArray();
	}


	public void clearBuffer()
	{
		buffer.reset();
	}


	/**
	 * Sends the bytes to every connected device. A device that can't take them is disconnected.
	 */
	public void write( byte[] bytes )
	{
		for (BluetoothSocket socket : connected())
		{
			try
			{
				socket.getOutputStream().write( bytes );
			}
			catch (IOException e)
			{
				Errors.handleException( context, e );
				ended( socket );
			}
		}
	}


	public boolean disconnect( BluetoothDevice device )
	{
		for (BluetoothSocket socket : connected())
		{
			if (socket.getRemoteDevice().equals( device ))
			{
				ended( socket );
				return true;
			}
		}
		return false;
	}


	/**
	 * Stops listening and ends every device's socket: immediate at once, else once what was
	 * written has been flushed.
	 */
	public void close( boolean immediate )
	{
		try
		{
			if (serverSocket != null) serverSocket.close();
		}
		catch (IOException e)
		{
			Errors.handleException( context, e );
		}

		for (BluetoothSocket socket : connected())
		{
			try
			{
				if (!immediate) socket.getOutputStream().flush();
			}
			catch (IOException e)
			{
				Errors.handleException( context, e );
			}
			ended( socket );
		}
	}


	/**
	 * Keeps the socket and reads what arrives on a thread of its own until either side ends it.
	 */
	private void opened( final BluetoothSocket socket )
	{
		synchronized (sockets)
		{
			sockets.add( socket );
		}
		context.dispatchStatusEventAsync( "bluetooth:connection:connected", BluetoothHelper.connectionToXML( uuid.toString(), socket.getRemoteDevice(), "" ) );

		new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				byte[] bytes = new byte[1024];
				try
				{
					InputStream in = socket.getInputStream();
					int count;
					while ((count = in.read( bytes )) != -1)
					{
						buffer.write( bytes, 0, count );
						context.dispatchStatusEventAsync( "bluetooth:connection:data:received", BluetoothHelper.connectionToXML( uuid.toString(), socket.getRemoteDevice(), "" ) );
					}
				}
				catch (IOException e)
				{
					Logger.d( TAG, "read ended: " + e.getMessage() );
				}
				ended( socket );
			}
		} ).start();
	}


	/**
	 * Closes the socket and tells the script side once, whichever side ended it first.
	 */
	private void ended( BluetoothSocket socket )
	{
		synchronized (sockets)
		{
			if (!sockets.remove( socket )) return;
		}
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			Errors.handleException( context, e );
		}
		context.dispatchStatusEventAsync( "bluetooth:connection:disconnected", BluetoothHelper.connectionToXML( uuid.toString(), socket.getRemoteDevice(), "" ) );
	}


	private List<BluetoothSocket> connected()
	{
		synchronized (sockets)
		{
			return new ArrayList<BluetoothSocket>( sockets );
		}
	}
}

// EOF
