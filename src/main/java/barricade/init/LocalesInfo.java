package barricade.init;

/******************************************************************************
 * 
 * The locales the program has messages for.
 * 
 ******************************************************************************/

public class LocalesInfo
{
	// TODO skeleton
}
