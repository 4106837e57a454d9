/*
 * Serializable favourite entry as received, with id, name, add time and image.
 */
package com.talrolio.moboplayer.android.nil.data.favourite;

import java.io.Serializable;

public class MyFavouriteItem implements Serializable{

		public String id;
		public String name;
		public String add_time;
		public String img;
}
