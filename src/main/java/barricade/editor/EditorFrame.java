/*
 * A Swing window for editing a board held in an EditorBoard. Menu items, tool bar buttons and
 * window closing all become command strings handled by command. Mouse presses and drags on the
 * board panel either paint a cell with the chosen palette type or stretch a selection rectangle.
 * paintBoard draws links, cells, the grid and the selection, using the editor skin when one is set
 * and plain coloured dots otherwise. Every command and click ends in refresh, which updates the
 * title and panel size and repaints. View options, zoom, skin and open path live in static fields
 * of Barricade and are persisted through Initializer.updatePropertyFile.
 */
package barricade.editor;

import barricade.Barricade;
import barricade.core.Board;
import barricade.core.Skin;
import barricade.core.SkinFactory;
import barricade.init.Initializer;
import barricade.init.SkinFile;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileNameExtensionFilter;

import tools.Misc;

/******************************************************************************
 * 
 * The board editor.
 * 
 ******************************************************************************/

public class EditorFrame extends JFrame
{
	/**
	 * Palette cell types. A type's index selects its entry in IMAGES and COLORS. Index 0 and
	 * unknown types draw nothing, index 3 draws a field with the barricade on top, and indices 5
	 * to 8 draw a house with the pawn of player 0 to 3.
	 */
	private static final String TYPES = ".oxBGabcd";
	/**
	 * Skin image name per TYPES index up to 4; houses at index 5 and above use "house" instead.
	 */
	private static final String[] IMAGES = { null, "field", "protected", "field", "goal" };
	/**
	 * Fallback dot colour per TYPES index, used when no skin image exists.
	 */
	private static final Color[] COLORS = { null, Color.WHITE, Color.LIGHT_GRAY, new Color( 0x8B4513 ),
			Color.YELLOW, Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA };
	/**
	 * Each name is a command and, prefixed with "editor_", the message key for its label; the
	 * order must match the images passed to addMenu.
	 */
	private static final String[] FILE_COMMANDS = { "new", "open", "reload", "save", "save_as", "rename",
			"validate", "fetch", "close" };
	private static final String[] EDIT_COMMANDS = { "undo", "redo", "cut", "copy", "paste", "delete",
			"add_column", "remove_column", "add_row", "remove_row", "add_diag", "remove_diag" };
	/**
	 * This order fixes the index of each checkbox in viewItems, options and updateView.
	 */
	private static final String[] VIEW_ITEMS = { "file_tool_bar", "edition_tool_bar", "buttons_text", "grid" };

	private final EditorBoard model;
	private File file = null;
	/**
	 * Cells taken by copy or cut; null until the first copy, and pasted at the selection's
	 * top-left corner.
	 */
	private char[][] clip = null;
	private int[] selection = null;   // {x1, y1, x2, y2}: pressed cell, dragged cell
	private char tool = 0;   // cell type set by clicking, 0 = selection
	private final JToolBar fileToolBar = new JToolBar();
	private final JToolBar editionToolBar = new JToolBar();
	private final JCheckBoxMenuItem[] viewItems = new JCheckBoxMenuItem[ VIEW_ITEMS.length ];
	/**
	 * Repaints draw the board through paintBoard on top of the background.
	 */
	private final JPanel panel = new JPanel()
	{
		protected void paintComponent( Graphics g )
		{
			super.paintComponent( g );
			paintBoard( g );
		}
	};

	/**************************************************************************
	 * Build the editor frame with a new empty board.
	 **************************************************************************/

