package app.navigation.model;

/**
 * The footer of the navigation menu: HTML, or a text that may link to a URL; its height in dp.
 */
public class MenuSegment {
    public String html;
    public String text;
    public String url;
    public int heightDp;
}
