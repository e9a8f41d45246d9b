/*
 * Holds one integer state, which is -1 until a state is first set. Each new state is pushed to the
 * registered event providers in the order they were added. Registering a provider also gives it a
 * reference back to this keeper.
 */
package tools.gui.mvc;

import java.util.ArrayList;
import java.util.List;

/******************************************************************************
 * 
 * Keeps the current state and tells every event provider of each change.
 * 
 ******************************************************************************/

public class StateKeeper
{
	private int currentState = -1;
	private final List<EventProvider> eventProviders = new ArrayList<EventProvider>();

	public void addEventProvider( EventProvider eventProvider )
	{
		eventProviders.add( eventProvider );
		eventProvider.setStateKeeper( this );
	}

	public int getCurrentState()
	{
		return( currentState );
	}

	public void startStateMachineWithState( int state )
	{
		setState( state );
	}

	/**************************************************************************
	 * Change state and notify every event provider.
	 **************************************************************************/

	public void setState( int newState )
	{
		currentState = newState;
		// Providers are told even when the new state equals the old one. A provider added twice is
		// told twice.
		for ( EventProvider eventProvider : eventProviders )
			eventProvider.updateWithNewState( newState );
	}
}
