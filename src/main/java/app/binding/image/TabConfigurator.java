package app.binding.image;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

/**
 * Names each tab of a pager's tab strip with the title at the tab's position.
 */
public final class TabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    public final List<String> titles;

    public TabConfigurator(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        tab.setText(titles.get(position));
    }
}
