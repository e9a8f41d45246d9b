/*
 * A value type for three-part versions with no negative part, parsed from and printed as
 * "major.minor.maintenance". Ordering compares major, then minor, then maintenance as numbers, so
 * 4.10.0 sorts after 4.9.3. equals and hashCode follow that ordering.
 */
package tools;

import java.io.Serializable;

/******************************************************************************
 * 
 * A program version made of three numbers, as "4.0.0".
 * 
 ******************************************************************************/

public class ProgramVersion implements Comparable<ProgramVersion>, Serializable
{
	private final int major;
	private final int minor;
	private final int maintenance;

	public ProgramVersion( int major, int minor, int maintenance )
	{
		if ( (major < 0) || (minor < 0) || (maintenance < 0) )
			throw( new IllegalArgumentException("Negative version number") );
		this.major = major;
		this.minor = minor;
		this.maintenance = maintenance;
	}

	/**************************************************************************
	 * Parse a "major.minor.maintenance" string.
	 **************************************************************************/

	public static ProgramVersion parse( String version )
	{
		// The string is trimmed, then split on literal dots. "4.0" gives two parts and is
		// rejected. A part such as "x" makes parseInt throw NumberFormatException. "-1" parses,
		// and the constructor then rejects it.
		String[] parts = version.trim().split( "\\." );
		if ( parts.length != 3 )
			throw( new IllegalArgumentException("Not a version: " + version) );
		return( new ProgramVersion( Integer.parseInt( parts[ 0 ] ), Integer.parseInt( parts[ 1 ] ),
				Integer.parseInt( parts[ 2 ] ) ) );
	}

	public int compareTo( ProgramVersion other )
	{
		if ( major != other.major )
			return( Integer.compare( major, other.major ) );
		if ( minor != other.minor )
			return( Integer.compare( minor, other.minor ) );
		return( Integer.compare( maintenance, other.maintenance ) );
	}

	public boolean equals( Object o )
	{
		return( (o instanceof ProgramVersion) && (compareTo( (ProgramVersion)o ) == 0) );
	}

	public int hashCode()
	{
		// Equal versions print the same text, so hashing the printed form gives equal hashes for
		// equal versions.
		return( toString().hashCode() );
	}

	public String toString()
	{
		return( major + "." + minor + "." + maintenance );
	}
}
