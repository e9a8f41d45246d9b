package tools.gui.mvc;

/******************************************************************************
 * 
 * A component told of each new state by its state keeper.
 * 
 ******************************************************************************/

public interface EventProvider
{
	public StateKeeper getStateKeeper();

	public void setStateKeeper( StateKeeper stateKeeper );

	public void updateWithNewState( int newState );
}
