import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;

import app.markup.parse.XmlEvent;
import app.markup.parse.XmlParser;

/**
 * Downloads an RSS feed on its own thread and adds one title/description pair per item to the news
 * list.
 */
public class NewsLoader implements Runnable {
  private String feedUrl;
  private InfoForm statusForm;
  private NewsList itemView;
  private NokiaReader reader;

  public NewsLoader(NokiaReader reader, String url, InfoForm statusForm, NewsList itemView) {
    this.reader = reader;
    feedUrl = url;
    this.statusForm = statusForm;
    this.itemView = itemView;
  }

  public void run() { parseFeed(); }

  /**
   * Runs parseFeed off the UI thread so network and parsing do not block event handling.
   */
  public void startLoading() {
    Thread loaderThread = new Thread(this);
    try { loaderThread.start(); }
    catch (Exception e) { statusForm.showMessage("Fatal: Unable to start the NewsReader.");}
  }
  private void parseFeed() {
    ContentConnection c = null;
    InputStreamReader r = null;
    XmlParser p = null;
    XmlEvent e;
    String title = null;
    String desc = null;

    try {
      statusForm.showMessage("соединение ...");
      c = (ContentConnection) Connector.open(feedUrl);

      if (c == null) {
        statusForm.showMessage("no connection to " + "\n" + feedUrl);
        return;
      }     else
      {
        statusForm.showMessage("чтение ...");
      }
      r = new InputStreamReader(c.openInputStream());
      statusForm.showMessage("разбор ...");
      p = new XmlParser(r);
      statusForm.showMessage("выполнение разбора ...");
      p.read();
      statusForm.showMessage("загрузка ...");
      // The list is shown before parsing, so items appear as they are added.
      reader.display.setCurrent(itemView);
      // Parse XML; event type 64 starts a tag, 16 ends one
      do {
        e = p.read();
        if (e.getType() == 64 && e.getName().equals("item"))
        {
          // RSS item start, loop until it ends
          e = p.read();
          // An item lacking either tag gets an empty one, not the previous item's.
          title = desc = "";
          do {
            if (e.getType() == 64 &&
                e.getName().equals("title"))   {
              // The tag's text is taken to be the very next parser event. An empty tag's next event
              // is its end, and the item keeps its empty value.
              e = p.read();
              if (e.getType() == 128) title = e.getText();
            }
            else if (e.getType() == 64 &&
                e.getName().equals("description")) {
              e = p.read();
              if (e.getType() == 128) desc = e.getText();
            }
            e = p.read();
            
          } while (e.getType() != 16  ||
                  !e.getName().equals("item"));
          // RSS item end, add to list view, unless a newer load has replaced this one
          if (itemView.loader != this) return;
          itemView.addItem(title, desc);

        }
      } while (e.getType() != 16 ||
               !e.getName().equals("rss"));
      return;
    }
    catch (Exception ex) { statusForm.showMessage("Error parsing XML!" + ex.toString());}
    finally
    {
    	 // The reader with its stream and the connection are closed on every path, even after errors.
    	 try {   if (r != null) {   r.close();}
    	         if (c != null) {   c.close();}
    	 }
         catch (IOException eio) {
         	statusForm.showMessage("IO exception" + eio.toString());
         }
    }
  }
}
