/**
 * Holds a news channel's display name and feed URL as two strings, each read and replaced through
 * a getter and a setter.
 */
public class Channel {
  private String name;
  private String url;

  public Channel(String n, String u) {
    name = n;
    url = u;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }


}
