package barricade;


/******************************************************************************
 * 
 * Program update check and import from older version directories.
 * 
 ******************************************************************************/

public class UpdateSystem
{
	// TODO skeleton: owned by the dialogs part
	public static void checkForProgramNewVersionAvailabilityBackground( boolean verbose )
	{
	}

	public static void detectAndFetchOlderProgramVersionLicense( boolean verbose )
	{
	}

	public static void detectAndFetchOlderProgramVersionSavedGames()
	{
	}

	public static void detectAndFetchOlderProgramVersionCustomBoards()
	{
	}
}
