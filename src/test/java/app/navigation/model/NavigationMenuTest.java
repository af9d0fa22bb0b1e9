package app.navigation.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.renvitro.RenviTroCreator;

/**
 * A "menus" reply's navigation menu read into the model the module screen draws.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationMenuTest {

    @Test
    public void menuJsonBecomesSectionsLinksFooterAndSearch() throws Exception {
        RenviTroCreator.init(() -> "http://example.com", () -> "http://example.com/site");
        NavigationMenu menu = NavigationMenu.fromJson(new ObjectMapper().readTree("{\"title\": \"Menu\", \"titleOpen\": \"Open menu\","
                + " \"sections\": [{\"heading\": null, \"links\": [{\"title\": \"News\", \"url\": \"/site/news/\", \"image\": \"/site/i.png\", \"imageAlt\": \"n\"}]},"
                + " {\"heading\": \"More\", \"links\": [{\"title\": \"Call\", \"subtitle\": \"us\", \"url\": \"tel:123\"}]}],"
                + " \"siteSearchForm\": {\"actionURL\": \"news/\", \"textInputName\": \"filter\", \"textInputPlaceholder\": \"Search news\"},"
                + " \"footer\": {\"html\": \"<p>x</p>\", \"siteText\": \"Switch\", \"siteTextURL\": \"/classic/\", \"height\": 48}}"));
        assertEquals("Menu", menu.getTitle());
        assertEquals("Open menu", menu.getContentDescription());
        assertNull(menu.getIcon());
        assertEquals(2, menu.getSections().size());
        assertNull(menu.getSections().get(0).title);
        NavigationGroup news = menu.getSections().get(0).items.get(0);
        assertEquals("web", news.url.getType());
        assertEquals("http://example.com/site/i.png?_renvitro_type=web", news.icon.getTitle());
        assertEquals("n", news.iconDescription);
        NavigationGroup call = menu.getSections().get(1).items.get(0);
        assertEquals("More", menu.getSections().get(1).title);
        assertEquals("phone", call.url.getType());
        assertEquals("us", call.subtitle);
        assertEquals("filter", menu.getSearchTemplate().queryParameter);
        assertEquals("Search news", menu.getSearchTemplate().label);
        assertEquals(48, menu.getSegment().heightDp);
        assertEquals("Switch", menu.getSegment().text);
    }
}
