/*
 * List adapter for a navigation drawer that flattens a NavigationMenu into one run of rows.
 * Section headings and items share a single position counter: heading text goes in titles and
 * groups go in items, both keyed by position. getItemViewType tells the two apart by checking
 * titles first. getView builds each row and styles it from the site theme read from AppConfig2 at
 * that moment. Item rows carry their group's URL as a view tag.
 */
package app.launch;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.location4.AppConfig2;
import app.location4.SiteTheme;
import app.renvitro.Link;
import app.navigation.model.NavigationGroup;
import app.navigation.model.NavigationMenu;
import app.navigation.model.NavigationSection;

import com.welbemex.imodo.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NavMenuAdapter extends BaseAdapter {
    public static final String TAG = NavMenuAdapter.class.getSimpleName();
    /**
     * Total number of rows, headings plus items; while the constructor runs it is also the next
     * free position.
     */
    public int count;
    /**
     * Item rows by position; a position present here is absent from titles.
     */
    public SparseArray<NavigationGroup> items;
    public final boolean isLeftDrawer;
    /**
     * Heading text by position; an empty string marks a spacer heading with no text.
     */
    public SparseArray<String> titles;
    /**
     * Stays null when no site theme existed at construction, and item titles then keep their
     * layout colour.
     */
    public ColorStateList textColors = null;

    public NavMenuAdapter(NavigationMenu navigationMenu, boolean z) {
        this.count = 0;
        this.titles = new SparseArray<>();
        this.items = new SparseArray<>();
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        if (navigationMenu != null) {
            List<NavigationSection> sections = navigationMenu.getSections();
            if (sections != null) {
                for (NavigationSection navigationSection : sections) {
                    String str = navigationSection.title;
                    List<NavigationGroup> list = navigationSection.items;
                    // Sections with no items add no rows at all, not even a heading.
                    if (list.size() > 0) {
                        // A section without a title gets a heading row only if rows already exist.
                        // An untitled first section therefore starts directly with its items,
                        // while later untitled sections are split off by an empty heading.
                        // Example: sections (null,[A,B]) then (null,[C]) put A at 0, B at 1, an
                        // empty heading at 2 and C at 3.
                        if (str != null || this.count > 0) {
                            if (str == null) {
                                str = "";
                            }
                            this.titles.put(this.count, str);
                            this.count++;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            this.items.put(this.count, list.get(i));
                            this.count++;
                        }
                        sparseBooleanArray.put(this.count - 1, true);
                    }
                }
            }
        }
        SiteTheme siteTheme = AppConfig2.getSiteTheme();
        if (siteTheme != null) {
            // The first state set maps to the theme's selected colour and the empty set catches
            // every other state. Order matters, since a ColorStateList uses the first set that
            // matches, and the empty set matches anything.
            this.textColors = new ColorStateList(new int[][]{new int[]{16842919}, new int[0]}, new int[]{siteTheme.navmenuLinkSelectedColor, siteTheme.navmenuLinkColor});
        } else {
            Log.w(TAG, "menu adapter got null theme");
        }
        this.isLeftDrawer = z;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.count;
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        String str = this.titles.get(i);
        // Titles are checked first; a position in neither map gives null.
        return str != null ? str : this.items.get(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        return i;
    }

    @Override // android.widget.Adapter, android.widget.SpinnerAdapter
    public int getItemViewType(int i) {
        // 1 marks a heading row and 0 an item row. getViewTypeCount returns 2 to match, so the
        // list recycles views only within the same type.
        return this.titles.get(i) != null ? 1 : 0;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public int getViewTypeCount() {
        return 2;
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        int itemViewType = getItemViewType(i);
        SiteTheme siteTheme = AppConfig2.getSiteTheme();
        final Context context = viewGroup.getContext();
        if (itemViewType == 0) {
            // A recycled view is reused only if it has the item title view; otherwise a fresh item
            // layout is inflated. Theme styling is applied only to newly inflated views, not on
            // reuse.
            if (view == null || view.findViewById(R.id.navmenuItemTitle) == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.navmenu_item, null);
                TextView textView = (TextView) view.findViewById(R.id.navmenuItemTitle);
                if (this.textColors != null) {
                    textView.setTextColor(this.textColors);
                }
                if (siteTheme != null) {
                    textView.setTextSize(siteTheme.baseFontSize);
                    view.setBackgroundColor(siteTheme.navmenuListBackgroundColor);
                    TextView textView2 = (TextView) view.findViewById(R.id.navmenuItemSubtitle);
                    textView2.setTextColor(siteTheme.navmenuSecondaryTextColor);
                    // The subtitle is three quarters of the base size, rounded; a base size of 16
                    // gives 12.
                    textView2.setTextSize(Math.round(siteTheme.baseFontSize * 0.75d));
                }
            }
            // This cast holds because type 0 means the position is absent from titles, and the
            // constructor fills such positions in items.
            NavigationGroup navigationGroup = (NavigationGroup) getItem(i);
            ImageView imageView = (ImageView) view.findViewById(R.id.navmenuItemIcon);
            Link link = navigationGroup.icon;
            final View findViewById = view.findViewById(R.id.navMenuTextContainer);
            if (link != null) {
                // Picasso loads the icon from the link's external URL asynchronously, with no
                // completion callback.
                Picasso.get().load(link.getExternalUrl()).into(imageView, null);
                imageView.setVisibility(0);
                String str = navigationGroup.iconDescription;
                if (str != null) {
                    imageView.setContentDescription(str);
                }
                // With an icon, the text container's left padding is set to its current right
                // padding. Without one, it takes the navListItemTextHorizontalPadding dimension
                // instead.
                findViewById.setPadding(findViewById.getPaddingRight(), findViewById.getPaddingTop(), findViewById.getPaddingRight(), findViewById.getPaddingBottom());
            } else {
                findViewById.setPadding((int) context.getResources().getDimension(R.dimen.navListItemTextHorizontalPadding), findViewById.getPaddingTop(), findViewById.getPaddingRight(), findViewById.getPaddingBottom());
                imageView.setVisibility(8);
            }
            ((TextView) view.findViewById(R.id.navmenuItemTitle)).setText(navigationGroup.title);
            String str2 = navigationGroup.subtitle;
            TextView textView3 = (TextView) view.findViewById(R.id.navmenuItemSubtitle);
            if (!TextUtils.isEmpty(str2)) {
                textView3.setText(str2);
                textView3.setVisibility(0);
            } else {
                textView3.setVisibility(8);
            }
            // Left-drawer rows keep the URL under the left_drawer_list key, while other rows use
            // the plain tag, so whoever reads the tag must know which drawer built the view.
            if (this.isLeftDrawer) {
                view.setTag(R.id.left_drawer_list, navigationGroup.url);
            } else {
                view.setTag(navigationGroup.url);
            }
            return view;
        } else if (itemViewType == 1) {
            // Heading rows are inflated fresh on every call, and convertView is ignored. An empty
            // title gives a spacer row; any other title gives a text heading.
            if (TextUtils.isEmpty((String) getItem(i))) {
                final View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.navmenu_section_empty, (ViewGroup) null);
                if (siteTheme != null) {
                    // The minimum spacer height is three standard paddings; a padding of 8 gives
                    // at least 24.
                    inflate.setMinimumHeight(siteTheme.standardPadding * 3);
                    inflate.setBackgroundColor(siteTheme.navmenuBackgroundColor);
                    return inflate;
                }
                return inflate;
            }
            final View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.navmenu_section_heading, (ViewGroup) null);
            int dimension = (int) context.getResources().getDimension(R.dimen.navListItemTextHorizontalPadding);
            if (siteTheme != null) {
                ((TextView) inflate2).setTextColor(siteTheme.navmenuTextColor);
                inflate2.setBackgroundColor(siteTheme.navmenuBackgroundColor);
                // The top padding is three standard paddings; the other sides use the horizontal
                // text dimension.
                inflate2.setPadding(dimension, siteTheme.standardPadding * 3, dimension, dimension);
            }
            ((TextView) inflate2).setText((String) getItem(i));
            // Headings are made focusable, in touch mode too, so focus can rest on them.
            inflate2.setFocusable(true);
            inflate2.setFocusableInTouchMode(true);
            return inflate2;
        } else {
            Log.e(TAG, "Problem in drawer adapter - view type out of bounds");
            return null;
        }
    }
}
