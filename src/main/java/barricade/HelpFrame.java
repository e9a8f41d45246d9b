/*
 * Displays HTML help pages in a read-only editor pane inside a dialog. The start page is loaded at
 * construction, and activated links are routed by their protocol.
 */
package barricade;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.IOException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

import tools.Misc;

/******************************************************************************
 * 
 * Help window showing the HTML help and following its links.
 * 
 ******************************************************************************/

public class HelpFrame extends JDialog
{
	private final JEditorPane pane = new JEditorPane();

	public HelpFrame( Frame owner, String title, URL url )
	{
		super( owner, title );
		pane.setEditable( false );
		// help pages open here, web links in the browser
		pane.addHyperlinkListener( e ->
		{
			if ( e.getEventType() != HyperlinkEvent.EventType.ACTIVATED )
				return;
			// The prefix test sends both http and https to Misc.openUrl, as well as a null URL,
			// which is passed as the text "null". Any other protocol loads in this pane.
			if ( (e.getURL() != null) && !e.getURL().getProtocol().startsWith( "http" ) )
				showPage( e.getURL() );
			else
				Misc.openUrl( this, String.valueOf( e.getURL() ) );
		} );
		showPage( url );
		JScrollPane scrollPane = new JScrollPane( pane );
		scrollPane.setPreferredSize( new Dimension( 640, 480 ) );
		VersionDialog.layOut( this, scrollPane, () -> Barricade.helpFrame = null, VersionDialog.closeButton( this ) );
	}

	private void showPage( URL url )
	{
		try
		{
			// A failed load is only logged, and the dialog stays open.
			pane.setPage( url );
		}
		catch( IOException e )
		{
			Barricade.logger.warning("Could not show help page " + url + ": " + e);
		}
	}
}
