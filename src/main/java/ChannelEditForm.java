/*
 * Edits one saved channel; the caller fills in the name, URL and index through the setters before
 * showing the form. Save stores a new Channel at that index in reader.channels and relabels the
 * same row of channelList. Both Save and Back return to the channel list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class ChannelEditForm extends Form implements CommandListener {

  private Command backCommand;
  private Command saveCommand;
  private TextField nameField;
  private TextField urlField;
  private NokiaReader reader;
  /**
   * Position shared by reader.channels and channelList; both are updated at this index.
   */
  private int index;

  public ChannelEditForm(NokiaReader reader) {
    super("Изменить канал");
    this.reader = reader;

    saveCommand = new Command("Сохранить", Command.SCREEN, 1);
    backCommand = new Command("Назад", Command.BACK, 2);
    nameField = new TextField(null, null, NokiaReader.MAX_NAME_LENGTH, TextField.ANY);
    urlField = new TextField(null, null, NokiaReader.MAX_URL_LENGTH, TextField.ANY);

    addCommand(saveCommand);
    addCommand(backCommand);
    append(nameField);
    append(urlField);

    setCommandListener(this);
  }

  protected void setName(String name) {
    nameField.setString(name);
  }

  protected void setUrl(String url) {
    urlField.setString(url);
  }

  protected void setIndex(int i) {
    index = i;
  }

  public void commandAction(Command c, Displayable d) {
    if (c == saveCommand) {
      String name = nameField.getString();
      // Replace the separator with a space
      name = name.replace(NokiaReader.SEPARATOR, ' ');
      nameField.setString(name);
      Channel ch = new Channel(nameField.getString(), urlField.getString());
      reader.channels.setElementAt(ch, index);
      reader.channelList.set(index, nameField.getString(), null);
    }
    reader.display.setCurrent(reader.channelList);
  }
}
