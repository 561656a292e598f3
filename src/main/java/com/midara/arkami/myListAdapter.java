/*
 * Builds a ten-row list where each row shows one drawable image. The image is looked up by name at
 * run time: `type` picks one of four name prefixes, and the row position is appended to it. The
 * string values go to the superclass, but `getView` never reads them.
 */
package com.midara.arkami;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.midara.myarabicnumbers.R;

public class myListAdapter extends ArrayAdapter<String> {

	private final Context context;

	private final String[] values;

	public int type;
	// 0 for english units
	// 1 for english tens
	// 2 for arabic units
	// 3 for arabic tens
	public static int FOR_UNIT = 0;
	public static int FOR_TEN = 1;
	public static int FOR_UNIT_ARAB = 2;
	public static int FOR_TEN_ARAB = 3;

	public myListAdapter(Context context, String[] values, int t) {

		// The layout is also handed to the superclass, yet `getView` inflates its own rows. The
		// length of `values` does not set the row count, because `getCount` overrides it.
		super(context, R.layout.rowforlist, values);

		this.context = context;

		this.values = values;
		this.type = t;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Passing false leaves attaching the row to the list itself, as `AdapterView` requires.
		View rowView = inflater.inflate(R.layout.rowforlist, parent, false);

		ImageView imageView = rowView.findViewById(R.id.myimage);
		int resID;
		// The four checks compare `type` independently. Any other value leaves the image the
		// layout gives.
		if (type == FOR_UNIT) {

			// For example, position 3 looks up "nbo03". `getIdentifier` returns 0 when no drawable
			// has that name.
			resID = context.getResources().getIdentifier(
					"nbo0" + position, "drawable",
					context.getPackageName());

			imageView.setImageResource(resID);

		}
		if (type == FOR_TEN) {

			resID = context.getResources().getIdentifier(
					"nro0" + position, "drawable",
					context.getPackageName());

			imageView.setImageResource(resID);

		}

		if (type == FOR_UNIT_ARAB) {

			resID = context.getResources().getIdentifier(
					"nba0" + position, "drawable",
					context.getPackageName());
			imageView.setImageResource(resID);

		}
		if (type == FOR_TEN_ARAB) {

			resID = context.getResources().getIdentifier(
					"nra0" + position, "drawable",
					context.getPackageName());
			imageView.setImageResource(resID);

		}

		return rowView;
	}

	@Override
	public int getCount() {
		// The count is fixed at ten, so positions run 0 to 9 and the names end in 00 through 09.
		return 10;
	}
}
