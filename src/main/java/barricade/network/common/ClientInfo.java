/*
 * Holds what is known about one connected client: its id, host name, user name, state byte, admin
 * and registration flags, locale and program version, all set in the constructor and only read
 * afterwards. Identity rests on clientId alone. equals and hashCode use it, and getIpAddress and
 * getTcpPort split it at its first ':' into address and port.
 */
package barricade.network.common;

import tools.ProgramVersion;

public class ClientInfo {
	
	private String clientId = null;   // <fully qualified host name> | <ip address> : <tcp port> | 127.0.0.1 : <tcp port> | localhost : <tcp port>
	private String fullyQualifiedHostName = null;
	private String userName = null;
	private boolean admin = false;
	private byte state = -1;
	private String locale = null;
	private boolean registered = false;
	private ProgramVersion programVersion = null;
	
	public ClientInfo ( String clientId, String fullyQualifiedHostName, String userName, byte state, boolean admin, String locale, boolean registered, ProgramVersion programVersion ) {
		this.clientId = clientId;
		this.fullyQualifiedHostName = fullyQualifiedHostName;
		// A null host name is stored as an empty string, so getFullyQualifiedHostName returns ""
		// rather than null, while the other reference fields keep null as passed.
		if ( fullyQualifiedHostName == null ) {
			this.fullyQualifiedHostName = "";
		}
		this.userName = userName;
		this.state = state;
		this.admin = admin;
		this.locale = locale;
		this.registered = registered;
		this.programVersion = programVersion;
	}

	public String getClientId () {
		return this.clientId;
	}
	
	/**
	 * Two infos are equal when their clientIds match, whatever their other fields hold, which
	 * keeps this consistent with hashCode.
	 */
	public boolean equals ( Object o ) {
		if ( !( o instanceof ClientInfo ) ) {
			return false;
		}

		return ( ( ClientInfo ) o ).getClientId ().equals ( this.clientId );
	}

	public int hashCode () {
		return this.clientId.hashCode ();
	}
	
	public String getIpAddress () {
		// clientId: <fully qualified host name> | <ip address> : <tcp port> | 127.0.0.1 : <tcp port> | localhost : <tcp port>
		int firstTwoPointsIndex = clientId.indexOf ( ':' );
		return clientId.substring ( 0, firstTwoPointsIndex );
	}
	
	public String getTcpPort () {
		// clientId: <fully qualified host name> | <ip address> : <tcp port> | 127.0.0.1 : <tcp port> | localhost : <tcp port>
		int firstTwoPointsIndex = clientId.indexOf ( ':' );
		return clientId.substring ( firstTwoPointsIndex + 1 );
	}
	
	public boolean isRegistered () {
		return this.registered;
	}
	
	public String getUserName () {
		return this.userName;
	}
	
	public String toString () {

		String stateString = GameClientStateMachine.stateToString ( state );

		String ret = "ClientInfo content: " + "\n" + "\tclientId: " + clientId + "\n" + "\tfullyQualifiedHostName: " + fullyQualifiedHostName + "\n" + "\tuserName: " + userName + "\n" + "\tstate: " + stateString + "\n" + "\tadmin: " + admin + "\n" + "\tlocale: " + locale + "\n" + "\tprogramVersion: " + programVersion + "\n" + "\tregistered: " + registered;
		
		return ret;
	}

	public byte getState () {
		return this.state;
	}

	public boolean isAdmin () {
		return this.admin;
	}
	
	public String getLocale () {
		return this.locale;
	}
	
	public String getFullyQualifiedHostName () {
		return this.fullyQualifiedHostName;
	}

	public ProgramVersion getProgramVersion () {
		return this.programVersion;
	}
	
}
