/*
 * Bottom panel offering attachment choices as a grid inside a one-page ViewPager. The constructor
 * loads the icons and fills items with seven PanelItems, each pairing an icon, a label resource
 * and an action id. onFinishInflate attaches the pager adapter; its page inflates a GridView
 * backed by ItemAdapter, which reads the same items list. A grid click looks up the item at the
 * tapped position, asks the AttachmentBottomPanelCallback for a replace flag and passes the item's
 * action id and that flag to the item-click listener. setSnapMessageEnable removes the schedule
 * and slideshow entries, and when turned off again rebuilds the full list.
 */
package com.sms.nice.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sms.nice.R;

import java.util.ArrayList;

public class AttachmentBottomPanel extends RelativeLayout {

    /**
     * Queried on every grid click; its answer is passed to the item-click listener along with the
     * action id.
     */
    public interface AttachmentBottomPanelCallback {
        boolean getIsReplaceParameter();
    }

    private Context context;

    private LayoutInflater layoutInflater;

    private ViewPager viewPager;

    private PanelPagerAdapter pagerAdapter;

    // Number of pages in the view pager.
    private final int pagerCount = 1;

    /**
     * Shared by ItemAdapter and the click handler; both index it by grid position, so list order
     * must equal display order.
     */
    private ArrayList<PanelItem> items = new ArrayList<PanelItem>();

    private ItemAdapter itemAdapter = null;

    private int primaryColor = -1;

    private Drawable pictureIcon;

    private Drawable videoIcon;

    private Drawable audioIcon;

    private Drawable slideshowIcon;

    private Drawable contactIcon;

    private Drawable scheduleIcon;

    private Drawable quickTextIcon;

    /**
     * Set to black in loadIcons and applied to every label in bindItemView.
     */
    private int textColor;

    private AttachmentSmileyLayout.AttachmentSmileyLayoutCallback itemClickListener;
    private AttachmentBottomPanelCallback replaceParameterProvider;
    /**
     * List positions used by rebuildItems; setSnapMessageEnable reads the schedule entry at 5 and
     * the slideshow entry at 3.
     */
    private final int indexPicture = 0;
    private final int indexVideo = 1;
    private final int indexAudio = 2;
    private final int indexSlideshow = 3;
    private final int indexContact = 4;
    private final int indexSchedule = 5;
    private final int indexQuickText = 6;
    private final int indexSnapMessage = 7;
    private final int indexSmileyLast = 5;
    private final int indexSmileyFirst = 3;

    public AttachmentBottomPanel(Context context) {
        this(context, null);
    }

