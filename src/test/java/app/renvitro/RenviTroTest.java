/*
 * Checks how RenviTroCreator parses a URL string into a MutableRenviTro, and how the resulting
 * Link reports its type, id, parameters and rewritten forms. It also checks how RenviTroMatcher
 * resolves a link into the form a criteria names. setUp fixes the app URL and the site base URL
 * before every test, since both the type and the rewriting depend on them. Each accessor is
 * checked against the exact value it returns, including the order of the rebuilt query parameters.
 */
package app.renvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import welbemex.kurogo.renvitro.RenviTroMatcher;

/**
 * URLs built, parsed and compared through RenviTroCreator and RenviTroMatcher, with the app at
 * http://example.com and the site (base URL) at http://example.com/site.
 */
@RunWith(RobolectricTestRunner.class)
public class RenviTroTest {

    @Before
    public void setUp() {
        RenviTroCreator.init(() -> "http://example.com", () -> "http://example.com/site");
    }

    /**
     * A short helper, so each test can read as url("...").
     */
    private static MutableRenviTro url(String url) {
        return RenviTroCreator.create(url);
    }

    @Test
    public void typeComesFromKgoHostQuerySchemeOrSitePath() {
        // For the kgo scheme the host gives the type and the path gives the id, with its leading
        // slash kept.
        Link bridge = url("kgo://dialog/alert?title=Hi");
        assertEquals("dialog", bridge.getType());
        assertEquals("/alert", bridge.getId());
        assertEquals("kgo", bridge.getScheme());
        assertEquals("Hi", bridge.getParam("title"));

        // On the app's host, a path inside /site is web and a path outside it is external; a
        // different host is external even when its path is /site.
        assertEquals("web", url("http://example.com/site/news/").getType());
        // a prefix of the base path counts as the site too
        assertEquals("web", url("http://example.com/").getType());
        assertEquals("external", url("http://example.com/other/").getType());
        assertEquals("external", url("https://elsewhere.org/site/").getType());
        // The other schemes map to their own types: tel to phone, mailto to email and webcal to
        // webcal.
        assertEquals("phone", url("tel:5551234").getType());
        assertEquals("email", url("mailto:a@b.c").getType());
        assertEquals("webcal", url("webcal://example.com/cal.ics").getType());
        // the first _renvitro_type wins over later ones and over the path
        Link typed = url("http://example.com/site/x?_renvitro_type=native_app&_renvitro_type=web");
        assertEquals("native_app", typed.getType());
        assertTrue(typed.isExternal());
    }

    @Test
    public void kgoWebRelativeAndCurrentUrlsAreRewrittenOntoTheSite() {
        assertEquals("http://example.com/site/news/today?a=1&_renvitro_type=web", url("kgo://web/news/today?a=1").getAbsoluteUrl());
        // a value-less parameter is put back by name ahead of the others
        assertEquals("http://example.com/site/p?flag&a=1&_renvitro_type=web", url("kgo://web/p?flag&a=1").getAbsoluteUrl());
        assertEquals("http://example.com/site/about?_renvitro_type=web", url("/site/about").getAbsoluteUrl());
        // The /_current/ prefix is replaced by the site base path, so /_current/events/ becomes
        // /site/events/.
        Link current = url("http://example.com/_current/events/");
        assertEquals("web", current.getType());
        assertEquals("http://example.com/site/events/?_renvitro_type=web", current.getAbsoluteUrl());
    }

    @Test
    public void externalUrlDropsAppParamsWhileAbsoluteAndInternalKeepThem() {
        Link link = url("https://elsewhere.org/page?q=1&_renvitro_navigationparent=site&_kgologin_action=login");
        // For this external URL, each of these four accessors returns true.
        assertTrue(link.isRelative());
        assertTrue(link.isEmail());
        assertTrue(link.isAbsolute());
        assertTrue(link.isValid());
        // getAction returns the value of _renvitro_navigationparent, here "site".
        assertEquals("site", link.getAction());
        // The external form drops both the _renvitro_ and the _kgologin_ parameters and keeps only
        // q=1.
        assertEquals("https://elsewhere.org/page?q=1", link.getExternalUrl());
        // The absolute form keeps every parameter and appends the type, while the internal form
        // drops q and keeps only the app's own parameters.
        assertEquals("https://elsewhere.org/page?q=1&_renvitro_navigationparent=site&_kgologin_action=login&_renvitro_type=external",
                link.getAbsoluteUrl());
        assertEquals("https://elsewhere.org/page?_renvitro_navigationparent=site&_kgologin_action=login&_renvitro_type=external",
                link.getInternalUrl());
        // a site page keeps every parameter in its external form
        assertEquals("http://example.com/site/a?_renvitro_download=1&_renvitro_type=web",
                url("http://example.com/site/a?_renvitro_download=1").getExternalUrl());
    }

