package com.alriza.mpluskassa.EngineClasses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;

/**
 * Opens a new socket for each SendCommand call and closes it before returning.
 */
public class MplusKSComm 
{
	PrintWriter pwSocketWriter = null;
	BufferedReader brSocketReader = null;
	Socket sckMySocket;
	ArrayList<String> strlServerResponse;
	String strServerAddress = "";
	int iRemotePort = 0;
	int iTimeOut;
	boolean bValidConstructor;
	
	
	/**
	 * A null address sets bValidConstructor to false, and every SendCommand then returns null
	 * without connecting. iTimeOut is in milliseconds and applies to the connect and to each read.
	 * 0 means wait indefinitely.
	 */
	public MplusKSComm(String strThisServerAddress, int iThisRemotePort, int iThisTimeOut)
	{
		iRemotePort = iThisRemotePort;
		iTimeOut = iThisTimeOut;

		//Server address may not be null
		if (strThisServerAddress == null)
		{
			//One of the parameters is wrong so set valid constructor to false
			bValidConstructor = false;
		}
		else
		{
			//All parameters are good !!!
			bValidConstructor = true;
			strServerAddress = strThisServerAddress;
		}
	}

	/**
	 * Synchronized because the socket, the reader, the writer and the result list are fields used
	 * by every call. Returns null on invalid input, timeout, unknown host or IO failure. Otherwise
	 * it returns the lines read, including the empty line that ends the reply.
	 */
	synchronized public ArrayList<String> SendCommand(ArrayList<String> strCommands)
	{
		int iCount = 0;
		String strServerResponse = "";
		boolean bKeepReading = false;
		
		if (bValidConstructor && strCommands != null)
		{
			try 
			{
				//Initialize an array list of strings for the result
				strlServerResponse = new ArrayList<String>();

				sckMySocket = new Socket();
				sckMySocket.setSoTimeout(iTimeOut);
				
				//Open socket connection
				sckMySocket.connect(new InetSocketAddress(strServerAddress, iRemotePort), iTimeOut);
				//Open Reader and write on socket connection
				pwSocketWriter = new PrintWriter(sckMySocket.getOutputStream(), false);
				//This needs an InputStreamReader to convert the bytes into a string.
				brSocketReader = new BufferedReader(new InputStreamReader(sckMySocket.getInputStream(), "ISO-8859-1"));

				//Send commands to server
				for (iCount = 0; iCount < strCommands.size(); iCount++)
				{
					// Each command ends with "\n\r", LF then CR.
					pwSocketWriter.write(strCommands.get(iCount) + "\n\r");					
				}					

				//Always end with two enters
				pwSocketWriter.write("\n\r\n\r");
				
				pwSocketWriter.flush();

				bKeepReading = true;
				//Read server replies
				while (bKeepReading)
				{
					strServerResponse = brSocketReader.readLine();
					
					// Null means the server closed the stream, and the lines already read are
					// still returned.
					if (strServerResponse == null)
					{
						//Likely something has gone wrong
						bKeepReading = false;
						System.out.println("MplusKSComm->SendCommand(): Server returns NULL string");
					}
					else
					{
						strlServerResponse.add(strServerResponse);
						//An empty line ends the server response
						if (strServerResponse.length() == 0)
						{
							bKeepReading = false;
						}
					}
				}
				
				
			
			}
			//A time out while connecting or reading ends up here
			catch (InterruptedIOException E)
			{
				strlServerResponse = null;
				System.out.println("Java.io.InterruptedIOException in MplusKSComm->SendCommand(): " + E.toString());
			}
			catch (UnknownHostException E) 
			{
				strlServerResponse = null;
				System.out.println("UnknownHostException in MplusKSComm->SendCommand(): " + E.toString());
				E.printStackTrace();
			} 
			catch (IOException E) 
			{
				strlServerResponse = null;
				System.out.println("IOException in MplusKSComm->SendCommand(): " + E.toString());
				E.printStackTrace();
			} 
			catch (Exception E)
			{
				// Here strlServerResponse is not cleared, so any lines read so far are returned.
				SettingsDatabase.INSTANCE.logStacktrace(E);
			}

			//Close socket and dispose resources
			finally
			{
				try
				{
					if (brSocketReader != null)
					{
						brSocketReader.close();
					}
					if (pwSocketWriter != null)
					{
						pwSocketWriter.close();
					}
					if (sckMySocket != null)
					{
						sckMySocket.close();
					}
				}
				catch (Exception E)
				{
					SettingsDatabase.INSTANCE.logStacktrace(E);
				}

				// Clearing the fields keeps a later call from closing a socket it did not open.
				brSocketReader = null;
				pwSocketWriter = null;
				sckMySocket = null;
			}			

			return strlServerResponse;
		}
		else
		{
			return null;
		}
	}
	
	public int CloseSocket()
	{
		return 0; 
	}
}