	public EditorFrame()
	{
		// The editor starts on an untitled 12 x 12 board of empty cells.
		model = new EditorBoard( new Board( text( "editor_untitled" ), EditorBoard.fill( Board.NONE, 12, 12 ), null ) );
		setIconImage( Barricade.iconImage );
		// Closing goes through the "close" command so unsaved changes are offered for saving
		// first.
		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
		addWindowListener( new WindowAdapter()
		{
			public void windowClosing( WindowEvent e )
			{
				command( "close" );
			}
		} );
		// Loads the remembered editor skin only if no editor skin is set yet and that id is among
		// the known skin files.
		if ( Barricade.currentEditorSkin == null && Barricade.skinFiles != null
				&& Barricade.skinFiles.containsKey( Barricade.editorSkinIdOption ) )
			useSkin( Barricade.skinFiles.get( Barricade.editorSkinIdOption ) );

		// file and edit menus with their tool bars
		JMenuBar menuBar = new JMenuBar();
		addMenu( menuBar, "editor_file", FILE_COMMANDS, fileToolBar, Barricade.newImage, Barricade.openImage,
				Barricade.reloadImage, Barricade.saveImage, Barricade.saveAsImage, Barricade.renameImage,
				Barricade.validateImage, Barricade.fetchImage, Barricade.closeImage );
		addMenu( menuBar, "editor_edit", EDIT_COMMANDS, editionToolBar, Barricade.undoImage,
				Barricade.redoImage, Barricade.cutImage, Barricade.copyImage, Barricade.pasteImage,
				Barricade.deleteImage, Barricade.addColumnImage, Barricade.removeColumnImage,
				Barricade.addRowImage, Barricade.removeRowImage, Barricade.addDiagImage,
				Barricade.removeDiagImage );

		// view menu
		JMenu view = new JMenu( text( "editor_view" ) );
		boolean[] options = { Barricade.editorFileToolBarOption, Barricade.editorEditionToolBarOption,
				Barricade.editorButtonsTextOption, Barricade.editorGridOption };
		// Each checkbox starts from its saved option; a toggle re-applies the view and persists
		// the options.
		for ( int i = 0; i < viewItems.length; i++ )
		{
			viewItems[ i ] = new JCheckBoxMenuItem( text( "editor_" + VIEW_ITEMS[ i ] ), options[ i ] );
			viewItems[ i ].addActionListener( e -> {
				updateView();
				Initializer.updatePropertyFile();
			} );
			view.add( viewItems[ i ] );
		}
		view.add( action( "zoom_in", null ) );
		view.add( action( "zoom_out", null ) );
		JMenu skins = new JMenu( text( "editor_skin" ) );
		if ( Barricade.skinFiles != null )
			for ( SkinFile skinFile : Barricade.skinFiles.values() )
				skins.add( new JMenuItem( skinFile.getName() ) ).addActionListener( e -> chooseSkin( skinFile ) );
		view.add( skins );
		menuBar.add( view );
		setJMenuBar( menuBar );

		// palette: selection (drawn like it) then the cell types
		JToolBar palette = new JToolBar( JToolBar.VERTICAL );
		ButtonGroup group = new ButtonGroup();
		String[] names = text( "editor_cells" ).split( "," );
		// The loop starts at -1 to add the selection button (type 0), which is the one selected at
		// start. Tooltips are read at i + 1, so editor_cells needs one comma-separated name more
		// than TYPES has characters.
		for ( int i = -1; i < TYPES.length(); i++ )
		{
			char type = i < 0 ? 0 : TYPES.charAt( i );
			JToggleButton button = new JToggleButton( new Icon()
			{
				public void paintIcon( Component c, Graphics g, int x, int y )
				{
					// Palette icons are drawn at 24 px like board cells; the selection type draws
					// nothing, so only its cyan frame shows.
					drawCell( g, type, x, y, 24 );
					g.setColor( type == 0 ? Color.CYAN : Color.GRAY );
					g.drawRect( x, y, 23, 23 );
				}

				public int getIconWidth() { return( 24 ); }
				public int getIconHeight() { return( 24 ); }
			}, i < 0 );
			button.setToolTipText( names[ i + 1 ] );
			// The ButtonGroup keeps exactly one palette button selected, so tool always matches
			// the pressed button.
			button.addActionListener( e -> tool = type );
			group.add( button );
			palette.add( button );
		}

		// board panel
		MouseAdapter mouse = new MouseAdapter()
		{
			// A press starts a selection or paints a cell; a drag only moves the selection's
			// second corner.
			public void mousePressed( MouseEvent e )
			{
				click( e, true );
			}

			public void mouseDragged( MouseEvent e )
			{
				click( e, false );
			}
		};
		panel.addMouseListener( mouse );
		panel.addMouseMotionListener( mouse );
		panel.setBackground( Color.DARK_GRAY.darker() );

		// layout
		JPanel toolBars = new JPanel( new BorderLayout() );
		toolBars.add( fileToolBar, BorderLayout.NORTH );
		toolBars.add( editionToolBar, BorderLayout.SOUTH );
		add( toolBars, BorderLayout.NORTH );
		add( palette, BorderLayout.WEST );
		add( new JScrollPane( panel ), BorderLayout.CENTER );
		updateView();
		setSize( 1080, 700 );
	}

