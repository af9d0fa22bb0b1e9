package app.navigation.model;

/**
 * The site search form of the navigation menu: the URL that searches, the name of its query
 * parameter, and the label shown as hint. text is the part of the hint drawn transparent.
 */
public class SearchTemplate {
    public String url;
    public String queryParameter;
    public String label;
    public String text = "";
}
