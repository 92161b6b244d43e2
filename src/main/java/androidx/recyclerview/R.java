package androidx.recyclerview;

public final class R {
	
	private R() {}

	public static final class dimen {
		public static int fastscroll_default_thickness = 0x7f07002c;
		public static int fastscroll_margin = 0x7f07002d;
		public static int fastscroll_minimum_range = 0x7f07002e;
		public static int item_touch_helper_max_drag_scroll_per_frame = 0x7f07002f;
		public static int item_touch_helper_swipe_escape_max_velocity = 0x7f070030;
		public static int item_touch_helper_swipe_escape_velocity = 0x7f070031;

		private dimen() {}
	}

	public static final class id {
		public static int item_touch_helper_previous_elevation = 0x7f0a0081;

		private id() {}
	}

	public static final class styleable {
		private styleable() {}

		public static int[] RecyclerView = {
				0x010100c4, 0x010100eb, 0x010100f1, 0x7f040016, 0x7f040017, 0x7f040018, 0x7f040019, 0x7f04001a, 0x7f040032,
				0x7f04004b, 0x7f040061, 0x7f040062
		};

		public static int RecyclerView_android_orientation = 0;
		public static int RecyclerView_android_clipToPadding = 1;
		public static int RecyclerView_android_descendantFocusability = 2;
		public static int RecyclerView_fastScrollEnabled = 3;
		public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
		public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
		public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
		public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
		public static int RecyclerView_layoutManager = 8;
		public static int RecyclerView_reverseLayout = 9;
		public static int RecyclerView_spanCount = 10;
		public static int RecyclerView_stackFromEnd = 11;
	}

	public final static class attr {
		private attr() {}

		public static int fastScrollEnabled = 0x7f040016;
		public static int fastScrollHorizontalThumbDrawable = 0x7f040017;
		public static int fastScrollHorizontalTrackDrawable = 0x7f040018;
		public static int fastScrollVerticalThumbDrawable = 0x7f040019;
		public static int fastScrollVerticalTrackDrawable = 0x7f04001a;
		public static int layoutManager = 0x7f040032;
		public static int recyclerViewStyle = 0x7f040044;
		public static int reverseLayout = 0x7f04004b;
		public static int spanCount = 0x7f040061;
		public static int stackFromEnd = 0x7f040062;
	}
}