	private static String text( String key )
	{
		return( Barricade.messages.getString( key ) );
	}

	private static Icon icon( Image image )
	{
		return( image == null ? null : new ImageIcon( image ) );
	}

	private void message( String text, int type )
	{
		// The dialog title follows the message type: the error title for errors, the info title
		// otherwise.
		JOptionPane.showMessageDialog( this, text, text( type == JOptionPane.ERROR_MESSAGE ? "error_dialog_title"
				: "info_dialog_title" ), type );
	}

	/**
	 * images[i] belongs to commands[i], so at least as many images as commands must be given.
	 */
	private void addMenu( JMenuBar menuBar, String key, String[] commands, JToolBar toolBar, Image... images )
	{
		JMenu menu = new JMenu( text( key ) );
		for ( int i = 0; i < commands.length; i++ )
		{
			// The menu item and the tool bar button share one Action, so both run the same
			// command.
			Action action = action( commands[ i ], images[ i ] );
			menu.add( action );
			toolBar.add( action );
		}
		menuBar.add( menu );
	}

	private Action action( String command, Image image )
	{
		Action action = new AbstractAction( text( "editor_" + command ), icon( image ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				command( command );
			}
		};
		// Using the name as tooltip keeps icon-only buttons identifiable when their text is
		// hidden.
		action.putValue( Action.SHORT_DESCRIPTION, action.getValue( Action.NAME ) );
		return( action );
	}

	private void updateView()
	{
		// The checkbox states are copied into the option fields first, so the settings written by
		// updatePropertyFile match the view.
		Barricade.editorFileToolBarOption = viewItems[ 0 ].isSelected();
		Barricade.editorEditionToolBarOption = viewItems[ 1 ].isSelected();
		Barricade.editorButtonsTextOption = viewItems[ 2 ].isSelected();
		Barricade.editorGridOption = viewItems[ 3 ].isSelected();
		fileToolBar.setVisible( Barricade.editorFileToolBarOption );
		editionToolBar.setVisible( Barricade.editorEditionToolBarOption );
		for ( JToolBar toolBar : new JToolBar[] { fileToolBar, editionToolBar } )
			for ( Component button : toolBar.getComponents() )
				( (AbstractButton) button ).setHideActionText( !Barricade.editorButtonsTextOption );
		refresh();
	}

	private void useSkin( SkinFile skinFile )
	{
		// Storing the checksum lets the next editor session reload the same skin; the factory
		// reuses an already-loaded skin.
		Barricade.editorSkinIdOption = skinFile.getChecksum();
		Barricade.currentEditorSkin = SkinFactory.createSkinFromSkinFile( skinFile.getChecksum(), skinFile.getPath() );
	}

	/**************************************************************************
	 * Choose the editor skin; unregistered users keep the standard one.
	 **************************************************************************/

