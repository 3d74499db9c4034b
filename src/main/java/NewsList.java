/*
 * An implicit list of news titles whose titles and links vectors line up with the list rows.
 * loadFeed empties all three and hands this list to a new NewsLoader. Selecting a row sends its
 * title and link to reader.articleCanvas and shows it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class NewsList extends List implements CommandListener
{		
	private NokiaReader reader;
	private Command backCommand;
	/**
	 * Entry i of titles and of links belongs to list row i. addItem adds to all three together to
	 * keep them aligned.
	 */
	private Vector titles;
	private Vector links;
	/**
	 * The loader of the feed being shown; a loader that a later loadFeed replaced adds no more items.
	 */
	NewsLoader loader;
	
	public NewsList(NokiaReader reader)
	{
		super("Новости", List.IMPLICIT);
		this.reader = reader;
		
		backCommand = new Command("Назад", Command.BACK, 1);
		
		addCommand(backCommand);
	
		this.setCommandListener(this);
		
		titles = new Vector();
		links = new Vector();
	}
	
	protected void clearItems()
	{
		titles.removeAllElements();
		links.removeAllElements();
		// Removes row 0 until the list is empty. For example, three rows take three deletes.
		while (size() > 0)
			delete(0);
	}
	
	protected void loadFeed(String link)
	{
		titles.removeAllElements();
		links.removeAllElements();
		while (size() > 0)
			delete(0);
		
		// Overwrites the loader field, so it only refers to the newest feed's loader.
		loader = new NewsLoader(reader, link, reader.statusForm, this);
		loader.startLoading();
	}
	
	public void addItem(String title, String link)
	{
		titles.addElement(title);
		links.addElement(link);
		// Appends after the vectors grow, so the new row's index equals the vectors' last index.
		append(title, null);
	}
	
	public void commandAction(Command cmd, Displayable display) 
	{
		// An IMPLICIT list sends SELECT_COMMAND when a row is chosen. Any other command counts as
		// Back.
		if (cmd == List.SELECT_COMMAND)
		{
			String title = (String)titles.elementAt(getSelectedIndex());
			reader.articleCanvas.prependQuote(title);
			String link = (String)links.elementAt(getSelectedIndex());
			reader.articleCanvas.appendText(link);
			reader.display.setCurrent(reader.articleCanvas);
		}
		else
			reader.display.setCurrent(reader.channelList);
	}
}