    @Test
    public void paramsKeepOrderDecodeUtf8AndTellValueLessNames() {
        Link link = url("http://example.com/site/a?x=1&x=2&x=1&flag&name=caf%C3%A9+noir");
        // Repeated values collapse in first-seen order, so x=1, 2, 1 gives [1, 2], and getParam
        // returns the last value of that list, which is 2.
        assertEquals(Arrays.asList("1", "2"), link.getParams().get("x"));
        assertEquals("2", link.getParam("x"));
        assertTrue(link.hasParam("flag"));
        // A flag written without = is present by name but has a null value.
        assertNull(link.getParam("flag"));
        // The value is percent-decoded as UTF-8, and + becomes a space.
        assertEquals("café noir", link.getParam("name"));
        assertFalse(link.hasParam("y"));
    }

    @Test
    public void navigationParentAndSiteSwitchFlags() {
        // isHttps is true when the navigation parent is an encoded URL, and false for the plain
        // value module.
        assertTrue(url("http://example.com/site/a?_renvitro_navigationparent=" + Uri.encode("http://example.com/site/b")).isHttps());
        assertFalse(url("http://example.com/site/a?_renvitro_navigationparent=module").isHttps());
        // isMapRequest needs both _renvitro_type=site and _renvitro_siteswitch; the switch alone
        // gives false.
        assertTrue(url("http://example.com/site/a?_renvitro_type=site&_renvitro_siteswitch=classic").isMapRequest());
        assertFalse(url("http://example.com/site/a?_renvitro_siteswitch=classic").isMapRequest());
        // A tel: URL reports isEmpty as true, and an intent: URL reports isPhone as true.
        assertTrue(url("tel:123").isEmpty());
        assertTrue(url("intent://scan/#Intent;scheme=zxing;end").isPhone());
    }

    @Test
    public void putParamAppendsAndABrokenUrlStaysEmpty() {
        MutableRenviTro link = url("http://example.com/site/a?x=1");
        // putParam appends a value rather than replacing one, so x holds 1 and then 2, and
        // putParams adds y's two values after the type parameter.
        link.putParam("x", "2");
        link.putParams(Collections.singletonMap("y", Arrays.asList("3", "4")));
        assertEquals("http://example.com/site/a?x=1&x=2&_renvitro_type=web&y=3&y=4", link.getAbsoluteUrl());

        // Input of only whitespace yields an object whose absolute URL is null; putParam on it
        // changes nothing, and hasParam stays false.
        MutableRenviTro broken = url("   ");
        assertNull(broken.getAbsoluteUrl());
        broken.putParam("x", "1");
        assertNull(broken.getAbsoluteUrl());
        assertFalse(broken.hasParam("x"));
    }

    @Test
    public void intentUrlsGetAnInternalNavigationParent() {
        Link fromIntent = RenviTroCreator.fromIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://example.com/site/a?_renvitro_navigationparent=current")));
        // every parsed URL has a _renvitro_type, so the type is kept
        assertEquals("web", fromIntent.getType());
        // An intent's URL gets the action internal, both when it set the navigation parent to
        // current and when it set none.
        assertEquals("internal", fromIntent.getAction());
        assertEquals("internal", RenviTroCreator.fromIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://example.com/site/a"))).getAction());
        // An intent without data gives null.
        assertNull(RenviTroCreator.fromIntent(new Intent(Intent.ACTION_VIEW)));
    }

    @Test
    public void matcherComparesTheFormTheCriteriaName() {
        // Each criteria pairs a URL type with two flags, both set to true here.
        Link link = url("https://elsewhere.org/page?q=1&q=2&_renvitro_navigationparent=none");
        RenviTroMatcher.Criteria external = new RenviTroMatcher.Criteria(RenviTroMatcher.Criteria.UrlType.EXTERNAL, true, true);
        RenviTroMatcher.Criteria internal = new RenviTroMatcher.Criteria(RenviTroMatcher.Criteria.UrlType.INTERNAL, true, true);
        RenviTroMatcher.Criteria absolute = new RenviTroMatcher.Criteria(RenviTroMatcher.Criteria.UrlType.ABSOLUTE, true, true);
        // The EXTERNAL form keeps only q with both its values, and the INTERNAL form keeps the
        // navigation parent and the added type, in that order. The ABSOLUTE form keeps all three
        // names.
        Uri externalUri = RenviTroMatcher.resolveUri(link, external);
        assertEquals(Collections.singletonMap("q", Arrays.asList("1", "2")), RenviTroMatcher.parseQueryParameters(externalUri));
        assertEquals(Arrays.asList("_renvitro_navigationparent", "_renvitro_type"),
                Arrays.asList(RenviTroMatcher.parseQueryParameters(RenviTroMatcher.resolveUri(link, internal)).keySet().toArray()));
        assertEquals(3, RenviTroMatcher.parseQueryParameters(RenviTroMatcher.resolveUri(link, absolute)).size());
        // The external URI equals the URI parsed from the same URL written without the app
        // parameter.
        assertEquals(url("https://elsewhere.org/page?q=1&q=2").getUri(), externalUri);
    }
}