	private void chooseSkin( SkinFile skinFile )
	{
		// Unregistered users choosing a non-standard skin are offered the link and keep their
		// current skin.
		if ( !Barricade.isRegistered && skinFile.getChecksum() != Initializer.STANDARD_SKIN_ID )
		{
			String url = Barricade.PROGRAM_BLOCKED_FEATURES_BASE_URL;
			if ( JOptionPane.showConfirmDialog( this, MessageFormat.format( text( "editor_skin_blocked" ), url ),
					text( "info_dialog_title" ), JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
				Misc.openUrl( this, url );
			return;
		}
		useSkin( skinFile );
		Initializer.updatePropertyFile();
		refresh();
	}

	private void refresh()
	{
		Board board = model.getBoard();
		// forget a selection beyond the board
		int[] r = rectangle();
		// Removing rows or columns, or loading a smaller board, can leave the selection past the
		// edge; it is dropped so that copy and paste never index outside the grid.
		if ( r != null && ( r[ 2 ] >= board.getWidth() || r[ 3 ] >= board.getHeight() ) )
			selection = null;
		// " *" marks unsaved changes in the title.
		setTitle( MessageFormat.format( text( "editor_title" ), board.getName() + ( model.isModified() ? " *" : "" ) ) );
		int size = cellSize();
		// The preferred size follows the zoomed cell size, which lets the scroll pane scroll over
		// large boards.
		panel.setPreferredSize( new Dimension( board.getWidth() * size, board.getHeight() * size ) );
		panel.revalidate();
		panel.repaint();
	}

	private int cellSize()
	{
		Skin skin = Barricade.currentEditorSkin;
		// The cell size is the skin's original cell size, or 40 without a skin, times the zoom,
		// and never below 8; for example, 40 × 1.25 gives 50.
		return( Math.max( 8, (int) ( ( skin == null ? 40 : skin.getOriginalXCellSize() )
				* Barricade.editorZoomFactorOption ) ) );
	}

	/**************************************************************************
	 * Set a cell with the palette, or select cells.
	 **************************************************************************/

	private void click( MouseEvent e, boolean pressed )
	{
		// Integer division maps pixels to cells: with a size of 50, x = 125 is column 2. Clicks
		// and drags outside the board are ignored.
		int size = cellSize(), x = e.getX() / size, y = e.getY() / size;
		if ( x < 0 || y < 0 || x >= model.getBoard().getWidth() || y >= model.getBoard().getHeight() )
			return;
		// A palette type paints one cell per press, as an undoable one-cell paste; dragging with a
		// palette type does nothing.
		if ( tool != 0 && pressed )
			model.paste( EditorBoard.fill( tool, 1, 1 ), x, y );
		else if ( pressed )
			selection = new int[] { x, y, x, y };
		else if ( tool == 0 && selection != null )
		{
			selection[ 2 ] = x;
			selection[ 3 ] = y;
		}
		refresh();
	}

	/**************************************************************************
	 * Draw the links, the cells, the grid and the selection.
	 **************************************************************************/

	private void paintBoard( Graphics g )
	{
		Board board = model.getBoard();
		int size = cellSize(), width = board.getWidth(), height = board.getHeight();
		// links from the center of each cell
		( (Graphics2D) g ).setStroke( new BasicStroke( size / 8f ) );
		g.setColor( Color.LIGHT_GRAY );
		for ( int cell = 0; cell < width * height; cell++ )
			if ( board.getCell( cell ) != Board.NONE )
				for ( int next : board.getLinks( cell ) )
					g.drawLine( cell % width * size + size / 2, cell / width * size + size / 2,
							next % width * size + size / 2, next / width * size + size / 2 );
		( (Graphics2D) g ).setStroke( new BasicStroke( 1 ) );
		for ( int cell = 0; cell < width * height; cell++ )
		{
			drawCell( g, board.getCell( cell ), cell % width * size, cell / width * size, size );
			g.setColor( Color.GRAY );
			// The grey outline is drawn only when the grid option is on.
			if ( Barricade.editorGridOption )
				g.drawRect( cell % width * size, cell / width * size, size, size );
		}
		int[] r = rectangle();
		if ( r != null )
		{
			g.setColor( Color.CYAN );
			// Subtracting 1 keeps the frame inside the last selected cell.
			g.drawRect( r[ 0 ] * size, r[ 1 ] * size, ( r[ 2 ] - r[ 0 ] + 1 ) * size - 1, ( r[ 3 ] - r[ 1 ] + 1 ) * size - 1 );
		}
	}

	/**************************************************************************
	 * Draw a cell with the editor skin, or plain colours without images.
	 **************************************************************************/

	private void drawCell( Graphics g, char type, int x, int y, int size )
	{
		int i = TYPES.indexOf( type );
		// This skips both the first TYPES entry and characters not in TYPES (indexOf returns -1).
		if ( i < 1 )
			return;
		Skin skin = Barricade.currentEditorSkin;
		Image image = skin == null ? null : skin.getImage( i > 4 ? "house" : IMAGES[ i ] );
		if ( image == null )
		{
			g.setColor( COLORS[ i ] );
			// The fallback dot is two-thirds of the cell, centred: at 24 px it starts 4 px in and
			// is 16 px wide.
			g.fillOval( x + size / 6, y + size / 6, size * 2 / 3, size * 2 / 3 );
			return;
		}
		g.drawImage( image, x, y, size, size, panel );
		// Overlays the barricade on type 3 and the player's pawn on houses; player = index - 5.
		Image top = i == 3 ? skin.getImage( "barricade" ) : i > 4 ? skin.getPawnImage( i - 5 ) : null;
		if ( top != null )
			g.drawImage( top, x, y, size, size, panel );
	}

	/** The selection as {left, top, right, bottom}, null when none. */
	private int[] rectangle()
	{
		int[] s = selection;
		// Normalises corners so dragging up or left works: {5, 3, 2, 1} becomes {2, 1, 5, 3}.
		return( s == null ? null : new int[] { Math.min( s[ 0 ], s[ 2 ] ), Math.min( s[ 1 ], s[ 3 ] ),
				Math.max( s[ 0 ], s[ 2 ] ), Math.max( s[ 1 ], s[ 3 ] ) } );
	}

	/**************************************************************************
	 * Run a menu or tool bar command.
	 **************************************************************************/

	private void command( String command )
	{
		Board board = model.getBoard();
		int[] r = rectangle();
		// Clipboard commands need a selection; they stop here, before the switch.
		if ( r == null && Arrays.asList( "cut", "copy", "paste", "delete" ).contains( command ) )
		{
			message( text( "editor_select_first" ), JOptionPane.INFORMATION_MESSAGE );
			return;
		}
		switch ( command )
		{
		case "new":
			if ( askSave() )
				newBoard();
			break;
		case "open":
			if ( askSave() )
				open();
			break;
		case "reload":
			if ( file != null && askSave() )
				load( file );
			break;
		case "save":
		case "save_as":
			// Passing null makes save ask for a path; it also does so for "save" while the board
			// has never been saved.
			save( command.equals( "save" ) ? file : null );
			break;
		case "rename":
			// A cancelled dialog returns null and leaves the name unchanged; a rename is an
			// undoable edit.
			String name = (String) JOptionPane.showInputDialog( this, text( "editor_rename_msg" ), board.getName() );
			if ( name != null )
				model.rename( name );
			break;
		case "validate":
			String[] fault = model.validate();
			// A fault is {message key, argument}; the argument fills the message's placeholder.
			message( fault == null ? text( "editor_valid" ) : MessageFormat.format( text( fault[ 0 ] ), fault[ 1 ] ),
					fault == null ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.WARNING_MESSAGE );
			break;
		case "fetch":
			// Takes the board shown in the play window; reset works on a copy, and the null file
			// makes the next save ask for a path.
			Board main = Barricade.menuBar.getPlayBoard().getBoard();
			if ( main != null && askSave() )
				reset( main, null );
			break;
		case "close":
			if ( askSave() )
			{
				// Closing hides the editor and shows the main window again rather than disposing
				// the editor.
				setVisible( false );
				Barricade.barricade.setVisible( true );
			}
			break;
		case "undo":
		case "redo":
			model.undo( command.equals( "redo" ) );
			break;
		case "copy":
		case "cut":
			// "cut" has no break, so after copying it falls through to "delete".
			clip = model.copy( r[ 0 ], r[ 1 ], r[ 2 ], r[ 3 ] );
			if ( command.equals( "copy" ) )
				break;
		case "delete":
			// Clears the selection by pasting a block of empty cells of the same size.
			model.paste( EditorBoard.fill( Board.NONE, r[ 2 ] - r[ 0 ] + 1, r[ 3 ] - r[ 1 ] + 1 ), r[ 0 ], r[ 1 ] );
			break;
		case "paste":
			// The clipboard lands at the selection's top-left; cells past the board edge are cut
			// off by EditorBoard.paste.
			if ( clip != null )
				model.paste( clip, r[ 0 ], r[ 1 ] );
			break;
		case "add_diag":
		case "remove_diag":
			// The raw selection {pressed, dragged} is used as the link, so a diagonal is drawn by
			// dragging between diagonal neighbours. A false result means the cells are not
			// diagonal neighbours, or the link already exists (add) or is absent (remove).
			if ( selection == null || !model.setDiagonal( selection, command.startsWith( "add" ) ) )
				message( text( "editor_select_diag" ), JOptionPane.INFORMATION_MESSAGE );
			break;
		case "zoom_in":
		case "zoom_out":
			// Each step multiplies the zoom by 1.25 or 0.8, clamped to 0.25 to 4; for example, 1.0
			// becomes 1.25, then 1.5625.
			Barricade.editorZoomFactorOption = Math.max( 0.25, Math.min( 4, Barricade.editorZoomFactorOption
					* ( command.equals( "zoom_in" ) ? 1.25 : 0.8 ) ) );
			Initializer.updatePropertyFile();
			break;
		default:
			// add or remove a column or row at the selection, else at the end
			boolean column = command.endsWith( "column" ), add = command.startsWith( "add" );
			// On a 12-wide board, adding uses index 12 (appends) and removing uses 11 (the last
			// column); with a selection, its left column or top row is used instead.
			int end = ( column ? board.getWidth() : board.getHeight() ) - ( add ? 0 : 1 );
			model.resize( column, r == null ? end : r[ column ? 0 : 1 ], add );
		}
		// Every command, including cancelled or rejected ones, ends with a refresh of the title,
		// panel size and picture.
		refresh();
	}

	private void reset( Board board, File file )
	{
		model.reset( board );
		this.file = file;
		// The old selection refers to the previous board, so it is dropped.
		selection = null;
	}

	private void newBoard()
	{
		String size = JOptionPane.showInputDialog( this, text( "editor_new_size" ), "12x12" );
		if ( size == null )
			return;
		try
		{
			String[] wh = size.split( "x" );
			// "10x8" gives 10 columns and 8 rows. A missing part or a non-number throws a
			// RuntimeException, which is caught below.
			int width = Integer.parseInt( wh[ 0 ].trim() ), height = Integer.parseInt( wh[ 1 ].trim() );
			// Zero or negative sizes are routed to the same error message.
			if ( width < 1 || height < 1 )
				throw new NumberFormatException( size );
			reset( new Board( text( "editor_untitled" ), EditorBoard.fill( Board.NONE, width, height ), null ), null );
		}
		catch ( RuntimeException e )
		{
			message( text( "editor_bad_size" ), JOptionPane.ERROR_MESSAGE );
		}
	}

	private void open()
	{
		JFileChooser chooser = new JFileChooser( Barricade.editorOpenPathOption );
		chooser.setFileFilter( new FileNameExtensionFilter( text( "editor_board_files" ), "brd" ) );
		if ( chooser.showOpenDialog( this ) != JFileChooser.APPROVE_OPTION )
			return;
		// The chosen folder is remembered as the starting point for the next open dialog.
		Barricade.editorOpenPathOption = chooser.getSelectedFile().getParent();
		Initializer.updatePropertyFile();
		load( chooser.getSelectedFile() );
	}

	private void load( File file )
	{
		try
		{
			// Any load failure leaves the current board and file untouched and reports the error.
			reset( Board.load( file ), file );
		}
		catch ( Exception e )
		{
			fail( "editor_open_error", file, e );
		}
	}

	/**************************************************************************
	 * Save the board (asking where when file is null), reload the boards list.
	 **************************************************************************/

	private void save( File file )
	{
		if ( file == null )
		{
			// Save As starts in the user's "boards" folder, created if missing, and proposes the
			// board name.
			File folder = new File( Initializer.userAppDataDir, "boards" );
			folder.mkdirs();
			JFileChooser chooser = new JFileChooser( folder );
			chooser.setSelectedFile( new File( folder, model.getBoard().getName() + ".brd" ) );
			if ( chooser.showSaveDialog( this ) != JFileChooser.APPROVE_OPTION )
				return;
			file = chooser.getSelectedFile();
			// A ".brd" extension is added when missing, so the file matches the open filter.
			if ( !file.getName().endsWith( ".brd" ) )
				file = new File( file.getPath() + ".brd" );
		}
		try
		{
			model.save( file );
			// The file is remembered only after a successful save, so the next "save" reuses it.
			this.file = file;
		}
		catch ( Exception e )
		{
			fail( "editor_save_error", file, e );
		}
	}

	private void fail( String key, File file, Exception e )
	{
		Barricade.logger.warning( key + " " + file + ": " + e );
		message( MessageFormat.format( text( key ), file ), JOptionPane.ERROR_MESSAGE );
	}

	private boolean askSave()
	{
		if ( !model.isModified() )
			return( true );
		int answer = JOptionPane.showConfirmDialog( this, MessageFormat.format( text( "editor_save_changes" ),
				model.getBoard().getName() ), text( "confirm_dialog_title" ), JOptionPane.YES_NO_CANCEL_OPTION );
		if ( answer == JOptionPane.YES_OPTION )
			save( file );
		// Proceed when the user chose No, or chose Yes and the save went through. Cancel, a closed
		// dialog, or a cancelled or failed save return false.
		return( answer == JOptionPane.NO_OPTION || answer == JOptionPane.YES_OPTION && !model.isModified() );
	}
}
