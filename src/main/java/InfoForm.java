/*
 * Shows a single status text. showMessage sets the text and brings this form to the screen, and
 * its only command leads back to the channel list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class InfoForm extends Form implements CommandListener
{
	private NokiaReader reader;
	private Command backCommand;
	private StringItem infoItem;

	public InfoForm(NokiaReader reader)
	{
		super("Информация");
		this.reader = reader;
		
		backCommand = new Command("Назад", Command.BACK, 2);	
		
		infoItem = new StringItem("Операция : ", "");
		
		addCommand(backCommand);
		
		append(infoItem);
		
		this.setCommandListener(this);
	}
	
	public void commandAction(Command cmd, Displayable display) 
	{
		// Every command, Back being the only one added, returns to the channel list.
		reader.display.setCurrent(reader.channelList);
	}
	
	public void showMessage(String message)
	{
		// Replaces the previous message rather than adding to it.
		infoItem.setText(message);
		reader.display.setCurrent(this);
	}

}
