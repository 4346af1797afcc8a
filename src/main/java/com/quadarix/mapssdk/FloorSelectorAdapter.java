/*
 * Adapts a list of LayerItem floors to the rows of a floor-selector list, showing each floor's
 * display name and styling one row as selected. setFloors loads the floors in reverse order into
 * both the private floors list and the ArrayAdapter's own string items. The two must stay the same
 * length and order, because getCount reads floors while getView takes its text from getItem.
 * selectFloorByZIndex maps a z-index to a row position and stores it in selectedIndex, which
 * getView reads to choose the highlighted style. Each row view carries its floor's z-index as its
 * tag.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

class FloorSelectorAdapter extends ArrayAdapter< String > {

    static final String TAG = FloorSelectorAdapter.class.getSimpleName();

    private Context context;
    /**
     * Holds the floors in row order, parallel to the adapter's string items.
     */
    private ArrayList< LayerItem > floors;
    /**
     * Row position of the highlighted floor, not a z-index. It starts at 0, and setFloors leaves
     * it unchanged.
     */
    private int selectedIndex;


    FloorSelectorAdapter( Context ctx, int rowViewResourceId) {
        super( ctx, rowViewResourceId );

        context = ctx;
        floors = new ArrayList< LayerItem >();
        selectedIndex = 0;
    }


    /**
     * The list must not be null, because its size is read first. Walking from the last index down
     * reverses the order: for [L0, L1, L2], row 0 shows L2 and row 2 shows L0.
     */
    public final void setFloors( ArrayList< LayerItem > list ) {
        this.clear();
        floors.clear();

        int i = list.size();
        ArrayList< String > strings = new ArrayList< String >(i);

        LayerItem inst;

        while ( --i >= 0 ) {
            inst = list.get(i);
            // String.format with %s turns a null display name into the text "null".
            strings.add( String.format("%s", inst.getDisplayName()) );
            floors.add( inst );
        }

        // Strings are added only after floors is filled, so the item text at a position always
        // belongs to the LayerItem at the same index of floors.
        this.addAll(strings);
    }

    @Override
    public int getCount() {
        // Reads the parallel floors list instead of the ArrayAdapter's count; setFloors keeps the
        // two the same size.
        return floors.size();
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        TextView btn;

        // A recycled row is reused as is; only its style, text and tag are rewritten below, so
        // each branch must set every property the other branch sets.
        if ( convertView == null ) {
            LayoutInflater inflater = LayoutInflater.from( this.context );
            convertView = inflater.inflate( LayoutIds.misdk_control_floor_selector_button, parent, false );
        }

        btn = (TextView)convertView.findViewById( ViewIds.mapspeople_floor_selector_btn );

        Resources resources = context.getResources();
        Resources.Theme theme = SdkController.getApplicationContext().getTheme();

        if ( position != this.selectedIndex ) {
            btn.setBackgroundColor( ResourcesCompat.getColor( resources, DrawableIds.misdk_floorselector_background_btn_default, theme ) );
            btn.setTextColor( ResourcesCompat.getColor( resources, DrawableIds.misdk_grey, theme ) );
            btn.setTypeface( null, Typeface.NORMAL );
        }
        else {
            btn.setBackgroundResource( DrawableIds.misdk_floorselector_background_btn_selected );
            btn.setTextColor( ResourcesCompat.getColor( resources, DrawableIds.misdk_blueGray, theme ) );
            btn.setTypeface( null, Typeface.BOLD );
        }

        btn.setText( this.getItem(position) );

        // Store the zIndex as a tag to be shown visually and
        // retrieved later in the onClick callback handler.
        convertView.setTag( floors.get(position).getZIndex() );

        return convertView;
    }

    /**
     * Returns the first row position whose z-index matches, or -1. On a miss, selectedIndex is
     * left as it was and no redraw is requested. Example: with floors in row order z=2, 1, 0,
     * asking for z-index 0 returns 2.
     */
    public final int selectFloorByZIndex( int zIndex ) {
        int n = floors.size();
        int pos = -1;

        for ( int i = 0; i < n; ++i ) {
            if (floors.get(i).getZIndex() == zIndex) {
                pos = i;
                selectedIndex = i;
                // Requests a redraw so that getView applies the selected style to the new row.
                this.notifyDataSetChanged();
                break;
            }
        }

        return pos;
    }
}
