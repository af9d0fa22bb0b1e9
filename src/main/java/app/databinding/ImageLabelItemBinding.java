/*
 * Binds a user-menu link row. From a UserMenuSectionLinkViewModel and its theme it sets the row
 * background, an optional icon loaded from a URL, two labels with theme colors and sizes, and the
 * container padding. The inner container and both labels go to TwoLabelBinding; this class keeps
 * the outer container and the icon. executeBindings runs on bit 0x1 (new item) or 0x2 (initial
 * bind). It reuses higher bits locally to pick one padding set: icon padding when the item has a
 * URL, text padding otherwise. Taps on the outer container call the item's onClick.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.welbemex.imodo.R;

import app.binding.callback.OnClickCallback;
import app.binding.image.ImageViewBindings;
import theme.Padding;
import theme.ThemeStyle;
import app.toolbar.usermenu.UserMenuSectionLinkViewModel;
import kotlin.jvm.internal.Intrinsics;

public class ImageLabelItemBinding extends TwoLabelBinding implements OnClickCallback.Listener {
    public final LinearLayout container2;
    public final ImageView icon;
    public final View.OnClickListener callback;
    public long mDirtyFlags;

    public ImageLabelItemBinding(DataBindingComponent bindingComponent, View view) {
        // Five views: 0 is the outer container, 1 the icon, 2 the inner container, 3 the second
        // label and 4 the first label. Indices 4 and 3 are passed to the super constructor as
        // first and second label in that order.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 5, null));
    }

    private ImageLabelItemBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        super(bindingComponent, view, 0
                , (LinearLayout) objArr[2]
                , (TextView) objArr[4]
                , (TextView) objArr[3]
        );
        this.mDirtyFlags = -1;
        LinearLayout viewContainer2 = (LinearLayout) objArr[0];
        this.container2 = viewContainer2;
        viewContainer2.setTag(null);
        ImageView viewIcon = (ImageView) objArr[1];
        this.icon = viewIcon;
        viewIcon.setTag(null);
        this.container.setTag(null);
        this.firstLabel.setTag(null);
        this.secondLabel.setTag(null);
        view.setTag(R.id.dataBinding, this);
        this.callback = new OnClickCallback(this, 1);
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        UserMenuSectionLinkViewModel itemVm = this.item;
        boolean bindingsChanged = (dirtyFlags & (0x3)) != 0;
        boolean displayFirstLabel = false;
        boolean displayImage = false;
        int firstLabelTextColor = 0;
        int containerColor = 0;
        float firstLabelTextSize = 0;
        float secondLabelTextSize = 0;
        ColorStateList colorStates = null;
        ThemeStyle style = null;

        String url = null;
        String iconName = null;
        String firstLabelText = null;
        String secondLabelText = null;

        if (bindingsChanged) {
            if (itemVm != null) {
                url = itemVm.url;
                iconName = itemVm.iconName;
                style = itemVm.theme;
                firstLabelText = itemVm.title;
                secondLabelText = itemVm.subtitle;
            }
            displayFirstLabel = true;
            // The icon is shown only for a non-null url. A null item leaves url null, so no icon
            // is shown.
            displayImage = url != null;

            // The theme is required from here on: checkNotNullParameter rejects a null style
            // before any link color is read.
            Intrinsics.checkNotNullParameter(style, "<this>");
            int defaultColor = style.linkSecondaryColor;
            int pressedColor = style.linkSelectedColor;
            // ColorStateList matches states in order. The pressed state uses linkSelectedColor.
            // The empty state set, placed last, matches every other state and uses
            // linkSecondaryColor.
            colorStates = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, new int[0]}, new int[]{pressedColor, defaultColor});
            if (firstLabelText == null) {
                displayFirstLabel = false;
            }
            // Flag which padding set applies: the icon padding when an image is shown, else the text padding
            if (displayImage) {
                // Bits 0x8 to 0x200 live only in this local copy and are never stored in
                // mDirtyFlags. For example, a non-null url adds 0x2a8, so the icon-padding block
                // runs and the text-padding block (0x154) is skipped.
                dirtyFlags = dirtyFlags | 0x8 | 0x20 | 0x80 | 0x200;
            } else {
                dirtyFlags = dirtyFlags | 0x4 | 0x10 | 0x40 | 0x100;
            }
            firstLabelTextColor = style.linkColor;
            secondLabelTextSize = style.linkSecondaryTextSize;
            containerColor = style.linkBackgroundColor;
            firstLabelTextSize = style.linkTextSize;
        }

        int paddingTop = 0;
        int paddingEnd = 0;
        int paddingBottom = 0;
        int paddingStart = 0;
        // 0x2a8 is the union of the four icon-padding bits, and each test below reads one side. A
        // theme without linkContainerPaddingIfIconVisible leaves all four sides at 0.
        if ((dirtyFlags & 0x2a8) != 0) {
            Padding iconPadding = null;
            if (style != null) {
                iconPadding = style.linkContainerPaddingIfIconVisible;
            }
            if ((dirtyFlags & 0x80) != 0 && iconPadding != null) {
                paddingEnd = iconPadding.end;
            }
            if ((dirtyFlags & 0x8) != 0 && iconPadding != null) {
                paddingStart = iconPadding.start;
            }
            if ((dirtyFlags & 0x200) != 0 && iconPadding != null) {
                paddingBottom = iconPadding.bottom;
            }
            if ((dirtyFlags & 0x20) != 0 && iconPadding != null) {
                paddingTop = iconPadding.top;
            }
        }

        int textPaddingTop = 0;
        int textPaddingEnd = 0;
        int textPaddingBottom = 0;
        int textPaddingStart = 0;
        // 0x154 is the union of the four text-padding bits. It is set only when there is no url,
        // so these values stay 0 when the icon is shown.
        if ((dirtyFlags & 0x154) != 0) {
            Padding textPadding = null;
            if (style != null) {
                textPadding = style.linkContainerPaddingIfIconNotVisible;
            }
            if ((dirtyFlags & 0x10) != 0 && textPadding != null) {
                textPaddingTop = textPadding.top;
            }
            if ((dirtyFlags & 0x100) != 0 && textPadding != null) {
                textPaddingBottom = textPadding.bottom;
            }
            if ((dirtyFlags & 0x40) != 0 && textPadding != null) {
                textPaddingEnd = textPadding.end;
            }
            if ((dirtyFlags & 0x4) != 0 && textPadding != null) {
                textPaddingStart = textPadding.start;
            }
        }

        // The merge keeps the icon values already in paddingStart, Top and Bottom when an image
        // shows; otherwise the text values replace them. The end side goes to a separate variable
        // by the same rule.
        int containerPaddingEnd;
        if (bindingsChanged) {
            if (!displayImage) {
                paddingStart = textPaddingStart;
            }
            if (!displayImage) {
                paddingTop = textPaddingTop;
            }
            containerPaddingEnd = displayImage ? paddingEnd : textPaddingEnd;
            if (!displayImage) {
                paddingBottom = textPaddingBottom;
            }
        } else {
            // These zeros are never applied, since the view updates below run under the same
            // bindingsChanged condition.
            paddingTop = 0;
            containerPaddingEnd = 0;
            paddingStart = 0;
            paddingBottom = 0;
        }

        // The listener is attached only on the initial bind (0x2). Swapping items later keeps it,
        // and onClick reads the item at tap time.
        if ((dirtyFlags & 2) != 0) {
            container2.setOnClickListener(callback);
        }
        if (bindingsChanged) {
            container2.setBackground(new ColorDrawable(containerColor));
            icon.setVisibility(welbemex.kurogo.R.style.toVisibility(displayImage));
            ImageView imageView = icon;
            String tag = ImageViewBindings.TAG;
            Intrinsics.checkNotNullParameter(imageView, "imageView");
            try {
                // A null url passes a null Uri instead of being parsed. Any Throwable from parsing
                // or loading is logged under ImageViewBindings.TAG and does not stop the remaining
                // views from being bound.
                ImageViewBindings.loadImage(imageView, url == null ? null : Uri.parse(url), null);
            } catch (Throwable e) {
                Log.e(tag, "bindImageViewUri(), error parsing URI", e);
            }
            // Padding goes on the inner container, while the background color was set on the outer
            // one.
            ViewBindingAdapter.setPaddingTop(container, paddingTop);
            ViewBindingAdapter.setPaddingEnd(container, containerPaddingEnd);
            ViewBindingAdapter.setPaddingBottom(container, paddingBottom);
            ViewBindingAdapter.setPaddingStart(container, paddingStart);

            TextViewBindingAdapter.setText(firstLabel, firstLabelText);
            firstLabel.setTextColor(firstLabelTextColor);
            firstLabel.setVisibility(welbemex.kurogo.R.style.toVisibility(displayFirstLabel));
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so theme text sizes are applied as raw pixels,
            // here and for the second label.
            firstLabel.setTextSize(0, firstLabelTextSize);

            TextViewBindingAdapter.setText(secondLabel, secondLabelText);
            secondLabel.setTextColor(colorStates);
            secondLabel.setTextSize(0, secondLabelTextSize);
            // setContentDescription exists from API level 4. The item's icon name becomes the
            // icon's accessibility text.
            if (ViewDataBinding.SDK_INT >= 4) {
                icon.setContentDescription(iconName);
            }
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object Var, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (7 != variableId) {
            return false;
        }
        this.item = (UserMenuSectionLinkViewModel) value;
        synchronized (this) {
            mDirtyFlags |= 0x1;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // The field is read once, so a tap before any item is set does nothing.
        UserMenuSectionLinkViewModel viewModelCopy = item;
        boolean widgetInteractionEnabled = viewModelCopy != null;
        if (widgetInteractionEnabled) {
            viewModelCopy.getOnClick().invoke();
        }
    }
}
