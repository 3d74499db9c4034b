/*
 * Form that shows one message under a settable title: setText replaces the text of its single item
 * and showTitle replaces the title. Back, like any command it receives, returns the display to the
 * reader's item list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class TextMessageForm extends Form implements CommandListener {

  private NokiaReader reader;
  private Command backCommand;
  private StringItem textItem;

  public TextMessageForm(NokiaReader reader) {
    super("");
    this.reader = reader;

    backCommand = new Command ("Назад", Command.BACK, 1);
    addCommand(backCommand);
    setCommandListener(this);

    textItem = new StringItem ("" , "");
    append(textItem);

  }

  protected void setText(String msg) {
    textItem.setText(msg);
  }

  protected void showTitle(String title) {
    setTitle(title);
  }

  public void commandAction(Command c, Displayable d){
    reader.display.setCurrent(reader.itemView);
  }
}