    public AttachmentBottomPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentBottomPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        layoutInflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Icons must be loaded before rebuildItems, since each PanelItem keeps the drawable
        // reference it is given.
        loadIcons();
        rebuildItems();
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        refreshColors();
    }

    private void loadIcons() {
        textColor = Color.BLACK;
        // Each drawable is fetched only if still null, so repeated calls reuse the loaded icons.
        if (pictureIcon == null) {
            pictureIcon = context.getResources().getDrawable(R.drawable.ic_attach_picture);
        }
        if (videoIcon == null) {
            videoIcon = context.getResources().getDrawable(R.drawable.ic_attach_video);
        }
        if (audioIcon == null) {
            audioIcon = context.getResources().getDrawable(R.drawable.ic_attach_audio);
        }
        if (slideshowIcon == null) {
            slideshowIcon = context.getResources().getDrawable(R.drawable.ic_attach_slideshow);
        }
        if (contactIcon == null) {
            contactIcon = context.getResources().getDrawable(R.drawable.ic_attach_share_contact);
        }
        if (scheduleIcon == null) {
            scheduleIcon = context.getResources().getDrawable(R.drawable.ic_attach_schedule_time_icon);
        }
        if (quickTextIcon == null) {
            quickTextIcon = context.getResources().getDrawable(R.drawable.ic_attach_quick_text_icon);
        }
    }

    private void rebuildItems() {
        // Empties the list and tells an existing adapter before re-adding, so a shown grid does
        // not keep stale rows.
        items.clear();
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
        // The third argument is the action id stored in PanelItem.id and sent to the click
        // listener; the last is the list position.
        addItemAt(items, R.string.picture, pictureIcon,
                100, indexPicture);
        addItemAt(items, R.string.video, videoIcon, 101,
                indexVideo);
        addItemAt(items, R.string.audio, audioIcon, 102,
                indexAudio);
        addItemAt(items, R.string.attach_slideshow, slideshowIcon,
                6, indexSlideshow);
        addItemAt(items, R.string.attach_share_contacts, contactIcon,
                7, indexContact);
        addItemAt(items, R.string.attach_scheduled, scheduleIcon,
                8, indexSchedule);
        addItemAt(items, R.string.attach_quick_text, quickTextIcon,
                9, indexQuickText);
    }

    private void addItemAt(ArrayList<PanelItem> items, int titleId, Drawable icon,
            int action, int position) {
        PanelItem item = new PanelItem(icon, titleId, action);
        // Inserts at position; because rebuildItems calls this on an empty list in order 0 to 6,
        // each insert appends. Out-of-order calls would shift later items, and a position past the
        // size throws IndexOutOfBoundsException.
        items.add(position, item);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requires a child with id view_pager in the inflated layout.
        viewPager = (ViewPager)findViewById(R.id.view_pager);
        pagerAdapter = new PanelPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * One grid entry; id is the action code handed to the click listener, not the position.
     */
    static class PanelItem {
        Drawable icon;

        int textResId;

        int id;

        public PanelItem(Drawable icon, int textResId, int id) {
            this.icon = icon;
            this.textResId = textResId;
            this.id = id;
        }
    }

    private void refreshColors() {
    }

    public void setAttachSmileyLayoutCallBack(AttachmentBottomPanelCallback listener) {
        replaceParameterProvider = listener;
    }

    public void setOnAttachmentItemClickListener(AttachmentSmileyLayout.AttachmentSmileyLayoutCallback listener) {
        itemClickListener = listener;
    }

    private class PanelPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pagerCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;

            view = layoutInflater.inflate(R.layout.attachment_grid_view, null);
            GridView gridView = (GridView)view;
            // ItemAdapter and the grid click listener are created together on the first page
            // instantiation; later pages reuse the same adapter.
            if (itemAdapter == null) {
                itemAdapter = new ItemAdapter();
                setupGridClicks(gridView, items);
            }
            if (itemAdapter != null) {
                gridView.setAdapter(itemAdapter);
                container.addView(view);
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    private static class ItemViewHolder {
        ImageView icon;

        TextView name;
    }

    /**
     * ItemAdapter
     */
    private class ItemAdapter extends BaseAdapter {
        public ItemAdapter() {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.attachment_mms_item, parent, false);
                ViewGroup.LayoutParams param = view.getLayoutParams();
                // Each cell gets a third of the grid's height, e.g. a 600 px grid gives 200 px
                // cells, three rows filling the page.
                param.height = parent.getHeight() / 3;
                view.setLayoutParams(param);
            }

            // A parent not yet laid out reports height 0, giving 0 px cells; this recomputes the
            // height on later binds while the view still measures 0.
            if (view.getHeight() == 0) {
                ViewGroup.LayoutParams param = view.getLayoutParams();
                param.height = parent.getHeight() / 3;
                view.setLayoutParams(param);
            }

            bindItemView(items, view, position);
            return view;
        }
    }

    public void bindItemView(ArrayList<PanelItem> items, View view, int position) {
        ItemViewHolder iv;
        // The view holder is cached in the tag, so the child lookups happen only on a view's first
        // bind.
        if (view.getTag() == null) {
            iv = new ItemViewHolder();
            iv.icon = (ImageView)view.findViewById(R.id.icon);
            iv.name = (TextView)view.findViewById(R.id.name);
            view.setTag(iv);
        } else {
            iv = (ItemViewHolder)view.getTag();
        }

        PanelItem item = items.get(position);
        iv.icon.setImageDrawable(item.icon);
        iv.name.setText(item.textResId);
        iv.name.setTextColor(textColor);
    }

    public void setupGridClicks(GridView gridView, final ArrayList<PanelItem> items) {
        if (gridView != null) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position indexes items directly, matching the adapter's order.
                    PanelItem item = items.get(position);
                    boolean isReplace = false;
                    if (replaceParameterProvider != null) {
                        // The flag stays false when no provider is set.
                        isReplace = replaceParameterProvider.getIsReplaceParameter();
                    }
                    if (itemClickListener != null) {
                        // Nothing happens when no item-click listener is registered.
                        itemClickListener.onPanelVisibilityChanged(item.id, isReplace);
                    }
                }
            });
        }
    }

    /**
     * Registered in onFinishInflate; all three callbacks do nothing.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }
    };

    /**
     * satisfy Snap message view when Snap is enable,to remove schedule and slideshow show in
     * attachment
     * 
     * @param isEnable whether snap message is enabled
     */
    public void setSnapMessageEnable(boolean isEnable) {
        // Snap message is enable,attachment should not contain 'schedule' and 'slideshow'
        // when this two guy is not in layout remain 5 options.
        try {
            if (isEnable) {
                // Acts only on the full seven-item list. Both items are fetched before removing
                // and removed by object, so the first removal does not shift the second lookup:
                // picture, video, audio, slideshow, contact, schedule, quick text becomes picture,
                // video, audio, contact, quick text.
                if (items.size() == 7) {
                    PanelItem scheduleItem = items.get(indexSchedule);
                    PanelItem slideItem = items.get(indexSlideshow);
                    if (scheduleItem != null) {
                        items.remove(scheduleItem);
                    }
                    if (slideItem != null) {
                        items.remove(slideItem);
                    }
                }
                if (itemAdapter != null) {
                    itemAdapter.notifyDataSetChanged();
                }
            } else {
                // Five items means the snap removal happened, so the full list is rebuilt; any
                // other size is left alone.
                if (items.size() == 5) {
                    rebuildItems();
                }
            }
        } catch (Exception e) {
            // Any exception thrown while changing the list is printed and not rethrown.
            e.printStackTrace();
        }
    }
}
