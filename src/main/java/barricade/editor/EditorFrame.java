package barricade.editor;

import javax.swing.JFrame;

/******************************************************************************
 * 
 * The board editor.
 * 
 ******************************************************************************/

public class EditorFrame extends JFrame
{
	// TODO skeleton: owned by the editor part
	public EditorFrame()
	{
	}
}
