/*
 * A form for entering a new channel's name and link. Saving replaces SEPARATOR characters in the
 * name with spaces, passes name and link to reader.addChannel and appends the name to
 * reader.channelList. Save and Back both then show the channel list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class AddChannelForm extends Form implements CommandListener
{
	private NokiaReader reader;
	private Command backCommand;
	private Command saveCommand;
	protected TextField nameField;
	protected TextField linkField;
	
	public AddChannelForm(NokiaReader reader)
	{
		super("Добавить канал");
		this.reader = reader;
		
		saveCommand = new Command("Сохранить", Command.SCREEN, 1);
		backCommand = new Command("Назад", Command.BACK, 2);
		
		// Input length is capped by NokiaReader's name and URL limits. Both fields start empty
		// because the initial text is null.
		nameField = new TextField("Название", null, NokiaReader.MAX_NAME_LENGTH, TextField.ANY);
		linkField = new TextField("Ссылка", null, NokiaReader.MAX_URL_LENGTH, TextField.ANY);
		
		addCommand(saveCommand);
		addCommand(backCommand);
		
		append(nameField);
		append(linkField);
		
		this.setCommandListener(this);
	}
	
	public void commandAction(Command cmd, Displayable display) 
	{
		if (cmd == saveCommand)
		{
			// Writes the cleaned name back into the field, so the getString calls below and the
			// list entry all see a name without SEPARATOR characters.
			nameField.setString(nameField.getString().replace(NokiaReader.SEPARATOR, ' '));
			
			reader.addChannel(nameField.getString(), linkField.getString());
			reader.channelList.append(nameField.getString(), null);
		}
		
		// Runs for both commands, so Back simply returns without saving.
		reader.display.setCurrent(reader.channelList);
	}
}
